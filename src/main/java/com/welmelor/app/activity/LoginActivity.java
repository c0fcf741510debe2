/*
 * Signs a user in by phone number with either a password or a four-digit SMS code, then chains
 * three server calls before opening the main screen. login validates the fields, and the
 * two-argument login posts them with the JPush registration ID and the last located latitude and
 * longitude. getGatewayConfig then records whether the gateway company ID is "2" as the zigbee
 * flag, and getMainIndex fetches the navigation bars and opens MainActivity or H5MainActivity.
 * isSmsLogin, toggled by the type view, decides the validation, what is sent and whether the
 * password is cached. When launched with isLogout, the screen first tears down the previous
 * session.
 */
package com.welmelor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.brirolor.call.CloudCall;
import com.brirolor.code.ui.skin.ButtonSkinWrapper;
import com.brirolor.global.entity.ResultObj;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.entity.UserInfo;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.global.util.AppManager;
import com.brirolor.global.util.BDMaplocUtil;
import com.brirolor.global.util.MD5Utils;
import com.welmelor.app.R;
import com.welmelor.app.activityh5.H5MainActivity;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.entity.GatewayInfo;
import com.welmelor.app.entity.Navigation;
import com.welmelor.app.entity.NavigationBean;
import com.welmelor.app.entity.SmsInfo;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.smarthome.until.ActivityManager;
import com.welmelor.app.utils.DataCleanManager;
import com.welmelor.app.utils.Utils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import timber.log.Timber;

public class LoginActivity extends BaseActivity {

    /**
     * Request code for RegisterActivity started in bind mode; onActivityResult acts only on this
     * code with RESULT_OK.
     */
    public static final int REQUEST_BIND_COMMUNITY = 0x33;
    private EditText et_login_name, et_login_pwd;
    private TextView btn_login, btn_register, tv_forget, tv_tpye, tv_sms;
    /**
     * isSmsLogin starts false and initData flips it at once, so the screen opens in SMS mode.
     * isZigbee is set by getGatewayConfig and forwarded to MainActivity.
     */
    private boolean isSmsLogin, isZigbee, isSwitchCommunity, isLogout;
    private ButtonSkinWrapper wrapper_login;
    private CountDownTimer downTimer;
    private String account;
    /**
     * Filled as text by locationListener: empty strings after a failed fix, and null until the
     * first callback. login sends whatever they hold at that moment.
     */
    private String lat, lng;

    @Override
    protected void initBundle(Bundle extras) {
        if (extras != null) {
            isSwitchCommunity = extras.getBoolean("isSwitchCommunity", false);
            // isLogout keeps its default false when there are no extras, so the logout call below
            // then does nothing.
            isLogout = getIntent().getExtras().getBoolean("isLogout", false);
        }
        // Runs inside initBundle, before any view lookup, so the old session is torn down before
        // the form is built.
        logout(isLogout);
    }

    /**
     * 退出登录
     *
     * @param isLogout 为true时执行退出
     */
    private void logout(boolean isLogout) {
        if (isLogout) {
            Timber.d("logout: ");
            // Order of teardown: end CloudCall, clear and stop JPush notifications, log out of
            // SessionCache, wipe app data, then finish activities through AppManager (all but
            // LoginActivity) and ActivityManager.
            CloudCall.uninit();
            //阻止推送，并且关闭通知栏信息
            JPushInterface.clearAllNotifications(getApplicationContext());
            // stopPush is called only while push is still running.
            if (!JPushInterface.isPushStopped(getApplicationContext())) {
                JPushInterface.stopPush(getApplicationContext());
            }
            SessionCache.get().logout();
            DataCleanManager.cleanAppData(this);
            AppManager.getInstance().finishOtherActivity(LoginActivity.class);
            ActivityManager.finishAllActivity();
        }
    }

