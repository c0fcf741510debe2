/*
 * Forwards a warning and its throwable unchanged to Android's Log.w.
 */
package com.welmelor.app.smarthome.udp.until;

import android.util.Log;

public class TCLog {

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }
}
