/*
 * Signals that adding a device linkage worked; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface AddDeviceLinkageCallBack extends BaseCallBack {

    void onSuccess();
}
