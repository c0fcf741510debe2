package com.brirolor.smarthome.page.machinemanage.sceneedit;

import com.brirolor.areasdk.sdk.bean.Device;

/**
 * One row of the scene editor. itemType: 100 room, 101 switches header, 102 alarms header,
 * 103 other devices header, 104 switch or alarm, 105 percent, 106 function (keys), 108 unknown,
 * 4 the gap after a room. operation is what the scene does to the device (-1 nothing).
 */
public class SceneEditBean {

    private int itemType;
    private String itemName;
    private Device device;
    private int operation = -1;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }
}
