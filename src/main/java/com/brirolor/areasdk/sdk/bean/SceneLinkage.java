/*
 * Plain data holder for one entry of a scene, delivered in a list by SearchSceneLinkageCallBack.
 * sceneID ties the entry to its Scene, and deviceID and remoteID name the device or remote it acts
 * on.
 */
package com.brirolor.areasdk.sdk.bean;

import java.io.Serializable;

/**
 * What a scene does to one device: the status (or infrared key) it sets, after time.
 */
public class SceneLinkage implements Serializable {
    private int sceneID;
    private int deviceID;
    private int remoteID;
    /**
     * One int holds either a device status or an infrared key value, and nothing here checks
     * either.
     */
    private int status;
    private int time;

    public int getSceneID() {
        return sceneID;
    }

    public void setSceneID(int sceneID) {
        this.sceneID = sceneID;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public int getRemoteID() {
        return remoteID;
    }

    public void setRemoteID(int remoteID) {
        this.remoteID = remoteID;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
