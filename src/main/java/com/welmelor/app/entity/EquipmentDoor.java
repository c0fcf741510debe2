package com.welmelor.app.entity;

/**
 * A door unit of the user (/api/app/hardware/getMachineOfUser); equipmentType "2K3K" has no video, talkName is its cloud-call account.
 */
public class EquipmentDoor {

    private String equipmentName;
    private String equipmentNum;
    private String equipmentType;
    private String talkName;

    public String getEquipmentName() {
        return equipmentName;
    }

    public String getEquipmentNum() {
        return equipmentNum;
    }

    public String getEquipmentType() {
        return equipmentType;
    }

    public String getTalkName() {
        return talkName;
    }
}
