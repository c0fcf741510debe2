package com.brirolor.smarthome.bean;

import java.io.Serializable;

/**
 * A temporary door-lock password: six digits, from a start time (effectDelay seconds from now,
 * -1 for now), for effectiveTime hours when set (minutes in the backend's list), effectiveNum uses.
 * state: 1 waiting, 2 in force, 3 expired or used up. The list hands one to the edit screen.
 */
public class SmartDoorTempPwd implements Serializable {

    private String pwdID;
    private String tempPWD;
    private String effectTime;
    private long effectDelay;
    private int effectiveNum;
    private double effectiveTime;
    private int state;

    public String getPwdID() {
        return pwdID;
    }

    public String getTempPWD() {
        return tempPWD;
    }

    public void setTempPWD(String tempPWD) {
        this.tempPWD = tempPWD;
    }

    public String getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(String effectTime) {
        this.effectTime = effectTime;
    }

    public long getEffectDelay() {
        return effectDelay;
    }

    public void setEffectDelay(long effectDelay) {
        this.effectDelay = effectDelay;
    }

    public int getEffectiveNum() {
        return effectiveNum;
    }

    public void setEffectiveNum(int effectiveNum) {
        this.effectiveNum = effectiveNum;
    }

    public double getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(double effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public int getState() {
        return state;
    }
}
