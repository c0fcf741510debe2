/*
 * One province of the area tree, holding its name and the cities under it.
 */
package com.welmelor.app.entity;

import java.util.List;

/**
 * A province with its cities.
 */
public class BaseProvinces {

    private String name;
    private List<BaseCities> baseCities;

    public String getName() {
        return name;
    }

    public List<BaseCities> getBaseCities() {
        return baseCities;
    }
}
