/*
 * Drives the AreaNetClient API against the machines that AreaMachineStandIn serves on loopback.
 * Each test passes a Reply proxy as the SDK callback, then blocks in Reply until that callback has
 * run on the main looper, so requests run strictly one after another. The machines start before
 * the client so their port can be handed to it, and tearDown stops the client before the machines.
 * Helpers such as devices(), scenes() and sceneLinkage() query the machine afresh each time, so
 * assertions check what the machine now holds, not the object a test edited.
 */
package com.brirolor.areasdk;

import static com.brirolor.areasdk.standin.AreaMachineStandIn.MACHINE_IP;
import static com.brirolor.areasdk.standin.AreaMachineStandIn.MACHINE_NUM;
import static com.brirolor.areasdk.standin.AreaMachineStandIn.MACHINE_PWD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.AlarmDevice;
import com.brirolor.areasdk.sdk.bean.Device;
import com.brirolor.areasdk.sdk.bean.DoorLockPassword;
import com.brirolor.areasdk.sdk.bean.InfraredKey;
import com.brirolor.areasdk.sdk.bean.Machine;
import com.brirolor.areasdk.sdk.bean.ModuleInfo;
import com.brirolor.areasdk.sdk.bean.Remote;
import com.brirolor.areasdk.sdk.bean.Room;
import com.brirolor.areasdk.sdk.bean.Scene;
import com.brirolor.areasdk.sdk.bean.SceneLinkage;
import com.brirolor.areasdk.sdk.callback.AddDeviceCallBack;
import com.brirolor.areasdk.sdk.callback.AddDoorLockKeyCallBack;
import com.brirolor.areasdk.sdk.callback.AddSceneCallBack;
import com.brirolor.areasdk.sdk.callback.ClearKeyCallBack;
import com.brirolor.areasdk.sdk.callback.ControlDeviceCallBack;
import com.brirolor.areasdk.sdk.callback.ControlSceneCallBack;
import com.brirolor.areasdk.sdk.callback.DeleteDeviceCallBack;
import com.brirolor.areasdk.sdk.callback.DeleteSceneCallBack;
import com.brirolor.areasdk.sdk.callback.DoorLockAlarmLinkageCallBack;
import com.brirolor.areasdk.sdk.callback.DoorLockOpenLinkageCallBack;
import com.brirolor.areasdk.sdk.callback.DoubleSetCallBack;
import com.brirolor.areasdk.sdk.callback.EditAlarmDeviceCallBack;
import com.brirolor.areasdk.sdk.callback.EditDeviceCallBack;
import com.brirolor.areasdk.sdk.callback.LearnKeyCallBack;
import com.brirolor.areasdk.sdk.callback.SearchAlarmDeviceCallBack;
import com.brirolor.areasdk.sdk.callback.SearchDeviceAndRoomListCallBack;
import com.brirolor.areasdk.sdk.callback.SearchDeviceListCallBack;
import com.brirolor.areasdk.sdk.callback.SearchInfraredCallBack;
import com.brirolor.areasdk.sdk.callback.SearchInfraredKeyCallBack;
import com.brirolor.areasdk.sdk.callback.SearchLearnedKeyCallBack;
import com.brirolor.areasdk.sdk.callback.SearchMachineCallBack;
import com.brirolor.areasdk.sdk.callback.SearchSceneCallBack;
import com.brirolor.areasdk.sdk.callback.SearchSceneLinkageCallBack;
import com.brirolor.areasdk.sdk.callback.SendKeyCallBack;
import com.brirolor.areasdk.sdk.callback.SetSceneLinkageCallBack;
import com.brirolor.areasdk.sdk.callback.ToAddDeviceStatusCallBack;
import com.brirolor.areasdk.sdk.callback.ToQuitAddDeviceStatusCallBack;
import com.brirolor.areasdk.sdk.callback.WifiConnectCallBack;
import com.brirolor.areasdk.standin.AreaMachineStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** One test a job of the smart-home screens, through AreaNetClient against the stand-in machines. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AreaNetClientTest {
    /**
     * Fresh machines per test, so changes made by one test (added scenes, learned keys) never
     * reach the next.
     */
    private AreaMachineStandIn machines;

    @Before
    public void setUp() throws Exception {
        // The listening port is not fixed here; it is read back with getPort() below and given to
        // the client.
        machines = AreaMachineStandIn.start(0);
        // As MyApplication does, then pointed at the stand-in on loopback.
        AreaNetClient.init(RuntimeEnvironment.getApplication(), 7800, 2000L);
        // searchMachine sends to this address; RequestRulesTest shows that pointing it where no
        // machine answers ends in -1.
        AreaNetClient.setSearchAddress(MACHINE_IP);
        // Requests go to the port the machines actually bound, not to the port given to init.
        AreaNetClient.setPort(machines.getPort());
        AreaNetClient.start();
    }

    @After
    public void tearDown() {
        // Client first, then machines, so the next setUp can start both again.
        AreaNetClient.stop();
        machines.stop();
    }

    @Test
    public void findsTheLinkedMachinesOnTheLan() {
        Reply reply = new Reply();
        AreaNetClient.searchMachine(300, reply.as(SearchMachineCallBack.class));
        // first() waits for onSuccess and takes argument 0, here the list of machines found.
        List<Machine> found = reply.first();

        // Both the main machine and the old one answer the one search.
        assertEquals(2, found.size());
        // machine() gives null when no number matches, so a missing machine fails on the next line
        // with a NullPointerException rather than a clean assertion.
        Machine machine = machine(found, MACHINE_NUM);
        assertEquals(MACHINE_IP, machine.getIp());
        assertEquals(AreaMachineStandIn.MACHINE_NAME, machine.getName());
        // An old machine's name is GBK text.
        assertEquals(AreaMachineStandIn.OLD_MACHINE_NAME, machine(found, AreaMachineStandIn.OLD_MACHINE_NUM).getName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listsDevicesByRoom() {
        Reply reply = new Reply();
        AreaNetClient.searchDeviceAndRoom(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, reply.as(SearchDeviceAndRoomListCallBack.class));
        // onSuccess carries the devices at index 0 and the rooms at index 1.
        List<Device> devices = (List<Device>) reply.ok()[0];
        // This second ok() returns at once, because onSuccess is already recorded and await checks
        // the map before idling.
        List<Room> rooms = (List<Room>) reply.ok()[1];

        // The machine splits 14 devices over two packets, so this count proves the client joined
        // them.
        assertEquals(14, devices.size()); // two packets
        assertEquals("自定义遥控", device(devices, 12).getName());
        assertEquals(2, device(devices, 12).getRoomID());
        assertEquals("厨房", rooms.get(2).getRoomName());
        // The plain device search must agree with the combined device-and-room search.
        assertEquals(14, devices().size());

        Reply old = new Reply();
        // The old machine is reached with its own address, number and password.
        AreaNetClient.searchDevice(AreaMachineStandIn.OLD_MACHINE_IP, AreaMachineStandIn.OLD_MACHINE_NUM,
                AreaMachineStandIn.OLD_MACHINE_PWD, old.as(SearchDeviceListCallBack.class));
        assertEquals("空调", device(old.<List<Device>>first(), 2).getName());
    }

    @Test
    public void addsEditsAndDeletesADevice() throws Exception {
        Reply enter = new Reply();
        // The machine must be in add mode, confirmed by enter.ok(), before a listener is set and a
        // device is paired.
        AreaNetClient.toAddDeviceStatus(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, enter.as(ToAddDeviceStatusCallBack.class));
        enter.ok();
        Reply added = new Reply();
        // The listener is registered before pairDevice, so the machine's announcement of the new
        // device cannot be missed.
        AreaNetClient.startListenAddDevice(added.as(AddDeviceCallBack.class));
        // pairDevice returns the ID the machine gave; the announced Device must carry the same ID
        // and name.
        int id = machines.pairDevice(MACHINE_NUM, 9, "阳台灯");
        Device device = added.first();
        assertEquals(id, device.getDevID());
        assertEquals("阳台灯", device.getName());
        // Listening stops before the machine leaves add mode, mirroring the entry order in
        // reverse.
        AreaNetClient.stopListenAddDevice();
        Reply quit = new Reply();
        AreaNetClient.toQuitAddDeviceStatus(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, quit.as(ToQuitAddDeviceStatusCallBack.class));
        quit.ok();

        // The Device from the announcement is edited locally and sent back whole; the room ID is a
        // short.
        device.setName("阳台主灯");
        device.setRoomID((short) 2);
        Reply edit = new Reply();
        AreaNetClient.editDevice(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, device, edit.as(EditDeviceCallBack.class));
        edit.ok();
        // devices() reads back from the machine, so these asserts check the stored edit, not the
        // local object.
        assertEquals("阳台主灯", device(devices(), id).getName());
        assertEquals(2, device(devices(), id).getRoomID());

        Reply delete = new Reply();
        AreaNetClient.deleteDevice(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, device, delete.as(DeleteDeviceCallBack.class));
        delete.ok();
        // device() returns null for an absent ID, so assertNull proves the machine removed it.
        assertNull(device(devices(), id));
    }

    @Test
    public void setsAlarmZoneAndDoubleSwitch() {
        // The first zone the machine reports; both delays are changed, but only the into-delay is
        // read back.
        AlarmDevice zone = alarmDevices().get(0);
        zone.setIntoDelay(30);
        zone.setAlarmDelay(10);
        Reply edit = new Reply();
        AreaNetClient.editAlarmDevice(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, zone, edit.as(EditAlarmDeviceCallBack.class));
        edit.ok();
        assertEquals(30, alarmDevices().get(0).getIntoDelay());

        Reply pair = new Reply();
        // Devices 2 and 3 are paired first, and this must succeed.
        AreaNetClient.doubleSet(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, 2, 3, pair.as(DoubleSetCallBack.class));
        pair.ok();
        Reply taken = new Reply();
        // The reverse pairing, made while both are already paired, must fail with code -13.
        AreaNetClient.doubleSet(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, 3, 2, taken.as(DoubleSetCallBack.class));
        taken.assertFail(-13);
    }

    @Test
    public void controlsADevice() {
        Reply dim = new Reply();
        // Device 4 is set to 60; the callback echoes 60, and a fresh device list must show status
        // 60.
        AreaNetClient.controlDevice(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, 4, 0, 60, dim.as(ControlDeviceCallBack.class));
        assertEquals(60, (int) dim.<Integer>first());
        assertEquals(60, device(devices(), 4).getStatus());

        Reply offline = new Reply();
        // Device 11 is expected to refuse control with code -7.
        AreaNetClient.controlDevice(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, 11, 0, 1, offline.as(ControlDeviceCallBack.class));
        offline.assertFail(-7);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void addsRunsAndDeletesAScene() {
        // Four scenes exist at the start; the new one is expected at index 4, appended last.
        assertEquals(4, scenes().size());
        Scene scene = new Scene();
        scene.setName("观影");
        Reply add = new Reply();
        AreaNetClient.addScene(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, scene, add.as(AddSceneCallBack.class));
        add.ok();
        List<Scene> scenes = scenes();
        // The add callback's arguments are not read; the new scene's ID is taken from the
        // machine's list instead.
        int id = scenes.get(4).getSceneID();
        assertEquals("观影", scenes.get(4).getName());

        Reply run = new Reply();
        // Running a scene takes the machine's address and password but no machine number.
        AreaNetClient.controlScene(MACHINE_IP, MACHINE_PWD, id, run.as(ControlSceneCallBack.class));
        run.ok();
        Reply current = new Reply();
        AreaNetClient.searchScene(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, current.as(SearchSceneCallBack.class));
        // searchScene's onSuccess carries the current scene ID at index 1; after the run it must
        // be the new scene.
        assertEquals(id, (int) (Integer) current.ok()[1]);

        Reply delete = new Reply();
        AreaNetClient.deleteScene(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, id, delete.as(DeleteSceneCallBack.class));
        delete.ok();
        // After the delete the count is back to four, so the added scene was the one removed.
        assertEquals(4, scenes().size());
    }

    @Test
    public void setsASceneLinkageAndRunsIt() {
        // Two device rows and nine identical remote rows make 11, enough that the rows go out and
        // come back in two packets.
        List<SceneLinkage> rows = new ArrayList<>();
        rows.add(linkage(1, 0, 1));
        rows.add(linkage(4, 0, 40));
        for (int k = 0; k < 9; k++) {
            rows.add(linkage(5, 5, 1)); // the air conditioner's on/off key
        }
        Reply set = new Reply();
        AreaNetClient.setSceneLinkage(MACHINE_IP, MACHINE_PWD, 2, rows, set.as(SetSceneLinkageCallBack.class));
        set.ok();
        // Read back in the order sent: row 1 is device 4 with status 40.
        assertEquals(11, sceneLinkage(2).size()); // sent and read back in two packets
        assertEquals(40, sceneLinkage(2).get(1).getStatus());

        Reply run = new Reply();
        // Running scene 2 applies its rows, so device 1 must read 1 and device 4 must read 40.
        AreaNetClient.controlScene(MACHINE_IP, MACHINE_PWD, 2, run.as(ControlSceneCallBack.class));
        run.ok();
        assertEquals(1, device(devices(), 1).getStatus());
        assertEquals(40, device(devices(), 4).getStatus());

        Reply clear = new Reply();
        // An empty list is accepted and clears the scene's rows rather than being rejected.
        AreaNetClient.setSceneLinkage(MACHINE_IP, MACHINE_PWD, 2, Collections.<SceneLinkage>emptyList(), clear.as(SetSceneLinkageCallBack.class));
        clear.ok();
        assertEquals(0, sceneLinkage(2).size());
    }

    @Test
    public void listsLearnsSendsAndClearsInfraredKeys() {
        Reply all = new Reply();
        AreaNetClient.searchAllInfrared(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, all.as(SearchInfraredCallBack.class));
        // All remotes are 5, 6, 12, 13 and 14, but only 5 and 6 have learned keys. remoteIDs keeps
        // order, so the comparison is order-sensitive.
        assertEquals(Arrays.asList(5, 6, 12, 13, 14), remoteIDs(all.<List<Remote>>first()));
        Reply learnedRemotes = new Reply();
        AreaNetClient.searchLearnedInfrared(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, learnedRemotes.as(SearchInfraredCallBack.class));
        assertEquals(Arrays.asList(5, 6), remoteIDs(learnedRemotes.<List<Remote>>first()));
        Reply keys = new Reply();
        AreaNetClient.searchInfraredKeyByRemoteID(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, 5, keys.as(SearchInfraredKeyCallBack.class));
        List<InfraredKey> airKeys = keys.first();
        assertEquals("制冷", airKeys.get(1).getKeyName());
        // The learned key numbers at the start; 150 is not among them.
        assertEquals(Arrays.asList(1, 11, 36), learnedKeys());

        Reply learn = new Reply();
        // After learning, key 150 must appear in the machine's learned list and must be sendable.
        AreaNetClient.learnInfraredKey(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, 150, learn.as(LearnKeyCallBack.class));
        learn.ok();
        assertTrue(learnedKeys().contains(150));
        Reply send = new Reply();
        AreaNetClient.sendInfraredKey(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, 150, send.as(SendKeyCallBack.class));
        send.ok();

        Reply clear = new Reply();
        // Clearing remote 12 must unlearn key 150, so the test relies on 150 being one of remote
        // 12's keys; sending it then fails with -4.
        AreaNetClient.clearLearnedKeyByRemoteID(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, 12, clear.as(ClearKeyCallBack.class));
        clear.ok();
        Reply unlearned = new Reply();
        AreaNetClient.sendInfraredKey(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, 150, unlearned.as(SendKeyCallBack.class));
        unlearned.assertFail(-4);
    }

    @Test
    public void setsDoorLockPasswordAndLinkage() {
        DoorLockPassword password = new DoorLockPassword();
        password.setPsw("135790");
        password.setPswHour(2.5f);
        password.setPswNum(3);
        password.setPswData("2024-05-01 08:00");
        Reply add = new Reply();
        // The password goes to device 9, the lock used through the rest of this test.
        AreaNetClient.addDoorLockPassword(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, 9, password, add.as(AddDoorLockKeyCallBack.class));
        add.ok();

        Reply alarm = new Reply();
        // The four flags are sent as given; the test checks only that the machine accepts them.
        AreaNetClient.setDoorLockAlarmLinkage(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, 9, true, false, true, false,
                alarm.as(DoorLockAlarmLinkageCallBack.class));
        alarm.ok();
        Reply open = new Reply();
        AreaNetClient.setDoorLockOpenLinkage(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, 9, true, 1, open.as(DoorLockOpenLinkageCallBack.class));
        open.ok();
        Reply notALock = new Reply();
        // Device 1 is not a lock, so the same request is expected to fail with -4.
        AreaNetClient.setDoorLockOpenLinkage(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, 1, true, 1, notALock.as(DoorLockOpenLinkageCallBack.class));
        notALock.assertFail(-4);

        Reply unlock = new Reply();
        // The lock is controlled through the general controlDevice call, and its callback echoes
        // the 100 sent.
        AreaNetClient.controlDevice(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, 9, 9, 100, unlock.as(ControlDeviceCallBack.class));
        assertEquals(100, (int) unlock.<Integer>first());
    }

    @Test
    public void linksANewMachineToWifi() throws Exception {
        Reply wifi = new Reply();
        // The Wi-Fi link reports in two stages on one callback: onConnect, then onConnectOk.
        // Neither is in Reply's ending names, so each await waits for its own stage.
        AreaNetClient.startConnectWifi(RuntimeEnvironment.getApplication(), AreaMachineStandIn.WIFI_SSID,
                AreaMachineStandIn.WIFI_PASSWORD, wifi.as(WifiConnectCallBack.class));
        ModuleInfo module = (ModuleInfo) wifi.await("onConnect")[0];
        assertEquals(AreaMachineStandIn.NEW_MACHINE_MAC, module.getMac());
        // The new machine's hard code must equal the module MAC reported at the first stage.
        Machine machine = (Machine) wifi.await("onConnectOk")[0];
        assertEquals(AreaMachineStandIn.NEW_MACHINE_NUM, machine.getNum());
        assertEquals(AreaMachineStandIn.NEW_MACHINE_IP, machine.getIp());
        assertEquals(AreaMachineStandIn.NEW_MACHINE_MAC, machine.getHardCode());
    }

    /**
     * Linear lookup by machine number; null when absent.
     */
    private static Machine machine(List<Machine> machines, String num) {
        for (Machine machine : machines) {
            if (machine.getNum().equals(num)) {
                return machine;
            }
        }
        return null;
    }

    /**
     * Linear lookup by device ID; null when absent, which the delete test depends on.
     */
    private static Device device(List<Device> devices, int id) {
        for (Device device : devices) {
            if (device.getDevID() == id) {
                return device;
            }
        }
        return null;
    }

    /**
     * A new searchDevice on each call, so every use sees the machine's current state.
     */
    private static List<Device> devices() {
        Reply reply = new Reply();
        AreaNetClient.searchDevice(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, reply.as(SearchDeviceListCallBack.class));
        return reply.first();
    }

    private static List<AlarmDevice> alarmDevices() {
        Reply reply = new Reply();
        AreaNetClient.searchAlarmDevice(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, reply.as(SearchAlarmDeviceCallBack.class));
        return reply.first();
    }

    private static List<Scene> scenes() {
        Reply reply = new Reply();
        AreaNetClient.searchScene(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, reply.as(SearchSceneCallBack.class));
        return reply.first();
    }

    private static List<SceneLinkage> sceneLinkage(int sceneID) {
        Reply reply = new Reply();
        AreaNetClient.searchSceneLinkage(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, sceneID, reply.as(SearchSceneLinkageCallBack.class));
        return reply.first();
    }

    private static List<Integer> learnedKeys() {
        Reply reply = new Reply();
        AreaNetClient.searchLearnedKey(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, reply.as(SearchLearnedKeyCallBack.class));
        return reply.first();
    }

    /**
     * Keeps list order, so asserts against Arrays.asList also check order.
     */
    private static List<Integer> remoteIDs(List<Remote> remotes) {
        List<Integer> ids = new ArrayList<>();
        for (Remote remote : remotes) {
            ids.add(remote.getRemoteID());
        }
        return ids;
    }

    /**
     * Builds one scene-linkage row from a device, a remote and a status.
     */
    private static SceneLinkage linkage(int deviceID, int remoteID, int status) {
        SceneLinkage linkage = new SceneLinkage();
        linkage.setDeviceID(deviceID);
        linkage.setRemoteID(remoteID);
        linkage.setStatus(status);
        return linkage;
    }
}
