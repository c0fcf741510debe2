/*
 * Generic confirm/cancel dialog with an optional title, message, button labels and underlined help
 * link, each forwarded to its own callback. Setters only store values in fields; initData copies
 * them into the views during onCreate, which Dialog runs on the first show, so they must be called
 * before show() to take effect. Null fields leave the layout's own text in place. Neither button
 * dismisses the dialog, so each listener is responsible for closing it.
 */
package com.welmelor.app.wulian.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welmelor.app.R;

public class WulianDialog extends Dialog {
    private Button btn_confirm, btn_cancel;
    private TextView tv_title, tv_message;
    private String title;
    private String message;
    private String yesStr, noStr;
    /**
     * When true, the help text is underlined and made visible; when false its visibility is left
     * as the layout sets it.
     */
    private boolean isShowHelp;
    private EditText et_rename;
    private TextView tv_help;

    public WulianDialog(@NonNull Context context) {
        super(context, R.style.SmartDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wulian);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        btn_confirm = (Button) findViewById(R.id.btn_dialog_confirm);
        btn_cancel = (Button) findViewById(R.id.btn_dialog_cancel);
        tv_title = (TextView) findViewById(R.id.tv_dialog_title);
        tv_message = (TextView) findViewById(R.id.tv_dialog_message);
        et_rename = (EditText) findViewById(R.id.et_dialog_rename);
        tv_help = (TextView) findViewById(R.id.tv_dialog_help);
    }

    private void initData() {
        // Each null check keeps the layout's default text for anything not configured; e.g. with
        // only setMessage called, the title and both button labels stay as inflated.
        if (title != null) {
            tv_title.setText(title);
        }
        if (message != null) {
            tv_message.setText(message);
        }
        if (yesStr != null) {
            btn_confirm.setText(yesStr);
        }
        if (noStr != null) {
            btn_cancel.setText(noStr);
        }
        if (isShowHelp) {
            TextPaint tp = tv_help.getPaint();
            // setFlags replaces the whole flag set of the TextView's paint with just the underline
            // flag, rather than adding to it.
            tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv_help.setVisibility(View.VISIBLE);
        }
    }

    private void initEvent() {
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on any of the three views are ignored while the matching listener is
                // null.
                if (mConfirmClickListener != null) {
                    mConfirmClickListener.onConfirmClick();
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelClickListener != null) {
                    mCancelClickListener.onCancelClick();
                }
            }
        });

        tv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHelpClickListener != null) {
                    mHelpClickListener.onHelpClick();
                }
            }
        });
    }

    public void setShowHelp(boolean showHelp) {
        isShowHelp = showHelp;
    }

    /**
     * Overloads Dialog.setTitle(CharSequence): a String argument resolves here, which only stores
     * the text for tv_title and does not change the window title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private OnConfirmClickListener mConfirmClickListener;
    private OnCancelClickListener mCancelClickListener;
    private OnHelpClickListener mHelpClickListener;

    /**
     * A null or empty label keeps any earlier label, so yesStr is never cleared; the listener is
     * always replaced, even by null.
     */
    public void setConfirmClickListener(String yesStr, OnConfirmClickListener mConfirmClickListener) {
        if (!TextUtils.isEmpty(yesStr)) {
            this.yesStr = yesStr;
        }
        this.mConfirmClickListener = mConfirmClickListener;
    }

    /**
     * Same rule as the confirm setter: empty labels are ignored, while the listener is always
     * overwritten.
     */
    public void setCancelClickListener(String noStr, OnCancelClickListener mCancelClickListener) {
        if (!TextUtils.isEmpty(noStr)) {
            this.noStr = noStr;
        }
        this.mCancelClickListener = mCancelClickListener;
    }

    public void setHelpClickListener(OnHelpClickListener mHelpClickListener) {
        this.mHelpClickListener = mHelpClickListener;
    }

    public interface OnConfirmClickListener {
        void onConfirmClick();
    }

    public interface OnCancelClickListener {
        void onCancelClick();
    }

    public interface OnHelpClickListener {
        void onHelpClick();
    }
}
