package com.cymenia.cloudparking.mvp.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import com.brirolor.global.okhttp.OkGo;
import com.brirolor.global.util.Utils;

/**
 * Base of the parking presenters: holds the screen (view) between attachView and detachView.
 * Replies that arrive after the screen is gone find no view and are dropped.
 */
public abstract class CPBasePresenter<V> {

    /** What a reply's resultCode says: success, another failure, or the session is over. */
    protected static final int OK = 0;
    protected static final int FAILED = 1;
    protected static final int LOGOUT = 2;

    private V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    /** The attached screen, or null once it is destroyed. */
    public V getView() {
        return mView;
    }

    protected boolean isViewAttached() {
        return mView != null;
    }

    /**
     * "0" is OK. "31" opens the login screen (LOGOUT); any other code is FAILED and its msg is
     * shown.
     */
    protected int check(String resultCode, String msg) {
        if ("0".equals(resultCode)) {
            return OK;
        }
        if (Utils.isToLogin(resultCode)) {
            return LOGOUT;
        }
        showMsg(msg);
        return FAILED;
    }

    protected void showMsg(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(OkGo.getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showMsg(int resId) {
        Toast.makeText(OkGo.getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
