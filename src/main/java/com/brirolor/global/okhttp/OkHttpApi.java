package com.brirolor.global.okhttp;

import com.brirolor.global.okhttp.callback.AbsCallback;
import com.brirolor.global.okhttp.model.HttpParams;
import com.brirolor.global.okhttp.request.BaseRequest;

/**
 * The app's form POSTs (see BaseRequest); the tag travels with the OkHttp request.
 */
public class OkHttpApi {

    public static void post(String url, HttpParams params, AbsCallback callback) {
        post(url, null, params, callback);
    }

    @SuppressWarnings("unchecked")
    public static void post(String url, Object tag, HttpParams params, AbsCallback callback) {
        new BaseRequest(url, tag, params).execute(callback);
    }
}
