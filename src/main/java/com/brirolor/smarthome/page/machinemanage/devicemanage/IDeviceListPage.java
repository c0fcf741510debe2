package com.brirolor.smarthome.page.machinemanage.devicemanage;

import com.brirolor.areasdk.sdk.bean.Device;
import com.brirolor.code.ui.dialog.TipDialog;

/**
 * A room's page of the device list: its rows ask to edit a device, its dialogs ask to confirm.
 */
public interface IDeviceListPage {

    void editDevice(Device device, int position);

    void showTipDialog(String msg, boolean cancelable, TipDialog.TipClickCallBack callBack);
}
