package com.welmelor.app.entity;

/**
 * A lock factory or model of the add-lock pickers.
 */
public class SmartDoorSelect {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
