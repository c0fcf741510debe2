/*
 * Signals that the door lock open linkage request succeeded; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface DoorLockOpenLinkageCallBack extends BaseCallBack {

    void onSuccess();
}
