/*
 * Reads and writes strings and ints in one private SharedPreferences file, which is fetched from
 * the application context on every call.
 */
package com.brirolor.code.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brirolor.code.app.AppGlobal;

/**
 * Small values of the smart-home pages (cached machines, last choices).
 */
public class SharedPreUtils {

    /**
     * Renaming this starts an empty file; values stored under the old name are no longer read.
     */
    private static final String FILE_NAME = "brirolor_code";

    private static SharedPreferences sp() {
        return AppGlobal.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** "" when the key is missing. */
    public static String getString(String key) {
        return sp().getString(key, "");
    }

    public static void setString(String key, String value) {
        // apply writes to disk in the background, but the new value can be read back at once.
        sp().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }
}
