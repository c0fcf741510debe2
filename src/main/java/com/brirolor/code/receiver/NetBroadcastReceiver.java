/*
 * Turns system broadcasts about the Wi-Fi radio and about network connectivity into calls on one
 * callback. The owner sets the callback, registers the receiver with a context, and unregisters it
 * with the same context. Without a callback the broadcasts are ignored.
 */
package com.brirolor.code.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

/**
 * Reports Wi-Fi changes to a page: register it with registerThis and unregister with
 * unRegisterThis.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    public interface WifiConnectCallBack {
        /** The connection changed (connected, lost, another network). */
        void onWifiStatusChange();

        void onWifiEnabled();

        void onWifiDisabled();
    }

    private WifiConnectCallBack callBack;

    public void setWifiConnectCallBack(WifiConnectCallBack callBack) {
        this.callBack = callBack;
    }

    public void registerThis(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Both actions arrive at this one receiver, and onReceive tells them apart.
        context.registerReceiver(this, filter);
    }

    public void unRegisterThis(Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // was not registered
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callBack == null) {
            return;
        }
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            // Enabling, disabling and unknown states call nothing; only the final on and off
            // states are reported.
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                callBack.onWifiEnabled();
            } else if (state == WifiManager.WIFI_STATE_DISABLED) {
                callBack.onWifiDisabled();
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Every connectivity broadcast lands here, whatever the network type, since the intent
            // is not checked further.
            callBack.onWifiStatusChange();
        }
    }
}
