package com.brirolor.smarthome.page.machinemanage.infraredmanager;

import com.brirolor.areasdk.sdk.bean.Remote;

/**
 * A room's page of the infrared remotes, told which remote was tapped.
 */
public interface IInfraredListPage {

    void selectRemote(Remote remote, int position);
}
