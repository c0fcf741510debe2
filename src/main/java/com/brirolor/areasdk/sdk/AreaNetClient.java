/*
 * Static facade that holds one shared Connection and the settings every request uses, and turns
 * each public call into a new request object sent over that connection. init stores the port and
 * reply timeout and creates the connection, start opens its UDP socket, and each request method
 * reads getPort() and timeout at the moment it is called. Machine updates, Wi-Fi linking and
 * add-device listening are kept in static fields so that a later start or stop can end them. stop
 * ends those three and closes the socket, and init calls it when a connection already exists.
 */
package com.brirolor.areasdk.sdk;

import android.app.Application;
import android.content.Context;

import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.request.AddDeviceRequest;
import com.brirolor.areasdk.request.AddDeviceStatusTask;
import com.brirolor.areasdk.request.AddDoorLockKeyTask;
import com.brirolor.areasdk.request.AddRoomTask;
import com.brirolor.areasdk.request.AddSceneTask;
import com.brirolor.areasdk.request.CheckPasswordTask;
import com.brirolor.areasdk.request.ClearKeyTask;
import com.brirolor.areasdk.request.ConnectWifiTask;
import com.brirolor.areasdk.request.ControlDeviceRequest;
import com.brirolor.areasdk.request.ControlSceneTask;
import com.brirolor.areasdk.request.DeleteDeviceRequest;
import com.brirolor.areasdk.request.DeleteDoorLockPasswordTask;
import com.brirolor.areasdk.request.DeleteRoomTask;
import com.brirolor.areasdk.request.DeleteSceneTask;
import com.brirolor.areasdk.request.EditAlarmDeviceRequest;
import com.brirolor.areasdk.request.EditDeviceRequest;
import com.brirolor.areasdk.request.EditDoorLockKeyTask;
import com.brirolor.areasdk.request.EditInfraredTask;
import com.brirolor.areasdk.request.EditKeyRequest;
import com.brirolor.areasdk.request.EditRoomTask;
import com.brirolor.areasdk.request.EditSceneTask;
import com.brirolor.areasdk.request.LearnKeyRequest;
import com.brirolor.areasdk.request.MachineUpdateTask;
import com.brirolor.areasdk.request.SearchAlarmDeviceRequest;
import com.brirolor.areasdk.request.SearchAreaMachineTask;
import com.brirolor.areasdk.request.SearchDeviceAndRoomListTask;
import com.brirolor.areasdk.request.SearchDeviceListTask;
import com.brirolor.areasdk.request.SearchDoorLockKeysTask;
import com.brirolor.areasdk.request.SearchDoorLockPasswordsTask;
import com.brirolor.areasdk.request.SearchInfraredTask;
import com.brirolor.areasdk.request.SearchKeyRequest;
import com.brirolor.areasdk.request.SearchLearnedKeyTask;
import com.brirolor.areasdk.request.SearchRoomTask;
import com.brirolor.areasdk.request.SearchSceneLinkageTask;
import com.brirolor.areasdk.request.SearchSceneTask;
import com.brirolor.areasdk.request.SendKeyTask;
import com.brirolor.areasdk.request.SetDoorLockAlarmLinkageTask;
import com.brirolor.areasdk.request.SetDoorLockOpenLinkageTask;
import com.brirolor.areasdk.request.SetDoubleDeviceTask;
import com.brirolor.areasdk.request.SetSceneLinkageTask;
import com.brirolor.areasdk.sdk.bean.AlarmDevice;
import com.brirolor.areasdk.sdk.bean.Device;
import com.brirolor.areasdk.sdk.bean.DoorLockPassword;
import com.brirolor.areasdk.sdk.bean.InfraredKey;
import com.brirolor.areasdk.sdk.bean.Remote;
import com.brirolor.areasdk.sdk.bean.Room;
import com.brirolor.areasdk.sdk.bean.Scene;
import com.brirolor.areasdk.sdk.bean.SceneLinkage;
import com.brirolor.areasdk.sdk.callback.AddDeviceCallBack;
import com.brirolor.areasdk.sdk.callback.AddDoorLockKeyCallBack;
import com.brirolor.areasdk.sdk.callback.AddRoomCallBack;
import com.brirolor.areasdk.sdk.callback.AddSceneCallBack;
import com.brirolor.areasdk.sdk.callback.CheckPasswordCallBack;
import com.brirolor.areasdk.sdk.callback.ClearKeyCallBack;
import com.brirolor.areasdk.sdk.callback.ControlDeviceCallBack;
import com.brirolor.areasdk.sdk.callback.ControlSceneCallBack;
import com.brirolor.areasdk.sdk.callback.DeleteDeviceCallBack;
import com.brirolor.areasdk.sdk.callback.DeleteDoorLockPasswordCallBack;
import com.brirolor.areasdk.sdk.callback.DeleteRoomCallBack;
import com.brirolor.areasdk.sdk.callback.DeleteSceneCallBack;
import com.brirolor.areasdk.sdk.callback.DoorLockAlarmLinkageCallBack;
import com.brirolor.areasdk.sdk.callback.DoorLockOpenLinkageCallBack;
import com.brirolor.areasdk.sdk.callback.DoubleSetCallBack;
import com.brirolor.areasdk.sdk.callback.EditAlarmDeviceCallBack;
import com.brirolor.areasdk.sdk.callback.EditDeviceCallBack;
import com.brirolor.areasdk.sdk.callback.EditDoorLockKeyCallBack;
import com.brirolor.areasdk.sdk.callback.EditInfraredCallBack;
import com.brirolor.areasdk.sdk.callback.EditKeyCallBack;
import com.brirolor.areasdk.sdk.callback.EditRoomCallBack;
import com.brirolor.areasdk.sdk.callback.EditSceneCallBack;
import com.brirolor.areasdk.sdk.callback.LearnKeyCallBack;
import com.brirolor.areasdk.sdk.callback.SearchAlarmDeviceCallBack;
import com.brirolor.areasdk.sdk.callback.SearchDeviceAndRoomListCallBack;
import com.brirolor.areasdk.sdk.callback.SearchDeviceListCallBack;
import com.brirolor.areasdk.sdk.callback.SearchDoorLockKeysCallBack;
import com.brirolor.areasdk.sdk.callback.SearchDoorLockPasswordsCallBack;
import com.brirolor.areasdk.sdk.callback.SearchInfraredCallBack;
import com.brirolor.areasdk.sdk.callback.SearchInfraredKeyCallBack;
import com.brirolor.areasdk.sdk.callback.SearchLearnedKeyCallBack;
import com.brirolor.areasdk.sdk.callback.SearchMachineCallBack;
import com.brirolor.areasdk.sdk.callback.SearchRoomCallBack;
import com.brirolor.areasdk.sdk.callback.SearchSceneCallBack;
import com.brirolor.areasdk.sdk.callback.SearchSceneLinkageCallBack;
import com.brirolor.areasdk.sdk.callback.SendKeyCallBack;
import com.brirolor.areasdk.sdk.callback.SetSceneLinkageCallBack;
import com.brirolor.areasdk.sdk.callback.ToAddDeviceStatusCallBack;
import com.brirolor.areasdk.sdk.callback.ToQuitAddDeviceStatusCallBack;
import com.brirolor.areasdk.sdk.callback.UpdateVersionCallBack;
import com.brirolor.areasdk.sdk.callback.WifiConnectCallBack;

