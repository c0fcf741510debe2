/*
 * Hosts one web page inside a Tencent X5 WebView. The page path comes from the "url" argument, and
 * loading is deferred to the lazy-load hook. initData clears the WebView's state, exposes a
 * JavaScript bridge and routes links either into this view, into a separate H5 activity or out to
 * the system browser. Page file inputs open the image picker, and onActivityResult answers the
 * pending callback once and clears it. A MsgEvent with action 102 clears localStorage and reloads
 * the page.
 */
package com.welmelor.app.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.brirolor.global.util.CropUtils;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.welmelor.app.R;
import com.welmelor.app.activityh5.H5ActiveActivity;
import com.welmelor.app.activityh5.JavaScriptInterface;
import com.welmelor.app.base.BaseLazyFragment;
import com.welmelor.app.event.MsgEvent;
import com.welmelor.app.utils.ActivityUtils;
import com.welmelor.app.utils.Utils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class H5Fragment extends BaseLazyFragment {
    /**
     * Request codes used by the two chooser paths and matched again in onActivityResult.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    /**
     * Pending single-file callback from openFileChooser, held until onActivityResult answers it
     * and sets it back to null.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending multi-file callback from onShowFileChooser, handled the same way with a Uri array.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    private WebView mWebView;
    /**
     * Page path from the "url" argument. Utils.getH5Url turns it into the full address, and the
     * path also decides which links load in place.
     */
    private String url;

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.fragment_h5;
    }

    @Override
    protected void initBundle(Bundle bundle) {
        if (bundle != null) {
            this.url = bundle.getString("url");
        }
    }

    @Override
    protected void initView(View view) {
        this.mWebView = (WebView) view.findViewById(R.id.webview);
        // Remote debugging of web contents is switched on only for debuggable builds above API 19.
        if (Build.VERSION.SDK_INT > 19 && (view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    protected void initData() {
        // Without a url the WebView gets no clients or bridge.
        if (this.url == null) {
            Log.d(this.TAG, "initData: url is null");
            return;
        }
        // Clears cached files, back history and saved form data before the page is set up.
        this.mWebView.clearCache(true);
        this.mWebView.clearHistory();
        this.mWebView.clearFormData();
        // Exposes JavaScriptInterface to page scripts under the name "welmelor".
        this.mWebView.addJavascriptInterface(new JavaScriptInterface(this.mActivity, this.mWebView), "welmelor");
        this.mWebView.setWebViewClient(new WebViewClient() {
            // other pages of this fragment's host are opened in a separate H5 activity, other
            // hosts in the browser, without the app's JavaScript interface
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String str) {
                Timber.d("shouldOverrideUrlLoading: " + str, new Object[0]);
                // Example: with url "/view/a.html", a same-host link containing that path loads
                // here, a link to another host goes to the system browser through ACTION_VIEW, and
                // a same-host link to another path opens H5ActiveActivity with isall false.
                if (str.contains(H5Fragment.this.url) && H5Fragment.this.isPageHost(str)) {
                    webView.loadUrl(str);
                } else if (!H5Fragment.this.isPageHost(str)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str)));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", str);
                    bundle.putBoolean("isall", false);
                    ActivityUtils.to(H5Fragment.this.mContext, H5ActiveActivity.class, bundle);
                }
                // Returning true tells the WebView the URL was handled, so it does not load it
                // itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
                super.onPageStarted(webView, str, bitmap);
                Log.d(H5Fragment.this.TAG, "onPageStarted: ");
                // This progress bar is hidden again on page finish and on each error callback
                // below.
                H5Fragment.this.showProgressBar();
            }

            @Override
            public void onPageFinished(WebView webView, String str) {
                super.onPageFinished(webView, str);
                Log.d(H5Fragment.this.TAG, "onPageFinished: ");
                H5Fragment.this.hideProgressBar();
            }

            @Override
            public void onReceivedError(WebView webView, int i, String str, String str2) {
                super.onReceivedError(webView, i, str, str2);
                H5Fragment.this.hideProgressBar();
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                H5Fragment.this.hideProgressBar();
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                H5Fragment.this.hideProgressBar();
            }
        });
        this.mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String str, String str2, JsResult jsResult) {
                Log.d(H5Fragment.this.TAG, "onJsAlert: message: " + str2);
                H5Fragment.this.showToast(str2);
                jsResult.confirm();
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String str, String str2) {
                Log.d(H5Fragment.this.TAG, "openFileChooser: 3");
                H5Fragment.this.openFileChooserImpl(valueCallback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                Log.d(H5Fragment.this.TAG, "onShowFileChooser: 4");
                H5Fragment.this.onenFileChooseImpleForAndroid(valueCallback);
                return true;
            }
        });
        Log.d(this.TAG, "initWebView: " + Utils.getH5Url(this.url));
    }

    @Override
    protected void loadLazyData() {
        // The page is loaded from the lazy-load hook, not from initData.
        refresh();
    }

    private boolean isPageHost(String str) {
        // Compares the host of the full page address with the host of str, ignoring case. A page
        // address without a host gives false.
        String host = Uri.parse(Utils.getH5Url(this.url)).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(str).getHost());
    }

    private void refresh() {
        // Adds isshowback=0 to the full page address on every load, including reloads after event
        // 102.
        this.mWebView.loadUrl(Utils.getH5Url(this.url) + "&isshowback=0");
    }

    private void callJavaScript(final String str) {
        // Posting to the WebView's queue runs the script on its UI thread. On API 19 and later
        // evaluateJavascript runs it and logs the result; earlier versions pass the string to
        // loadUrl.
        this.mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 19) {
                    Timber.d("callJavaScript: evaluate: " + str, new Object[0]);
                    H5Fragment.this.mWebView.evaluateJavascript(str, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String str2) {
                            Timber.d("onReceiveValue: " + str2, new Object[0]);
                        }
                    });
                    return;
                }
                Timber.d("callJavaScript: loadUrl: " + str, new Object[0]);
                H5Fragment.this.mWebView.loadUrl(str);
            }
        });
    }

    private void openFileChooserImpl(ValueCallback<Uri> valueCallback) {
        this.mUploadMessage = valueCallback;
        // Asks the system picker for any image; the answer returns under request code 1.
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType("image/*");
        startActivityForResult(intent, 1);
    }

    private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> valueCallback) {
        this.mUploadMessageForAndroid5 = valueCallback;
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        Uri data2;
        Uri uri2;
        Uri[] uris;
        // -1 is RESULT_OK. A file is delivered only when both that code and non-null data are
        // present.
        if (-1 == i2 && intent != null) {
            if (i == 1) {
                if (this.mUploadMessage != null) {
                    // before Android 7 the picked image is handed over as a file path
                    if (Build.VERSION.SDK_INT < 24) {
                        data2 = Uri.parse("file:///" + CropUtils.getPath(this.mContext, intent.getData()));
                    } else {
                        data2 = intent.getData();
                    }
                    this.mUploadMessage.onReceiveValue(data2);
                    this.mUploadMessage = null;
                    return;
                }
                return;
            } else if (i == 2 && this.mUploadMessageForAndroid5 != null) {
                if (Build.VERSION.SDK_INT < 24) {
                    uri2 = Uri.parse("file:///" + CropUtils.getPath(this.mContext, intent.getData()));
                } else {
                    uri2 = intent.getData();
                }
                ValueCallback<Uri[]> valueCallback = this.mUploadMessageForAndroid5;
                // A null Uri becomes an empty array, so the page still receives an answer.
                if (uri2 == null) {
                    uris = new Uri[0];
                } else {
                    uris = new Uri[]{uri2};
                }
                valueCallback.onReceiveValue(uris);
                this.mUploadMessageForAndroid5 = null;
                return;
            } else {
                return;
            }
        } else if (i2 == 0) {
            if (i == 1) {
                ValueCallback<Uri> valueCallback2 = this.mUploadMessage;
                if (valueCallback2 != null) {
                    // On cancel, each pending callback still gets one answer with no file and is
                    // then cleared, so the page's chooser request is finished.
                    valueCallback2.onReceiveValue(null);
                    this.mUploadMessage = null;
                    return;
                }
                return;
            } else if (i == 2) {
                ValueCallback<Uri[]> valueCallback3 = this.mUploadMessageForAndroid5;
                if (valueCallback3 != null) {
                    valueCallback3.onReceiveValue(new Uri[0]);
                    this.mUploadMessageForAndroid5 = null;
                    return;
                }
                return;
            } else {
                return;
            }
        } else {
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the WebView after the base teardown and clears the field so the destroyed
        // instance is not reused.
        WebView webView = this.mWebView;
        if (webView != null) {
            webView.destroy();
        }
        this.mWebView = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(MsgEvent msgEvent) {
        // Action 102 clears the page's localStorage on API 21 and later, then reloads the page
        // with refresh.
        if (102 == msgEvent.action) {
            if (Build.VERSION.SDK_INT >= 21) {
                Timber.tag(this.TAG).d("deviceEvent: localStorage.clear()");
                callJavaScript("localStorage.clear()");
            }
            refresh();
        }
    }
}
