/*
 * Shows the detail page of one item in a WebView. The address is built from the "id",
 * "comdityPlid" and "comdityXz" extras, and the result is passed through Utils.getH5Url. The
 * WebView setup matches H5ActiveActivity: the JavaScriptInterface named "welmelor", same-host
 * links kept in the view, a progress overlay and alerts shown as toasts. There is no file upload.
 * Back walks the page history, then hands off to AppManager.
 */
package com.welmelor.app.activityh5;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.brirolor.global.Config;
import com.brirolor.global.util.AppManager;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.utils.Utils;

public class H5ActiveGoodsActivity extends BaseActivity {

    private WebView mWebView;
    private String url;
    private RelativeLayout rl_progress;
    private String goodid;
    private String comdityPlid;
    private String comdityXz;


    @Override
    protected void initBundle(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            goodid = getIntent().getExtras().getString("id");
            comdityPlid = getIntent().getExtras().getString("comdityPlid");
            comdityXz = getIntent().getExtras().getString("comdityXz");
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

    }

    @Override
    protected void initData() {

        //设置js mWebView.addJavascriptInterface对象，与js中交互
        mWebView.addJavascriptInterface(new JavaScriptInterface(this, mWebView), "welmelor");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //本站链接用本程序打开，其他网址交给浏览器，不带本地js接口
                String host = Uri.parse(H5ActiveGoodsActivity.this.url).getHost();
                if (host != null && host.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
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
                arg3.confirm();
                return true;
            }
        });


        // comdityXz picks one of four page paths under Config.H5BASE_URL; "0" and "2" share the
        // same page. For example, "1" with id "g" and plid "p" gives H5BASE_URL +
        // "/view/groupbuy/groupbuymore.html?gid=g&plid=p".
        if ("0".equals(comdityXz) || "2".equals(comdityXz)) {
            url = Config.H5BASE_URL + "/view/product/productmore.html?gid=" + goodid + "&plid=" + comdityPlid;
            url = Utils.getH5Url(url);
        }
        if ("1".equals(comdityXz)) {
            url = Config.H5BASE_URL + "/view/groupbuy/groupbuymore.html?gid=" + goodid + "&plid=" + comdityPlid;
            url = Utils.getH5Url(url);
        }
        // The paths for "4" and "5" send the id as cid instead of gid.
        if ("4".equals(comdityXz)) {
            url = Config.H5BASE_URL + "/view/butler/butlermore.html?cid=" + goodid + "&plid=" + comdityPlid;
            url = Utils.getH5Url(url);
        }
        if ("5".equals(comdityXz)) {
            url = Config.H5BASE_URL + "/view/intruleshop/intruleshopmore.html?cid=" + goodid + "&plid=" + comdityPlid;
            url = Utils.getH5Url(url);
        }
        // If comdityXz matched none of the values, including when it is null, url still holds its
        // initial null here.
        mWebView.loadUrl(url);

    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy runs.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                // When there is no history left, this calls AppManager's finishActivityExceptMain
                // instead of finishing only this screen.
                AppManager.getInstance().finishActivityExceptMain();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
