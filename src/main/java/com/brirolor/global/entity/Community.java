package com.brirolor.global.entity;

/** A community (小区) of the picker. */
public class Community {

    private String name;

    public String getName() {
        return name;
    }
}
