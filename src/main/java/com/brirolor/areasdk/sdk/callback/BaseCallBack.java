package com.brirolor.areasdk.sdk.callback;

/**
 * Every request reports a failure here: -1 time out, -2 wrong password, -3 bad parameter, -4 other
 * error, -5 exists, -6 no device, -7 device offline, -8 no such scene, -9 packet lost, -10 wrong
 * machine number, -16 name too long...
 */
public interface BaseCallBack {

    void onFail(int errCode, String errMsg);
}
