/*
 * Signals that a device was edited; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface EditDeviceCallBack extends BaseCallBack {

    void onSuccess();
}
