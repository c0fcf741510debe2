/*
 * Numbers the fresh-air unit's keys 0 to 3, off and then rising speed, each with the Chinese label
 * shown for it, for code that works through IKeyAndName.
 */
package com.brirolor.smarthome.enums;

import com.brirolor.smarthome.enums.keyandname.IKeyAndName;

/**
 * Keys of a fresh-air unit (type 25): off and three speeds.
 */
public enum FreshKey implements IKeyAndName {
    OFF(0, "关"),
    LOW(1, "低速"),
    MIDDLE(2, "中速"),
    HIGH(3, "高速");

    private final int key;
    private final String name;

    FreshKey(int key, String name) {
        this.key = key;
        this.name = name;
    }

    @Override
    public int getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }
}
