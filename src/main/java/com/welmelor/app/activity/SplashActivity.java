/*
 * Runs the launch sequence. Once the storage and phone-state permissions are granted, it asks the
 * server for an app update, then either shows an update dialog or goes on to login. Login reuses
 * the account kept in SessionCache, loads the gateway config and then the navigation index, and
 * opens MainActivity, H5MainActivity, RegisterActivity or LoginActivity depending on the answers.
 * A broadcast receiver, registered in initData and unregistered in onDestroy, drives the dialog's
 * progress bar. It then hands the finished APK to the installer after checking its package name
 * and signatures. Failed server steps fall back to the login screen.
 */
package com.welmelor.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.brirolor.global.Constants;
import com.brirolor.global.entity.ResultObj;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.entity.UserInfo;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.convert.JsonConvert;
import com.brirolor.global.util.AppUtils;
import com.brirolor.global.util.SPUtils;
import com.brirolor.global.util.ToastUtils;
import com.welmelor.app.R;
import com.welmelor.app.activityh5.H5MainActivity;
import com.welmelor.app.adapter.GuideAdapter;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.entity.FileInfo;
import com.welmelor.app.entity.GatewayInfo;
import com.welmelor.app.entity.Navigation;
import com.welmelor.app.entity.NavigationBean;
import com.welmelor.app.entity.Update;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.service.DownloadService;
import com.welmelor.app.utils.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import timber.log.Timber;

public class SplashActivity extends BaseActivity {

    /**
     * Request code for RegisterActivity, used when the logged-in user has no community. It is
     * matched in onActivityResult.
     */
    public static final int REQUEST_BIND_COMMUNITY = 52;

    private ViewPager viewPager;
    private TextView tv_now;
    private LinearLayout ll_dot;
    private View dot1;
    private View dot2;
    /**
     * Download target. getAppUpdate builds it before the dialog appears, and the OK button hands
     * it to DownloadService.
     */
    private FileInfo fileInfo;

    //是否是物联zigbee的用户
    private boolean isZigbee;

