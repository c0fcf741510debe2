/*
 * Signals that the DoubleSet request succeeded; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface DoubleSetCallBack extends BaseCallBack {

    void onSuccess();
}
