/*
 * Shows the parking lots handed over in the intent as a vertical list; the caller supplies the
 * lots, and this screen makes no request of its own.
 */
package com.cymenia.cloudparking.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cymenia.cloudparking.R;
import com.cymenia.cloudparking.entity.cloudparkingentity.ParkingLotView;
import com.cymenia.cloudparking.ui.adapter.CPParkingLotListAdapter;
import com.cymenia.cloudparking.ui.view.TopBar;

import java.util.ArrayList;

/** The lots the map (or a search) found, as a list; without the extra it says none were found. */
public class CPNearbyListActivity extends AppCompatActivity {

    /**
     * Key of the ParcelableArrayList of ParkingLotView; CPSearchActivity leaves it out when the
     * search found nothing.
     */
    public static final String EXTRA_KEY_FIRSTDATA = "extra_key_firstdata";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cp_nearby_list);

        TopBar topBar = (TopBar) findViewById(R.id.topbar_cp);
        topBar.hideBtnSearch();
        topBar.hideBtnMy();
        topBar.showTitle(this, R.string.cp_nearby_list);

        ArrayList<ParkingLotView> lots = getIntent().getParcelableArrayListExtra(EXTRA_KEY_FIRSTDATA);
        // A missing extra and an empty list both show the empty text; the adapter below is still
        // made, from the same value.
        if (lots == null || lots.isEmpty()) {
            findViewById(R.id.txt_nearby_list_empty).setVisibility(View.VISIBLE);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new CPParkingLotListAdapter(lots));
    }

    /**
     * Only the top bar's back button is handled here.
     */
    public void onXmlClick(View v) {
        if (v.getId() == R.id.imgBtn_topBar_back) {
            finish();
        }
    }
}
