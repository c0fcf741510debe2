package com.brirolor.smarthome.bean;

/**
 * An alarm message of a machine (/api/app/smarthome/queryWarnMessage).
 */
public class SmartWarnMsg {

    private String warn_content;
    private String ctime;

    public String getWarn_content() {
        return warn_content;
    }

    public String getCtime() {
        return ctime;
    }
}
