package com.brirolor.call;

import android.content.Context;
import android.view.ViewGroup;

import com.yzx.api.CallType;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSCameraType;
import com.yzxtcp.UCSManager;
import com.yzxtcp.listener.OnSendTransRequestListener;

/**
 * The app's door-call calls over the cloud-call SDK: the link (opened with the account's token
 * from /api/app/hardware/getAccount), calls, audio, video views and trans-data to a door station.
 * Results and call events come through CloudCallService.
 */
public class CloudCall {

    /** the token of the last connect(token), for connect() */
    private static String token;

    public static void connect(String newToken) {
        token = newToken;
        UCSManager.connect(newToken);
    }

    /** Opens the link again with the last token; nothing without one. */
    public static void connect() {
        if (token != null) {
            UCSManager.connect(token);
        }
    }

    /** Closes the link and forgets the token (logout). */
    public static void uninit() {
        token = null;
        UCSManager.disconnect();
    }

    public static boolean isConnected() {
        return UCSManager.isConnected();
    }

    /** Calls a door station; userData goes with the call (the house id). */
    public static void dial(CallType type, String client, String userData) {
        UCSCall.dial(type, client, userData);
    }

    public static void answer() {
        UCSCall.answer();
    }

    public static void hangUp() {
        UCSCall.hangUp();
    }

    /** Turns the own microphone on (true) or off. */
    public static void setMic(boolean on) {
        UCSCall.setMicMute(!on);
    }

    public static boolean isSpeakerphoneOn(Context context) {
        return UCSCall.isSpeakerphoneOn(context);
    }

    public static void setSpeakerphone(Context context, boolean on) {
        UCSCall.setSpeakerphone(context, on);
    }

    /** The ring of an incoming call (video or voice). */
    public static void startRinging(Context context, boolean isVideo) {
        UCSCall.startRinging();
    }

    public static void stopRinging(Context context) {
        UCSCall.stopRinging();
    }

    /** The tone heard while a dialled door rings; the SDK keeps one ringing state for both. */
    public static void stopCallRinging(Context context) {
        UCSCall.stopRinging();
    }

    /** Where the door's video (remote) and the own preview (local) are shown. */
    public static void initVideoCall(Context context, ViewGroup remote, ViewGroup local) {
        UCSCall.initCameraConfig(remote, local);
    }

    /** Shows the video views again; without openPreview only the door's video. */
    public static void refreshCamera(UCSCameraType type, boolean openPreview) {
        UCSCall.refreshCamera(openPreview ? type : UCSCameraType.REMOTE);
    }

    public static void closeCamera(UCSCameraType type) {
        UCSCall.closeCamera(type);
    }

    public static boolean isOpenVideoPreview(Context context) {
        return UCSCall.isCameraPreviewOpen();
    }

    /** A short message to another client (a door station's talk name), e.g. the unlock command. */
    public static void sendTransData(String target, String data, OnSendTransRequestListener listener) {
        UCSManager.sendTransData(target, data, listener);
    }
}
