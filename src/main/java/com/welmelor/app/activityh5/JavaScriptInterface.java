package com.welmelor.app.activityh5;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.convert.JsonConvert;
import com.brirolor.global.util.Utils;
import com.cymenia.cloudparking.ui.activity.CPNearbyActivity;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.WebView;
import com.welmelor.app.entity.WxPrePay;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.wxapi.WXPayEntryActivity;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The object H5 pages reach as "welmelor". Pages opened outside the tabs show their own back
 * button (the tabs pass isshowback=0), which calls back(). The order and U-coin calls hand the
 * server's answer (its whole {resultCode, msg, idnName, data}) to the page's function named by
 * the last argument; a WeChat/Alipay payment goes on to the pay result screen.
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

    /** The goods page of a product, group buy (comdityXz 0/2, 1), butler service (4) or points shop item (5). */
    @JavascriptInterface
    public void toGoods(String id, String comdityPlid, String comdityXz) {
        activity.startActivity(new Intent(activity, H5ActiveGoodsActivity.class)
                .putExtra("id", id).putExtra("comdityPlid", comdityPlid).putExtra("comdityXz", comdityXz));
    }

    /** The cloud parking map. */
    @JavascriptInterface
    public void toParking() {
        activity.startActivity(new Intent(activity, CPNearbyActivity.class));
    }

    @JavascriptInterface
    public void getOrderDetail(String orderId, String callback) {
        OkHttpRequest.getOrderDetail(activity, orderId, toPage(callback));
    }

    /** U-coins left. */
    @JavascriptInterface
    public void getUserUb(String callback) {
        OkHttpRequest.getUserUb(activity, toPage(callback));
    }

    /** Whether a U-coin pay password is set ("true"/"false"). */
    @JavascriptInterface
    public void getCheckUbPwd(String callback) {
        OkHttpRequest.getCheckUbPwd(activity, toPage(callback));
    }

    @JavascriptInterface
    public void saveUbPwd(String ubPassword, String callback) {
        OkHttpRequest.saveUbPwd(activity, ubPassword, toPage(callback));
    }

    /** Pays order orderBh with je U-coins; isAgain for an order paid before by another way. */
    @JavascriptInterface
    public void ubPay(String orderBh, boolean isAgain, String je, String ubPassword, String callback) {
        OkHttpRequest.getUbPay(activity, orderBh, isAgain, je, ubPassword, toPage(callback));
    }

    /** Pays order orderNum by zffs (the pay way) with the page's WeChat prepay JSON; type goes on as given. */
    @JavascriptInterface
    public void goPay(String orderNum, String zffs, String type, String prepay) {
        OkHttpRequest.callPay(activity, orderNum, zffs, type, JsonConvert.fromJson(prepay, WxPrePay.class), toPayResult());
    }

    /** Pays an unpaid order again. */
    @JavascriptInterface
    public void againPay(String orderBh, String zffs, String prepay) {
        OkHttpRequest.callPayAgain(activity, orderBh, zffs, JsonConvert.fromJson(prepay, WxPrePay.class), toPayResult());
    }

    /** The answer as the argument of the page's function fn; code "31" also goes to login. */
    private JsonCallback<JsonObject> toPage(final String fn) {
        return new JsonCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject answer, Call call, Response response) {
                Utils.isToLogin(answer.get("resultCode").getAsString());
                webView.evaluateJavascript(fn + "(" + answer + ")", null);
            }
        };
    }

    /** An accepted payment goes to the pay client, whose answer the pay result screen shows. */
    private JsonCallback<JsonObject> toPayResult() {
        return new JsonCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject answer, Call call, Response response) {
                String code = answer.get("resultCode").getAsString();
                if ("0".equals(code)) {
                    activity.startActivity(new Intent(activity, WXPayEntryActivity.class));
                } else if (!Utils.isToLogin(code)) {
                    Toast.makeText(activity, answer.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
}