    @Override
    protected void initView() {
        et_login_name = (EditText) findViewById(R.id.et_login_name);
        et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
        tv_forget = (TextView) findViewById(R.id.tv_login_forgetpwd);
        tv_forget.setOnClickListener(this);
        tv_tpye = (TextView) findViewById(R.id.tv_login_type);
        tv_tpye.setOnClickListener(this);
        tv_sms = (TextView) findViewById(R.id.tv_login_sms);
        tv_sms.setOnClickListener(this);
        btn_login = (TextView) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

        // Both text colours are white. The wrapper wraps btn_login, and the name and password
        // fields are handed to its state watcher.
        ButtonSkinWrapper.SkinConfig config = new ButtonSkinWrapper.SkinConfig();
        config.negativeBgResId = R.drawable.shape_btn_negative_bg_login;
        config.btnTextColorActive = ContextCompat.getColor(this, R.color.white);
        config.btnTextColor = ContextCompat.getColor(this, R.color.white);
        wrapper_login = new ButtonSkinWrapper(btn_login, config);
        wrapper_login.setSimpleStateWatcher(et_login_name, et_login_pwd);

        btn_register = (TextView) findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // isSmsLogin starts false, so this click switches to SMS-code mode, and loginType sets the
        // hints, input type and visible views for it.
        tv_tpye.performClick();
        // Locating starts right away so lat and lng are usually known before the user submits.
        startLocate();
        String account = SessionCache.get().getAccount();
        et_login_name.setText(account);
        if (isSwitchCommunity) {
            // back to password login, with the saved password the type toggle cleared
            tv_tpye.performClick();
            et_login_pwd.setText(SessionCache.get().getPwd());
            login();
        }
    }

