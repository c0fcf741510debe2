/*
 * Gives fragments the same hook order as BaseActivity, tied to the view's lifecycle. onAttach
 * stores the context and host activity. onViewCreated optionally registers with the default
 * EventBus and then calls initBundle, initView and initData. onDestroyView closes the progress
 * dialog and unregisters. Because registration follows the view, a fragment whose view is
 * destroyed and rebuilt on the back stack unregisters and then registers again. The toast and
 * progress helpers do nothing until onAttach has set mContext.
 */
package com.welmelor.app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welmelor.app.smarthome.until.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's fragments: inflates getContentLayoutRes(), then runs initBundle(arguments),
 * initView(view) and initData(). With useEventBus() it receives EventBus events while its view
 * exists.
 */
public abstract class BaseFragment extends Fragment {

    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected Activity mActivity;
    private LoadingDialog mProgress;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here so that the helpers can test for null before attach.
        mContext = context;
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(getContentLayoutRes(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The isRegistered check keeps a repeated onViewCreated from registering twice, which
        // EventBus rejects with an exception.
        if (useEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // getArguments() is null when the fragment was created without setArguments.
        initBundle(getArguments());
        initView(view);
        initData();
    }

    protected abstract int getContentLayoutRes();

    protected void initBundle(Bundle bundle) {
    }

    protected void initView(View view) {
    }

    protected void initData() {
    }

    protected boolean useEventBus() {
        return false;
    }

    /** The page title (tabs). */
    protected String getTitle() {
        // Empty by default; tabbed pages override it.
        return "";
    }

    public void showToast(int resId) {
        if (mContext != null) {
            Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(String msg) {
        if (mContext != null) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showProgressBar() {
        if (mContext == null) {
            return;
        }
        if (mProgress == null) {
            // Built once per fragment instance and reused on later calls.
            mProgress = new LoadingDialog(mContext, null, false);
        }
        mProgress.showDialog();
    }

    public void hideProgressBar() {
        if (mProgress != null) {
            mProgress.closeDialog();
        }
    }

    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        // Needs the fragment to be attached, since mContext is only set in onAttach.
        Intent intent = new Intent(mContext, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        hideProgressBar();
        // Checked whatever useEventBus returns, so any registration is undone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }
}