import java.io.File;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

/**
 * 局域网 SDK 入口: talks to the machines (gateways) on the LAN over UDP, one request class per
 * command. ip, num and pwd are the machine's LAN address, number and password; results come on
 * the main thread.
 */
public class AreaNetClient {
    /** How long linking a machine to Wi-Fi may take. */
    private static final long WIFI_TIMEOUT = 60000L;

    // Settings. A machine search and the Wi-Fi settings go to searchAddress, the LAN broadcast
    // address unless set; the machines listen on the port given to init unless setPort is called.
    // Runs and tests set both to loopback and the stand-in machine's port.
    private static String searchAddress = "255.255.255.255";
    /**
     * 0, the int default, means no override, so getPort falls back to the port from init.
     */
    private static int portSetting;

    /**
     * Null until init runs. start and stop call methods on it without a null check, so init must
     * come first, while checkStart tests for null.
     */
    private static Connection connection;
    /**
     * Default machine port from init, used whenever portSetting is 0.
     */
    private static int port;
    /**
     * Reply wait in ms given to the per-device requests. searchMachine, learnInfraredKey,
     * updateMachine, the Wi-Fi task and the add-device listener do not use it.
     */
    private static long timeout;
    /**
     * At most one of each of these three is held at a time: each start method stops the previous
     * one before storing the new one, and null means none is running.
     */
    private static AddDeviceRequest addDeviceRequest;
    private static ConnectWifiTask connectWifiTask;
    private static MachineUpdateTask machineUpdateTask;

