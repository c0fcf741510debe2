// Stand-in for the UCS cloud-call SDK (com.yzx.api.CallStateListener): how a call goes; reported on
// the main thread.
package com.yzx.api;

public interface CallStateListener {

    void onIncomingCall(String callId, CallType type, String caller, String nickName, String userData);

    /** The dialled side rings. */
    void onAlerting(String callId);

    /** The call is through (the other side answered an outgoing call, or answer() took an incoming one). */
    void onAnswer(String callId);

    /** The other side ended the call. */
    void onHangUp(String callId, int reason);

    /** reason: UCSCall.REASON_* */
    void onDialFailed(String callId, int reason);
}