    /**
     * Request code for the permission request in checkPermission, matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";

    /**
     * Dialog views assigned in showUpdateDialog and later updated by mDownReceiver.
     */
    private ProgressBar progressBar;
    private TextView proText;
    private TextView tv_log_ok;
    private TextView tv_log_cancel;

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.vp_splash);
        tv_now = (TextView) findViewById(R.id.tv_splash_now);
        ll_dot = (LinearLayout) findViewById(R.id.ll_splash_dot);
        dot1 = findViewById(R.id.dot1_splash);
        dot2 = findViewById(R.id.dot2_splash);
    }

    @Override
    protected void initData() {
        //设置全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //注册广播接收者
        registerDownloadReceiver();

        // Nothing else starts until the permissions are settled. The granted path leads to
        // getAppUpdate, and the denied path exits.
        checkPermission();
    }

    /**
     * 检查权限
     */
    private void checkPermission() {
        // Both permissions must already be granted to skip the system prompt. If either is
        // missing, both are requested together.
        if (ContextCompat.checkSelfPermission(this, PERMISSION_WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, PERMISSION_READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            getAppUpdate();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION_WRITE_EXTERNAL_STORAGE, PERMISSION_READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Starts true and is ANDed with each result, so one denial makes it false. A null or
            // empty results array leaves it true.
            boolean isAllGranted = true;
            if (grantResults != null) {
                for (int grant : grantResults) {
                    isAllGranted &= (grant == PackageManager.PERMISSION_GRANTED);
                }
            }
            if (isAllGranted) {
                getAppUpdate();
            } else {
                ToastUtils.showShort(this, "授权请求被拒绝");
                // A denial closes the screen and then ends the process with System.exit(0).
                finish();
                System.exit(0);
            }
        } else {
            // Other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Entry to the login chain. It is called after the update check, from the update dialog's
     * cancel button, after a successful community binding and from tv_splash_now.
     */
    private void initLogin() {
        //检查登录，有账号进行登录，跳转MainActivity，无账号，跳转LoginActivity
        String account = SessionCache.get().getAccount();
        SessionCache.get().getPwd();

        //如果登录账号为空，直接跳转到登录页面
        if (TextUtils.isEmpty(account)) {
            startToLigin();
        } else {
            //如果之前登录过，则直接进行登录
            login(account);
        }
    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_splash;
    }

    private void initViewPager() {
        ll_dot.setVisibility(View.VISIBLE);
        viewPager.setAdapter(new GuideAdapter());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Timber.d("onPageSelected: " + position);
                if (position == 0) {
                    tv_now.setVisibility(View.INVISIBLE);
                    ll_dot.setVisibility(View.VISIBLE);
                    dot1.setBackgroundResource(R.drawable.shape_red_dot);
                    dot2.setBackgroundResource(R.drawable.shape_gray_dot);
                } else if (position == 1) {
                    tv_now.setVisibility(View.INVISIBLE);
                    ll_dot.setVisibility(View.VISIBLE);
                    dot1.setBackgroundResource(R.drawable.shape_gray_dot);
                    dot2.setBackgroundResource(R.drawable.shape_red_dot);
                } else if (position == 2) {
                    tv_now.setVisibility(View.VISIBLE);
                    ll_dot.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    @Override
    protected void onXmlClick(View v) {
        switch (v.getId()) {
            case R.id.tv_splash_now:
                // Disabled before login starts, so a second tap cannot start a second login chain.
                tv_now.setClickable(false);
                initLogin();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that initData registered, before the activity is torn down.
        unregisterDownloadReceiver();
        super.onDestroy();
    }

    private void login(String account) {
        // Logs in with only the stored account and the JPush registration id. The other arguments
        // are passed as the literal values shown.
        OkHttpRequest.login(this, account, "", "9", JPushInterface.getRegistrationID(this), "", "", new JsonCallback<ResultObj<UserInfo>>() {

            @Override
            public void onSuccess(ResultObj<UserInfo> resultObj, Call call, Response response) {
                if (Utils.isState(resultObj.getResultCode())) {
                    // A user without a community id is sent to RegisterActivity to bind one. A
                    // RESULT_OK return reruns initLogin through onActivityResult.
                    if (resultObj.getData() == null || TextUtils.isEmpty(resultObj.getData().getComId())) {
                        showToast(R.string.community_null_please_bind_community);
                        Intent intent = new Intent(SplashActivity.this, RegisterActivity.class);
                        intent.putExtra("isBind", true);
                        startActivityForResult(intent, REQUEST_BIND_COMMUNITY);
                        return;
                    }
                    UserInfo userInfo = resultObj.getData();

                    // User info is cached in SessionCache before the gateway and index requests,
                    // which run next with the user's indexType and account.
                    SessionCache.get().setUserInfo(userInfo);
                    //保存身份证
                    SessionCache.get().setIdnName(resultObj.getIdnName());

                    getGatewayConfig(userInfo.getIndexType(), userInfo.getAccount());
                } else {
                    // A failure code shows the server message and falls back to the login screen.
                    showToast(resultObj.getMsg());
                    startToLigin();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Network errors also fall back to the login screen after the base handling.
                super.onError(call, response, e);
                startToLigin();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from community binding retries login. Any other result leaves
        // the splash screen as it is.
        if (REQUEST_BIND_COMMUNITY == requestCode && resultCode == Activity.RESULT_OK) {
            initLogin();
        }
    }

    private void getMainIndex(String indexType, String account) {
        OkHttpRequest.getMainIndex(this, account, new JsonCallback<ResultObj<NavigationBean>>() {
            @Override
            public void onSuccess(ResultObj<NavigationBean> resultObj, Call call, Response response) {
                if (Utils.isState(resultObj.getResultCode())) {
                    NavigationBean navigationBean = resultObj.getData();
                    // With no navigation bars, indexType "0" shows a toast and returns to login.
                    // Any other value opens the H5 main screen instead.
                    if (navigationBean == null || !Utils.isListNotNull(navigationBean.getNavBars())) {
                        if ("0".equals(indexType)) {
                            showToast(R.string.navigation_bar_is_null);
                            startToLigin();
                        } else {
                            startActivity(H5MainActivity.class);
                            finish();
                        }
                        return;
                    }
                    List<Navigation> navigationBar = navigationBean.getNavBars();

                    // MainActivity receives the gateway flag, the navigation bars as JSON and the
                    // identity name from this response.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isZigbee", isZigbee);
                    bundle.putString("navigationBar", Utils.isListNotNull(navigationBar) ? JsonConvert.toJson(navigationBar) : "");
                    bundle.putString("idnName", resultObj.getIdnName());
                    startActivity(MainActivity.class, bundle);
                    finish();
                } else {
                    showToast(resultObj.getMsg());
                    startToLigin();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                startToLigin();
            }
        });
    }

    /**
     * 获取网关配置信息
     *
     * @param indexType 0:原生，1：H5
     * @param account   登录账号
     */
    private void getGatewayConfig(final String indexType, final String account) {
        OkHttpRequest.getGatewayConfig(this, account, new JsonCallback<ResultObj<GatewayInfo>>() {

            @Override
            public void onSuccess(ResultObj<GatewayInfo> gatewayInfoResultObj, Call call, Response response) {
                // isZigbee is true only when the request succeeds, data is present and the company
                // id is "2". The else branch and onError set it false.
                if (Utils.isState(gatewayInfoResultObj.getResultCode())
                        && gatewayInfoResultObj.getData() != null
                        && "2".equals(gatewayInfoResultObj.getData().getCompanyId())) {
                    isZigbee = true;
                    Timber.d("onSuccess: gatewayQuery: 物联zigbee");
                } else {
                    isZigbee = false;
                    Timber.d("onSuccess: gatewayQuery: 智能家居");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                isZigbee = false;
                Timber.d("onError: gatewayQuery: 智能家居");
            }

            @Override
            public void onAfter(ResultObj<GatewayInfo> gatewayInfoResultObj, Exception e) {
                // The flag is saved and the index request is made in onAfter, so the next step
                // does not depend on which of onSuccess or onError set isZigbee.
                SessionCache.get().setZigbee(isZigbee);
                getMainIndex(indexType, account);
            }
        });
    }

    /**
     * 版本更新
     */
    private void getAppUpdate() {
        // The local version code is sent to the server and later compared numerically with the
        // server's appvr.
        final String versionCode = AppUtils.getVersionCode(this);
        OkHttpRequest.getAppUpdate(this, versionCode, new JsonCallback<ResultObj<Update>>() {
            @Override
            public void onSuccess(ResultObj<Update> updateResultObj, Call call, Response response) {
                Update update = updateResultObj.getData();
                try {
                    if (Utils.isState(updateResultObj.getResultCode()) && update != null) {
                        // saveUpdateCode stores the server version before parsing, so it is kept
                        // even when parsing throws. For example, appvr "12" against local "10"
                        // gives 12 > 10, so an update is offered when the URL and content are
                        // present.
                        int max = Integer.parseInt(saveUpdateCode(update.getAppvr()));
                        int min = Integer.parseInt(versionCode);

                        //服务器版本号比本地大，且下载地址和版本更新信息不为空时才提示更新，否则直接登录
                        if (max > min && !TextUtils.isEmpty(update.getVurl()) && !TextUtils.isEmpty(update.getVcontent())) {
                            fileInfo = new FileInfo(0, update.getVurl(), "WelmeLor.apk", 0, 0);
                            // Aleve "0" offers an optional update only when Utils.isFirstLogin
                            // holds, and "1" forces one. Any other aleve, or an optional update
                            // outside first login, goes on to login.
                            if ("0".equals(update.getAleve()) && Utils.isFirstLogin()) {
                                //有更新，可选
                                showUpdateDialog(false, update.getVcontent());
                            } else if ("1".equals(update.getAleve())) {
                                //强制更新
                                showUpdateDialog(true, update.getVcontent());
                            } else {
                                initLogin();
                            }
                            // Returns so that login does not also start while the dialog waits for
                            // the user.
                            return;
                        }
                    }
                    initLogin();
                } catch (Exception e) {
                    // Parsing errors, such as a non-numeric version, also continue to login.
                    e.printStackTrace();
                    initLogin();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A failed update request skips the update and logs in.
                initLogin();
            }
        });
    }

    /**
     * Persists the server version under updateVersionCode in SPUtils and returns it unchanged.
     */
    private String saveUpdateCode(String updateVersionCode) {
        SPUtils.get().putString("updateVersionCode", updateVersionCode);

        return updateVersionCode;
    }

    /**
     * 版本更新
     */
    public void showUpdateDialog(boolean isForce, String vcontent) {
        // The custom layout is set on the dialog window after show(). setCancelable(false) below
        // stops the back key and outside taps from dismissing it.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_update);
        window.setBackgroundDrawable(new BitmapDrawable());
        progressBar = (ProgressBar) window.findViewById(R.id.progress);
        progressBar.setMax(100);
        proText = (TextView) window.findViewById(R.id.pro_text);
        final RelativeLayout rl_progress = (RelativeLayout) window.findViewById(R.id.rl_progress);

        TextView tv_content = (TextView) window.findViewById(R.id.tv_dialog_content);
        if (vcontent != null) {
            tv_content.setText(vcontent);
        }
        tv_log_ok = (TextView) window.findViewById(R.id.btn_ok);
        tv_log_cancel = (TextView) window.findViewById(R.id.btn_cancel);
        View dialog_divider = window.findViewById(R.id.dialog_divider);

        // A forced update hides cancel and its divider, leaving OK as the only button.
        if (isForce) {
            tv_log_cancel.setVisibility(View.GONE);
            dialog_divider.setVisibility(View.GONE);
        }
        dlg.setCancelable(false);

        //确定
        final TextView finalTextView = tv_content;
        tv_log_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled during the download. The receiver re-enables them at
                // 100 percent or on failure.
                tv_log_ok.setClickable(false);
                tv_log_cancel.setClickable(false);
                finalTextView.setVisibility(View.GONE);
                rl_progress.setVisibility(View.VISIBLE);
                //开始下载
                Intent intent = new Intent(SplashActivity.this, DownloadService.class);
                intent.setAction("ACTION_START");
                intent.putExtra("fileinfo", fileInfo);
                // DownloadService gets ACTION_START and fileInfo. mDownReceiver listens for
                // ACTION_UPDATE, ACTION_FINISHED and ACTION_FAILED.
                startService(intent);
            }
        });

        //取消
        tv_log_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining the optional update continues to login and closes the dialog.
                initLogin();
                dlg.cancel();
            }
        });
    }

    /**
     * Uses the dialog views set in showUpdateDialog, which is also where the download starts.
     */
    private BroadcastReceiver mDownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_UPDATE".equals(action)) {
                //更新进度条
                int finished = intent.getIntExtra("finished", 0);
                // finished is read as a percentage against the bar's max of 100, so 45 shows
                // "45%".
                progressBar.setProgress(finished);
                proText.setText(new StringBuffer().append(finished).append("%"));
                // At 100 the installer is launched and OK is rewired to launch it again, so
                // installation can be retried if the first prompt is dismissed.
                if (finished == 100) {
                    //启动安装app的intent
                    getApkFileIntent(Constants.DOWNLOAD_INSTALL_PATH);
                    tv_log_ok.setClickable(true);
                    if (tv_log_cancel != null) {
                        tv_log_cancel.setClickable(true);
                    }
                    tv_log_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //启动安装app的intent
                            getApkFileIntent(Constants.DOWNLOAD_INSTALL_PATH);
                        }
                    });
                }
            } else if ("ACTION_FINISHED".equals(action)) {
                //下载完成
                FileInfo mFileInfo = (FileInfo) intent.getSerializableExtra("fileinfo");
                //启动安装app的intent
                getApkFileIntent(Constants.DOWNLOAD_INSTALL_PATH);
                // mFileInfo comes from the broadcast's fileinfo extra. The installer is started
                // before the toast.
                showToast(mFileInfo.getFileName() + "下载完成");
            } else if ("ACTION_FAILED".equals(action)) {
                // the buttons come back, so that the download can be tried again
                tv_log_ok.setClickable(true);
                tv_log_cancel.setClickable(true);
                showToast("下载失败");
            }
        }
    };

    /**
     * 注册广播接收者
     */
    private void registerDownloadReceiver() {
        // Listens for the three actions that mDownReceiver handles.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("ACTION_UPDATE");
        mFilter.addAction("ACTION_FINISHED");
        mFilter.addAction("ACTION_FAILED");
        registerReceiver(mDownReceiver, mFilter);
    }

    /**
     * 注销广播接收者
     */
    private void unregisterDownloadReceiver() {
        if (mDownReceiver != null) {
            unregisterReceiver(mDownReceiver);
        }
    }

    /**
     * 安装应用
     */
    public void getApkFileIntent(String fileName) {
        Timber.d("getApkFileIntent: fileName: " + fileName);
        // The APK goes to the installer only when isSignedLikeThisApp accepts it. Otherwise the
        // call logs and returns.
        if (!isSignedLikeThisApp(new File(fileName))) {
            Timber.d("getApkFileIntent: package or signature mismatch");
            return;
        }
        // From API 24 a FileProvider content URI is used, with read permission granted. Older
        // versions pass a plain file URI.
        if (Build.VERSION.SDK_INT >= 24) { //判读版本是否在7.0以上
            Uri apkUri = FileProvider.getUriForFile(this, "com.welmelor.app", new File(fileName));
            startActivity(new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).setDataAndType(apkUri, "application/vnd.android.package-archive"));
            Timber.d("getApkFileIntent: 1");
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive"));
            Timber.d("getApkFileIntent: 2");
        }
    }

    private void startToLigin() {
        // Opens LoginActivity and closes the splash screen.
        startActivity(LoginActivity.class);
        finish();
    }

    /**
     * Accepts the APK only if it is an existing file that parses as a package with this app's
     * package name. It must also carry the same signatures as the installed app, compared as
     * HashSets so order is ignored.
     */
    private boolean isSignedLikeThisApp(File apk) {
        if (apk == null || !apk.isFile()) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // An unparsable archive, a different package name or missing signatures all reject the
        // file.
        if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // If this app's own package info cannot be found, the file is rejected.
            return false;
        }
    }
}
