/*
 * The constructor inflates the layout, binds its four texts and wires cancel to dismiss by
 * default. The setters then change the texts and replace the click handlers, so they can run
 * before or after show. An empty title or message hides its view.
 */
package com.welmelor.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welmelor.app.R;

/**
 * A question with a cancel and a confirm button. A button closes the dialog only if its
 * listener does so; without a listener, cancel closes it.
 */
public class CommonDialog extends Dialog {

    public interface OnConfirmClickListener {
        void onConfirmClick();
    }

    public interface OnCancelClickListener {
        void onCancelClick();
    }

    private final TextView tvTitle;
    private final TextView tvMessage;
    private final TextView tvCancel;
    private final TextView tvConfirm;

    public CommonDialog(Context context) {
        super(context, R.style.myDialogTheme);
        setContentView(R.layout.dialog_common);
        tvTitle = (TextView) findViewById(R.id.dlg_title);
        tvMessage = (TextView) findViewById(R.id.dlg_message);
        tvCancel = (TextView) findViewById(R.id.dlg_cancel);
        tvConfirm = (TextView) findViewById(R.id.dlg_confirm);
        // This is the default handler; a later setCancelClickListener call replaces it.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
        // TextUtils.isEmpty treats null as empty, so a null title also collapses the view instead
        // of leaving a blank gap.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
        tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /** An empty text keeps the button's default text. */
    public void setConfirmClickListener(String text, final OnConfirmClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            tvConfirm.setText(text);
        }
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, confirm does nothing at all, unlike cancel, which falls
                // back to dismiss.
                if (listener != null) {
                    listener.onConfirmClick();
                }
            }
        });
    }

    public void setCancelClickListener(String text, final OnCancelClickListener listener) {
        // An empty or null text leaves the current cancel label as it is.
        if (!TextUtils.isEmpty(text)) {
            tvCancel.setText(text);
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick();
                } else {
                    dismiss();
                }
            }
        });
    }
}