    @Override
    protected void onXmlClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login_forgetpwd:
                startActivity(ForgetPwdActivity.class);
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_register:
                startActivity(RegisterActivity.class);
                break;
            case R.id.tv_login_sms:
                sendSms();
                break;
            case R.id.tv_login_type:
                // Each tap flips the mode. loginType then clears the password field, so text typed
                // in one mode never carries into the other.
                isSmsLogin = !isSmsLogin;
                loginType();
                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        account = et_login_name.getText().toString().trim();
        String pwd = et_login_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.zhang_hao_bu_neng_wei_kong);
            et_login_name.requestFocus();
            return;
        }
        if (account.length() != 11) {
            showToast(R.string.qing_shu_ru_zheng_que_shou_ji_hao_ma);
            et_login_name.requestFocus();
            return;
        }
        // Each check stops at the first failure and focuses the failing field, and an empty second
        // field gets a mode-specific message. SMS mode then needs exactly 4 characters and
        // password mode 6 to 20. For example, "12345" fails as a password, but "1234" passes as a
        // code.
        if (TextUtils.isEmpty(pwd)) {
            showToast(isSmsLogin ? R.string.hint_register_captchas : R.string.mi_ma_bu_neng_wei_kong);
            et_login_pwd.requestFocus();
            return;
        }
        if (isSmsLogin) {
            if (pwd.length() != 4) {
                showToast(R.string.hint_register_captchas4);
                et_login_pwd.requestFocus();
                return;
            }
        } else {
            if (pwd.length() < 6 || pwd.length() > 20) {
                showToast(R.string.new_mi_ma_cuo_wu);
                et_login_pwd.requestFocus();
                return;
            }
        }
        login(account, pwd);
    }

    /**
     * 切换登录类型
     */
    private void loginType() {
        if (isSmsLogin) {//验证码登录
            et_login_name.setHint(R.string.qing_shu_ru_shou_ji_hao);
            et_login_pwd.setHint(R.string.please_enter_verification_code);
            // The code field gets a numeric keyboard, while the password branch sets a masked text
            // type.
            et_login_pwd.setInputType(InputType.TYPE_CLASS_NUMBER);
            tv_tpye.setText(R.string.please_input_pwd_login);
            tv_forget.setVisibility(View.GONE);
            tv_sms.setVisibility(View.VISIBLE);
        } else {//密码登录
            et_login_name.setHint(R.string.qing_shu_ru_yong_hu_ming);
            et_login_pwd.setHint(R.string.please_enter_pwd);
            et_login_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            tv_tpye.setText(R.string.please_input_sms_code_login);
            tv_forget.setVisibility(View.VISIBLE);
            tv_sms.setVisibility(View.GONE);
        }
        // Clearing here is what empties the field on every mode switch, including the ones made by
        // performClick.
        et_login_pwd.setText("");
    }

    /**
     * 验证码发送
     */
    private void sendSms() {
        String phone = et_login_name.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.zhang_hao_bu_neng_wei_kong,
                    Toast.LENGTH_SHORT).show();
            et_login_name.requestFocus();
            return;
        }
        if (phone.length() != 11) {
            Toast.makeText(this, R.string.qing_shu_ru_zheng_que_shou_ji_hao_ma,
                    Toast.LENGTH_SHORT).show();
            et_login_name.requestFocus();
            return;
        }

        // The same 60-second countdown with one-second ticks as the reset screen. It is started
        // only on a passing result code, so the SMS view stays clickable after a failed request.
        downTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_sms.setText("" + (millisUntilFinished / 1000)
                        + getString(R.string.tv_second));
                tv_sms.setClickable(false);
            }

            @Override
            public void onFinish() {
                tv_sms.setClickable(true);
                tv_sms.setText(R.string.tv_send_again);
            }
        };

        // Type "2" here, unlike the "1" sent by the password-reset screen.
        OkHttpRequest.sendSms(this, phone, "2", new JsonCallback<ResultObj<SmsInfo>>() {

            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultObj<SmsInfo> obj, Call call, Response response) {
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
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onDestroy() {
        if (downTimer != null) {
            downTimer.cancel();
        }
        // Removes the listener and stops the location client before the base class tears down.
        stopLocate();
        super.onDestroy();
    }

    /**
     * 登陆服务器
     */
    private void login(final String name, final String pwd) {
        // Password mode sends MD5Utils.str2MD5Up of the password with type "1"; SMS mode sends the
        // code as typed with type "2". lat and lng may still be null or empty.
        OkHttpRequest.login(this, name, isSmsLogin ? pwd : MD5Utils.str2MD5Up(pwd), isSmsLogin ? "2" : "1", JPushInterface.getRegistrationID(LoginActivity.this), lat, lng, new JsonCallback<ResultObj<UserInfo>>() {

            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultObj<UserInfo> obj, Call call, Response response) {
                if (Utils.isState(obj.getResultCode())) {
                    SessionCache.get().setAccount(name);
                    // The plain password is cached only for password logins, which lets initData
                    // replay a login with it when isSwitchCommunity is set.
                    if (!isSmsLogin) {
                        SessionCache.get().setPwd(pwd);
                    }

                    // A user without a community ID cannot go on: the dialog is hidden, and
                    // RegisterActivity opens with isBind true. Its result lands in
                    // onActivityResult.
                    if (obj.getData() != null && !TextUtils.isEmpty(obj.getData().getComId())) {
                        UserInfo userInfo = obj.getData();
                        SessionCache.get().setUserInfo(userInfo);
                        SessionCache.get().setIdnName(obj.getIdnName());
                        // On this path the dialog is left up. getGatewayConfig shows it again, and
                        // each later call hides it in its own onAfter.
                        getGatewayConfig(userInfo.getIndexType(), userInfo.getAccount());
                    } else {
                        //无小区时跳转绑定小区
                        showToast(R.string.community_null_please_bind_community);
                        hideProgressDialog();
                        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                        intent.putExtra("isBind", true);
                        startActivityForResult(intent, REQUEST_BIND_COMMUNITY);
                    }
                } else {
                    showToast(obj.getMsg());
                    hideProgressDialog();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // This callback has no onAfter, so each failure path hides the dialog itself; a
                // network error does so here.
                super.onError(call, response, e);
                hideProgressDialog();
            }
        });
    }

    /**
     * 判断是否是物联智能
     */
    private void getGatewayConfig(final String indexType, final String account) {
        OkHttpRequest.getGatewayConfig(LoginActivity.this, account, new JsonCallback<ResultObj<GatewayInfo>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultObj<GatewayInfo> obj, Call call, Response response) {
                // Only a passing result with data whose company ID equals "2" counts as zigbee. A
                // failing reply, missing data or a network error all give false.
                if (Utils.isState(obj.getResultCode()) && obj.getData() != null && "2".equals(obj.getData().getCompanyId())) {
                    Timber.d("gatewayQuery: 物联zigbee");
                    isZigbee = true;
                } else {
                    isZigbee = false;
                    Timber.d("gatewayQuery: 智能家居");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                isZigbee = false;
                Timber.d("gatewayQuery: 智能家居");
            }

            @Override
            public void onAfter(ResultObj<GatewayInfo> gatewayInfoResultObj, Exception e) {
                // The flag is saved and getMainIndex is called here rather than in onSuccess, so
                // the chain goes on whether or not the gateway query's result code passed.
                hideProgressDialog();
                SessionCache.get().setZigbee(isZigbee);
                getMainIndex(indexType, account);
            }
        });
    }


    /**
     * 获取导航栏信息
     */
    private void getMainIndex(final String indexType, final String account) {
        OkHttpRequest.getMainIndex(LoginActivity.this, account, new JsonCallback<ResultObj<NavigationBean>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultObj<NavigationBean> obj, Call call, Response response) {
                if (Utils.isState(obj.getResultCode())) {
                    NavigationBean navigationBean = obj.getData();
                    // With missing or empty bars, indexType "0" only shows a toast and stays on
                    // this screen; any other value opens H5MainActivity and closes this one.
                    if (navigationBean == null || !Utils.isListNotNull(navigationBean.getNavBars())) {//导航栏为空
                        if ("0".equals(indexType)) {
                            showToast(R.string.navigation_bar_is_null);
                        } else {
                            startActivity(H5MainActivity.class);
                            finish();
                        }
                        return;
                    }
                    List<Navigation> navBars = navigationBean.getNavBars();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isZigbee", isZigbee);
                    // The bar list travels to MainActivity as Gson JSON, together with isZigbee
                    // and the idnName from this reply.
                    bundle.putString("navigationBar", Utils.isListNotNull(navBars) ? new Gson().toJson(navBars) : "");
                    bundle.putString("idnName", obj.getIdnName());
                    startActivity(MainActivity.class, bundle);
                    finish();
                } else {
                    // A failing result code only shows the message. onAfter still hides the
                    // dialog, and the user stays on this screen.
                    showToast(obj.getMsg());
                }
            }

            @Override
            public void onAfter(ResultObj<NavigationBean> navigationBeanResultObj, Exception e) {
                hideProgressDialog();
            }
        });
    }

    private BDMaplocUtil.TCLocationListener locationListener = new BDMaplocUtil.TCLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            Timber.d("onReceiveLocation: 获取定位信息");
            // A fix counts as usable unless it is null or TypeServerError. Good coordinates are
            // stored as strings such as "30.5", and locating stops after the first one. A failure
            // blanks both values and leaves the listener registered.
            if (bdLocation != null && bdLocation.getLocType() != BDLocation.TypeServerError) {
                Timber.d("onReceiveLocation: " + bdLocation.getLatitude() + ", " + bdLocation.getLongitude());
                lat = "" + bdLocation.getLatitude();
                lng = "" + bdLocation.getLongitude();
                stopLocate();
            } else {
                Timber.d("onReceiveLocation: 定位失败");
                lat = "";
                lng = "";
            }
        }
    };

    /**
     * Registers the listener, then starts locating. stopLocate undoes both; it runs after a good
     * fix and in onDestroy.
     */
    public void startLocate() {
        BDMaplocUtil.get(this).registerListener(locationListener);
        BDMaplocUtil.get(this).start();
    }

    public void stopLocate() {
        BDMaplocUtil.get(this).unregisterListener();
        BDMaplocUtil.get(this).stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult: ");
        if (REQUEST_BIND_COMMUNITY == requestCode
                && resultCode == Activity.RESULT_OK) {
            // After a successful community bind, password mode is switched to SMS mode, which also
            // empties the password field. In SMS mode nothing changes.
            if (!isSmsLogin) tv_tpye.performClick();
        }
    }
}