    /**
     * @param port    the machines' UDP port
     * @param timeout ms a request waits for its reply
     */
    public static void init(Application app, int port, long timeout) {
        // Re-running init on a live client first ends the long-running tasks and closes the old
        // socket, so the old connection does not stay open beside the new one.
        if (connection != null) {
            stop();
        }
        AreaNetClient.port = port;
        AreaNetClient.timeout = timeout;
        // Only creates the connection; opening its socket is left to start.
        connection = new Connection();
    }

    public static void setSearchAddress(String address) {
        // No format check is done; the string is stored as is and later passed to ConnectWifiTask
        // as its target address.
        searchAddress = address;
    }

    public static String getSearchAddress() {
        return searchAddress;
    }

    /**
     * @param machinePort replaces the port given to init; 0 goes back to it
     */
    public static void setPort(int machinePort) {
        // Stored without checks; it takes effect for requests created after this call.
        portSetting = machinePort;
    }

    public static int getPort() {
        // Resolved on each call: after init(…, 8000, …) and setPort(9000), requests go to 9000,
        // and setPort(0) sends them back to 8000. Tasks already built keep the int port they were
        // given.
        return portSetting != 0 ? portSetting : port;
    }

    /**
     * Opens the UDP socket; no request goes out before.
     */
    public static void start() throws SocketException {
        // Throws SocketException if the socket cannot be opened. startConnectWifi calls this
        // itself.
        connection.getUdpClient().open();
    }

    public static void stop() {
        // The long-running tasks are stopped before the socket closes. Each step does nothing when
        // its task is not running.
        stopListenAddDevice();
        stopConnectWifi();
        stopUpdateMachine();
        // Only the socket is closed; the connection object itself is kept.
        connection.getUdpClient().close();
    }

    public static boolean checkStart() {
        // Returns false before init because connection is null; otherwise it mirrors the UDP
        // client's isOpen.
        return connection != null && connection.getUdpClient().isOpen();
    }

    /**
     * Gathers the machines that answer within timeOut; none gives onFail(-1).
     */
    public static void searchMachine(long timeOut, SearchMachineCallBack callBack) {
        // Uses the timeOut argument instead of the init timeout, and takes no ip or port.
        new SearchAreaMachineTask(connection, timeOut, callBack).send();
    }

    public static void searchDeviceAndRoom(String ip, String num, String pwd, SearchDeviceAndRoomListCallBack callBack) {
        // Like the other per-machine requests, this builds a fresh task on each call with the
        // current getPort() and the init timeout, then sends it. Nothing is kept, so results
        // arrive only through the callback.
        new SearchDeviceAndRoomListTask(connection, ip, getPort(), num, pwd, timeout, callBack).send();
    }

    public static void searchDevice(String ip, String num, String pwd, SearchDeviceListCallBack callBack) {
        new SearchDeviceListTask(connection, ip, getPort(), num, pwd, timeout, callBack).send();
    }

    public static void searchAlarmDevice(String ip, String num, String pwd, SearchAlarmDeviceCallBack callBack) {
        // Alarm devices come from their own request class, separate from searchDevice.
        new SearchAlarmDeviceRequest(connection, ip, getPort(), num, pwd, timeout, callBack).send();
    }

    public static void toAddDeviceStatus(String ip, String num, String pwd, ToAddDeviceStatusCallBack callBack) {
        new AddDeviceStatusTask(connection, ip, getPort(), num, pwd, timeout, callBack).send();
    }

