/*
 * Wraps the private "share_data" SharedPreferences file in a lazily created singleton built from
 * the application context. The typed getters return "" or false for a missing key. put and get
 * pick the stored type from the runtime type of the value or default, with strings as the
 * fallback, and every write goes through apply.
 */
package com.brirolor.global.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brirolor.code.app.AppGlobal;

/**
 * The app's settings and small caches in one SharedPreferences file.
 */
public class SPUtils {

    private static final String FILE_NAME = "share_data";

    private static SPUtils instance;

    private final SharedPreferences sp;

    private SPUtils(Context context) {
        // MODE_PRIVATE makes the file readable by this app only.
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SPUtils get() {
        if (instance == null) {
            instance = new SPUtils(AppGlobal.getApplicationContext());
        }
        return instance;
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after sees the new value, but a failed write is not reported.
        sp.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /** Stores a String, Integer, Long, Float or Boolean under its own type. */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any other type, e.g. a Double, is stored as its toString text; null removes the key,
            // as SharedPreferences treats a null string.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /** Reads a value of the default's type; the default when the key is missing. */
    public Object get(String key, Object defaultValue) {
        // The default's type must match what was stored: SharedPreferences throws
        // ClassCastException when, e.g., an int was put and a String default is given.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
