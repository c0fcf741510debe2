/*
 * Holds one process-wide record of the machine now under control. It is null until set, and null
 * again after removeEquipment.
 */
package com.brirolor.util;

import com.brirolor.global.bean.Equipment;

/**
 * The machine (gateway) the smart-home pages are working on.
 */
public class ControllingMachineHolder {

    private static final ControllingMachineHolder INSTANCE = new ControllingMachineHolder();

    /**
     * CommonDialog.checkControllingEquipment treats null as having no machine.
     */
    private Equipment equipment;

    public static ControllingMachineHolder getInstance() {
        return INSTANCE;
    }

    public Equipment getEquipment() {
        return equipment;
    }

    public void setEquipment(Equipment equipment) {
        this.equipment = equipment;
    }

    public void removeEquipment() {
        equipment = null;
    }
}
