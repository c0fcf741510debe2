/*
 * Receives the machines found as Machine objects, or a failure.
 */
package com.brirolor.areasdk.sdk.callback;

import com.brirolor.areasdk.sdk.bean.Machine;

import java.util.List;

public interface SearchMachineCallBack extends BaseCallBack {

    void onSuccess(List<Machine> machines);
}
