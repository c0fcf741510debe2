package com.cymenia.cloudparking.ui.activity;

import static com.cymenia.cloudparking.ParkingStandIns.next;
import static com.cymenia.cloudparking.ParkingStandIns.parking;
import static com.cymenia.cloudparking.ParkingStandIns.row;
import static com.cymenia.cloudparking.ParkingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.brirolor.global.okhttp.OkGo;
import com.cymenia.cloudparking.ParkingStandIns;
import com.cymenia.cloudparking.R;
import com.cymenia.cloudparking.entity.cloudparkingentity.ParkingLotView;
import com.cymenia.cloudparking.ui.adapter.CPMsgAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welmelor.app.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The parking jobs, from the nearby map as the H5 bridge opens it
 * (startActivity(new Intent(activity, CPNearbyActivity.class))), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudParkingJobsTest {

    /**
     * Created afresh by setUp before every test; each test starts from this screen.
     */
    private CPNearbyActivity nearby;

    @Before
    public void setUp() {
        ParkingStandIns.start();
        // Fixes the position LocationClient reports, so the map centres at this latitude and the
        // lots' distances are measured from it.
        LocationClient.setLocation(22.543099, 114.057868, "深圳市");
        // as the H5 bridge's parking entry starts it
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        page.startActivity(new Intent(page, CPNearbyActivity.class));
        nearby = next(page, CPNearbyActivity.class);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Taps the nearby top bar's my button and creates the screen from the started intent; this is
     * the entry point for the record, vip and message tests.
     */
    private CPMyActivity my() {
        nearby.findViewById(R.id.imgBtn_topBar_my).performClick();
        return next(nearby, CPMyActivity.class);
    }

    @Test
    public void nearbyMapMarksLotsByFreeSpaces() {
        MapView map = nearby.findViewById(R.id.BDMap_nearby);
        // Waits until three overlays are on the map; each one is cast to Marker below.
        waitFor(() -> map.getMap().getOverlays().size() == 3);

        // nearest first; the lot in another city is not near
        List<Object> icons = new ArrayList<>();
        for (Overlay o : map.getMap().getOverlays()) {
            icons.add(((Marker) o).getIcon());
        }
        // Each marker's icon must be the very descriptor object the activity holds for its
        // free-space level, with one of each kind across the three lots.
        assertEquals(Arrays.asList(nearby.bdMore, nearby.bdLess, nearby.bdNo), icons);
        assertEquals(22.543099, map.getMap().getMapStatus().target.latitude, 1e-9);
        assertEquals("附近有3个停车场", text(nearby.getWindow().getDecorView(), R.id.txt_nearby_plCount));

        nearby.findViewById(R.id.txt_nearby_plCount).performClick();
        // Tapping the count opens the lot list with the lots passed as a parcelable list extra, in
        // the same order as the markers.
        Intent list = shadowOf(nearby).getNextStartedActivity();
        ArrayList<ParkingLotView> lots = list.getParcelableArrayListExtra("extra_key_firstdata");
        assertEquals("阳光花园地下停车场", lots.get(0).getPL_Name());
        assertEquals(3, lots.size());
    }

    @Test
    public void recordOrderIsPaidThroughTheChannelThatAnswersUnpaid() {
        CPMyActivity my = my();
        my.findViewById(R.id.txt_my_record).performClick();
        CPRecordListActivity records = next(my, CPRecordListActivity.class);
        RecyclerView recordList = records.findViewById(R.id.recycler_view);
        waitFor(() -> recordList.getAdapter() != null && recordList.getAdapter().getItemCount() >= 2);

        // newest first: the car still in the lot, fee so far
        View row = row(recordList, 0);
        assertEquals("粤", text(row, R.id.txt_record_reg_code));
        assertEquals("B12345", text(row, R.id.txt_record_number_plate));
        assertEquals("合计：¥15.00", text(row, R.id.txt_record_price));
        // The outbound time view is hidden, not left blank, while the car is still parked.
        assertEquals(View.GONE, row.findViewById(R.id.txt_record_outbound_time).getVisibility());
        row.findViewById(R.id.btn_record_order).performClick();

        Intent ordersIntent = shadowOf(records).getNextStartedActivity();
        // The order button passes the record's ID as record_id. Without it the order list closes,
        // as the last test shows.
        assertEquals("2", ordersIntent.getStringExtra("record_id"));
        CPOrderListActivity orders = Robolectric.buildActivity(CPOrderListActivity.class, ordersIntent).setup().get();
        RecyclerView orderList = orders.findViewById(R.id.recycler_view);
        waitFor(() -> orderList.getAdapter() != null && orderList.getAdapter().getItemCount() >= 2);
        View order = row(orderList, 1);
        assertEquals("订单号：PK202405030001", text(order, R.id.txt_order_id));
        order.findViewById(R.id.btn_order_pay).performClick();

        // The channel screen starts only after a server round trip, hence the wait before it is
        // created.
        waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
        CPPayChannelActivity pay = next(orders, CPPayChannelActivity.class);
        assertEquals("合计：¥15.00", text(pay.getWindow().getDecorView(), R.id.txt_pay_total));
        pay.findViewById(R.id.rb_pay_wx).performClick();
        pay.findViewById(R.id.btn_pay).performClick();

        // The server answers this channel as unpaid. The toast appears, and the first pay log
        // entry records the order, the channel and paid false. The screen sets result 200 yet
        // stays open.
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject log = StandIns.server.state().getAsJsonArray("payLog").get(0).getAsJsonObject();
        assertEquals("PK202405030001", log.get("orderBh").getAsString());
        assertEquals("parking-wxpay", log.get("channel").getAsString());
        assertFalse(log.get("paid").getAsBoolean());
        assertEquals(200, shadowOf(pay).getResultCode());
        assertFalse(pay.isFinishing());

        // back from paying the orders load again; a reload that fails keeps them
        synchronized (StandIns.server) {
            // Deletes record 2 while walking backwards, so a removal never shifts an index the
            // loop has yet to visit. The later reload of this record's orders then fails.
            for (int i = parking("records").size() - 1; i >= 0; i--) {
                if ("2".equals(parking("records").get(i).getAsJsonObject().get("ID").getAsString())) {
                    parking("records").remove(i);
                }
            }
        }
        // Delivering result 200 to the order list triggers its reload. Waiting for OkHttp's
        // running calls to drain and then idling the main looper lets the failed reply's callback
        // run before the row is read.
        shadowOf(orders).receiveResult(new Intent(orders, CPPayChannelActivity.class), 200, null);
        waitFor(() -> OkGo.get().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("订单号：PK202405030001", text(row(orderList, 1), R.id.txt_order_id));
    }

    @Test
    public void vipCardsUnderNameAndMonthCardCounts() {
        CPMyActivity my = my();
        my.findViewById(R.id.txt_my_vip).performClick();
        CPVipActivity vip = next(my, CPVipActivity.class);
        RecyclerView list = vip.findViewById(R.id.recycler_view);
        // The header sits at position 0 and card rows follow from position 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 4);

        View header = row(list, 0);
        // The name fills in after the rows appear, so the header text is awaited separately.
        waitFor(() -> text(header, R.id.txt_vip_name).length() > 0);
        assertEquals("张业主", text(header, R.id.txt_vip_name));
        assertEquals("月卡2张，已到期或7天内到期1张", text(header, R.id.txt_vip_tips));
        View card = row(list, 1);
        assertEquals("阳光花园地下停车场", text(card, R.id.txt_vip_card_name));
        assertEquals("2024-01-01~2099-12-31", text(card, R.id.txt_vip_card_date));
        assertEquals("月卡", text(card, R.id.txt_vip_card_type));
        assertEquals("临时卡", text(row(list, 2), R.id.txt_vip_card_type));
    }

    @Test
    public void messagesSwipeDeleteRefreshOnPushAndClear() {
        CPMyActivity my = my();
        my.findViewById(R.id.txt_my_pay_msg).performClick();
        CPMsgListActivity msgs = next(my, CPMsgListActivity.class);
        RecyclerView list = msgs.findViewById(R.id.recycler_view);
        CPMsgAdapter adapter = (CPMsgAdapter) list.getAdapter();
        // Counts only type 0 rows because the adapter also holds non-data rows; the seed gives
        // this account two messages.
        waitFor(() -> dataRows(adapter) == 2);
        assertEquals("停车费待支付", adapter.getItem(0).getTitle());

        // a swipe of the first row
        row(list, 0);
        // Calls the swipe callback directly on row 0's bound holder, so row() must lay the list
        // out first. The swipe deletes that message, id 2, on the server.
        adapter.onItemSwiped(list.findViewHolderForAdapterPosition(0));
        waitFor(() -> !contains("2"));

        // a pushed message: the push receiver broadcasts the refresh
        JsonObject pushed = new JsonObject();
        pushed.addProperty("id", "9");
        pushed.addProperty("account", "13800000001");
        pushed.addProperty("type", 1);
        pushed.addProperty("title", "停车缴费提醒");
        pushed.addProperty("content", "粤B12345 在市民中心停车场待缴20.00元");
        pushed.addProperty("receptionTime", "2024-05-04 08:00:00");
        synchronized (StandIns.server) {
            parking("messages").add(pushed);
        }
        // Sends the refresh action that the push receiver broadcasts. The screen reloads and puts
        // the new message first, back at two rows after one deletion and one addition.
        msgs.sendBroadcast(new Intent("com.brirolor.cp.msg.refresh"));
        waitFor(() -> dataRows(adapter) == 2 && "停车缴费提醒".equals(adapter.getItem(0).getTitle()));

        // The top bar's right button clears the list; on the server message 1 is gone but message
        // 3 remains.
        msgs.findViewById(R.id.btn_topBar_right).performClick();
        waitFor(() -> dataRows(adapter) == 0);
        assertFalse(contains("1"));
        assertTrue(contains("3"));  // the notification stays
    }

    /** Rows of data, without header, footer and load-more rows. */
    private static int dataRows(RecyclerView.Adapter<?> adapter) {
        int n = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 0) {
                n++;
            }
        }
        return n;
    }

    /**
     * Holds the server's lock across the whole loop so the array is not changed while it is
     * iterated. parking() takes the same lock again, which Java allows because monitors are
     * reentrant.
     */
    private static boolean contains(String id) {
        synchronized (StandIns.server) {
            for (JsonElement e : parking("messages")) {
                if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                    return true;
                }
            }
            return false;
        }
    }

    @Test
    public void ordersWithoutRecordCloseWithoutAsking() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent carries no record_id and only create() runs, yet the activity is already
        // finishing, with result -200.
        CPOrderListActivity orders = Robolectric.buildActivity(CPOrderListActivity.class,
                new Intent(app, CPOrderListActivity.class)).create().get();
        assertTrue(orders.isFinishing());
        assertEquals(-200, shadowOf(orders).getResultCode());
        // an order list asked for would answer "停车记录不存在"
        waitFor(() -> OkGo.get().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
