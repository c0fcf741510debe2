/*
 * Plain serializable holder for one device's ID, unit code, type, name, room and status, each with
 * a getter and a setter that does no checks. AlarmDevice extends it with delay and alarm-type
 * fields.
 */
package com.brirolor.areasdk.sdk.bean;

import java.io.Serializable;

/**
 * A device of the machine: switch, dimmer, sensor, lock, infrared remote...
 */
public class Device implements Serializable {
    private int devID;
    private int unitCode;
    private int devType;
    /**
     * Null until setName is called.
     */
    private String name;
    /**
     * roomID and status are shorts, so their setters take values from -32768 to 32767, and callers
     * holding an int must cast.
     */
    private short roomID;
    private short status;

    public int getDevID() {
        return devID;
    }

    public void setDevID(int devID) {
        this.devID = devID;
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

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }
}
