/*
 * Offers the door locks by name in SelectNameDialog and reports the picked position to the
 * door-lock page through IDoorLockMain.
 */
package com.brirolor.smarthome.page.devicecontrol.doorlock;

import android.content.Context;
import android.support.annotation.NonNull;

import com.brirolor.smarthome.bean.ControlDevice;
import com.brirolor.smarthome.ui.SelectNameDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the door locks by name; the chosen index goes back to the door-lock page.
 */
public class SelectDoorLockDialog extends SelectNameDialog {

    private final IDoorLockMain DOOR_LOCK_MAIN;
    /**
     * Held as passed, not copied; names reads it each time it is called.
     */
    private final List<ControlDevice> DOOR_LOCK_LIST;

    public SelectDoorLockDialog(@NonNull Context context, IDoorLockMain doorLockMain, List<ControlDevice> doorLockList) {
        super(context, "请选择门锁");
        DOOR_LOCK_MAIN = doorLockMain;
        DOOR_LOCK_LIST = doorLockList;
    }

    @Override
    protected List<String> names() {
        // Names follow the list's order, so the position onSelected gets is also the index into
        // the list the door-lock page passed in.
        List<String> names = new ArrayList<>();
        for (ControlDevice doorLock : DOOR_LOCK_LIST) {
            names.add(doorLock.getName());
        }
        return names;
    }

    @Override
    protected void onSelected(int position) {
        DOOR_LOCK_MAIN.selectedDoorLock(position);
    }
}
