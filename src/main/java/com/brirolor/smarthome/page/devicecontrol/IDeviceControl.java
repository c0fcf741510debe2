package com.brirolor.smarthome.page.devicecontrol;

/**
 * A room's page of the control list: a row opens its device's own page, or sets its state.
 */
public interface IDeviceControl {

    void toDetailControl(int position);

    void controlDevice(int position, int status);
}
