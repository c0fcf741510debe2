/*
 * Gives each screen a fixed start-up order and shared helpers. onCreate registers the activity
 * with AppManager, inflates getLayoutId() and only then calls the three init hooks, so subclasses
 * can find views in initView and use them in initData. One LoadingDialog per screen is built on
 * first use and closed in onDestroy, which also removes the activity from AppManager. The
 * startActivity overloads turn a class and an optional Bundle into an explicit Intent.
 */
package com.welmelor.app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.brirolor.global.util.AppManager;
import com.welmelor.app.smarthome.until.LoadingDialog;

/**
 * Base of the app's screens: sets the layout, then runs initBundle(extras), initView() and
 * initData(). It is the click listener of its views and hands clicks to onXmlClick.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    private LoadingDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the hooks run so that they can use it.
        mContext = this;
        AppManager.getInstance().addActivity(this);
        // The layout must be inflated before initView, or view lookups there return null.
        setContentView(getLayoutId());
        initBundle(getIntent().getExtras());
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    /** The intent's extras (null without any). */
    protected void initBundle(Bundle extras) {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void onXmlClick(View view) {
    }

    @Override
    public void onClick(View v) {
        // Clicks reach onXmlClick only for views whose listener was set to this activity.
        onXmlClick(v);
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** The screen's loading dialog, shared with its adapters. */
    public LoadingDialog getDialog() {
        if (mDialog == null) {
            // Built on first use, so a screen that never shows progress creates no dialog.
            mDialog = new LoadingDialog(this, null, false);
        }
        return mDialog;
    }

    /** A loading dialog that back does not close. */
    public void showProgressDialog() {
        if (!isFinishing()) {
            getDialog().setCancelable(false);
            getDialog().showDialog();
        }
    }

    /** A loading dialog that back closes. */
    public void showCancelProgressDialog() {
        if (!isFinishing()) {
            getDialog().setCancelable(true);
            getDialog().showDialog();
        }
    }

    public void hideProgressDialog() {
        // Hiding before any show does nothing, because the dialog may not exist yet.
        if (mDialog != null) {
            mDialog.closeDialog();
        }
    }

    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // With a null bundle the intent carries no extras, so the target's initBundle receives
        // null.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before super.onDestroy, while the window still exists.
        hideProgressDialog();
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
