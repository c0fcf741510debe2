/*
 * Resets the account password, or sets it when launched with modifyPwd true, using a phone number,
 * an SMS code and a new password entered twice. sendSms validates the number and asks the server
 * for a code of type "1". Only when the reply's result code passes Utils.isState does it start a
 * 60-second countdown that locks the send view. findPwd validates all four fields in order and
 * submits them, and a successful reply closes the screen. The countdown's remaining seconds are
 * written to SPUtils when the activity is destroyed.
 */
package com.welmelor.app.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolor.global.entity.ResultObj;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.global.util.SPUtils;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.entity.SmsInfo;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import okhttp3.Call;
import okhttp3.Response;

public class ForgetPwdActivity extends BaseActivity {

    private EditText et_name, et_code, et_pwd, et_pwd_verify;
    private TextView tv_send;
    private CountDownTimer downTimer;
    /**
     * Read from extras "modifyPwd"; it only changes the title, and the flow is the same either
     * way.
     */
    private boolean modifyPwd;
    /**
     * Seconds left at the last countdown tick. It stays 0 if the timer never ticked, and it is
     * what onDestroy stores under "codeTime".
     */
    private long codeTime;

    @Override
    protected void initBundle(Bundle extras) {
        if (extras != null) {
            modifyPwd = extras.getBoolean("modifyPwd");
        }
    }

    @Override
    protected void initView() {
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(modifyPwd ? R.string.setpsw : R.string.forget_pwd);
        et_name = (EditText) findViewById(R.id.et_forget_name);
        et_code = (EditText) findViewById(R.id.et_forget_code);
        et_pwd = (EditText) findViewById(R.id.et_forget_pwd);
        et_pwd_verify = (EditText) findViewById(R.id.et_forget_pwd_verify);
        tv_send = (TextView) findViewById(R.id.tv_forget_send_sms);
    }

    @Override
    protected void initData() {
        // Prefills the phone field with the cached account so the user need not retype it.
        et_name.setText(SessionCache.get().getAccount());
    }

    @Override
    protected void onXmlClick(View view) {
        switch (view.getId()) {
            case R.id.btn_forget_commit:
                findPwd();
                break;
            case R.id.tv_forget_send_sms:
                sendSms();
                break;
        }
    }

    private void sendSms() {
        final String phone = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.zhang_hao_bu_neng_wei_kong);
            return;
        }
        // Only the length is checked, so any 11 characters pass, for example "1380013800x".
        if (phone.length() != 11) {
            showToast(R.string.qing_shu_ru_zheng_que_shou_ji_hao_ma);
            return;
        }

        // A new timer is built on every valid tap but started only after a passing reply, so a
        // failed request leaves the send view clickable. Each tick shows whole seconds left: 59400
        // ms remaining shows 59 followed by the seconds label. The view stays unclickable until
        // onFinish restores it with the resend text.
        downTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                codeTime = millisUntilFinished / 1000;
                tv_send.setText("" + codeTime + getString(R.string.tv_second));
                tv_send.setClickable(false);
            }

            @Override
            public void onFinish() {
                tv_send.setClickable(true);
                tv_send.setText(R.string.tv_send_again);
            }
        };


        OkHttpRequest.sendSms(this, phone, "1", new JsonCallback<ResultObj<SmsInfo>>() {

            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultObj<SmsInfo> obj, Call call, Response response) {

                // The server message is toasted for both passing and failing result codes, and
                // onAfter hides the progress dialog in either case.
                showToast(obj.getMsg());
                if (Utils.isState(obj.getResultCode())) {
                    //成功发送并开启倒计时
                    downTimer.start();
                }
            }

            @Override
            public void onAfter(ResultObj<SmsInfo> smsInfoResultObj, Exception e) {
                hideProgressDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saved before the timer is cancelled, so the stored value is the last tick seen.
        SPUtils.get().put("codeTime", codeTime);
        if (downTimer != null) {
            downTimer.cancel();
        }
    }

    /**
     * 找回密码
     */
    private void findPwd() {
        String phone = et_name.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();
        String pwdVerify = et_pwd_verify.getText().toString().trim();
        // Checks stop at the first failure, in this order: an 11-character phone, a 4-character
        // code, both passwords non-empty, both 6 to 20 characters, then equal. The phone and code
        // checks also move focus to their field. For example, "abc12" fails the length check
        // before the two passwords are compared.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            showToast(R.string.qing_shu_ru_zheng_que_shou_ji_hao_ma);
            et_name.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(code) || code.length() != 4) {
            showToast(R.string.hint_register_captchas4);
            et_code.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwdVerify)) {
            showToast(R.string.pwd_is_not_null);
            return;
        }
        if (!(pwd.length() >= 6 && pwd.length() <= 20) || !(pwdVerify.length() >= 6 && pwdVerify.length() <= 20)) {
            showToast(R.string.hint_register_password);
            return;
        }

        if (!pwd.equals(pwdVerify)) {
            showToast(R.string.mi_ma_inconsistent);
            return;
        }

        OkHttpRequest.forgetPwd(this, phone, code, pwd, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString obj, Call call, Response response) {
                // Only a passing result code closes the screen; the server's message is shown
                // either way.
                if (Utils.isState(obj.getResultCode())) {
                    showToast(obj.getMsg());
                    finish();
                } else {
                    showToast(obj.getMsg());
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
        return R.layout.activity_forget_pwd;
    }
}
