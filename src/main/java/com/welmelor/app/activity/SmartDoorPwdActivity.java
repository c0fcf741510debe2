/*
 * Collects a numeric smart door password from an on-screen keypad grid and submits it with the
 * door id for a server check, closing the screen on success. Keypad presses build the pwd string,
 * which tv_pwd shows masked. The confirm key sends it through OkHttpRequest.checkSmartDoorPwd, and
 * a failed check leaves the digits in place for another try.
 */
package com.welmelor.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.brirolor.global.entity.ResultString;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.welmelor.app.R;
import com.welmelor.app.adapter.SmartDoorPwdAdapter;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @ClassName: SmartDoorPwdActivity
 * @Description: (输入密码)
 */


public class SmartDoorPwdActivity extends BaseActivity {

    /**
     * Read from the launching bundle: doorId goes to the server with the password, and name
     * becomes the title.
     */
    private String doorId;
    private String name;
    private GridView gv;
    private TextView tv_pwd;
    /**
     * Holds the digits entered so far. It starts as an empty string so the length check and
     * concatenation work before any key press.
     */
    private String pwd ="";

    @Override
    protected void initBundle(Bundle bundle) {
        // Without a bundle, doorId and name stay null.
        if (bundle != null) {
            doorId = bundle.getString("doorId");
            name = bundle.getString("doorName");
        }
    }

    @Override
    protected void initView() {
        TitleBar title_bar = (TitleBar) findViewById(R.id.title_bar);
        title_bar.setTitle(name);
        tv_pwd = (TextView) findViewById(R.id.tv_smart_door_pwd);
        tv_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        gv = (GridView) findViewById(R.id.gv_num_keybord);
    }

    @Override
    protected void initData() {
        gv.setAdapter(new SmartDoorPwdAdapter());

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions 0 to 8 are the digits 1 to 9, position 9 deletes, 10 is the digit
                // 0 and 11 confirms. For example, pressing position 4 appends "5".
                if (position == 9) {//删除
                    clearPwd();
                } else if (position == 11) {//确定
                    // Confirming with nothing typed only shows a hint and sends no request.
                    if (TextUtils.isEmpty(pwd)) {
                        showToast(R.string.please_input_smart_door_pwd);
                        return;
                    }
                    checkSmartDoorPwd();
                } else {
                    // Caps the password at 20 digits. Further digit presses are ignored, but
                    // delete and confirm are handled above and still work.
                    if (pwd.length() == 20) {
                        return;
                    }
                    if (position == 10) {
                        pwd = pwd + "0";
                    } else {
                        pwd = pwd + (position + 1);
                    }
                }
                // Refreshes the masked view after a digit. After a delete, pwd is empty and
                // clearPwd has already blanked the view.
                if (!TextUtils.isEmpty(pwd)) {
                    tv_pwd.setText(pwd);
                }
            }
        });
    }

    /**
     * 删除操作
     */
    private void clearPwd() {
        pwd = "";
        tv_pwd.setText(pwd);
    }

    /**
     * 校验智能门锁密码
     */
    private void checkSmartDoorPwd() {
        // The progress dialog is shown in onBefore and hidden in onAfter, so it brackets the
        // request.
        OkHttpRequest.checkSmartDoorPwd(this, doorId, pwd, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString resultString, Call call, Response response) {
                // If Utils.isState accepts the result code, the unlock toast shows and the screen
                // closes. Any other code shows the server message and keeps pwd.
                if (Utils.isState(resultString.getResultCode())) {
                    showToast(R.string.unlock_success);
                    finish();
                } else {
                    showToast(resultString.getMsg());
                }
            }

            @Override
            public void onAfter(ResultString resultString, Exception e) {
                hideProgressDialog();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_door_pwd;
    }
}
