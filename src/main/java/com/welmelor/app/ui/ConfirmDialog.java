/*
 * The constructor inflates the confirm layout and binds the title and the single button.
 * setConfirmClickListener sets the label and the only click handler, so until a listener is set
 * the button never closes the dialog.
 */
package com.welmelor.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welmelor.app.R;

/**
 * A notice with one confirm button; the listener decides whether it closes.
 */
public class ConfirmDialog extends Dialog {

    public interface OnConfirmClickListener {
        void onConfirmClick();
    }

    private final TextView tvTitle;
    private final TextView tvConfirm;

    public ConfirmDialog(Context context) {
        super(context, R.style.myDialogTheme);
        setContentView(R.layout.dialog_confirm);
        tvTitle = (TextView) findViewById(R.id.dlg_title);
        tvConfirm = (TextView) findViewById(R.id.dlg_confirm);
    }

    public void setTitle(String title) {
        // Unlike CommonDialog, the title view keeps its visibility even when the text is empty.
        tvTitle.setText(title);
    }

    /** An empty text keeps the default "确定". */
    public void setConfirmClickListener(String text, final OnConfirmClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            tvConfirm.setText(text);
        }
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener leaves the tap without any effect.
                if (listener != null) {
                    listener.onConfirmClick();
                }
            }
        });
    }
}
