package com.brirolor.smarthome.bean;

import java.util.List;

/**
 * The data of /api/app/ctrl/GetDeviceList: a machine's rooms and devices.
 */
public class ControlDeviceBean {

    private List<ControlRoom> rooms;
    private List<ControlDevice> devices;

    public List<ControlRoom> getRooms() {
        return rooms;
    }

    public List<ControlDevice> getDevices() {
        return devices;
    }
}
