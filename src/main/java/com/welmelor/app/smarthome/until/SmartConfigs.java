package com.welmelor.app.smarthome.until;

import com.welmelor.app.smarthome.entity.AlarmDevInfo;
import com.welmelor.app.smarthome.entity.DevInfo;
import com.welmelor.app.smarthome.entity.IrRedInfo;
import com.welmelor.app.smarthome.entity.Scene;
import com.welmelor.app.smarthome.udp.UHomeServiceImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * State and settings the smart-home (gateway) screens share.
 */
public class SmartConfigs {
    /** Address the LAN search goes to: the broadcast address, or the stand-in's in runs. */
    public static String broadcastIp = "255.255.255.255";
    /** The gateways' UDP port (search, requests). */
    public static int port = 7800;
    /** The gateways' password; requests carry its MD5. Infrared gateways are saved with it. */
    public static String password = "1234";
    /** The relay's address, looked up before a request goes through it. */
    public static String ddnsIp;

    public static IRHostManager mIRHostManager;
    public static UHomeServiceImpl mUHomeServiceImpl;
    /** Rooms (true) or plain list (false), from prefs "cfg". */
    public static boolean isPressRoom = true;

    /** Learned key ids of the current gateway. */
    public static List<Integer> keyState = new ArrayList<>();
    public static List<Scene> scenes = new ArrayList<>();
    public static List<DevInfo> mDevInfos = new ArrayList<>();
    public static List<AlarmDevInfo> alarmDevInfos = new ArrayList<>();
    public static List<IrRedInfo> airRedInfos = new ArrayList<>();
    public static List<IrRedInfo> tvRedInfos = new ArrayList<>();
    public static List<IrRedInfo> topBoxRedInfos = new ArrayList<>();
    public static List<IrRedInfo> dvdRedInfos = new ArrayList<>();
    public static List<IrRedInfo> com1RedInfos = new ArrayList<>();
    public static List<IrRedInfo> com2RedInfos = new ArrayList<>();
}
