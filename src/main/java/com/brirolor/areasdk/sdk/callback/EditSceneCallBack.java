/*
 * Signals that a scene was edited; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface EditSceneCallBack extends BaseCallBack {

    void onSuccess();
}
