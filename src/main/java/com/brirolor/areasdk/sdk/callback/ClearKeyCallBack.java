/*
 * Signals that the key was cleared; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface ClearKeyCallBack extends BaseCallBack {

    void onSuccess();
}
