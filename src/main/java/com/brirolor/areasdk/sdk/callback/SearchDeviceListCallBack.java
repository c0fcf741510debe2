/*
 * Receives the list of found Device objects, or a failure through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

import com.brirolor.areasdk.sdk.bean.Device;

import java.util.List;

public interface SearchDeviceListCallBack extends BaseCallBack {

    void onSuccess(List<Device> devices);
}
