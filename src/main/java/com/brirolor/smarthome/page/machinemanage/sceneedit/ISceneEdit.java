package com.brirolor.smarthome.page.machinemanage.sceneedit;

/**
 * The scene editor, asked whether the custom remotes' keys are still being read.
 */
public interface ISceneEdit {

    boolean isSearchingCustom();
}
