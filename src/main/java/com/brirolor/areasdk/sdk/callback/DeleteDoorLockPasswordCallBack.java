/*
 * Signals that a door lock password was deleted; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface DeleteDoorLockPasswordCallBack extends BaseCallBack {

    void onSuccess();
}
