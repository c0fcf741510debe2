/*
 * Signals that a scene was added; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface AddSceneCallBack extends BaseCallBack {

    void onSuccess();
}
