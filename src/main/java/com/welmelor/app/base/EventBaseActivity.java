package com.welmelor.app.base;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

/**
 * A BaseActivity that receives EventBus events (its @Subscribe methods) while it exists. It
 * registers before initData runs, so replies to the requests initData sends are not missed.
 */
public abstract class EventBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
