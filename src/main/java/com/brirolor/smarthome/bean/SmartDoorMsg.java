package com.brirolor.smarthome.bean;

/**
 * One opening of a door lock (/api/app/smarthome/getDoorLog): how and when.
 */
public class SmartDoorMsg {

    private String openTypeStr;
    private String ctime;

    public String getOpenTypeStr() {
        return openTypeStr;
    }

    public String getCtime() {
        return ctime;
    }
}
