/*
 * Signals that a door lock key was edited; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface EditDoorLockKeyCallBack extends BaseCallBack {

    void onSuccess();
}
