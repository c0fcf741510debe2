/*
 * A developer test screen that lets the user enter an API base address and an H5 base address. It
 * saves them with SPUtils under the keys "api" and "web" and applies them to Config and AppGlobal.
 * initData restores a saved pair on start, or falls back to the built-in demo hosts. save stores
 * and applies the typed pair, and recoverBase undoes it. Other buttons open screens, dialogs and
 * popups for manual checks.
 */
package com.welmelor.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.brirolor.code.app.AppGlobal;
import com.brirolor.global.Config;
import com.brirolor.global.util.SPUtils;
import com.brirolor.smarthome.page.devicecontrol.doorlock.doorpassword.AddDoorPswDialog;
import com.brirolor.smarthome.page.main.SmartHomeActivity;
import com.welmelor.app.R;
import com.welmelor.app.activityh5.H5MainActivity;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.smarthome.activity.SmartHomeModifyActivity;
import com.welmelor.app.smarthome.activity.SmartUHomeActivity;
import com.welmelor.app.ui.CommonDialog;
import com.welmelor.app.ui.PopListDialog;
import com.welmelor.app.ui.TextListPop;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.wulian.WulianGatewayActivity;
import com.welmelor.app.wxapi.WXPayEntryActivity;

import timber.log.Timber;

public class TestActivity extends BaseActivity {


    /**
     * The two address inputs. initData and recoverBase write into them, so initView must find them
     * first.
     */
    private EditText et_api;
    private EditText et_web;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    protected void initView() {
        TitleBar title_bar = findViewById(R.id.title_bar);
        title_bar.setTitle("测试入口");

        et_api = findViewById(R.id.et_base_url);
        et_web = findViewById(R.id.et_web_base_url);
    }

    @Override
    protected void initData() {

        String api = (String) SPUtils.get().getString("api");
        String web = (String) SPUtils.get().getString("web");

        // Both keys must hold a value. If either is empty, the saved pair is ignored, the demo
        // hosts are applied, and the inputs keep whatever the layout gives them.
        if(!TextUtils.isEmpty(api) && !TextUtils.isEmpty(web)) {

            et_api.setText(api);
            et_web.setText(web);
            initBase(api,web);
            showToast("api和web已初始化");

        } else {

            // The fallback only applies the defaults to Config and AppGlobal; nothing is written
            // to preferences here.
            initBase("http://api.demo.example/","http://web.demo.example/");
        }
    }

    @Override
    protected void onXmlClick(View v) {
        switch (v.getId()) {
            case R.id.btn_1:
                startActivity(SplashActivity.class);
                break;

            case R.id.btn_2:
                startActivity(LoginActivity.class);
                break;

            case R.id.btn_3:
                startActivity(H5MainActivity.class);
                break;

            case R.id.btn_4:
                startActivity(WXPayEntryActivity.class);
                break;

            case R.id.btn_5:
                startActivity(SmartHomeActivity.class);
                break;

            case R.id.btn_7:
                startActivity(WulianGatewayActivity.class);
                break;

            case R.id.btn_8:
                startActivity(SmartUHomeActivity.class);
                break;

            case R.id.btn_9:

                startActivity(SmartHomeModifyActivity.class);
                break;

            case R.id.btn_10:


                // The list holds three identical labels. A tapped item is only logged by its
                // position.
                PopListDialog dialog = new PopListDialog(this);
                dialog.setListData(new String[]{"wojoe","wojoe","wojoe"});
                dialog.setOnItemCallback(new PopListDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Timber.d("onItemClick: " + position);
                    }
                });
                dialog.show();

                dialog.setGravity(this);

                break;

            case R.id.btn_save:

