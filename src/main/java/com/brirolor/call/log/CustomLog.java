package com.brirolor.call.log;

import android.util.Log;

/**
 * The cloud-call log: android.util.Log under the caller's tag while CloudCallService.startSDK
 * turned it on.
 */
public class CustomLog {

    private static boolean enabled = true;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.w(tag, msg, tr);
        }
    }
}
