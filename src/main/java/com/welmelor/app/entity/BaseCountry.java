package com.welmelor.app.entity;

/**
 * The third level of the area tree: a community with its id.
 */
public class BaseCountry {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
