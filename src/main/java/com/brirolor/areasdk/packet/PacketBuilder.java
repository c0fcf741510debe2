package com.brirolor.areasdk.packet;

import com.brirolor.areasdk.sdk.bean.SceneLinkage;
import com.brirolor.areasdk.util.CharsetUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds the requests to the machine. Every packet, either way, starts with a 16-byte header of
 * little-endian ints: length, protocol version, command code, tag. A reply carries the command
 * code of its request, so it reaches the request's listener as that message type; bytes 12-15
 * echo the tag (device and scene control) or hold a state (password check). In add mode the
 * machine also sends, unasked, type 7 for each device that joins.
 * <p>
 * Requests to a machine go on with its password (16 bytes, 16-31) and its number (24 bytes,
 * 32-55, zeros where the request has none); the fields of the command follow from 56. Text is
 * zero-padded to its width, names in the charset of the machine number.
 */
public class PacketBuilder {
    private static final int PROTOCOL_VERSION = 1;

    private static final int SEARCH_MACHINE = 1;
    private static final int SEARCH_DEVICE = 2;
    private static final int SEARCH_ROOM = 3;
    private static final int SEARCH_SCENE = 4;
    private static final int SEARCH_TIMED_TASK = 5;
    private static final int DEVICE = 6;
    private static final int SEARCH_ALARM_DEVICE = 8;
    private static final int ALARM_DEVICE = 9;
    private static final int ROOM = 10;
    private static final int SCENE = 11;
    private static final int TIMED_TASK = 12;
    private static final int ADD_DEVICE_STATUS = 13;
    private static final int SET_SCENE_LINKAGE = 14;
    private static final int SEARCH_SCENE_LINKAGE = 15;
    /** Answered with the device packets (2) and the room packets (3). */
    private static final int SEARCH_DEVICE_AND_ROOM = 16;
    private static final int SEARCH_INFRARED = 17;
    private static final int SEARCH_LEARNED_KEY = 18;
    private static final int SEND_INFRARED_KEY = 19;
    private static final int CONTROL_DEVICE = 20;
    private static final int CONTROL_SCENE = 21;
    private static final int SEARCH_DEVICE_LINKAGE = 22;
    private static final int DEVICE_LINKAGE = 23;
    private static final int INFRARED = 25;
    private static final int SEARCH_KEY = 26;
    private static final int KEY = 28;
    private static final int CLEAR_KEY = 29;
    private static final int CHECK_PASSWORD = 30;
    private static final int UPLOAD = 36;
    private static final int SEARCH_DOOR_LOCK_KEYS = 37;
    private static final int DOOR_LOCK_KEY = 38;
    private static final int SEARCH_DOOR_LOCK_PASSWORDS = 39;
    private static final int ADD_DOOR_LOCK_PASSWORD = 40;
    private static final int DELETE_DOOR_LOCK_PASSWORD = 41;
    private static final int DOOR_LOCK_OPEN_LINKAGE = 42;
    private static final int DOOR_LOCK_ALARM_LINKAGE = 43;
    private static final int DOUBLE_SET = 44;
    /** Wi-Fi settings for the machine's Wi-Fi module, answered by the module with its MAC and IP. */
    private static final int LINK_WIFI = 45;

    private static final int HEADER = 16;
    private static final int AUTH = 40;

    private static final AtomicInteger tags = new AtomicInteger();

    /**
     * A new tag for each control request, so that a reply can be matched with its request.
     */
    public static int nextTag() {
        return tags.incrementAndGet();
    }

    private static ByteBuffer packet(int command, int tag, int bodyLength) {
        ByteBuffer buffer = ByteBuffer.allocate(HEADER + bodyLength).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(HEADER + bodyLength).putInt(PROTOCOL_VERSION).putInt(command).putInt(tag);
        return buffer;
    }

    private static ByteBuffer request(int command, int tag, String pwd, String num, int bodyLength) {
        ByteBuffer buffer = packet(command, tag, AUTH + bodyLength);
        putText(buffer, pwd, 16, CharsetUtil.DEFAULT_CHARSET);
        putText(buffer, num, 24, CharsetUtil.DEFAULT_CHARSET);
        return buffer;
    }

