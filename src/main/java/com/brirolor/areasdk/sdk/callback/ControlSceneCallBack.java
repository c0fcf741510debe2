/*
 * Signals that a scene control request succeeded; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface ControlSceneCallBack extends BaseCallBack {

    void onSuccess();
}
