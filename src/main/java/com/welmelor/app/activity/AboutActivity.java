/*
 * Shows the app version and the user-agreement link, checks the server for a newer APK, and
 * downloads and installs it. initView compares a version code stored in SPUtils with the installed
 * one to show an update badge. Tapping the update row asks the server; if it reports a higher
 * version with a URL, the activity builds a FileInfo and opens a dialog whose OK button starts
 * DownloadService. The service's ACTION_UPDATE, ACTION_FINISHED and ACTION_FAILED broadcasts come
 * back to mDownReceiver, which drives the dialog's progress views and launches the installer. The
 * receiver is registered in initData and removed in onDestroy. It shares the dialog views that
 * showUpdateDialog assigns to fields.
 */
package com.welmelor.app.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirolor.global.Constants;
import com.brirolor.global.entity.ResultObj;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.global.util.AppUtils;
import com.brirolor.global.util.SPUtils;
import com.welmelor.app.Manifest;
import com.welmelor.app.R;
import com.welmelor.app.activityh5.H5Activity;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.entity.FileInfo;
import com.welmelor.app.entity.Update;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.service.DownloadService;
import com.welmelor.app.ui.ItemGoto;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import timber.log.Timber;

public class AboutActivity extends BaseActivity {
    /**
     * Writes to progressBar, proText and the two buttons, which are only assigned in
     * showUpdateDialog, so it expects the dialog to have been opened first.
     */
    private BroadcastReceiver mDownReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_UPDATE".equals(intent.getAction())) {
                // finished is a percentage and is 0 when the extra is missing; for example 45 sets
                // the bar to 45 of its max 100 and the label to "45%".
                int finished = intent.getIntExtra("finished", 0);
                progressBar.setProgress(finished);
                proText.setText(new StringBuffer().append(finished).append("%"));
                // At 100 the installer opens, both buttons are enabled again, and OK is rebound so
                // that pressing it reopens the installer instead of starting another download.
                if (finished == 100) {
                    getApkFileIntent(Constants.DOWNLOAD_INSTALL_PATH);
                    tv_log_ok.setClickable(true);
                    if (tv_log_cancel != null) {
                        tv_log_cancel.setClickable(true);
                    }
                    tv_log_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getApkFileIntent(Constants.DOWNLOAD_INSTALL_PATH);
                        }
                    });
                }
            } else if ("ACTION_FINISHED".equals(intent.getAction())) {
                // This local fileInfo comes from the broadcast and shadows the field of the same
                // name.
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileinfo");
                //安装apk
                getApkFileIntent(Constants.DOWNLOAD_INSTALL_PATH);
                showToast(fileInfo.getFileName() + "下载完成");
            } else if ("ACTION_FAILED".equals(intent.getAction())) {
                // the buttons come back, so that the download can be tried again
                tv_log_ok.setClickable(true);
                tv_log_cancel.setClickable(true);
                showToast("下载失败");
            }
        }
    };

    private TextView proText;
    private ProgressBar progressBar;
    private TextView tv_log_ok;
    private TextView tv_log_cancel;
    private FileInfo fileInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(R.string.about);
        ((TextView) findViewById(R.id.tv_version)).setText(String.format(getString(R.string.version_about), AppUtils.getVersionName(this)));
        TextView tv_Update = (TextView) findViewById(R.id.tv_update);
        TextView tv_Update_icon = (TextView) findViewById(R.id.tv_update_icon);
        // The stored value is a string. For example "12" against an installed "10" shows the
        // badge, an empty value skips the check, and a non-numeric value throws in parseInt, is
        // caught and leaves the badge hidden.
        String updateVersionCode = SPUtils.get().getString("updateVersionCode");
        Timber.d("initView: " + updateVersionCode);
        try {
            if (!TextUtils.isEmpty(updateVersionCode) && Integer.parseInt(updateVersionCode) > Integer.parseInt(AppUtils.getVersionCode(this))) {
                tv_Update.setVisibility(View.VISIBLE);
                tv_Update_icon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ItemGoto ig = (ItemGoto) findViewById(R.id.item_user_agreement);
        ig.showItem(getString(R.string.user_agreement), true);
        // onXmlClick has a case for this view's id, which opens the agreement page.
        ig.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy, so progress broadcasts reach the activity
        // for its whole life.
        registerDownloadReceiver();
    }

    @Override
    protected void onXmlClick(View view) {
        switch (view.getId()) {
            case R.id.rl_update:
                getAppUpdate();
                break;
            case R.id.item_user_agreement:
                Bundle bundle = new Bundle();
                bundle.putString("url", Constants.H5URL_USER_AGREEMENT);
                startActivity(H5Activity.class, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterDownloadReceiver();
    }

    /**
     * 检查是否有最新版本
     */
    private void getAppUpdate() {
        // Captured as final so the callback compares against the same installed version that was
        // sent.
        final String versionCode = AppUtils.getVersionCode(this);
        OkHttpRequest.getAppUpdate(this, versionCode, new JsonCallback<ResultObj<Update>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultObj<Update> obj, Call call, Response response) {
                Update data = obj.getData();
                try {
                    // Only a result code accepted by Utils.isState with non-null data counts as an
                    // answer; anything else shows the network-exception toast.
                    if(Utils.isState(obj.getResultCode()) && data != null){
                        // Numeric comparison: appvr "15" against versionCode "14" with a non-empty
                        // vurl opens the dialog, and an equal or lower version shows the
                        // already-latest toast. A non-numeric value throws, is caught, and shows
                        // no toast.
                        if (Integer.parseInt(data.getAppvr()) > Integer.parseInt(versionCode)
                                && !TextUtils.isEmpty(data.getVurl())) {
                            // Kept in the field so the dialog's OK listener can pass it to
                            // DownloadService.
                            fileInfo = new FileInfo(0, data.getVurl(),
                                    "WelmeLor.apk", 0L, 0L);
                            // Opened as non-forced here, so the cancel button and divider stay
                            // visible.
                            showUpdateDialog(false, data.getVcontent());
                        } else {
                            showToast(R.string.is_already_latest_version);
                        }
                    }else{
                        showToast(R.string.network_exception);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(ResultObj<Update> s, Exception e) {
                // Runs after success or failure alike, so the progress dialog opened in onBefore
                // is always closed.
                hideProgressDialog();
            }
        });
    }

    public void showUpdateDialog(boolean isForce, String message) {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // show() runs before the layout is set: the custom layout replaces the dialog window's
        // content after it is shown.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_update);
        window.setBackgroundDrawable(new BitmapDrawable());
        progressBar = (ProgressBar) window.findViewById(R.id.progress);
        // A max of 100 matches the percentage carried by ACTION_UPDATE broadcasts.
        progressBar.setMax(100);
        proText = (TextView) window.findViewById(R.id.pro_text);
        final RelativeLayout rl_progress = (RelativeLayout) window.findViewById(R.id.rl_progress);
        final TextView tv_content = (TextView) window.findViewById(R.id.tv_dialog_content);
        if (message != null) {
            tv_content.setText(message);
        }
        tv_log_ok = (TextView) window.findViewById(R.id.btn_ok);
        tv_log_cancel = (TextView) window.findViewById(R.id.btn_cancel);
        final View dialogDivider = window.findViewById(R.id.dialog_divider);
        if (isForce) {
            tv_log_cancel.setVisibility(View.GONE);
            dialogDivider.setVisibility(View.GONE);
        }
        // Back and outside taps do not close the dialog; only the cancel button does, and a forced
        // dialog has none.
        dlg.setCancelable(false);
        tv_log_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both buttons are disabled while downloading so that ACTION_START is not sent
                // twice. The receiver enables them again at 100 percent or on failure.
                tv_log_ok.setClickable(false);
                tv_log_cancel.setClickable(false);
                tv_content.setVisibility(View.GONE);
                rl_progress.setVisibility(View.VISIBLE);
                Intent intent = new Intent(AboutActivity.this, DownloadService.class);
                intent.setAction("ACTION_START");
                intent.putExtra("fileinfo", fileInfo);
                startService(intent);
            }
        });
        tv_log_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dlg.cancel();
            }
        });
    }

    /**
     * 注册广播接收者
     */
    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE");
        filter.addAction("ACTION_FINISHED");
        filter.addAction("ACTION_FAILED");
        // With this permission argument, only broadcasters holding
        // Manifest.permission.JPUSH_MESSAGE can deliver these actions to mDownReceiver.
        registerReceiver(mDownReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
    }

    /**
     * 销毁广播接收者
     */
    private void unregisterDownloadReceiver() {
        // Pairs with the registration in initData.
        if (mDownReceiver != null) {
            unregisterReceiver(mDownReceiver);
        }
    }


    /**
     * Starts the system package installer for the APK at fileName; despite its name it returns
     * nothing.
     */
    public void getApkFileIntent(String fileName) {
        Timber.d("getApkFileIntent: fileName: "+fileName);
        if (Build.VERSION.SDK_INT >= 24) {
            Uri uriForFile;
            File file = new File(fileName);
            // getUriForFile throws IllegalArgumentException if the authority or the file's
            // directory is not configured for a FileProvider.
            uriForFile = FileProvider.getUriForFile(this,
                    "com.welmelor.app", file);
            startActivity(new Intent("android.intent.action.VIEW")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .setDataAndType(uriForFile, "application/vnd.android.package-archive"));
            Timber.d("getApkFileIntent: 1");
        } else {
            // Below API 24 a plain file URI is accepted.
            startActivity(new Intent("android.intent.action.VIEW")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive"));
            Timber.d("getApkFileIntent: 2");
        }
    }

}
