/*
 * Asks for a new name in a text field prefilled with an optional current name, and passes the
 * trimmed result to a listener. setTitle and setEtname only store values; initData writes them
 * into the views during onCreate, so they must be set before the first show. Confirm validates the
 * input and calls the listener without dismissing, leaving closing to the caller, while cancel
 * dismisses directly.
 */
package com.welmelor.app.wulian.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welmelor.app.R;

/**
 * 功能描述：重命名对话框
 *
 */
public class WulianRenameDialog extends Dialog {
    private Context mContext;
    /**
     * rename holds the last trimmed text taken on confirm; etName is the optional starting text
     * for et_rename.
     */
    private String title, rename, etName;
    private EditText et_rename;
    private TextView tv_title;
    private Button btn_confirm, btn_cancel;
    private OnConfirmClickListener mConfirmClickListener;

    public WulianRenameDialog(@NonNull Context context) {
        super(context, R.style.SmartDialogStyle);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wulian_rename);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        btn_confirm = (Button) findViewById(R.id.btn_dialog_confirm);
        btn_cancel = (Button) findViewById(R.id.btn_dialog_cancel);
        tv_title = (TextView) findViewById(R.id.tv_dialog_title);
        et_rename = (EditText) findViewById(R.id.et_dialog_rename);
    }

    private void initData() {
        if (title != null) {
            tv_title.setText(title);
        }
        if (etName != null) {
            et_rename.setText(etName);
        }
    }

    private void initEvent() {
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, confirm neither validates nor reports anything.
                if (mConfirmClickListener != null) {
                    rename = et_rename.getText().toString().trim();
                    // Input that trims to empty, e.g. "   ", shows a toast and returns, keeping
                    // the dialog open so the user can retry.
                    if (TextUtils.isEmpty(rename)) {
                        Toast.makeText(mContext, "选项不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mConfirmClickListener.onConfirmClick(rename);
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEtname(String etname) {
        this.etName = etname;
    }
    public void setConfirmClickListener(OnConfirmClickListener mConfirmClickListener) {
        this.mConfirmClickListener = mConfirmClickListener;
    }

    public interface OnConfirmClickListener {
        void onConfirmClick(String rename);
    }
}
