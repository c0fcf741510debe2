/*
 * Shows the machines' names in a picking dialog and passes the tapped index back to
 * ISmartHomeMain. The caller then looks the machine up in its own list.
 */
package com.brirolor.smarthome.page.main;

import android.content.Context;
import android.support.annotation.NonNull;

import com.brirolor.global.bean.Equipment;
import com.brirolor.smarthome.ui.SelectNameDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the machines by name; the chosen index goes back to the home page.
 */
public class SelectMachineDialog extends SelectNameDialog {

    private final ISmartHomeMain SMART_HOME_MAIN;
    private final List<Equipment> MACHINE_LIST;

    public SelectMachineDialog(@NonNull Context context, ISmartHomeMain smartHomeMain, List<Equipment> machineList) {
        super(context, "请选择主机");
        SMART_HOME_MAIN = smartHomeMain;
        MACHINE_LIST = machineList;
    }

    @Override
    protected List<String> names() {
        List<String> names = new ArrayList<>();
        // Names are added in list order, so the index picked in the dialog is the machine's index
        // in MACHINE_LIST.
        for (Equipment equipment : MACHINE_LIST) {
            names.add(equipment.getDevice_name());
        }
        return names;
    }

    @Override
    protected void onSelected(int position) {
        // The base dialog closes itself after this call.
        SMART_HOME_MAIN.selectedMachine(position);
    }
}
