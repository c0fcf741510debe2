package com.brirolor.smarthome.util;

import com.brirolor.code.utils.SharedPreUtils;

/**
 * Remembers the door lock last chosen on the door-lock page.
 */
public class DeviceCacheUtil {

    private static final String LAST_SELECT_DOOR_LOCK = "lastSelectDoorLock";

    public static void cacheLastSelectDoorLock(int deviceId) {
        SharedPreUtils.setInt(LAST_SELECT_DOOR_LOCK, deviceId);
    }

    /** -1 when none was chosen yet. */
    public static int getLastSelectDoorLock() {
        return SharedPreUtils.getInt(LAST_SELECT_DOOR_LOCK, -1);
    }
}
