/*
 * Plain data holder for one machine, delivered in a list by SearchMachineCallBack and singly by
 * WifiConnectCallBack.onConnectOk. Every field is set and read through its own accessor, and
 * Serializable lets it travel in an Intent or Bundle.
 */
package com.brirolor.areasdk.sdk.bean;

import java.io.Serializable;

/**
 * A machine (gateway) found on the LAN.
 */
public class Machine implements Serializable {
    private String num;
    private String ip;
    private String name;
    /**
     * Stays 0 until setMachineType runs, which is neither of the two values getMachineType
     * documents.
     */
    private int machineType;
    private String hardCode;

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMachineType(int machineType) {
        this.machineType = machineType;
    }

    public String getHardCode() {
        return hardCode;
    }

    public void setHardCode(String hardCode) {
        this.hardCode = hardCode;
    }

    /** 2 an infrared host (device type 8), 3 a gateway (device type 3). */
    public int getMachineType() {
        return machineType;
    }
}
