/*
 * Builds fixed sample data for screens: rooms, devices, infrared remotes, scenes, a scene linkage,
 * learned keys and one gateway. The room and device lists are created once and kept in static
 * fields. deleteDevice and editDevice change that shared device list in place, so
 * getTestDeviceList must run before either of them. getTestEquipment also queues its gateway into
 * MachineCacheUtil's persistent cache on every call.
 */
package com.brirolor.smarthome.util;

import com.brirolor.areasdk.sdk.bean.Device;
import com.brirolor.areasdk.sdk.bean.InfraredKey;
import com.brirolor.areasdk.sdk.bean.Remote;
import com.brirolor.areasdk.sdk.bean.Scene;
import com.brirolor.areasdk.sdk.bean.SceneLinkage;
import com.brirolor.global.bean.Equipment;
import com.brirolor.smarthome.bean.ControlDevice;
import com.brirolor.smarthome.bean.ControlRoom;

import java.util.ArrayList;
import java.util.List;

public class TestUtil {
    /**
     * Stays null until getTestDeviceList first runs; deleteDevice and editDevice iterate it
     * directly.
     */
    private static List<ControlDevice> mDeviceList;
    private static List<ControlRoom> mRoomList;

    /**
     * With 14 rooms and 23 devices, devices 1 to 14 go into the room with the same id and devices
     * 15 to 23 go into room 1.
     */
    private static int roomSize = 14;
    private static int deviceSize = 23;

    public static List<ControlRoom> getTestRoomList(){
        // Built only on the first call; later calls return the same list object, so changes made
        // by callers persist.
        if (mRoomList==null) {
            mRoomList = new ArrayList<>();
            for (int i = 1; i <= roomSize; i++) {
                ControlRoom controlRoom = new ControlRoom();
                // Ids are the strings "1" to "14", and names are the prefix plus that number.
                controlRoom.setId(String.valueOf(i));
                controlRoom.setName("房间" + i);
                mRoomList.add(controlRoom);
            }
        }
        return mRoomList;
    }

    public static List<ControlDevice> getTestDeviceList(){
        if (mDeviceList==null){
            mDeviceList = new ArrayList<>();
            for (int i = 1; i <= deviceSize; i++) {
                ControlDevice controlDevice = new ControlDevice();
                controlDevice.setId(String.valueOf(i));
                controlDevice.setName("设备" + i);
                int type = 6;
                if (i<=deviceSize) {
                    type = i;
                }
                // Inside the loop i never exceeds deviceSize, so each device's type equals its
                // index, 1 to 23.
                controlDevice.setType(type);
                if (i<=roomSize) {
                    controlDevice.setRoomId(i);
                } else {
                    controlDevice.setRoomId(1);
                }
                mDeviceList.add(controlDevice);
            }
            // An extra device is appended after the loop, so the list holds 24 entries and two
            // share id "6". deleteDevice and editDevice stop at the first one, which is the loop's
            // device 6 with type 6.
            ControlDevice controlDevice = new ControlDevice();
            controlDevice.setId("6");
            controlDevice.setName("设备6");
            controlDevice.setType(5);
            controlDevice.setRoomId(1);
            mDeviceList.add(controlDevice);
        }
        return  mDeviceList;
    }
    public static List<Remote> getTestRemoteList(){
        // A new list on each call: six remotes with ids 1 to 6, all in room 1. Remotes 5 and 6
        // share device type 5.
        List<Remote> remotes = new ArrayList<>();
        Remote remote1 = new Remote();
        remote1.setRemoteID(1);
        remote1.setName("红外空调");
        remote1.setDevType(1);
        remote1.setRoomID((short) 1);
        remotes.add(remote1);

        Remote remote2 = new Remote();
        remote2.setRemoteID(2);
        remote2.setName("红外电视");
        remote2.setDevType(2);
        remote2.setRoomID((short) 1);
        remotes.add(remote2);

        Remote remote3 = new Remote();
        remote3.setRemoteID(3);
        remote3.setName("红外背景音乐");
        remote3.setDevType(3);
        remote3.setRoomID((short) 1);
        remotes.add(remote3);

        Remote remote4 = new Remote();
        remote4.setRemoteID(4);
        remote4.setName("红外机顶盒");
        remote4.setDevType(4);
        remote4.setRoomID((short) 1);
        remotes.add(remote4);

        Remote remote5 = new Remote();
        remote5.setRemoteID(5);
        remote5.setName("红外自定义1");
        remote5.setDevType(5);
        remote5.setRoomID((short) 1);
        remotes.add(remote5);

        Remote remote6 = new Remote();
        remote6.setRemoteID(6);
        remote6.setName("红外自定义2");
        remote6.setDevType(5);
        remote6.setRoomID((short) 1);
        remotes.add(remote6);
        return remotes;
    }

