package com.welmelor.app.smarthome.entity;

/**
 * One timed step of a scene: a device (or IR key of a remote) set to a status after a delay.
 */
public class TimeScene {
    private int deviceID;
    private int remoteID;
    private int status;
    /** Delay in seconds. */
    private int time;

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
