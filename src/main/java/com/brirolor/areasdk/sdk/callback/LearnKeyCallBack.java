/*
 * Signals that a key was learned; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface LearnKeyCallBack extends BaseCallBack {

    void onSuccess();
}
