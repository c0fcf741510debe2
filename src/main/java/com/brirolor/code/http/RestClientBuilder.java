package com.brirolor.code.http;

import android.content.Context;

import com.brirolor.code.app.AppGlobal;
import com.brirolor.code.http.callback.IRequest;
import com.brirolor.code.http.callback.RequestCallbacks;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects one request of RestClient. By default the public params of AppGlobal are sent too
 * (before the request's own, which win on a shared key).
 */
public class RestClientBuilder {

    private String url;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private Context loadingContext;
    private boolean loadingCancelable = true;
    private IRequest page;
    private boolean usePublicParams = true;
    private RequestCallbacks<?> callback;

    RestClientBuilder() {
    }

    /** A path of the API host ("/api/…") or a full URL. */
    public RestClientBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RestClientBuilder param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /** Shows a loading indicator until the request ends; back cancels the indicator. */
    public RestClientBuilder loading(Context context) {
        return loading(context, true);
    }

    public RestClientBuilder loading(Context context, boolean cancelable) {
        this.loadingContext = context;
        this.loadingCancelable = cancelable;
        return this;
    }

    /** The request is cancelled when the page closes before it ends. */
    public RestClientBuilder exitPageAutoCancel(IRequest page) {
        this.page = page;
        return this;
    }

    public RestClientBuilder isUsePublicParams(boolean use) {
        this.usePublicParams = use;
        return this;
    }

    public RestClientBuilder callback(RequestCallbacks<?> callback) {
        this.callback = callback;
        return this;
    }

    public RestClient build() {
        Map<String, Object> all = new LinkedHashMap<>();
        if (usePublicParams) {
            all.putAll(AppGlobal.getPublicParams());
        }
        all.putAll(params);
        return new RestClient(url, all, loadingContext, loadingCancelable, page, callback);
    }
}
