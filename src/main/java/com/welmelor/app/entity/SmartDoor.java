package com.welmelor.app.entity;

/**
 * A smart lock of the user (/api/app/doorLock/getDoorLockList): cs_name factory, model, wg gateway, code.
 */
public class SmartDoor {

    private String id;
    private String name;
    private String cs_name;
    private String model;
    private String wg;
    private String code;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCs_name() {
        return cs_name;
    }

    public String getModel() {
        return model;
    }

    public String getWg() {
        return wg;
    }

    public String getCode() {
        return code;
    }
}
