package com.brirolor.call;

/**
 * Why a call or the cloud link ended or failed: the SDK's reason code (e.g. 300207 logged in
 * elsewhere, 300211 the other side is offline; 0 a normal hang-up) and its text.
 */
public class UcsReason {

    private final int reason;
    private final String msg;

    public UcsReason(int reason, String msg) {
        this.reason = reason;
        this.msg = msg;
    }

    public int getReason() {
        return reason;
    }

    public String getMsg() {
        return msg;
    }
}
