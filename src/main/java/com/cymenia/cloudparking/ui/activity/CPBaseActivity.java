package com.cymenia.cloudparking.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.cymenia.cloudparking.mvp.presenter.CPBasePresenter;

/**
 * Base of the parking screens: makes the screen's presenter before the screen's own onCreate
 * work and attaches the screen to it as its view until onDestroy. Clicks of the views that name
 * android:onClick="onXmlClick" (the top bar's buttons) arrive at onXmlClick.
 */
public abstract class CPBaseActivity<V, P extends CPBasePresenter<V>> extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();
    protected P mPresenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        mPresenter = createPresenter();
        mPresenter.attachView((V) this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }

    protected abstract P createPresenter();

    public abstract void onXmlClick(View v);

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    public void showMsg(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** The string resource with its %s filled in order. */
    public String strFormat(int resId, Object... args) {
        return String.format(getString(resId), args);
    }
}
