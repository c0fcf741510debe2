/*
 * Receives the status reported after controlling a device, or a failure.
 */
package com.brirolor.areasdk.sdk.callback;

public interface ControlDeviceCallBack extends BaseCallBack {

    void onSuccess(int status);
}
