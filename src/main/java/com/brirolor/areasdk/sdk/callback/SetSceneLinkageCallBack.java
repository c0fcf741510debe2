/*
 * Signals that the scene linkage was set; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface SetSceneLinkageCallBack extends BaseCallBack {

    void onSuccess();
}
