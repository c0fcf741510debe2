package com.brirolor.smarthome.bean;

import java.io.Serializable;

/**
 * A device as the control pages show it: from the backend (/api/app/ctrl/GetDeviceList, with the
 * URL that controls it) or made from a LAN Device (id is then its number as text).
 */
public class ControlDevice implements Serializable {

    private String id;
    private String name;
    private int roomId;
    private int unitCode;
    private int type;
    private int switchState;
    private int coreParamType;
    private int coreParamvalue;
    private String control_url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(int unitCode) {
        this.unitCode = unitCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** On/off (1/0), a level 0-100, or negative when unknown or offline. */
    public int getSwitchState() {
        return switchState;
    }

    public void setSwitchState(int switchState) {
        this.switchState = switchState;
    }

    public int getCoreParamType() {
        return coreParamType;
    }

    public int getCoreParamvalue() {
        return coreParamvalue;
    }

    public String getControl_url() {
        return control_url;
    }

    @Override
    public String toString() {
        return "ControlDevice{id=" + id + ", name=" + name + ", roomId=" + roomId + ", type=" + type
                + ", switchState=" + switchState + "}";
    }
}
