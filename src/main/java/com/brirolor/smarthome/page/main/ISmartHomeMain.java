package com.brirolor.smarthome.page.main;

/**
 * The home page, told which machine was picked in SelectMachineDialog.
 */
public interface ISmartHomeMain {

    void selectedMachine(int selectedPos);
}
