/*
 * Plain data holder for one infrared remote, delivered in a list by SearchInfraredCallBack. It
 * holds ids, a name, a room and a status, with no logic beyond its accessors.
 */
package com.brirolor.areasdk.sdk.bean;

import java.io.Serializable;

/**
 * An infrared remote of the machine.
 */
public class Remote implements Serializable {
    private int remoteID;
    private int devID;
    private String name;
    /**
     * This is a short here, while Room.roomID is an int, so compare the two by value after
     * widening. Calling setRoomID from an int needs an explicit cast, e.g. (short)
     * room.getRoomID().
     */
    private short roomID;
    private int unitCode;
    private int devType;
    /**
     * Also a short, and 0 until setStatus runs.
     */
    private short status;

    public int getRemoteID() {
        return remoteID;
    }

    public void setRemoteID(int remoteID) {
        this.remoteID = remoteID;
    }

    public int getDevID() {
        return devID;
    }

    public void setDevID(int devID) {
        this.devID = devID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public short getRoomID() {
        return roomID;
    }

    public void setRoomID(short roomID) {
        this.roomID = roomID;
    }

    public int getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(int unitCode) {
        this.unitCode = unitCode;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }
}
