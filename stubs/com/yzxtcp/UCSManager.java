// Stand-in for the UCS cloud-call SDK (com.yzxtcp.UCSManager): the link to the cloud, opened with an
// account token, and trans-data (a short message to another client, e.g. a door station). The cloud
// itself and the clients on it are RemoteParty. Results come on the main thread.
package com.yzxtcp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yzxtcp.listener.OnConnectionListener;
import com.yzxtcp.listener.OnSendTransRequestListener;

public class UCSManager {

    /** the token is empty: the cloud refuses the account */
    public static final int REASON_TOKEN_INVALID = 300005;
    /** the account was logged in elsewhere; the link is closed */
    public static final int REASON_KICKED_OUT = 300207;
    /** there is no link to the cloud */
    public static final int REASON_NOT_CONNECTED = 300210;
    /** the other client is not on the cloud */
    public static final int REASON_TARGET_OFFLINE = 300211;

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static OnConnectionListener connectionListener;
    private static boolean connected;
    private static String token;
    private static int lastMsgId;

    public static synchronized void setConnectionListener(OnConnectionListener listener) {
        connectionListener = listener;
    }

    /** Opens the link with an account token; the listener hears how it went. */
    public static void connect(String newToken) {
        final OnConnectionListener listener;
        final boolean ok;
        synchronized (UCSManager.class) {
            ok = !TextUtils.isEmpty(newToken);
            connected = ok;
            token = ok ? newToken : null;
            listener = connectionListener;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (ok) {
                    listener.onConnectionSuccessful();
                } else {
                    listener.onConnectionFailed(REASON_TOKEN_INVALID, "token is empty");
                }
            }
        });
    }

    /** Closes the link; a call going on ends. */
    public static void disconnect() {
        synchronized (UCSManager.class) {
            connected = false;
            token = null;
        }
        com.yzx.api.UCSCall.hangUp();
    }

    public static synchronized boolean isConnected() {
        return connected;
    }

    public static void sendTransData(final String target, String data, final OnSendTransRequestListener listener) {
        final int code;
        final String msgId;
        synchronized (UCSManager.class) {
            msgId = "trans-" + (++lastMsgId);
            if (!connected) {
                code = REASON_NOT_CONNECTED;
            } else if (!RemoteParty.receive(target, data)) {
                code = REASON_TARGET_OFFLINE;
            } else {
                code = 0;
            }
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (code == 0) {
                    listener.onSuccess(msgId, target);
                } else {
                    listener.onError(code, code == REASON_NOT_CONNECTED ? "not connected" : target + " is offline");
                }
            }
        });
    }

    static synchronized String token() {
        return token;
    }

    /** The cloud drops this account (RemoteParty.kickOut). */
    static void kickOut() {
        final OnConnectionListener listener;
        synchronized (UCSManager.class) {
            if (!connected) {
                return;
            }
            connected = false;
            token = null;
            listener = connectionListener;
        }
        com.yzx.api.UCSCall.hangUp();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnectionFailed(REASON_KICKED_OUT, "account logged in elsewhere");
                }
            }
        });
    }
}
