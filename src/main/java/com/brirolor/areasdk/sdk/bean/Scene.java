/*
 * Plain data holder for one scene; SearchSceneCallBack delivers a list of these together with the
 * id of the current scene, which is matched against sceneID.
 */
package com.brirolor.areasdk.sdk.bean;

import java.io.Serializable;

/**
 * A scene of the machine.
 */
public class Scene implements Serializable {
    private int sceneID;
    private String name;

    public int getSceneID() {
        return sceneID;
    }

    public void setSceneID(int sceneID) {
        this.sceneID = sceneID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
