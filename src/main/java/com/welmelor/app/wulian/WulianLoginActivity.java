/*
 * Lets the user type or scan a gateway ID and password and connect to that gateway through NetSDK.
 * The ID is upper-cased, and the password is MD5-hashed unless it is already 32 characters long.
 * The connection runs on a TaskExecutor thread after every existing connection is dropped. On
 * action 302 the credentials are saved, a 310 event carrying them is posted so the gateway list
 * can add the entry, and the screen closes. Failure actions hide the dialog and show a toast, 307
 * starts another attempt and 306 lengthens the wait between logins.
 */
package com.welmelor.app.wulian;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cc.wulian.ihome.wan.NetSDK;
import cc.wulian.ihome.wan.entity.RegisterInfo;
import cc.wulian.ihome.wan.util.MD5Util;
import cc.wulian.ihome.wan.util.TaskExecutor;

import com.alibaba.fastjson.JSONObject;
import com.brirolor.global.util.SPUtils;
import com.brirolor.global.zxing.CaptureActivity;
import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.wulian.callback.CallBackDevice;
import com.welmelor.app.wulian.event.DeviceEvent;
import com.welmelor.app.wulian.util.WulianUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * 描述: 无线网关登陆.
 */
public class WulianLoginActivity extends EventBaseActivity {
    public static final int DEFAULT_SHOULD_WAIT_MILLIS_FROM_LAST = 10 * 1000; // 上次登录后，再次登录时的等待时间
    public static final int MAX_SHOULD_WAIT_MILLIS_FROM_LAST = 60 * 1000; // 网关登录中发生异常后，再次登录时的最大等待时间
    /**
     * Grows by 10% per action 306 while below the maximum, e.g. 10000 → 11000 → 12100;
     * loginGateway only logs when a new login comes sooner than this.
     */
    private long SHOULD_WAIT_MILLIS_FROM_LAST = DEFAULT_SHOULD_WAIT_MILLIS_FROM_LAST; // 上次登录后，再次登录时的等待时间

    private EditText et_smart_id;
    private EditText et_smart_pwd;

    private RegisterInfo registerInfo;

    private String id;
    private String pwd;

    /**
     * Written on the worker thread after NetSDK.connect returns.
     */
    private long lastSignTime = 0; // 上次登录的时间
    private CallBackDevice mCallBack;
    private boolean isFromFamily = false;

    @Override
    protected void initBundle(Bundle bundle){
        if(bundle != null){
            // Stays false when the bundle lacks the key.
            isFromFamily = bundle.getBoolean("isFromFamily");
        }
    }

    @Override
    protected void initView() {
        // 初始化头部视图
        initTitle();
        // EditText
        et_smart_id = findViewById(R.id.et_smart_id);
        et_smart_pwd = findViewById(R.id.et_smart_pwd);
        // 扫描网关二维码
        ImageView iv_smart_scan = findViewById(R.id.iv_smart_scan);
        iv_smart_scan.setOnClickListener(this);
        // 网关登陆
        Button btn_smart_login = findViewById(R.id.btn_smart_login);
        btn_smart_login.setOnClickListener(this);
        // 搜索网关
        Button btn_smart_search = findViewById(R.id.btn_smart_search);
        btn_smart_search.setOnClickListener(this);
    }

