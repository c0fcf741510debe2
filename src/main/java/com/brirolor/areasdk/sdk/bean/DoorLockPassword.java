/*
 * Serializable record of one temporary door-lock password for the lock given by devID, holding its
 * ID, text, validity hours, use count, start time and status. Every setter stores its value
 * unchecked.
 */
package com.brirolor.areasdk.sdk.bean;

import java.io.Serializable;

/**
 * A temporary door-lock password: valid pswHour hours from pswData ("yyyy-MM-dd HH:mm") for pswNum uses.
 */
public class DoorLockPassword implements Serializable {
    private int devID;
    private int pswID;
    /**
     * Null until setPsw is called.
     */
    private String psw;
    /**
     * A float, so partial hours such as 1.5 can be stored.
     */
    private float pswHour;
    private int pswNum;
    /**
     * Held as a String rather than a parsed date; nothing here checks its format.
     */
    private String pswData;
    private int pswStatus;

    public int getDevID() {
        return devID;
    }

    public void setDevID(int devID) {
        this.devID = devID;
    }

    public void setPswID(int pswID) {
        this.pswID = pswID;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public float getPswHour() {
        return pswHour;
    }

    public void setPswHour(float pswHour) {
        this.pswHour = pswHour;
    }

    public int getPswNum() {
        return pswNum;
    }

    public void setPswNum(int pswNum) {
        this.pswNum = pswNum;
    }

    public String getPswData() {
        return pswData;
    }

    public void setPswData(String pswData) {
        this.pswData = pswData;
    }

    public void setPswStatus(int pswStatus) {
        this.pswStatus = pswStatus;
    }

    public int getPswID() {
        return pswID;
    }

    public int getPswStatus() {
        return pswStatus;
    }
}
