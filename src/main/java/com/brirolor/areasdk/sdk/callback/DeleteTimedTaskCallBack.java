/*
 * Signals that a timed task was deleted; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface DeleteTimedTaskCallBack extends BaseCallBack {

    void onSuccess();
}
