package com.brirolor.call;

import com.yzx.api.UCSCameraType;

/**
 * Events of the cloud call, as CloudCallService hands them to its listeners on the main thread.
 */
public interface CloudCallListener {

    /** One-way voice detected during a call (count of the checks so far). */
    void singlePass(int count);

    /** The dialled door station rings. */
    void onAlerting(String callID);

    /** The call is through: the other side answered, or answer() took an incoming call. */
    void onAnswer(String callID);

    /** The other side ended the call. */
    void onHangUp(String callID, UcsReason reason);

    /** An outgoing call could not be set up. */
    void onDialFailed(String callID, UcsReason reason);

    /** The network quality of the call going on. */
    void onNetWorkState(int netState);

    /** A snapshot of the video was saved to this path. */
    void onCameraCapture(String path);

    /** The link to the cloud is open. */
    void connectionSuccess();

    /** The link to the cloud failed or was lost (e.g. 300207: logged in elsewhere). */
    void connectionFialure(UcsReason reason);

    /** A door station calls: type "0" voice, "1" video; from is its client id. */
    void onIncomingCall(String callID, String type, String from, String nickName, String transData);

    /** A key the other side pressed. */
    void onDTMF(int key);

    /** The other side turned its camera on or off. */
    void onRemoteCameraMode(UCSCameraType type);
}
