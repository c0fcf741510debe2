package com.welmelor.app.entity;

import java.util.List;

/**
 * A city with its communities.
 */
public class BaseCities {

    private String name;
    private List<BaseCountry> baseCities;

    public String getName() {
        return name;
    }

    /** The text shown for it in lists. */
    public String getText() {
        return name;
    }

    public List<BaseCountry> getBaseCities() {
        return baseCities;
    }
}
