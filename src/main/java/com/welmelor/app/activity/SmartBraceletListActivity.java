/*
 * Shows the smart bracelet list screen: the title bar's add icon opens SmartBraceletAddActivity
 * for a result under request code 0x22, and the list view is given an adapter built from this
 * activity alone. No list data is loaded or handed to the adapter here.
 */
package com.welmelor.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welmelor.app.R;
import com.welmelor.app.adapter.SmartBraceletAdapter;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.ui.TitleBar;

public class SmartBraceletListActivity extends BaseActivity {

    /**
     * Request code sent with the add-screen launch so that result can be told apart in
     * onActivityResult.
     */
    private static final int REQUEST_SMART_BRACELET__ADD = 0x22;
    private SmartBraceletAdapter adapter;

    @Override
    protected void initView() {
        TitleBar bar = findViewById(R.id.title_bar);
        bar.setTitle(R.string.smart_bracelet_list);
        bar.setRightIv(R.drawable.ic_title_add);
        bar.setRightIv(R.drawable.ic_title_add);
        bar.setOnRightIvClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(SmartBraceletAddActivity.class, null, REQUEST_SMART_BRACELET__ADD);
            }
        });

        ListView lv_smart = findViewById(R.id.lv_smart);
        adapter = new SmartBraceletAdapter(this);
        lv_smart.setAdapter(adapter);
        lv_smart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position and id are ignored, so every row opens the same SmartBraceletActivity
                // screen with no extras.
                startActivity(SmartBraceletActivity.class);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_door_list;
    }
}