    private void initTitle() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.add_equipment);
    }

    @Override
    protected void initData() {
        id = SPUtils.get().getString("gateway_id");
        pwd = SPUtils.get().getString("gateway_pwd");
        Timber.d("initData: " + id);
        // Pre-fills only when both the ID and the password were saved by an earlier successful
        // login.
        if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(pwd)){
            et_smart_id.setText(id);
            et_smart_pwd.setText(pwd);
        }
        NetSDK.init(new CallBackDevice());
    }

    @Override
    protected void onXmlClick(View v) {
        switch (v.getId()){
            case R.id.iv_smart_scan:
                scanEquipmentCode();
                break;
            case R.id.btn_smart_login:
                getLoingData();
                break;
            case R.id.btn_smart_search:
                searchGateway();
                break;
        }
    }

    private void searchGateway() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; the results are only logged, with the first gateway's
                // gwID.
                List<JSONObject> gateways = NetSDK.search();
                Timber.d("run1: " + gateways);
                if (gateways != null && gateways.size() > 0) {
                    Timber.d("run: " + gateways.get(0).getString("gwID"));
                }
            }
        });
    }

    private void scanEquipmentCode() {
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(CaptureActivity.class, null, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String content = data.getExtras().getString("result");
            Timber.d("onActivityResult: " + content);
            // 将扫描到的网关 ID 填入输入框
            if (!TextUtils.isEmpty(content)) {
                et_smart_id.setText(content.toUpperCase());
                // The password is cleared so that one entered for an earlier gateway is not sent
                // with the scanned ID.
                et_smart_pwd.setText("");
            }
        }
    }

    private void getLoingData() {
        id = et_smart_id.getText().toString().trim().toUpperCase();
        pwd = et_smart_pwd.getText().toString().trim();
        if(TextUtils.isEmpty(id) || TextUtils.isEmpty(pwd)){
            showToast("设备账号和密码不能为空");
            return;
        }
        // A value pre-filled from "gateway_pwd" was saved after this step, so at 32 characters it
        // passes unchanged instead of being hashed twice; a typed 32-character password is also
        // sent unhashed.
        if (pwd.length() != 32) {
            pwd = MD5Util.encrypt(pwd);
        }
        // 登录连接
        loginGateway();
    }

    /**
     * 连接网关
     */
    private void loginGateway() {
        // Logs only; the login still goes ahead.
        if (System.currentTimeMillis() - lastSignTime < SHOULD_WAIT_MILLIS_FROM_LAST) {
            Timber.i("Should not connect gateway too frequently.");
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                NetSDK.disconnectAll();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog();
                    }
                });
                // id and pwd are read from the fields when the task runs, so they hold the values
                // set by the latest getLoingData.
                NetSDK.connect(id, pwd, WulianUtils.getRegisterInfo(WulianLoginActivity.this, registerInfo));
                lastSignTime = System.currentTimeMillis();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(DeviceEvent event){
        switch (event.action){
            case 301:
                Timber.d("deviceEvent: CONNECT_FAILED");
                hideProgressDialog();
                showToast("网关登陆失败，请检查网关账号和密码重新连接");
                break;
            case 311:
                hideProgressDialog();
                Timber.d("handleMessage: LOGIN_FAILED");
                showToast(R.string.toast_gateway_login_error);
                break;
            case 302:
                Timber.d("handleMessage: 网关登陆成功");
                hideProgressDialog();
                // Saves the upper-cased ID and the hashed password, which initData pre-fills next
                // time.
                SPUtils.get().putString("gateway_id", id);
                SPUtils.get().putString("gateway_pwd", pwd);
                // 通知网关列表更新
                EventBus.getDefault().post(new DeviceEvent(310, id, pwd));
                finish();
                break;
            case 307:
                Timber.d("handleMessage: ATTEMP_CONNECT");
                // Each 307 starts another full login, disconnecting everything and connecting
                // again.
                loginGateway();
                break;
            case 306:
                Timber.d("handleMessage: EXECEPTION");
                if (SHOULD_WAIT_MILLIS_FROM_LAST < MAX_SHOULD_WAIT_MILLIS_FROM_LAST) {
                    // The cap is checked before multiplying, so the value can exceed the maximum
                    // once, at 61143 after the 19th exception.
                    SHOULD_WAIT_MILLIS_FROM_LAST = (long) (SHOULD_WAIT_MILLIS_FROM_LAST * 1.1);
                }
                showToast(R.string.toast_gateway_login_exception);
                break;

            case 312:
                hideProgressDialog();
                Timber.d("handleMessage: LOGIN_CONNECT_FAILED");
                showToast(R.string.toast_gateway_login_failed);
                break;
            default:
                // Any other action, such as 303, also closes the progress dialog.
                hideProgressDialog();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wulian_login;
    }

}
