/*
 * Builds a two-button notice from the dialog_tip layout, setting the message and any button texts
 * given. Each button closes the dialog before it calls the callback.
 */
package com.brirolor.code.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brirolor.code.R;

/**
 * A notice with a cancel (left) and a confirm (right) button; either closes it and reports to
 * the callback.
 */
public class TipDialog extends Dialog {

    public interface TipClickCallBack {
        void onConfirm();

        void onCancel();
    }

    public TipDialog(Context context, String msg, boolean cancelable, String leftText, String rightText,
                     final TipClickCallBack callBack) {
        super(context, R.style.myDialogTheme);
        setContentView(R.layout.dialog_tip);
        // The same flag governs back and taps outside; closing the dialog either way calls neither
        // callback method.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        ((TextView) findViewById(R.id.tip_msg)).setText(msg);
        TextView left = (TextView) findViewById(R.id.tip_left);
        TextView right = (TextView) findViewById(R.id.tip_right);
        // Null or empty text keeps the label set in the layout.
        if (!TextUtils.isEmpty(leftText)) {
            left.setText(leftText);
        }
        if (!TextUtils.isEmpty(rightText)) {
            right.setText(rightText);
        }
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the dialog is already closed when the callback runs; with a
                // null callback the button only closes it.
                dismiss();
                if (callBack != null) {
                    callBack.onCancel();
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callBack != null) {
                    callBack.onConfirm();
                }
            }
        });
    }
}
