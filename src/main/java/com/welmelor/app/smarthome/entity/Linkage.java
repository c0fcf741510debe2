/*
 * Plain bean for one linkage rule tying a device id and a status value to a scene id; every field
 * starts at 0 until its setter runs.
 */
package com.welmelor.app.smarthome.entity;

/**
 * A device linkage: when a device reaches a state (0 off, 1 on, 2 triggered) a scene runs.
 */
public class Linkage {
    /**
     * Identifies the rule itself, apart from the device and scene ids it links.
     */
    private int linkageID;
    private int devID;
    private int devStatus;
    private int sceneID;

    public int getLinkageID() {
        return linkageID;
    }

    public void setLinkageID(int linkageID) {
        this.linkageID = linkageID;
    }

    public int getDevID() {
        return devID;
    }

    public void setDevID(int devID) {
        this.devID = devID;
    }

    public int getDevStatus() {
        return devStatus;
    }

    public void setDevStatus(int devStatus) {
        this.devStatus = devStatus;
    }

    public int getSceneID() {
        return sceneID;
    }

    public void setSceneID(int sceneID) {
        this.sceneID = sceneID;
    }
}
