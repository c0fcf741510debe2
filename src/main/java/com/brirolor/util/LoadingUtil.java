package com.brirolor.util;

import android.content.Context;

import com.brirolor.code.ui.avloading.AVLoadingUtil;

/**
 * The loading dialog of the smart-home and camera pages while a LAN or HTTP job runs: the same
 * single spinner as RestClient's, closed by stopLoadingDialog.
 */
public class LoadingUtil {

    public static void showLoadingDialog(Context context) {
        showLoadingDialog(context, true);
    }

    public static void showLoadingDialog(Context context, boolean cancelable) {
        if (context != null) {
            AVLoadingUtil.showLoading(context, cancelable);
        }
    }

    public static void stopLoadingDialog() {
        AVLoadingUtil.stopLoading();
    }
}
