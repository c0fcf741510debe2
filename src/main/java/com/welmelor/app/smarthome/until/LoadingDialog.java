/*
 * A modal progress dialog, styled by myDialogTheme, that shows a single message line. The message
 * and the back-key behaviour are fixed by the constructor, while the layout is inflated in
 * onCreate on the first show. showDialog and closeDialog check isShowing first, so repeated calls
 * do nothing.
 */
package com.welmelor.app.smarthome.until;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welmelor.app.R;

/**
 * ProgressDialog
 *
 */
@SuppressWarnings("static-access")
public class LoadingDialog extends Dialog {
    /**
     * Kept when the constructor receives null or an empty string.
     */
    private String loadingMsg = "加载中";
    private Context mContext;
    private boolean canCancel;
    private TextView mTextView;

    public LoadingDialog(Context context) {
        super(context, R.style.myDialogTheme);
        this.mContext = context;
    }

    /**
     * The one-argument path keeps the default message and the Dialog's default cancel setting.
     */
    public LoadingDialog(Context context, String loadingMsg, boolean canCancel) {
        this(context);
        if (!TextUtils.isEmpty(loadingMsg)) {
            this.loadingMsg = loadingMsg;
        }
        this.canCancel = canCancel;
        // Back-key cancelling is turned off only when canCancel is false; otherwise the Dialog
        // default stays. Set here, as onCreate runs at the first show, after a caller's
        // setCancelable.
        if (!canCancel) {
            setCancelable(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View dialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_progress, null);
        setContentView(dialog);
        // Taps outside never dismiss the dialog, whatever canCancel says.
        setCanceledOnTouchOutside(false);
        // mTextView stays null until this first show runs.
        mTextView = (TextView) findViewById(R.id.textView01);
        mTextView.setText(loadingMsg);
    }

    public void closeDialog() {
        if (this.isShowing())
            dismiss();
    }

    public void showDialog() {
        if (!this.isShowing())
            show();
    }
}
