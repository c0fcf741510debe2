/*
 * Signals that a room was added; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface AddRoomCallBack extends BaseCallBack {

    void onSuccess();
}