    public static void toQuitAddDeviceStatus(String ip, String num, String pwd, ToQuitAddDeviceStatusCallBack callBack) {
        new AddDeviceStatusTask(connection, ip, getPort(), num, pwd, timeout, callBack).send();
    }

    /**
     * Reports each device the machine adds in add mode, until stopListenAddDevice.
     */
    public static void startListenAddDevice(AddDeviceCallBack callBack) {
        // Ends the previous listener first, so a second call replaces the listener rather than
        // adding another.
        stopListenAddDevice();
        addDeviceRequest = new AddDeviceRequest(connection, callBack);
        addDeviceRequest.register();
    }

    public static void stopListenAddDevice() {
        if (addDeviceRequest != null) {
            addDeviceRequest.isBusy();
            // Cleared so that a later stop or start sees no running listener.
            addDeviceRequest = null;
        }
    }

    public static void editDevice(String ip, String num, String pwd, Device device, EditDeviceCallBack callBack) {
        // The Device object is handed to the task as is; its fields, not separate arguments, carry
        // the changes.
        new EditDeviceRequest(connection, ip, getPort(), num, pwd, device, timeout, callBack).send();
    }

    public static void deleteDevice(String ip, String num, String pwd, Device device, DeleteDeviceCallBack callBack) {
        // Deletion also takes the whole Device rather than an ID.
        new DeleteDeviceRequest(connection, ip, getPort(), num, pwd, device, timeout, callBack).send();
    }

    /**
     * @param fromDevID 0 cancels the pairing
     */
    public static void doubleSet(String ip, String num, String pwd, int mainDevID, int fromDevID, DoubleSetCallBack callBack) {
        new SetDoubleDeviceTask(connection, ip, getPort(), num, pwd, mainDevID, fromDevID, timeout, callBack).send();
    }

    public static void editAlarmDevice(String ip, String num, String pwd, AlarmDevice device, EditAlarmDeviceCallBack callBack) {
        // Takes an AlarmDevice, the Device subtype that adds delays and an alarm type.
        new EditAlarmDeviceRequest(connection, ip, getPort(), num, pwd, device, timeout, callBack).send();
    }

    /**
     * @param value on/off (1/0), a level 0-100, a key, or 100 to unlock a lock
     */
    public static void controlDevice(String ip, String num, String pwd, int devID, int unitCode, int value, ControlDeviceCallBack callBack) {
        // value is not range-checked here; the task receives it as given.
        new ControlDeviceRequest(connection, ip, getPort(), num, pwd, devID, unitCode, value, timeout, callBack).send();
    }

    public static void searchScene(String ip, String num, String pwd, SearchSceneCallBack callBack) {
        new SearchSceneTask(connection, ip, getPort(), num, pwd, timeout, callBack).send();
    }

    public static void addScene(String ip, String num, String pwd, Scene scene, AddSceneCallBack callBack) {
        new AddSceneTask(connection, ip, getPort(), num, pwd, scene, timeout, callBack).send();
    }

    public static void deleteScene(String ip, String num, String pwd, int sceneID, DeleteSceneCallBack callBack) {
        // Scenes are deleted by ID, unlike devices, which are deleted by Device object.
        new DeleteSceneTask(connection, ip, getPort(), num, pwd, sceneID, timeout, callBack).send();
    }

    public static void controlScene(String ip, String pwd, int sceneID, ControlSceneCallBack callBack) {
        // Takes no num; only ip, port, pwd and the scene ID reach the task.
        new ControlSceneTask(connection, ip, getPort(), pwd, sceneID, timeout, callBack).send();
    }

    public static void searchSceneLinkage(String ip, String num, String pwd, int sceneID, SearchSceneLinkageCallBack callBack) {
        new SearchSceneLinkageTask(connection, ip, getPort(), num, pwd, sceneID, timeout, callBack).send();
    }

    /**
     * An empty list clears the scene's linkage.
     */
    public static void setSceneLinkage(String ip, String pwd, int sceneID, List<SceneLinkage> linkages, SetSceneLinkageCallBack callBack) {
        // Also takes no num; the linkage list goes to the task as passed.
        new SetSceneLinkageTask(connection, ip, getPort(), pwd, sceneID, linkages, timeout, callBack).send();
    }

