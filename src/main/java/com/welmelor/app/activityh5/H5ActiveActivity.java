/*
 * Hosts one web page in a WebView. It takes the "url" and "isall" extras, optionally puts
 * Config.H5BASE_URL in front, passes the result through Utils.getH5Url and loads it. The page gets
 * a JavaScriptInterface named "welmelor" and a progress overlay during loads, and its alerts
 * become toasts. Links on the same host stay in the view; other links go out through ACTION_VIEW.
 * When the page asks for a file, an image picker opens, and onActivityResult answers the stored
 * callback once and clears it.
 */
package com.welmelor.app.activityh5;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.brirolor.global.Config;
import com.brirolor.global.util.CropUtils;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.utils.Utils;

import timber.log.Timber;

public class H5ActiveActivity extends BaseActivity {

    private WebView mWebView;
    private String url;
    private RelativeLayout rl_progress;
    /**
     * When true, url is taken as a relative path and built as H5BASE_URL + "/" + url. For example,
     * "a.html" becomes H5BASE_URL followed by "/a.html".
     */
    private boolean isall;

    /**
     * onShowFileChooser 选择文件的请求码
     */
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    /**
     * openFileChooser 选择文件的请求码
     */
    public final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Pending upload callbacks, one per chooser path. Each is held from the moment the chooser
     * opens until onActivityResult answers it, then set to null so it is never answered twice.
     */
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;

    @Override
    protected void initBundle(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            url = getIntent().getExtras().getString("url");
            isall = getIntent().getExtras().getBoolean("isall");
            if (isall) {
                url = Config.H5BASE_URL+"/"+url;
            }
        }
    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_h5;
    }

    @Override
    protected void initView() {
        mWebView = findViewById(R.id.webview);
        rl_progress = findViewById(R.id.rl_progress);


        // Remote debugging of web content is switched on for devices above API 19.
        if (Build.VERSION.SDK_INT > 19) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

    }

    @Override
    protected void initData() {
        //设置js mWebView.addJavascriptInterface对象，与js中交互
        mWebView.addJavascriptInterface(new JavaScriptInterface(this, mWebView), "welmelor");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //本站链接用本程序打开，其他网址交给浏览器，不带本地js接口
                String host = Uri.parse(H5ActiveActivity.this.url).getHost();
                if (host != null && host.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Returning true means the view never loads the link itself; it either calls
                // loadUrl here or hands the link off.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                rl_progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                rl_progress.setVisibility(View.GONE);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView arg0, String arg1, String message, JsResult arg3) {
                showToast(message);
                // confirm() releases the page waiting on the alert. Returning true suppresses the
                // default alert dialog.
                arg3.confirm();
                return true;
            }

            // This path takes a callback for a single Uri and is answered through mUploadMessage.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                Timber.d("openFileChooser: 3");
                openFileChooserImpl(uploadMsg);
            }

            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {
                Timber.d("onShowFileChooser: 4");
                onenFileChooseImpleForAndroid(uploadMsg);
                // Returning true commits to answering the callback later in onActivityResult.
                return true;
            }
        });

        url = Utils.getH5Url(url);
        Timber.d("initData: " + url);
        mWebView.loadUrl(url);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the page history first and closes the screen only when there is none
        // left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Each path uses its own request code, so onActivityResult can tell which callback is waiting.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, FILECHOOSER_RESULTCODE);
    }

    private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A result without data, or any result other than OK, ends here. Only an explicit cancel
        // answers the waiting callback: null for the single-Uri path and an empty array for the
        // array path.
        if (RESULT_OK != resultCode || intent == null) {
            if (resultCode == RESULT_CANCELED) {
                if (requestCode == FILECHOOSER_RESULTCODE) {
                    if (null != mUploadMessage) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
                    if (null != mUploadMessageForAndroid5) {
                        mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
                        mUploadMessageForAndroid5 = null;
                    }
                }
            }
            return;
        }
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }

            Uri uri;
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.parse("file:///" + CropUtils.getPath(this, intent.getData()));
            } else {
                uri = intent.getData();
            }

            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5) {
                return;
            }


            Uri uri;
            if (Build.VERSION.SDK_INT < 24) {

                uri = Uri.parse("file:///" + CropUtils.getPath(this, intent.getData()));
            } else {
                uri = intent.getData();
            }

            // If no Uri came back, an empty array is sent instead, so the page still gets an
            // answer.
            if (uri != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{uri});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }


            mUploadMessageForAndroid5 = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the base class tears down the activity.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

}
