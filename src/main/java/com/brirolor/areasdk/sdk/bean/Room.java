/*
 * Plain data holder for one room, delivered by SearchRoomCallBack and, next to the devices, by
 * SearchDeviceAndRoomListCallBack.
 */
package com.brirolor.areasdk.sdk.bean;

import java.io.Serializable;

/**
 * A room of the machine.
 */
public class Room implements Serializable {
    /**
     * This is an int, whereas Remote keeps its room id as a short.
     */
    private int roomID;
    private String roomName;
    private int roomType;

    public int getRoomID() {
        return roomID;
    }

    public void setRoomID(int roomID) {
        this.roomID = roomID;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }
}
