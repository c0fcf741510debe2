package com.brirolor.smarthome.page.devicecontrol.doorlock;

/**
 * The door-lock page, told which lock was picked in SelectDoorLockDialog.
 */
public interface IDoorLockMain {

    void selectedDoorLock(int index);
}
