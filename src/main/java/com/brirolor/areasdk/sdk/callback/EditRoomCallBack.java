/*
 * Signals that a room was edited; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface EditRoomCallBack extends BaseCallBack {

    void onSuccess();
}
