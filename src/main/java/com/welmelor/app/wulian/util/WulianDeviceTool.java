package com.welmelor.app.wulian.util;

import android.content.Context;

import cc.wulian.ihome.wan.NetSDK;
import cc.wulian.ihome.wan.entity.DeviceEPInfo;
import cc.wulian.ihome.wan.entity.DeviceInfo;

import com.welmelor.app.R;
import com.welmelor.app.wulian.event.WulianConstants;

/**
 * Reads and controls the gateway's devices. An on/off endpoint holds "1" (on) or "0" (off); the
 * control data "3" toggles one endpoint, ep "0" sets every endpoint at once, one character each.
 * One-endpoint devices (socket, machine hand, locks) are controlled on ep "14". The machine hand
 * (valve) reads "02" retracted (open) and "03" put down (closed), and takes "2" / "3".
 */
public class WulianDeviceTool {
    private static final String EP = WulianConstants.SMART_DEVICE_EP1;
    private static final String TOGGLE = "3";
    private static final String HAND_OPEN = "02";

    private static Context appContext;

    /** Keeps the application context for the state texts. */
    public static void initProperties(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The light switches (1 to 4 ways), which keep one endpoint a channel. */
    public static boolean isMutiDeviceByType(String type) {
        return "61".equals(type) || "62".equals(type) || "63".equals(type) || "64".equals(type);
    }

    public static boolean getSwitchStatus(String epData) {
        return getDeviceStatus(epData, null, null, false);
    }

    /** On for "1", off for "0"; any other data gives defValue. */
    public static boolean getDeviceStatus(String epData, String epType, String epStatus, boolean defValue) {
        if ("1".equals(epData)) {
            return true;
        }
        if ("0".equals(epData)) {
            return false;
        }
        return defValue;
    }

    /** Whether the machine hand is retracted, i.e. the valve open. */
    public static boolean getMachineHandStatus(Context context, String epData) {
        return HAND_OPEN.equals(epData);
    }

    /** On/off data as a word, any other data as it is. */
    public static String getDevDataText(String epType, String epData, String epStatus) {
        if (appContext == null || !("0".equals(epData) || "1".equals(epData))) {
            return epData == null ? "" : epData;
        }
        return appContext.getString(getSwitchStatus(epData) ? R.string.wulian_state_on : R.string.wulian_state_off);
    }

    /** Toggles one endpoint. */
    public static void controlSwitch(String gwID, String devID, String ep, String type) {
        NetSDK.sendControlDevMsg(gwID, devID, ep, type, TOGGLE);
    }

    /** Toggles a one-endpoint device (socket). */
    public static void controlSwitch(String gwID, String devID, String type) {
        controlSwitch(gwID, devID, EP, type);
    }

    /** Sends the smart lock ("OW") its password command ("5" + length + password). */
    public static void controlSmartDoor(String gwID, String devID, String pwd) {
        NetSDK.sendControlDevMsg(gwID, devID, EP, "OW", pwd);
    }

    /** Sends the password lock ("70") a command ("9" + length + password, "11"...). */
    public static void controlPwdDoor(String gwID, String devID, String pwd) {
        NetSDK.sendControlDevMsg(gwID, devID, EP, "70", pwd);
    }

    /** open: retract the hand (open the valve); else put it down. */
    public static void controlMachineHand(String gwID, String devID, boolean open) {
        NetSDK.sendControlDevMsg(gwID, devID, EP, "25", open ? "2" : "3");
    }

    /** Toggles the device's current endpoint. */
    public static void controlDevice(DeviceInfo deviceInfo) {
        DeviceEPInfo info = deviceInfo.getDevEPInfo();
        String ep = info != null ? info.getEp() : EP;
        String epType = info != null ? info.getEpType() : deviceInfo.getType();
        controlSwitch(deviceInfo.getGwID(), deviceInfo.getDevID(), ep, epType);
    }
}
