/*
 * Signals that a room was deleted; failures arrive through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface DeleteRoomCallBack extends BaseCallBack {

    void onSuccess();
}
