/*
 * Signals that an infrared remote was edited; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface EditInfraredCallBack extends BaseCallBack {

    void onSuccess();
}
