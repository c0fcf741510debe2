package com.brirolor.global.okhttp.model;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * Form fields and files of one request, in the order they were put. A key put again replaces
 * its value.
 */
public class HttpParams {

    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();
    public final LinkedHashMap<String, File> fileParamsMap = new LinkedHashMap<>();

    public HttpParams() {
    }

    public HttpParams(String key, String value) {
        put(key, value);
    }

    public void put(HttpParams params) {
        if (params != null) {
            urlParamsMap.putAll(params.urlParamsMap);
            fileParamsMap.putAll(params.fileParamsMap);
        }
    }

    /** A null value is sent as an empty field. */
    public void put(String key, String value) {
        urlParamsMap.put(key, value == null ? "" : value);
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, File file) {
        if (file != null) {
            fileParamsMap.put(key, file);
        }
    }
}
