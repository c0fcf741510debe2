/*
 * Serializable record of one key of a door lock, identified by the lock's devID and its own keyID,
 * with a type and a label. No setter checks its value.
 */
package com.brirolor.areasdk.sdk.bean;

import java.io.Serializable;

/**
 * A key (fingerprint, card, password) of a door lock.
 */
public class DoorLockKey implements Serializable {
    private int devID;
    private int keyID;
    private int keyType;
    /**
     * Null until setKeyLable is called.
     */
    private String keyLable;

    public int getDevID() {
        return devID;
    }

    public void setDevID(int devID) {
        this.devID = devID;
    }

    public int getKeyID() {
        return keyID;
    }

    public void setKeyID(int keyID) {
        this.keyID = keyID;
    }

    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public void setKeyLable(String keyLable) {
        this.keyLable = keyLable;
    }

    public String getKeyLable() {
        return keyLable;
    }
}
