/*
 * Bean for a room's id, its name, the gateway it belongs to and its device list; every field stays
 * null until set, so getDevs can return null rather than an empty list.
 */
package com.welmelor.app.smarthome.entity;

import java.util.List;

/**
 * A room of a gateway and the devices in it.
 */
public class RoomInfo {
    private String roomId;
    private String roomName;
    /** The gateway's SN. */
    private String devNum;
    /**
     * Stored as passed, not copied.
     */
    private List<DevInfo> devs;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setDevNum(String devNum) {
        this.devNum = devNum;
    }

    public List<DevInfo> getDevs() {
        return devs;
    }

    public void setDevs(List<DevInfo> devs) {
        this.devs = devs;
    }
}
