/*
 * Sets up an activity's content from setLayout, then lets the subclass bind its views in
 * onBindView. It keeps the RestClient calls registered through IRequest and cancels any still
 * running in onDestroy. onDestroy also empties the queue of mHandler, so no late result or message
 * reaches a destroyed page.
 */
package com.brirolor.code.mvp.view.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.brirolor.code.http.callback.IRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Base of the smart-home and camera activities: setLayout() gives a layout id or a view, then
 * onBindView runs. Requests tied to it (RestClient.exitPageAutoCancel) are cancelled when it is
 * destroyed. MyHandler hands messages to handleMessage without holding the activity.
 */
public abstract class BaseActivity extends AppCompatActivity implements IRequest {

    protected final String TAG = getClass().getSimpleName();
    protected BaseActivity mInstance;
    protected Handler mHandler;

    /**
     * Calls still running for this page; RestClient adds them and RequestCallbacks removes each
     * one when it ends.
     */
    private final List<Call<String>> requests = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        Object layout = setLayout();
        // Any other return, null included, stops creation with the exception below.
        if (layout instanceof Integer) {
            setContentView((Integer) layout);
        } else if (layout instanceof View) {
            setContentView((View) layout);
        } else {
            throw new IllegalArgumentException("setLayout() must return a layout id or a View");
        }
        onBindView(savedInstanceState);
    }

    /** A layout id (Integer) or a View. */
    protected abstract Object setLayout();

    protected abstract void onBindView(@Nullable Bundle savedInstanceState);

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException where
     * the result is used.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /** Messages sent through a MyHandler of this activity. */
    protected void handleMessage(Message msg) {
    }

    public void showShort(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLong(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void addRequest(Call<String> call) {
        requests.add(call);
    }

    @Override
    public void removeRequest(Call<String> call) {
        requests.remove(call);
    }

    @Override
    protected void onDestroy() {
        // Loops over a copy, because RequestCallbacks calls removeRequest when a call ends, and
        // that must not change the list being walked.
        for (Call<String> call : new ArrayList<>(requests)) {
            call.cancel();
        }
        requests.clear();
        // mHandler is not set in this class; when a subclass sets it, its pending messages are
        // dropped so none is handled after destroy.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    protected static class MyHandler extends Handler {

        /**
         * Weak, so messages waiting in the queue do not keep a closed activity in memory.
         */
        private final WeakReference<BaseActivity> activity;

        public MyHandler(BaseActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity a = activity.get();
            // Messages that arrive after the activity was collected or began finishing are
            // dropped.
            if (a != null && !a.isFinishing()) {
                a.handleMessage(msg);
            }
        }
    }
}
