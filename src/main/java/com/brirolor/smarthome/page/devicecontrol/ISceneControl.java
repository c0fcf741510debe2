package com.brirolor.smarthome.page.devicecontrol;

/**
 * The control page, told which scene of its list to run.
 */
public interface ISceneControl {

    void controlScene(int position);
}
