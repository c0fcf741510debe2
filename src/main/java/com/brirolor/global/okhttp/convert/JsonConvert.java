package com.brirolor.global.okhttp.convert;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson helpers shared by the HTTP callbacks and the screens that cache lists as JSON.
 */
public class JsonConvert {

    private static final Gson GSON = new Gson();

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