    public static void searchAllInfrared(String ip, String num, String pwd, SearchInfraredCallBack callBack) {
        // Builds the same task as searchLearnedInfrared but with the learned-only flag off, so
        // every remote is returned.
        new SearchInfraredTask(connection, ip, getPort(), num, pwd, false, timeout, callBack).send();
    }

    /**
     * Only the remotes with at least one learned key.
     */
    public static void searchLearnedInfrared(String ip, String num, String pwd, SearchInfraredCallBack callBack) {
        new SearchInfraredTask(connection, ip, getPort(), num, pwd, true, timeout, callBack).send();
    }

    public static void searchLearnedKey(String ip, String num, String pwd, SearchLearnedKeyCallBack callBack) {
        // Returns only learned key IDs, as integers, through SearchLearnedKeyTask's list.
        new SearchLearnedKeyTask(connection, ip, getPort(), num, pwd, timeout, callBack).send();
    }

    public static void sendInfraredKey(String ip, String num, String pwd, int keyID, SendKeyCallBack callBack) {
        // SendKeyTask's validate refuses a key ID of 0 or less with code -3.
        new SendKeyTask(connection, ip, getPort(), num, pwd, keyID, timeout, callBack).send();
    }

    public static void searchInfraredKeyByRemoteID(String ip, String num, String pwd, int remoteID, SearchInfraredKeyCallBack callBack) {
        new SearchKeyRequest(connection, ip, getPort(), num, pwd, remoteID, timeout, callBack).send();
    }

    /**
     * The machine waits up to 60 s for the key from the remote.
     */
    public static void learnInfraredKey(String ip, String num, String pwd, int keyID, LearnKeyCallBack callBack) {
        // No timeout is passed, unlike the other key requests.
        new LearnKeyRequest(connection, ip, getPort(), num, pwd, keyID, callBack).send();
    }

    public static void clearLearnedKeyByRemoteID(String ip, String num, String pwd, int remoteID, ClearKeyCallBack callBack) {
        new ClearKeyTask(connection, ip, getPort(), num, pwd, remoteID, 0, timeout, callBack).send();
    }

    public static void addDoorLockPassword(String ip, String num, String pwd, int devID, DoorLockPassword password, AddDoorLockKeyCallBack callBack) {
        new AddDoorLockKeyTask(connection, ip, getPort(), num, pwd, devID, password, timeout, callBack).send();
    }

    public static void setDoorLockAlarmLinkage(String ip, String num, String pwd, int devID, boolean tamper, boolean illegal,
            boolean notClosed, boolean lowPower, DoorLockAlarmLinkageCallBack callBack) {
        // The four flags go to the task one for one; this method does no checks.
        new SetDoorLockAlarmLinkageTask(connection, ip, getPort(), num, pwd, devID, tamper, illegal, notClosed, lowPower,
                timeout, callBack).send();
    }

    public static void setDoorLockOpenLinkage(String ip, String num, String pwd, int devID, boolean on, int sceneID,
            DoorLockOpenLinkageCallBack callBack) {
        // on and sceneID both go to the task; this method does not tie one to the other.
        new SetDoorLockOpenLinkageTask(connection, ip, getPort(), num, pwd, devID, on, sceneID, timeout, callBack).send();
    }

    /**
     * Checks the machine's password; a wrong one gives onFail(-2).
     */
    public static void checkPassword(String ip, String num, String pwd, CheckPasswordCallBack callBack) {
        new CheckPasswordTask(connection, ip, getPort(), num, pwd, timeout, callBack).send();
    }

    public static void searchRoom(String ip, String num, String pwd, SearchRoomCallBack callBack) {
        new SearchRoomTask(connection, ip, getPort(), num, pwd, timeout, callBack).send();
    }

    public static void addRoom(String ip, String num, String pwd, Room room, AddRoomCallBack callBack) {
        new AddRoomTask(connection, ip, getPort(), num, pwd, room, timeout, callBack).send();
    }

    public static void editRoom(String ip, String num, String pwd, Room room, EditRoomCallBack callBack) {
        new EditRoomTask(connection, ip, getPort(), num, pwd, room, timeout, callBack).send();
    }

