package com.welmelor.app.activityh5;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

/**
 * The object H5 pages reach as "welmelor". Pages opened outside the tabs show their own back
 * button (the tabs pass isshowback=0), which calls back().
 */
public class JavaScriptInterface {

    private final Activity activity;
    private final WebView webView;

    public JavaScriptInterface(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /** Back in the page's history, or closes the page's screen at its first page. */
    @JavascriptInterface
    public void back() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    activity.finish();
                }
            }
        });
    }
}
