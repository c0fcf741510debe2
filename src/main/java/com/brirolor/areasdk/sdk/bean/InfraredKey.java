/*
 * Plain data holder for one key of an infrared remote, as SearchInfraredKeyCallBack delivers them
 * in a list. It has no logic: each private field is read and written only through its own getter
 * and setter.
 */
package com.brirolor.areasdk.sdk.bean;

import java.io.Serializable;

/**
 * A key of an infrared remote.
 */
public class InfraredKey implements Serializable {
    private int keyID;
    private String keyName;
    private int keyType;
    private int x;
    private int y;
    /**
     * Unset ints stay 0, so a key built by hand without setRemoteID reads remote 0.
     */
    private int remoteID;

    public int getKeyID() {
        return keyID;
    }

    public void setKeyID(int keyID) {
        this.keyID = keyID;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getRemoteID() {
        return remoteID;
    }

    public void setRemoteID(int remoteID) {
        this.remoteID = remoteID;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
