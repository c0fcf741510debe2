/*
 * Receives the scenes together with the id of the current scene, or a failure.
 */
package com.brirolor.areasdk.sdk.callback;

import com.brirolor.areasdk.sdk.bean.Scene;

import java.util.List;

public interface SearchSceneCallBack extends BaseCallBack {

    void onSuccess(List<Scene> scenes, int currentSceneID);
}