    public static void deleteRoom(String ip, String num, String pwd, int roomID, DeleteRoomCallBack callBack) {
        // Rooms are removed by ID, while addRoom and editRoom take a Room object.
        new DeleteRoomTask(connection, ip, getPort(), num, pwd, roomID, timeout, callBack).send();
    }

    public static void editScene(String ip, String num, String pwd, Scene scene, EditSceneCallBack callBack) {
        new EditSceneTask(connection, ip, getPort(), num, pwd, scene, timeout, callBack).send();
    }

    /**
     * Renames a remote (its name and type go to the machine).
     */
    public static void editInfrared(String ip, String num, String pwd, Remote remote, EditInfraredCallBack callBack) {
        new EditInfraredTask(connection, ip, getPort(), num, pwd, remote, timeout, callBack).send();
    }

    /**
     * Renames (and places) a key of a remote.
     */
    public static void editInfraredKey(String ip, String num, String pwd, InfraredKey key, EditKeyCallBack callBack) {
        new EditKeyRequest(connection, ip, getPort(), num, pwd, key, timeout, callBack).send();
    }

    public static void searchDoorLockKeys(String ip, String num, String pwd, int devID, SearchDoorLockKeysCallBack callBack) {
        // Door-lock key lookups are keyed by the lock's devID.
        new SearchDoorLockKeysTask(connection, ip, getPort(), num, pwd, devID, timeout, callBack).send();
    }

    public static void editDoorLockKey(String ip, String num, String pwd, int devID, int keyID, String label,
            EditDoorLockKeyCallBack callBack) {
        new EditDoorLockKeyTask(connection, ip, getPort(), num, pwd, devID, keyID, label, timeout, callBack).send();
    }

    public static void searchDoorLockPasswords(String ip, String num, String pwd, int devID,
            SearchDoorLockPasswordsCallBack callBack) {
        // Password lookups are also keyed by the lock's devID.
        new SearchDoorLockPasswordsTask(connection, ip, getPort(), num, pwd, devID, timeout, callBack).send();
    }

    public static void deleteDoorLockPassword(String ip, String num, String pwd, int devID, int pswID,
            DeleteDoorLockPasswordCallBack callBack) {
        // A password is removed by pswID within the lock given by devID.
        new DeleteDoorLockPasswordTask(connection, ip, getPort(), num, pwd, devID, pswID, timeout, callBack).send();
    }

    /**
     * Sends a firmware file to the machine in pieces, reporting progress, until
     * stopUpdateMachine.
     */
    public static void updateMachine(String ip, File file, UpdateVersionCallBack callBack) {
        // Cancels any running update before starting the next, so the field holds only the newest
        // upload.
        stopUpdateMachine();
        // Uses getPort() and no reply timeout; the task gets the file as passed.
        machineUpdateTask = new MachineUpdateTask(connection, ip, getPort(), file, callBack);
        machineUpdateTask.start();
    }

    public static void stopUpdateMachine() {
        if (machineUpdateTask != null) {
            // cancel is called before the field is cleared, so the running task is told to stop
            // rather than just dropped.
            machineUpdateTask.cancel();
            machineUpdateTask = null;
        }
    }

    /**
     * Sends the Wi-Fi network's name and password to a machine's Wi-Fi module, then looks for the
     * machine on the LAN.
     */
    public static void startConnectWifi(Context context, String ssid, String wifiPwd, WifiConnectCallBack callBack)
            throws SocketException, UnknownHostException {
        stopConnectWifi();
        // Opens the socket itself, so this works right after init without a separate start. A
        // SocketException from opening propagates to the caller.
        start();
        // Goes to searchAddress rather than a machine ip, and waits up to WIFI_TIMEOUT (60 s)
        // instead of the init timeout.
        connectWifiTask = new ConnectWifiTask(connection, searchAddress, getPort(), ssid, wifiPwd, WIFI_TIMEOUT, callBack);
        connectWifiTask.start();
    }

    public static void stopConnectWifi() {
        if (connectWifiTask != null) {
            // stop is called before the reference is dropped, so the task ends instead of running
            // on unreferenced.
            connectWifiTask.stop();
            connectWifiTask = null;
        }
    }
}
