/*
 * Runs one reachability test for an IP address on a new thread and reports the result through a
 * callback posted to the main looper.
 */
package com.brirolor.code.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;

/**
 * Tells whether a LAN address answers (a ping-like reachability check).
 */
public class AreaNetWorkUtil {

    /**
     * How long, in milliseconds, isReachable waits before it gives up.
     */
    private static final int TIMEOUT_MS = 1000;

    public interface IsAreaNetworkCallback {
        void isAreaNetwork(boolean isAreaNetwork);
    }

    /** Checks on a worker thread; the answer comes on the main thread. */
    public static void isAreaNetwork(Context context, final String ip, final IsAreaNetworkCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean reachable;
                try {
                    // A null or empty address gives false without a lookup. A failed lookup or any
                    // other exception also gives false, so the callback fires exactly once.
                    reachable = ip != null && !ip.isEmpty() && InetAddress.getByName(ip).isReachable(TIMEOUT_MS);
                } catch (Exception e) {
                    reachable = false;
                }
                final boolean result = reachable;
                // Posting to the main-looper handler lets the callback touch views.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.isAreaNetwork(result);
                    }
                });
            }
        }, "AreaNetWorkUtil").start();
    }
}
