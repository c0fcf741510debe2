/*
 * Loads the page named by the "url" extra in a Tencent SDK web view with JavaScript on and a
 * JavaScriptInterface reachable as "welmelor". Links to the same host as the starting url load in
 * this view, while links to other hosts go out through ACTION_VIEW. A progress overlay shows from
 * page start to page finish, script alerts become toasts, the back key walks the page history
 * first, and the view is destroyed with the screen.
 */
package com.welmelor.app.activityh5;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;

/**
 * An H5 page of the app, the extra "url" loaded as given (callers add the account through
 * Utils.getH5Url where the page needs it). Links stay in this page; back goes back in its history.
 */
public class H5Activity extends BaseActivity {

    /**
     * Protected, so subclasses such as H5PushActivity reach the view and the starting address.
     */
    protected WebView mWebView;
    private RelativeLayout rl_progress;
    protected String url;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5;
    }

    @Override
    protected void initBundle(Bundle extras) {
        if (extras != null) {
            url = extras.getString("url");
        }
    }

    @Override
    protected void initView() {
        mWebView = findViewById(R.id.webview);
        rl_progress = findViewById(R.id.rl_progress);
    }

    @Override
    protected void initData() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new JavaScriptInterface(this, mWebView), "welmelor");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //本站链接用本程序打开，其他网址交给浏览器，不带本地js接口
                String host = Uri.parse(H5Activity.this.url).getHost();
                // The host comes from the starting url, not the current page: a start on host A
                // keeps a link to host A here, case ignored, and sends a link to host B out; a
                // null starting host sends every link out.
                if (host != null && host.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // True in both branches tells the view the load was handled here.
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
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                showToast(message);
                // Confirming lets the page's script go on, and returning true suppresses the
                // view's own alert dialog.
                result.confirm();
                return true;
            }
        });
        // Without a url extra the view stays blank.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first; at the first page it falls through to the
        // normal back, which closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Destroys the web view before the activity goes down so it releases its resources.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
