/*
 * Signals that a timed task was edited; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface EditTimedTaskCallBack extends BaseCallBack {

    void onSuccess();
}
