/*
 * Receives the list of found DoorLockKey objects, or a failure through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

import com.brirolor.areasdk.sdk.bean.DoorLockKey;

import java.util.List;

public interface SearchDoorLockKeysCallBack extends BaseCallBack {

    void onSuccess(List<DoorLockKey> keys);
}
