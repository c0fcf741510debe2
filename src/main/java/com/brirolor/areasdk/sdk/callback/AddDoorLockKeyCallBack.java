/*
 * Signals that a door lock key was added; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface AddDoorLockKeyCallBack extends BaseCallBack {

    void onSuccess();
}
