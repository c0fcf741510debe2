/*
 * Keeps a static, process-wide list of CloudCallListener objects and one shared SdkListener. That
 * SdkListener is registered with the cloud-call SDK both as its connection listener and as a
 * call-state listener. startSDK sets the log switch and registers it, and stopSDK unregisters it.
 * Each of the six SDK events SdkListener overrides becomes the matching CloudCallListener call.
 * That call goes to every listener in the order they were added, with the SDK's int reasons
 * wrapped in UcsReason.
 */
package com.brirolor.call;

import android.content.Context;

import com.brirolor.call.log.CustomLog;
import com.yzx.api.CallStateListener;
import com.yzx.api.CallType;
import com.yzx.api.UCSCall;
import com.yzxtcp.UCSManager;
import com.yzxtcp.listener.OnConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hooks the app to the cloud-call SDK: startSDK listens to its link and call events (TcService
 * does it once the app starts) and hands each to every CloudCallListener added, on the main thread.
 */
public class CloudCallService {

    private static final String TAG = "CloudCallService";

    /**
     * Copy-on-write, so a listener can add or remove itself while an event is being forwarded. The
     * loop keeps walking the snapshot it started with, so a listener removed mid-dispatch still
     * gets that one event.
     */
    private static final List<CloudCallListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * There is one instance, so stopSDK removes exactly the object startSDK registered.
     */
    private static final SdkListener sdkListener = new SdkListener();

    public static void addCloudCallListener(CloudCallListener listener) {
        // Adding a listener that is already present (by equals) is ignored, so it never receives
        // an event twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeCloudCallListener(CloudCallListener listener) {
        listeners.remove(listener);
    }

    /** Starts listening to the SDK; showLog turns CustomLog on or off. */
    public static void startSDK(Context context, boolean showLog) {
        CustomLog.setEnabled(showLog);
        CustomLog.d(TAG, "startSDK");
        UCSManager.setConnectionListener(sdkListener);
        UCSCall.addCallStateListener(sdkListener);
    }

    /** Stops listening to the SDK; the listeners hear nothing more until startSDK. */
    public static void stopSDK(Context context) {
        CustomLog.d(TAG, "stopSDK");
        UCSManager.setConnectionListener(null);
        UCSCall.removeCallStateListener(sdkListener);
    }

    private static class SdkListener implements OnConnectionListener, CallStateListener {

        @Override
        public void onConnectionSuccessful() {
            for (CloudCallListener l : listeners) {
                l.connectionSuccess();
            }
        }

        @Override
        public void onConnectionFailed(int reason, String msg) {
            for (CloudCallListener l : listeners) {
                l.connectionFialure(new UcsReason(reason, msg));
            }
        }

        @Override
        public void onIncomingCall(String callId, CallType type, String caller, String nickName, String userData) {
            // Only CallType.VIDEO maps to "1"; every other type becomes "0", the two strings
            // CloudCallListener.onIncomingCall expects.
            String callType = type == CallType.VIDEO ? "1" : "0";
            for (CloudCallListener l : listeners) {
                l.onIncomingCall(callId, callType, caller, nickName, userData);
            }
        }

        @Override
        public void onAlerting(String callId) {
            for (CloudCallListener l : listeners) {
                l.onAlerting(callId);
            }
        }

        @Override
        public void onAnswer(String callId) {
            for (CloudCallListener l : listeners) {
                l.onAnswer(callId);
            }
        }

        @Override
        public void onHangUp(String callId, int reason) {
            for (CloudCallListener l : listeners) {
                // The SDK gives only an int here, so the message is fixed text. Listeners should
                // branch on getReason(), e.g. 0 for a normal hang-up.
                l.onHangUp(callId, new UcsReason(reason, "hang up"));
            }
        }

        @Override
        public void onDialFailed(String callId, int reason) {
            for (CloudCallListener l : listeners) {
                l.onDialFailed(callId, new UcsReason(reason, "dial failed"));
            }
        }
    }
}
