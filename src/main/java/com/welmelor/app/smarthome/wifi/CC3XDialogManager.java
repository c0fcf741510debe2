/*
 * Maps a pairing result id to a message string and shows it in an alert whose single confirm
 * button only closes it.
 */
package com.welmelor.app.smarthome.wifi;

import android.app.AlertDialog;
import android.content.Context;

import com.welmelor.app.R;

/**
 * The alerts of Wi-Fi pairing, by id: 2 no Wi-Fi, 6 paired, 7 failed, 8 timed out.
 */
public class CC3XDialogManager {
    private final Context mContext;

    public CC3XDialogManager(Context context) {
        mContext = context;
    }

    public void showCustomAlertDialog(int id) {
        int message;
        switch (id) {
            case 2:
                message = R.string.alert_no_network;
                break;
            case 6:
                message = R.string.alert_successfully_connected;
                break;
            case 8:
                message = R.string.alert_connection_timeout;
                break;
            // Every id other than 2, 6 and 8 lands here, so 7 and any unknown id both show the
            // failure message.
            default:
                message = R.string.alert_connection_failed;
                break;
        }
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton(R.string.que_ding, null)
                .show();
    }
}
