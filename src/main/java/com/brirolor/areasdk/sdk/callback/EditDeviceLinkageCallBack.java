/*
 * Signals that a device linkage was edited; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface EditDeviceLinkageCallBack extends BaseCallBack {

    void onSuccess();
}
