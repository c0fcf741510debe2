/*
 * Receives the list of found DeviceLinkage objects, or a failure through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

import com.brirolor.areasdk.sdk.bean.DeviceLinkage;

import java.util.List;

public interface SearchDeviceLinkageCallBack extends BaseCallBack {

    void onSuccess(List<DeviceLinkage> linkages);
}
