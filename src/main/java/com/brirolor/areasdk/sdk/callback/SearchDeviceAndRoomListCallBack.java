/*
 * Receives both the devices and the rooms in one answer, or a failure through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

import com.brirolor.areasdk.sdk.bean.Device;
import com.brirolor.areasdk.sdk.bean.Room;

import java.util.List;

public interface SearchDeviceAndRoomListCallBack extends BaseCallBack {

    void onSuccess(List<Device> devices, List<Room> rooms);
}
