/*
 * Signals that a device was deleted; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface DeleteDeviceCallBack extends BaseCallBack {

    void onSuccess();
}
