package com.welmelor.app.wulian.event;

import cc.wulian.ihome.wan.entity.DeviceInfo;

/**
 * A gateway message on the EventBus; action is one of WulianConstants' codes (302 login ok, 303
 * device up, 304 device down, 305 device data, 310 gateway saved...).
 */
public class DeviceEvent {
    public int action;
    /** the device (303, 305, 308, 309) */
    public DeviceInfo deviceInfo;
    /** the device gone down (304) */
    public String devID;
    /** the gateway logged in and its password (310) */
    public String gwID;
    public String pwd;

    public DeviceEvent(int action) {
        this.action = action;
    }

    public DeviceEvent(int action, DeviceInfo deviceInfo) {
        this.action = action;
        this.deviceInfo = deviceInfo;
    }

    public DeviceEvent(int action, String devID) {
        this.action = action;
        this.devID = devID;
    }

    public DeviceEvent(int action, String gwID, String pwd) {
        this.action = action;
        this.gwID = gwID;
        this.pwd = pwd;
    }
}
