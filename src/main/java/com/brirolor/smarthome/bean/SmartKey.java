package com.brirolor.smarthome.bean;

/**
 * One key of an infrared remote from the backend (/api/app/ctrl/GetInf...Keys): its number and
 * whether it has been learned.
 */
public class SmartKey {

    private int key;
    private boolean isLearned;

    public int getKey() {
        return key;
    }

    public boolean isLearned() {
        return isLearned;
    }
}
