/*
 * Signals that the door lock alarm linkage request succeeded; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface DoorLockAlarmLinkageCallBack extends BaseCallBack {

    void onSuccess();
}
