/*
 * Receives the list of found AlarmDevice objects, or a failure through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

import com.brirolor.areasdk.sdk.bean.AlarmDevice;

import java.util.List;

public interface SearchAlarmDeviceCallBack extends BaseCallBack {

    void onSuccess(List<AlarmDevice> devices);
}