    public static Equipment getTestEquipment(){
        Equipment equipment = new Equipment();
        equipment.setDevice_name("红外主机");
        equipment.setDevice_num("92017073180064");
        equipment.setDevice_pwd("1234");
        // Each call queues this gateway, with its password, into the persistent cache on a
        // background thread.
        MachineCacheUtil.cacheGateway(equipment);
        return equipment;
    }

    public static List<Scene> getTestSceneList(){
        // A new list on each call with scene ids and name suffixes 1 to 6.
        List<Scene> scenes = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            Scene scene = new Scene();
            scene.setSceneID(i+1);
            scene.setName("情景"+(i+1));
            scenes.add(scene);
        }
        return scenes;
    }

    public static List<SceneLinkage> getTestSceneLinkageList(){
        List<SceneLinkage> sceneLinkages = new ArrayList<>();
        // A single linkage tying scene 1 to device 1 and remote 1 with status 1.
        SceneLinkage sceneLinkage = new SceneLinkage();
        sceneLinkage.setSceneID(1);
        sceneLinkage.setStatus(1);
        sceneLinkage.setDeviceID(1);
        sceneLinkage.setRemoteID(1);
        sceneLinkages.add(sceneLinkage);
        return sceneLinkages;
    }

    public static List<InfraredKey> getTestCustom1LearnedKey(){
        List<InfraredKey> keys = new ArrayList<>();
        InfraredKey key = new InfraredKey();
        // The first key takes its id and name from the app's InfraredKey enum; the other two use
        // literal ids and names.
        key.setKeyID(com.brirolor.smarthome.enums.InfraredKey.CUSTOM1_ADD.getKey());
        key.setKeyName(com.brirolor.smarthome.enums.InfraredKey.CUSTOM1_ADD.getName());
        keys.add(key);
        key = new InfraredKey();
        key.setKeyID(115);
        key.setKeyName("静音");
        keys.add(key);
        key = new InfraredKey();
        key.setKeyID(126);
        key.setKeyName("自定义");
        keys.add(key);

        return keys;
    }

    public static List<InfraredKey> getTestCustom2LearnedKey(){
        List<InfraredKey> keys = new ArrayList<>();
        InfraredKey key = new InfraredKey();
        // All three keys take their ids and names from the app's InfraredKey enum.
        key.setKeyID(com.brirolor.smarthome.enums.InfraredKey.CUSTOM2_UP.getKey());
        key.setKeyName(com.brirolor.smarthome.enums.InfraredKey.CUSTOM2_UP.getName());
        keys.add(key);
        key = new InfraredKey();
        key.setKeyID(com.brirolor.smarthome.enums.InfraredKey.CUSTOM2_DOWM.getKey());
        key.setKeyName(com.brirolor.smarthome.enums.InfraredKey.CUSTOM2_DOWM.getName());
        keys.add(key);
        key = new InfraredKey();
        key.setKeyID(com.brirolor.smarthome.enums.InfraredKey.CUSTOM2_3.getKey());
        key.setKeyName(com.brirolor.smarthome.enums.InfraredKey.CUSTOM2_3.getName());
        keys.add(key);

        return keys;
    }

    public static void deleteDevice(int devID){
        // Removes the first device whose id string equals devID. The break stops the for-each
        // right after removal, and an unknown id leaves the list unchanged.
        for (ControlDevice controlDevice : mDeviceList) {
            if (controlDevice.getId().equals(String.valueOf(devID))){
                mDeviceList.remove(controlDevice);
                break;
            }
        }
    }

    public static void editDevice(Device device){
        for (ControlDevice controlDevice : mDeviceList) {
            // Each id is parsed as an integer, so every id must be numeric. The matched device
            // gets the Device's type, room, name and status.
            if (Integer.parseInt(controlDevice.getId())==device.getDevID()){
                controlDevice.setType(device.getDevType());
                controlDevice.setRoomId(device.getRoomID());
                controlDevice.setName(device.getName());
                controlDevice.setSwitchState(device.getStatus());
                break;
            }
        }
    }
}
