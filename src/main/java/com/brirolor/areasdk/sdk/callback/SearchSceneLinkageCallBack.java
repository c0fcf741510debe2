/*
 * Receives the list of SceneLinkage entries, or a failure through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

import com.brirolor.areasdk.sdk.bean.SceneLinkage;

import java.util.List;

public interface SearchSceneLinkageCallBack extends BaseCallBack {

    void onSuccess(List<SceneLinkage> linkages);
}
