/*
 * Signals that quitting the add-device status worked; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface ToQuitAddDeviceStatusCallBack extends BaseCallBack {

    void onSuccess();
}
