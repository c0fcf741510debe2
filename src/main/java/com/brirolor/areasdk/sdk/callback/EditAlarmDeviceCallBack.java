/*
 * Signals that an alarm device was edited; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface EditAlarmDeviceCallBack extends BaseCallBack {

    void onSuccess();
}
