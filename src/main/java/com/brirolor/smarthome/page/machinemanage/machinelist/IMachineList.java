package com.brirolor.smarthome.page.machinemanage.machinelist;

import com.brirolor.global.bean.Equipment;

/**
 * The machine list, told by its rows which machine to edit or manage.
 */
public interface IMachineList {

    void toMachineEdit(Equipment equipment);

    void toMachineManage(Equipment equipment);
}
