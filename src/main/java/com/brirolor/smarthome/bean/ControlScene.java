package com.brirolor.smarthome.bean;

import java.io.Serializable;

/**
 * A scene of the control pages (/api/app/ctrl/GetSceneList, or a LAN Scene); isActive marks the
 * one running.
 */
public class ControlScene implements Serializable {

    private String id;
    private String name;
    private boolean isActive;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return isActive;
    }
}
