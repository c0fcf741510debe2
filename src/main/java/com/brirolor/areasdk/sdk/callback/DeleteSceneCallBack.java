/*
 * Signals that a scene was deleted; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface DeleteSceneCallBack extends BaseCallBack {

    void onSuccess();
}