                save();
                // save() shows its own toasts and refuses empty input. The same trimmed-empty test
                // is repeated here so the extra success toast appears only when save() actually
                // stored the pair.
                if (!TextUtils.isEmpty(et_api.getText().toString().trim())
                        && !TextUtils.isEmpty(et_web.getText().toString().trim())) {
                    Toast.makeText(this,"保存成功",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_recover:
                recoverBase();
                Toast.makeText(this,"恢复成功",Toast.LENGTH_SHORT).show();
                break;

            case R.id.btn_test:

                new AddDoorPswDialog(TestActivity.this, getSupportFragmentManager(),null,null).show();

                break;

            case R.id.btn_11:

                showSetPwdDialog();
                break;

            case R.id.btn_12:

                TextListPop pop = new TextListPop(this," hehe",new String[]{"1","2","3","4","4","4","4","4","4","4","4","4","4","4","4"});
                // The window is dimmed to 0.6 alpha while the popup is open. lp is final so the
                // dismiss listener can set the same object back to 1.
                final WindowManager.LayoutParams lp = this.getWindow().getAttributes();
                lp.alpha = 0.6f; //设置透明度
                this.getWindow().setAttributes(lp);
                pop.showAtLocation(et_web, Gravity.BOTTOM,0,0);

                pop.setItemCallback(new TextListPop.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Timber.d("onItemClick: " + pop);
                    }
                });

                pop.setOnDismissListener(new PopupWindow.OnDismissListener(){
                    @Override
                    public void onDismiss() {
                        lp.alpha = 1f; //设置透明度
                        TestActivity.this.getWindow().setAttributes(lp);
                    }
                });

                break;

        }
    }

    /**
     * Trims both inputs and stops with a toast if either is empty, leaving storage and Config
     * unchanged. Otherwise it stores the trimmed pair and then applies it. For example, text typed
     * with spaces around it is saved without them.
     */
    private void save() {

        String api = et_api.getText().toString().trim();
        String web = et_web.getText().toString().trim();


        if(TextUtils.isEmpty(api) || TextUtils.isEmpty(web)) {
            showToast("api和web地址不能为空");
            return;
        }

        SPUtils.get().putString("api", api);
        SPUtils.get().putString("web", web);

        initBase(api,web);
        showToast("已保存");
    }


    /**
     * Writes both addresses into Config, but only BASE_URL is passed to AppGlobal as the API host
     * and re-configured. The H5 address lives only in Config.H5BASE_URL, which the H5 screens read
     * when they build page URLs.
     */
    private void initBase(String baseurl, String h5baseurl) {


        Config.BASE_URL = baseurl;

        Config.H5BASE_URL = h5baseurl;

        AppGlobal.init(AppGlobal.getApplicationContext())
                .withApiHost(Config.BASE_URL)
                .configure();
    }

    /**
     * Resets Config to the demo hosts and re-applies them. It removes both keys so the next
     * initData also falls back to the defaults, then shows the defaults in the inputs.
     */
    private void recoverBase() {

        Config.BASE_URL = "http://api.demo.example/";

        Config.H5BASE_URL = "http://web.demo.example/";

        initBase(Config.BASE_URL, Config.H5BASE_URL);

        SPUtils.get().remove("api");
        SPUtils.get().remove("web");

        et_api.setText("http://api.demo.example/");
        et_web.setText("http://web.demo.example/");
    }

    /**
     * Both buttons dismiss the dialog. Confirm first opens ForgetPwdActivity with "modifyPwd" set
     * to true.
     */
    private void showSetPwdDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(getString(R.string.is_set_login_pwd));
        dialog.setCancelClickListener(getString(R.string.not_set_now), new CommonDialog.OnCancelClickListener() {
            @Override
            public void onCancelClick() {
                dialog.dismiss();
            }
        });

        dialog.setConfirmClickListener(getString(R.string.to_set), new CommonDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                Bundle bundle = new Bundle();
                bundle.putBoolean("modifyPwd", true);
                startActivity(ForgetPwdActivity.class, bundle);
                dialog.dismiss();
            }
        });
        // Touching outside does not close the dialog, so the user has to pick one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
