/*
 * Receives the list of Room objects, or a failure through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

import com.brirolor.areasdk.sdk.bean.Room;

import java.util.List;

public interface SearchRoomCallBack extends BaseCallBack {

    void onSuccess(List<Room> rooms);
}
