/*
 * Serializable holder of one device record, with a getter and mostly setters for each field, so
 * the whole object can be put in an Intent or Bundle. dtid alone is stored as an int but set from
 * text.
 */
package com.brirolor.global.bean;

import java.io.Serializable;

/**
 * A host device of the user (gateway, infrared host, indoor unit…), as
 * /api/app/smarthome/getHostDeviceList returns it; areaIP is the LAN address found by search.
 */
public class Equipment implements Serializable {

    private String id;
    private String device_name;
    private String device_num;
    private String device_code;
    private String device_pwd;
    /** 1/100 gateway, 2/101 infrared host, 3 indoor unit, 4 camera. */
    private int dtid;
    private String tx_port1;
    private String tx_port2;
    private String domain;
    private String pid;
    private String equipmentIP;
    private String areaIP;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_num() {
        return device_num;
    }

    public void setDevice_num(String device_num) {
        this.device_num = device_num;
    }

    public String getDevice_code() {
        return device_code;
    }

    public void setDevice_code(String device_code) {
        this.device_code = device_code;
    }

    public String getDevice_pwd() {
        return device_pwd;
    }

    public void setDevice_pwd(String device_pwd) {
        this.device_pwd = device_pwd;
    }

    /**
     * Returns 0 until setDtid or deserialization sets it.
     */
    public int getDtid() {
        return dtid;
    }

    /** Callers pass the type as text ("3", "4"). */
    public void setDtid(String dtid) {
        // parseInt throws NumberFormatException for null, empty or non-numeric text, and for text
        // with spaces since it is not trimmed. In that case the old value is kept.
        this.dtid = Integer.parseInt(dtid);
    }

    public String getTx_port1() {
        return tx_port1;
    }

    public void setTx_port1(String tx_port1) {
        this.tx_port1 = tx_port1;
    }

    /**
     * tx_port2 has no setter here, unlike tx_port1, so in this class it is filled only by
     * deserialization.
     */
    public String getTx_port2() {
        return tx_port2;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getEquipmentIP() {
        return equipmentIP;
    }

    public void setEquipmentIP(String equipmentIP) {
        this.equipmentIP = equipmentIP;
    }

    /**
     * areaIP is separate from equipmentIP and stays null until setAreaIP is called.
     */
    public String getAreaIP() {
        return areaIP;
    }

    public void setAreaIP(String areaIP) {
        this.areaIP = areaIP;
    }
}
