/*
 * Receives the list of TimedTask objects, or a failure through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

import com.brirolor.areasdk.sdk.bean.TimedTask;

import java.util.List;

public interface SearchTimedTaskCallBack extends BaseCallBack {

    void onSuccess(List<TimedTask> tasks);
}
