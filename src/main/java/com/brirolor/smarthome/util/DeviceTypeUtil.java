/*
 * Converts SDK Device objects into the app's ControlDevice and classifies integer device types
 * with range checks. The two converters copy the same six fields, turning the numeric id into a
 * String, and must be changed together. Several type predicates overlap, so one type can satisfy
 * more than one of them.
 */
package com.brirolor.smarthome.util;

import com.brirolor.areasdk.sdk.bean.Device;
import com.brirolor.smarthome.bean.ControlDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeUtil {

    public static List<ControlDevice> deviceToControlDevice(List<Device> listDevice) {
        // A null list gives null, while an empty list gives an empty list.
        if (null == listDevice) return null;
        List<ControlDevice> listControlDevice = new ArrayList<>();
        for (Device device : listDevice) {
            ControlDevice controlDevice = new ControlDevice();
            controlDevice.setId(String.valueOf(device.getDevID()));
            controlDevice.setRoomId(device.getRoomID());
            controlDevice.setName(device.getName());
            controlDevice.setUnitCode(device.getUnitCode());
            controlDevice.setType(device.getDevType());
            controlDevice.setSwitchState(device.getStatus());
            listControlDevice.add(controlDevice);
        }
        return listControlDevice;
    }

    /**
     * Unlike the list form, there is no null check on device.
     */
    public static ControlDevice deviceToControlDevice(Device device) {
        ControlDevice controlDevice = new ControlDevice();
        controlDevice.setId(String.valueOf(device.getDevID()));
        controlDevice.setRoomId(device.getRoomID());
        controlDevice.setName(device.getName());
        controlDevice.setUnitCode(device.getUnitCode());
        controlDevice.setType(device.getDevType());
        controlDevice.setSwitchState(device.getStatus());
        return controlDevice;
    }

    /**
     * 可开关的设备。
     */
    public static boolean isOpenAndCloseDevice(int type) {
        // Type 6 passes both this check and isDoubleSetDevice.
        if (type == 6 || type == 9 || type == 21 || type == 32) {
            return true;
        }
        return false;
    }

    /**
     * 调光设备（百分比调节）
     */
    public static boolean isPercentDevice(int type) {
        return type == 7 || type == 10;
    }

    /**
     * 双控灯
     */
    public static boolean isDoubleSetDevice(int type) {
        return type == 6;
    }

    /**
     * 红外设备
     */
    public static boolean isInfraredDevice(int dType) {
        // Both ranges are inclusive: 45 passes, 46 does not; 1 to 5 also satisfy isFunctionDevice.
        return (dType >= 1 && dType <= 5) || (dType >= 40 && dType <= 45);
    }

    /**
     * 门锁设备
     */
    public static boolean isDoorLockDevice(int dType) {
        return dType == 18 || dType == 33;
    }

    /**
     * 功能设备
     */
    public static boolean isFunctionDevice(int dType) {
        return (dType >= 1 && dType <= 5) || dType == 25;
    }

    /**
     * 报警器类
     */
    public static boolean isAlarmDevice(int dType) {
        // 101 to 103 is inclusive, so 104 fails here even though isCannotControlAlarmDevice
        // accepts it.
        return (dType >= 11 && dType <= 17) || dType == 27 || dType == 19 || (dType >= 101 && dType <= 103);
    }

    /**
     * 不可手动撤设防的防区。
     */
    public static boolean isCannotControlAlarmDevice(int dType) {
        // Every other type listed here also passes isAlarmDevice.
        return dType == 11 || dType == 13 || dType == 14 || dType == 27 || dType == 102 || dType == 103 || dType == 104;
    }
}
