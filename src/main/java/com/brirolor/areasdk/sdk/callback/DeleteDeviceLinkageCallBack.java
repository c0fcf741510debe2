/*
 * Signals that a device linkage was deleted; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface DeleteDeviceLinkageCallBack extends BaseCallBack {

    void onSuccess();
}
