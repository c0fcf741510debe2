package com.brirolor.smarthome.enums.keyandname;

/**
 * A key a device can be sent, with the name shown for it.
 */
public interface IKeyAndName {

    int getKey();

    String getName();
}
