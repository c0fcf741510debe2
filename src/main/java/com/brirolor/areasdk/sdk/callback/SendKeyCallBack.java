/*
 * Signals that the key was sent; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface SendKeyCallBack extends BaseCallBack {

    void onSuccess();
}
