package com.brirolor.smarthome.bean;

import java.io.Serializable;

/**
 * A room of the control pages; id is the room number as text.
 */
public class ControlRoom implements Serializable {

    private String id;
    private String name;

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
}
