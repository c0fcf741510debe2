package com.brirolor.areasdk.sdk.bean;

/**
 * An alarm zone: a device with its entry delay, alarm delay and alarm type.
 */
public class AlarmDevice extends Device {
    private int intoDelay;
    private int alarmDelay;
    private int alarmType;

    public int getIntoDelay() {
        return intoDelay;
    }

    public void setIntoDelay(int intoDelay) {
        this.intoDelay = intoDelay;
    }

    public int getAlarmDelay() {
        return alarmDelay;
    }

    public void setAlarmDelay(int alarmDelay) {
        this.alarmDelay = alarmDelay;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }
}
