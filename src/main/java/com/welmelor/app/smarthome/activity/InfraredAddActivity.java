/*
 * First step of adding an infrared device. Back closes the screen, and Next opens
 * WifiConnectionActivity with "wifi_type" set in the bundle. The screen listens on the EventBus
 * and closes itself when a SmartEvent with action 203 arrives. Any other action is ignored.
 */
package com.welmelor.app.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.event.SmartEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InfraredAddActivity extends EventBaseActivity {
    private InfraredAddActivity instance = this;
    private RelativeLayout left_rl;
    private Button btnNext;

    @Override
    public void initView() {
        left_rl = findViewById(R.id.left_rl);
        btnNext = findViewById(R.id.btnNext);
        setListener();
    }

    public void setListener() {
        left_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("wifi_type", 1);// 红外转发器标记是1
                startActivity(WifiConnectionActivity.class, bundle);
            }
        });
    }

    /**
     * MAIN thread mode makes sure finish is called on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(SmartEvent smartEvent) {
        if (203 == smartEvent.action) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.infrared_add;
    }

    /**
     * Nothing to load here; the screen only reacts to its two buttons and the event above.
     */
    @Override
    public void initData() {

    }
}
