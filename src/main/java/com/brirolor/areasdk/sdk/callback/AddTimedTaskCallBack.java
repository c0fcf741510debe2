/*
 * Signals that a timed task was added; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface AddTimedTaskCallBack extends BaseCallBack {

    void onSuccess();
}
