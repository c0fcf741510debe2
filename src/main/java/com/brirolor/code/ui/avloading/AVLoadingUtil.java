/*
 * Shows a spinner in a dialog while requests run and closes it when asked. The dialog is kept in
 * one static field, so each show replaces the previous dialog and stopLoading closes whichever one
 * is current.
 */
package com.brirolor.code.ui.avloading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The loading indicator of RestClient requests: one spinner dialog at a time.
 */
public class AVLoadingUtil {

    private static Dialog dialog;

    public static void showLoading(Context context) {
        showLoading(context, true);
    }

    public static void showLoading(Context context, boolean cancelable) {
        // A dialog cannot be shown in the window of a finishing activity, so nothing is shown
        // then.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        stopLoading();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancelable);
        // Only back closes it, and only when cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void stopLoading() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // its window is already gone with its activity
            }
            // Cleared even when dismiss failed, so the next show starts from no dialog.
            dialog = null;
        }
    }
}
