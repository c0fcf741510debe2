package com.brirolor.smarthome.page.machinemanage.scenemode;

import com.brirolor.areasdk.sdk.bean.Scene;

/**
 * The scene list, told which scene to edit.
 */
public interface ISceneManage {

    void editScene(Scene scene, int postion);
}
