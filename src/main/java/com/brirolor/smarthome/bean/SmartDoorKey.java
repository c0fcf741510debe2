package com.brirolor.smarthome.bean;

/**
 * A key of a door lock from the backend (/api/app/ctrl/GetSmartLockList): fingerprint, card or
 * password, with the label the user gave it.
 */
public class SmartDoorKey {

    private String pwdId;
    private String keyType;
    private String label;

    public String getPwdId() {
        return pwdId;
    }

    public String getKeyType() {
        return keyType;
    }

    public String getLabel() {
        return label;
    }
}
