/*
 * Treats a machine as old when its device number starts with "9"; a null Equipment also counts as
 * old.
 */
package com.brirolor.smarthome.util;

import com.brirolor.global.bean.Equipment;

/**
 * 用于旧版机器的兼容
 */
public class MachineUtil {
    /**
     * @return 是否旧机器
     */
    public static boolean isOldMachine(Equipment equipment){
        if (equipment==null) return true;
        return isOldMachine(equipment.getDevice_num());
    }
    /**
     * @return 是否旧机器
     */
    public static boolean isOldMachine(String machineNum){
        // machineNum must be non-null.
        if (machineNum.startsWith("9")){//旧机器9开头
            return true;
        }
        return false;
    }
}
