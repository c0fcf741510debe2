package com.cymenia.cloudparking.ui.activity;

import static com.cymenia.cloudparking.ParkingStandIns.parking;
import static com.cymenia.cloudparking.ParkingStandIns.row;
import static com.cymenia.cloudparking.ParkingStandIns.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cymenia.cloudparking.ParkingStandIns;
import com.cymenia.cloudparking.R;
import com.google.gson.JsonObject;
import com.welmelor.app.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pages of 20: the last row asks for the next page, a short page ends the list, refresh starts over. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CPRecordPagingTest {

    /**
     * View types that the adapter reports for its non-data rows; count() compares getItemViewType
     * against these, so they must equal the adapter's own values.
     */
    private static final int HEADER = 0x111, LOADING = 0x222, FOOTER = 0x333;

    private static int count(RecyclerView.Adapter<?> adapter, int type) {
        int n = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == type) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void recordsPageByTwenty() {
        ParkingStandIns.start();
        synchronized (StandIns.server) {
            // Copies the first seed record 23 times (i = 10..32), giving each copy a new ID and
            // start day i - 5. This runs under the server lock so the array is not read
            // mid-change. The test then expects 25 rows, which is 20 and then a short page of 5.
            for (int i = 10; i < 33; i++) {
                JsonObject r = parking("records").get(0).getAsJsonObject().deepCopy();
                r.addProperty("ID", String.valueOf(i));
                r.addProperty("StartTime", String.format("2024-04-%02d 08:00:00", i - 5));
                parking("records").add(r);
            }
        }
        CPRecordListActivity records = Robolectric.buildActivity(CPRecordListActivity.class).setup().get();
        RecyclerView list = records.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && count(list.getAdapter(), 0) == 20);
        assertEquals(1, count(list.getAdapter(), LOADING));

        // the load-more row comes into sight
        row(list, 20);
        // The next page returns only the last 5 rows, a short page, so the load-more row gives way
        // to a footer.
        waitFor(() -> count(list.getAdapter(), 0) == 25);
        assertEquals(0, count(list.getAdapter(), LOADING));
        assertEquals(1, count(list.getAdapter(), FOOTER));
        // oldest last
        assertEquals("2024-04-05 08:00:00",
                ((TextView) row(list, 24).findViewById(R.id.txt_record_time)).getText().toString());

        SwipeRefreshLayout refresh = records.findViewById(R.id.swipe_refresh_layout);
        refresh.setRefreshing(true);
        // Page 1 and getRecordList(false) reload from the start. The count of exactly 20 shows the
        // reload replaced the 25 rows instead of appending to them.
        records.mPresenter.setCurPage(1);
        records.mPresenter.getRecordList(false);
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(20, count(list.getAdapter(), 0));
    }
}
