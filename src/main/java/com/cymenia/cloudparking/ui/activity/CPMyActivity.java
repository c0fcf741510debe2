/*
 * Hub of the user's parking pages: it sets up the top bar and routes taps on its rows to the
 * record list, the VIP cards and the message list, which it opens for one of two message types.
 */
package com.cymenia.cloudparking.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cymenia.cloudparking.R;
import com.cymenia.cloudparking.ui.view.TopBar;

/** The user's own parking: records, VIP cards, pay messages and notifications. */
public class CPMyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cp_my);

        TopBar topBar = (TopBar) findViewById(R.id.topbar_cp);
        topBar.hideBtnSearch();
        topBar.hideBtnMy();
        topBar.showTitle(this, R.string.cp_my);
    }

    /**
     * Public and taking a View because the layout's android:onClick names it; ids not matched here
     * are ignored.
     */
    public void onXmlClick(View v) {
        int id = v.getId();
        if (id == R.id.imgBtn_topBar_back) {
            finish();
        } else if (id == R.id.txt_my_record) {
            startActivity(new Intent(this, CPRecordListActivity.class));
        } else if (id == R.id.txt_my_vip) {
            startActivity(new Intent(this, CPVipActivity.class));
        } else if (id == R.id.txt_my_pay_msg) {
            // Message type 1 is the pay messages and 2 below is the notifications;
            // CPMsgListActivity reads it under MSG_TYPE.
            startActivity(new Intent(this, CPMsgListActivity.class).putExtra(CPMsgListActivity.MSG_TYPE, 1));
        } else if (id == R.id.txt_my_notify_msg) {
            startActivity(new Intent(this, CPMsgListActivity.class).putExtra(CPMsgListActivity.MSG_TYPE, 2));
        }
    }
}
