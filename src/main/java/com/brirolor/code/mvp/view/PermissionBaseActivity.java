/*
 * Asks Android for the runtime permissions a page needs and turns the answer into a single yes or
 * no. checkPermissions requests only the permissions not yet granted and keeps the listener;
 * onRequestPermissionsResult passes the combined result to it and then forgets it.
 */
package com.brirolor.code.mvp.view;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.brirolor.code.mvp.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that asks for runtime permissions and reports whether all were granted.
 */
public abstract class PermissionBaseActivity extends BaseActivity {

    /**
     * Request code sent with the request and matched on the result, so results of other requests
     * go to the superclass.
     */
    private static final int REQUEST_PERMISSIONS = 0x7E57;

    public interface OnPermissionResultListener {
        void onAllow();

        void onReject();
    }

    private OnPermissionResultListener permissionListener;

    /** onAllow at once if all are granted already, else after the user's answer. */
    public void checkPermissions(String[] permissions, OnPermissionResultListener listener) {
        // E.g. asking for camera and microphone with the camera already granted requests only the
        // microphone.
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            listener.onAllow();
            return;
        }
        // Only one listener is held, so a second call before the user answers replaces it.
        permissionListener = listener;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS || permissionListener == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        OnPermissionResultListener listener = permissionListener;
        // Cleared before reporting, so a listener may start a new check and a repeated result
        // falls through to the superclass.
        permissionListener = null;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                listener.onReject();
                return;
            }
        }
        // An empty result, as when the request is interrupted, counts as a rejection.
        if (grantResults.length == 0) {
            listener.onReject();
        } else {
            listener.onAllow();
        }
    }
}
