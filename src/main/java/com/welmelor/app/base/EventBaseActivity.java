package com.welmelor.app.base;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

/**
 * A BaseActivity that receives EventBus events (its @Subscribe methods) while it exists.
 */
public abstract class EventBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
