/*
 * Signals that a key was edited; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface EditKeyCallBack extends BaseCallBack {

    void onSuccess();
}