    private static ByteBuffer request(int command, String pwd, String num, int bodyLength) {
        return request(command, 0, pwd, num, bodyLength);
    }

    /**
     * Writes text cut or zero-padded to width bytes.
     */
    private static void putText(ByteBuffer buffer, String text, int width, String charset) {
        byte[] bytes = new byte[0];
        if (text != null) {
            try {
                bytes = text.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                bytes = text.getBytes();
            }
        }
        byte[] field = new byte[width];
        System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, width));
        buffer.put(field);
    }

    private static void putName(ByteBuffer buffer, String name, int width, String num) {
        putText(buffer, name, width, CharsetUtil.getCharsetName(num));
    }

    public byte[] buildSearchArea() {
        return packet(SEARCH_MACHINE, 0, 0).array();
    }

    public byte[] buildSearchDeviceAndRoom(String pwd, int flag, String num) {
        return request(SEARCH_DEVICE_AND_ROOM, pwd, num, 4).putInt(flag).array();
    }

    public byte[] buildSearchDeviceList(String pwd, int flag, String num) {
        return request(SEARCH_DEVICE, pwd, num, 4).putInt(flag).array();
    }

    public byte[] buildSearchRoom(String pwd, int flag, String num) {
        return request(SEARCH_ROOM, pwd, num, 4).putInt(flag).array();
    }

    public byte[] buildSearchScene(String pwd, int flag) {
        return request(SEARCH_SCENE, pwd, null, 4).putInt(flag).array();
    }

    /**
     * @param op 0 add, 1 edit, 2 delete
     */
    public byte[] buildRoomRequest(String pwd, int op, String name, int roomID, int roomType, String num) {
        ByteBuffer b = request(ROOM, pwd, num, 28).putInt(op).putInt(roomID).putInt(roomType);
        putName(b, name, 16, num);
        return b.array();
    }

    public byte[] buildSceneRequest(String num, String pwd, int op, int sceneID, String name) {
        return buildSceneOperate(num, pwd, op, sceneID, name);
    }

    /**
     * @param op 0 add, 1 edit, 2 delete
     */
    public byte[] buildSceneOperate(String num, String pwd, int op, int sceneID, String name) {
        ByteBuffer b = request(SCENE, pwd, num, 24).putInt(op).putInt(sceneID);
        putName(b, name, 16, num);
        return b.array();
    }

    public byte[] buildControlScene(String pwd, int sceneID, int tag, int tag2) {
        return request(CONTROL_SCENE, tag, pwd, null, 8).putInt(sceneID).putInt(tag2).array();
    }

    public byte[] buildQuerySceneLinkage(String num, String pwd, int flag, int sceneID) {
        return request(SEARCH_SCENE_LINKAGE, pwd, num, 8).putInt(flag).putInt(sceneID).array();
    }

    /**
     * One packet of a scene's linkage list: u16 packet count, u16 packet index (1-based), scene,
     * entry count, then 16 bytes an entry (device, remote, status, time).
     */
    public byte[] buildSetSceneLinkage(String pwd, int packetCnt, int packetIdx, int sceneID, List<SceneLinkage> list) {
        ByteBuffer b = request(SET_SCENE_LINKAGE, pwd, null, 12 + 16 * list.size())
                .putShort((short) packetCnt).putShort((short) packetIdx).putInt(sceneID).putInt(list.size());
        for (SceneLinkage linkage : list) {
            b.putInt(linkage.getDeviceID()).putInt(linkage.getRemoteID()).putInt(linkage.getStatus()).putInt(linkage.getTime());
        }
        return b.array();
    }

    public byte[] buildClearSceneLinkage(String pwd, int sceneID) {
        return request(SET_SCENE_LINKAGE, pwd, null, 12)
                .putShort((short) 1).putShort((short) 1).putInt(sceneID).putInt(0).array();
    }

    public byte[] buildControlDevicePacket(String pwd, int devID, int unitCode, String num, int value, int tag, int tag2) {
        return request(CONTROL_DEVICE, tag, pwd, num, 16)
                .putInt(devID).putInt(unitCode).putInt(value).putInt(tag2).array();
    }

    /**
     * @param op 1 edit, 2 delete
     */
    public byte[] buildDevicePacket(String pwd, int op, String name, short roomID, String num, int devID, int unitCode, int devType) {
        ByteBuffer b = request(DEVICE, pwd, num, 36).putInt(op).putInt(devID).putInt(unitCode).putInt(devType)
                .putShort(roomID).putShort((short) 0);
        putName(b, name, 16, num);
        return b.array();
    }

    public byte[] buildSearchAlarmDevicePacket(String num, String pwd) {
        return request(SEARCH_ALARM_DEVICE, pwd, num, 0).array();
    }

    public byte[] buildEditAlarmDevicePacket(String num, String pwd, int devID, int intoDelay, int alarmDelay, int alarmType) {
        return request(ALARM_DEVICE, pwd, num, 16)
                .putInt(devID).putInt(intoDelay).putInt(alarmDelay).putInt(alarmType).array();
    }

    /**
     * @param op 0 add, 1 edit, 2 delete
     */
    public byte[] buildLinkagePacket(String num, String pwd, int op, int linkageID, int devID, int devStatus, int sceneID) {
        return request(DEVICE_LINKAGE, pwd, num, 20)
                .putInt(op).putInt(linkageID).putInt(devID).putInt(devStatus).putInt(sceneID).array();
    }

    public byte[] buildSearchLinkagePacket(String pwd, String num) {
        return request(SEARCH_DEVICE_LINKAGE, pwd, num, 0).array();
    }

    /**
     * @param op     0 add, 1 edit, 2 delete
     * @param cyclic 4 bytes, the first the week days as bits
     */
    public byte[] buildTimedTaskOperate(String pwd, int taskID, String name, int op, int status, int h, int m, int s,
            byte[] cyclic, int sceneID, String num) {
        ByteBuffer b = request(TIMED_TASK, pwd, num, 68).putInt(op).putInt(taskID);
        putName(b, name, 36, num);
        b.putInt(status).putInt(h).putInt(m).putInt(s).put(cyclic, 0, 4).putInt(sceneID);
        return b.array();
    }

    public byte[] buildEditTimedTaskPacket(String pwd, int taskID, String name, int op, int status, int h, int m, int s,
            byte[] cyclic, int sceneID, String num) {
        return buildTimedTaskOperate(pwd, taskID, name, op, status, h, m, s, cyclic, sceneID, num);
    }

    public byte[] buildSearchTimedTaskPacket(String pwd, String num) {
        return request(SEARCH_TIMED_TASK, pwd, num, 0).array();
    }

    /**
     * @param op 2 learn, 5 edit
     */
    public byte[] buildInfraredKeyPacket(String num, String pwd, int op, int keyID, String keyName, int keyType,
            int x, int y, int remoteID) {
        ByteBuffer b = request(KEY, pwd, num, 40)
                .putInt(op).putInt(keyID).putInt(keyType).putInt(x).putInt(y).putInt(remoteID);
        putName(b, keyName, 16, num);
        return b.array();
    }

    public byte[] buildInfraredKeySearchPacket(String num, String pwd, int remoteID, int flag) {
        return request(SEARCH_KEY, pwd, num, 8).putInt(remoteID).putInt(flag).array();
    }

    public byte[] buildCheckPassword(String pwd) {
        return request(CHECK_PASSWORD, pwd, null, 0).array();
    }

    /**
     * One piece of a firmware file: u16 packet count, u16 packet number (1-based), u16 length,
     * 2 spare bytes, then the data.
     */
    public byte[] buildUpload(int totalPackets, int packetNo, int length, byte[] data) {
        return packet(UPLOAD, 0, 8 + length)
                .putShort((short) totalPackets).putShort((short) packetNo).putShort((short) length).putShort((short) 0)
                .put(data, 0, length).array();
    }

    /**
     * The hours and uses are text (e.g. "2.5", "3"), as the password list gives them back.
     */
    public byte[] buildAddDoorLockPassword(String num, String pwd, int devID, String psw, String hours, String uses,
            String data, int tag) {
        ByteBuffer b = request(ADD_DOOR_LOCK_PASSWORD, tag, pwd, num, 30).putInt(devID);
        putName(b, psw, 6, num);
        putName(b, hours, 3, num);
        putName(b, uses, 1, num);
        putName(b, data, 16, num);
        return b.array();
    }

    public byte[] buildDeleteDoorLockPassword(String num, String pwd, int devID, int pswID, int tag) {
        return request(DELETE_DOOR_LOCK_PASSWORD, tag, pwd, num, 8).putInt(devID).putInt(pswID).array();
    }

    public byte[] buildEditDoorLockKey(String num, String pwd, int devID, int keyID, String label, int tag) {
        ByteBuffer b = request(DOOR_LOCK_KEY, tag, pwd, num, 24).putInt(devID).putInt(keyID);
        putName(b, label, 16, num);
        return b.array();
    }

    public byte[] buildSearchDoorLockKeys(String num, String pwd, int devID, int flag, int tag) {
        return request(SEARCH_DOOR_LOCK_KEYS, tag, pwd, num, 8).putInt(devID).putInt(flag).array();
    }

    public byte[] buildSearchDoorLockPasswords(String num, String pwd, int devID, int flag, int tag) {
        return request(SEARCH_DOOR_LOCK_PASSWORDS, tag, pwd, num, 8).putInt(devID).putInt(flag).array();
    }

    /**
     * Four switches, one byte each: lock removed, forced entry, door not closed, low battery.
     */
    public byte[] buildDoorLockAlarmLinkage(String num, String pwd, int devID, boolean tamper, boolean illegal,
            boolean notClosed, boolean lowPower, int tag) {
        return request(DOOR_LOCK_ALARM_LINKAGE, tag, pwd, num, 8).putInt(devID)
                .put((byte) (tamper ? 1 : 0)).put((byte) (illegal ? 1 : 0))
                .put((byte) (notClosed ? 1 : 0)).put((byte) (lowPower ? 1 : 0)).array();
    }

    public byte[] buildDoorLockOpenLinkage(String num, String pwd, int devID, int on, int sceneID, int tag) {
        return request(DOOR_LOCK_OPEN_LINKAGE, tag, pwd, num, 12).putInt(devID).putInt(on).putInt(sceneID).array();
    }

    /**
     * @param op 1 edit
     */
    public byte[] buildEditInfrared(String num, String pwd, int op, int remoteID, int devType, String name) {
        ByteBuffer b = request(INFRARED, pwd, num, 28).putInt(op).putInt(remoteID).putInt(devType);
        putName(b, name, 16, num);
        return b.array();
    }

    /**
     * @param fromDevID 0 cancels the pairing of the main device
     */
    public byte[] buildDoubleSet(String num, String pwd, int mainDevID, int fromDevID) {
        return request(DOUBLE_SET, pwd, num, 8).putInt(mainDevID).putInt(fromDevID).array();
    }

    /**
     * @param keyID 0 clears every learned key of the remote
     */
    public byte[] buildClearKey(String num, String pwd, int remoteID, int keyID) {
        return request(CLEAR_KEY, pwd, num, 8).putInt(remoteID).putInt(keyID).array();
    }

    /**
     * @param enter 1 enters add mode, 0 leaves it
     */
    public byte[] buildAddDeviceStatus(String num, String pwd, int enter) {
        return request(ADD_DEVICE_STATUS, pwd, num, 4).putInt(enter).array();
    }

    /**
     * @param learnedOnly 1 lists only the remotes with a learned key
     */
    public byte[] buildSearchInfrared(String num, String pwd, int learnedOnly) {
        return request(SEARCH_INFRARED, pwd, num, 4).putInt(learnedOnly).array();
    }

    public byte[] buildSearchLearnedKey(String num, String pwd) {
        return request(SEARCH_LEARNED_KEY, pwd, num, 0).array();
    }

    public byte[] buildSendInfraredKey(String num, String pwd, int keyID) {
        return request(SEND_INFRARED_KEY, pwd, num, 4).putInt(keyID).array();
    }

    /**
     * SSID (32 bytes) and password (64 bytes) of the Wi-Fi network the module is to join.
     */
    public byte[] buildLinkWifi(String ssid, String wifiPwd) {
        ByteBuffer b = packet(LINK_WIFI, 0, 96);
        putText(b, ssid, 32, CharsetUtil.NEW_CHARSET);
        putText(b, wifiPwd, 64, CharsetUtil.NEW_CHARSET);
        return b.array();
    }
}
