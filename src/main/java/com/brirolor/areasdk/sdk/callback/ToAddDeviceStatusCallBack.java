/*
 * Signals entry into the add-device status; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface ToAddDeviceStatusCallBack extends BaseCallBack {

    void onSuccess();
}
