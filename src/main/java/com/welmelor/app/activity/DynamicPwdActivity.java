/*
 * Shows a password passed in the launching Intent's extras under "pwd", one character per
 * TextView, with every view drawn in a font loaded from assets. A click on the copy view puts the
 * whole string on the clipboard. initData reads both pwd and the views, so it relies on initBundle
 * and initView having run first.
 */
package com.welmelor.app.activity;

import android.content.ClipboardManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.ui.TitleBar;

public class DynamicPwdActivity extends BaseActivity {

    private TextView tv_pwd_1, tv_pwd_2, tv_pwd_3, tv_pwd_4, tv_pwd_5, tv_pwd_6;

    private String pwd;

    @Override
    protected void initBundle(Bundle extras) {
        if (extras != null) {
            pwd = extras.getString("pwd");
        }
    }

    @Override
    protected void initView() {
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(R.string.dynamic_pwd);
        // The font file is read from the APK assets once and shared by all six views.
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/title_font.otf");
        tv_pwd_1 = (TextView) findViewById(R.id.tv_pwd_1);
        tv_pwd_2 = (TextView) findViewById(R.id.tv_pwd_2);
        tv_pwd_3 = (TextView) findViewById(R.id.tv_pwd_3);
        tv_pwd_4 = (TextView) findViewById(R.id.tv_pwd_4);
        tv_pwd_5 = (TextView) findViewById(R.id.tv_pwd_5);
        tv_pwd_6 = (TextView) findViewById(R.id.tv_pwd_6);

        tv_pwd_1.setTypeface(face);
        tv_pwd_2.setTypeface(face);
        tv_pwd_3.setTypeface(face);
        tv_pwd_4.setTypeface(face);
        tv_pwd_5.setTypeface(face);
        tv_pwd_6.setTypeface(face);
    }

    @Override
    protected void initData() {
        // pwd must be non-null and at least six characters long. For example, "123456" puts "1" in
        // the first view and "6" in the last, while a five-character string makes substring(5, 6)
        // throw. Characters past the sixth are not shown but are still copied.
        tv_pwd_1.setText(pwd.substring(0, 1));
        tv_pwd_2.setText(pwd.substring(1, 2));
        tv_pwd_3.setText(pwd.substring(2, 3));
        tv_pwd_4.setText(pwd.substring(3, 4));
        tv_pwd_5.setText(pwd.substring(4, 5));
        tv_pwd_6.setText(pwd.substring(5, 6));
    }

    @Override
    protected void onXmlClick(View view) {
        switch (view.getId()) {
            case R.id.tv_pwd_copy:
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The full pwd is copied, not only the six characters on screen.
                cmb.setText(pwd);
                showToast(R.string.copy_success);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dynamic_pwd;
    }
}
