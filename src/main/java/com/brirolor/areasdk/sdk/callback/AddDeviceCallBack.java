/*
 * Receives the newly added Device, or a failure through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

import com.brirolor.areasdk.sdk.bean.Device;

public interface AddDeviceCallBack extends BaseCallBack {

    void onSuccess(Device device);
}
