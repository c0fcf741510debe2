/*
 * Stands in for the LAN smart-home / infrared gateway that com.welmelor.app.smarthome talks to
 * over UDP (udp/UDPProtocol), and for its Wi-Fi module's smart-link pairing. The real gateway
 * cannot be had here. This is one gateway on 127.0.0.1 at its own port, keeping in memory its
 * rooms, devices with their status, scenes and their timed steps, learned infrared keys, timed
 * tasks, linkages, sensors and alarm delays. It acks every request id, answers each request in
 * the layout the screens parse, runs scenes on its devices, and refuses a wrong password.
 *
 * Runs and tests point the app at it: SmartConfigs.broadcastIp = "127.0.0.1" and
 * SmartConfigs.port = standIn.getPort() (the app itself listens on 7800, where this gateway sends
 * CONNECT_OK after a Wi-Fi pairing).
 */
package com.welmelor.standin.gateway;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

public class GatewayStandIn {
    public static final String IP = "127.0.0.1";
    public static final String NAME = "客厅红外主机";
    public static final String SN = "A1B2C3D4E5F60718";
    public static final String PASSWORD = "1234";
    /** The home network the gateway joins when smart-link hands it these. */
    public static final String WIFI_SSID = "home";
    public static final String WIFI_PASSWORD = "12345678";
    /** The port the app listens on for CONNECT_OK. */
    public static int phonePort = 7800;

    // wire values, as the app's enums (udp/enums) define them
    static final int TP_DEVCHECK = 0x01, TP_ELECTRIC = 0x10, TP_ZNBOX = 0x11;
    static final int ELEC_GETDEVICE = 0x101, ELEC_CTRLDEVICE = 0x102, ELEC_GETSCENCE = 0x103,
            ELEC_ACTIVESCENCE = 0x104, ELEC_RETROOM = 0x201, ELEC_RETDEVICE = 0x202, ELEC_RETSTATUS = 0x203,
            ELEC_RETSCENCE = 0x204, ELEC_RETACTISCENE = 0x205;
    static final int IR = 0x01, GET_IR = 0x02, GET_IR_OK = 0x03, GET_IR_REMOTE = 0x04, CLR_IR_DATA = 0x06,
            SCENE = 0x07, SCENE_SEQUENCE = 0x08, GET_SCENE_SEQUENCE = 0x09, TIMING = 0x0A, GET_TIMING = 0x0B,
            LINKAGE = 0x0C, GET_LINKAGE = 0x0D, DEV_SET = 0x0E, ALARM_TIME_SET = 0x0F, GET_ALARM_TIME = 0x10,
            REP = 0x100, CONNECT_OK = 0x201, DEV_ADD_OK = 0x202;
    static final byte[] SMARTLINK = "smartlink".getBytes(Charset.forName("US-ASCII"));
    static final Charset GBK = Charset.forName("GBK");
    /** Records per reply packet of a list. */
    static final int PER_PACKET = 8;
    /** Key ids of each remote (1 AC, 2 TV, 3 box, 4 DVD, 5 custom 1, 6 custom 2). */
    static final int[][] REMOTE_KEYS = {{}, {1, 35}, {36, 61}, {62, 90}, {91, 113}, {114, 137}, {138, 161}};

    public static class Device {
        public final int id, unit, code;
        public String name;
        public int room, status;

        Device(int id, int unit, int code, String name, int room, int status) {
            this.id = id;
            this.unit = unit;
            this.code = code;
            this.name = name;
            this.room = room;
            this.status = status;
        }
    }

    public static class Step {
        public int device, remote, status, delay;

        Step(int device, int remote, int status, int delay) {
            this.device = device;
            this.remote = remote;
            this.status = status;
            this.delay = delay;
        }
    }

    public static class Scene {
        public final int id;
        public String name;
        public final List<Step> steps = new ArrayList<>();

        Scene(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** Rooms by id. */
    public final TreeMap<Integer, String> rooms = new TreeMap<>();
    public final List<Device> devices = new ArrayList<>();
    /** Infrared remotes: dev id (= remote no.) -> {code, name}. */
    public final TreeMap<Integer, String> remotes = new TreeMap<>();
    public final TreeMap<Integer, Integer> remoteCodes = new TreeMap<>();
    public final TreeSet<Integer> learned = new TreeSet<>();
    /** Names of learned keys, by key id. */
    public final TreeMap<Integer, String> keyNames = new TreeMap<>();
    public final List<Scene> scenes = new ArrayList<>();
    /** Timed tasks by id: {enabled, hour, minute, second, weekday bits, scene id}. */
    public final TreeMap<Integer, int[]> tasks = new TreeMap<>();
    /** Linkages by id: {device id, device state, scene id}. */
    public final TreeMap<Integer, int[]> linkages = new TreeMap<>();
    /** Alarm settings of the sensors, by device id: {arming ms, alarm ms, scene flag}. */
    public final TreeMap<Integer, int[]> alarms = new TreeMap<>();
    /** The packet of the next scene-step save to pretend lost once (0 none). */
    public volatile int loseStepPacket;
    /** Infrared keys sent, in order. */
    public final List<Integer> sentKeys = new ArrayList<>();
    /** Whether the next key learnt fails (the remote pointed at the gateway is not read). */
    public volatile boolean learnFails;
    /** Whether learning waits (no remote pointed at the gateway yet): no answer until cancelled. */
    public volatile boolean learnWaits;
    /** The SSID a pairing handed over, once one did. */
    public volatile String joinedSsid;

    private final DatagramSocket socket;
    private final List<long[]> seen = new ArrayList<>();
    /** Steps of a scene-step save in progress, by packet no. */
    private final TreeMap<Integer, List<Step>> stepPackets = new TreeMap<>();
    private int stepPacketsTotal;
    private int nextId = 1;

    private GatewayStandIn(int port) throws IOException {
        // Bound to the loopback address, so only programs on the same host reach it, unlike a
        // gateway that sits on the LAN.
        socket = new DatagramSocket(new InetSocketAddress(IP, port));
        seed();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "gateway-standin");
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts the gateway on port (0 picks a free one). */
    public static GatewayStandIn start(int port) throws IOException {
        return new GatewayStandIn(port);
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    public synchronized Device device(String name) {
        for (Device d : devices) {
            if (d.name.equals(name)) {
                return d;
            }
        }
        return null;
    }

    public synchronized Scene scene(String name) {
        for (Scene s : scenes) {
            if (s.name.equals(name)) {
                return s;
            }
        }
        return null;
    }

    private void seed() {
        rooms.put(1, "客厅");
        rooms.put(2, "卧室");
        devices.add(new Device(1, 1, 6, "客厅灯", 1, 0));
        devices.add(new Device(2, 1, 10, "窗帘", 1, 0));
        devices.add(new Device(3, 1, 9, "插座", 2, 100));
        devices.add(new Device(4, 1, 8, "温控器", 2, 0));
        String[] remoteNames = {"空调", "电视", "机顶盒", "DVD", "自定义1", "自定义2"};
        for (int i = 1; i <= 6; i++) {
            remotes.put(i, remoteNames[i - 1]);
            remoteCodes.put(i, Math.min(i, 5));
        }
        // power of every remote, and the air conditioner's cooling at 24 and 25 C
        for (int key : new int[]{1, 10, 11, 36, 62, 91, 114, 138}) {
            learned.add(key);
            keyNames.put(key, "关");
        }
        Scene home = new Scene(1, "回家");
        home.steps.add(new Step(1, 0, 100, 0));
        home.steps.add(new Step(2, 0, 80, 0));
        scenes.add(home);
        Scene away = new Scene(2, "离家");
        away.steps.add(new Step(1, 0, 0, 0));
        away.steps.add(new Step(2, 0, 0, 0));
        scenes.add(away);
        scenes.add(new Scene(3, "睡眠"));
        // a scene of 25 steps: the light blinking, then the TV off
        Scene wake = new Scene(4, "起床");
        for (int i = 0; i < 24; i++) {
            wake.steps.add(new Step(1, 0, i % 2 == 0 ? 100 : 0, 1));
        }
        wake.steps.add(new Step(2, 36, 0, 0));
        scenes.add(wake);
        devices.add(new Device(5, 1, 15, "门磁", 1, 0));
        alarms.put(5, new int[]{30000, 10000, 1});
        devices.add(new Device(6, 1, 13, "烟感", 2, 0));
        alarms.put(6, new int[]{0, 0, 0});
        tasks.put(1, new int[]{1, 7, 30, 0, 0x3E, 1});
        linkages.put(1, new int[]{5, 2, 2});
    }

    private void serve() {
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            byte[] data = new byte[packet.getLength()];
            System.arraycopy(packet.getData(), packet.getOffset(), data, 0, data.length);
            InetSocketAddress from = (InetSocketAddress) packet.getSocketAddress();
            try {
                synchronized (this) {
                    handle(data, from);
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void handle(byte[] d, InetSocketAddress from) throws IOException {
        if (startsWith(d, SMARTLINK)) {
            smartLink(d, from);
            return;
        }
        if (d.length < 12) {
            return; // an ack of one of our replies
        }
        int id = readInt(d, 0);
        if (id != 0) {
            send(intBytes(id), from);
            if (isResend(id, from)) {
                return;
            }
        }
        int type = readInt(d, 8);
        if (type == TP_DEVCHECK && readInt(d, 12) == 0) {
            Packet r = new Packet(128, 0);
            r.putInt(8, TP_DEVCHECK).putInt(12, 1).putInt(16, 8).putString(36, NAME, 16).putString(104, SN, 24);
            send(r.bytes(), from);
        } else if (type == TP_ELECTRIC && d.length >= 80 - 20) {
            elec(d, from);
        } else if (type == TP_ZNBOX && d.length >= 60) {
            znbox(d, from);
        }
    }

    // ---------------------------------------------------------------- TP_ELECTRIC

    private void elec(byte[] d, InetSocketAddress from) throws IOException {
        int cmd = readInt(d, 52);
        boolean authorised = md5(PASSWORD).equals(readAscii(d, 16, 32));
        switch (cmd) {
            case ELEC_GETDEVICE: {
                if (!authorised || !SN.startsWith(readAscii(d, 72, 8))) {
                    return;
                }
                List<byte[]> roomRecords = new ArrayList<>();
                for (Integer room : rooms.keySet()) {
                    roomRecords.add(new Packet(20, 0).putInt(0, room).putString(4, rooms.get(room), 16).bytes());
                }
                sendElecList(ELEC_RETROOM, roomRecords, 20, from);
                List<byte[]> devRecords = new ArrayList<>();
                for (Device dev : devices) {
                    devRecords.add(new Packet(32, 0).putInt(0, dev.id).putInt(4, dev.unit).putInt(8, dev.code)
                            .putString(12, dev.name, 16).putShort(28, dev.room).putShort(30, dev.status).bytes());
                }
                sendElecList(ELEC_RETDEVICE, devRecords, 32, from);
                break;
            }
            case ELEC_CTRLDEVICE: {
                int devId = readInt(d, 56);
                int unit = readInt(d, 60);
                int status = readInt(d, 64);
                Device dev = null;
                for (Device x : devices) {
                    if (x.id == devId && x.unit == unit) {
                        dev = x;
                    }
                }
                int result;
                if (!authorised) {
                    result = -3;
                } else if (dev == null) {
                    result = -2;
                } else {
                    dev.status = status;
                    result = status;
                }
                send(elecReply(ELEC_RETSTATUS, 32).putInt(20, devId).putInt(28, result).bytes(), from);
                break;
            }
            case ELEC_GETSCENCE: {
                if (!authorised) {
                    return;
                }
                List<byte[]> records = new ArrayList<>();
                for (Scene s : scenes) {
                    records.add(new Packet(20, 0).putInt(0, s.id).putString(4, s.name, 16).bytes());
                }
                sendElecList(ELEC_RETSCENCE, records, 20, from);
                break;
            }
            case ELEC_ACTIVESCENCE: {
                int sceneId = readInt(d, 56);
                Scene scene = null;
                for (Scene s : scenes) {
                    if (s.id == sceneId) {
                        scene = s;
                    }
                }
                int result = !authorised ? -1 : scene == null ? -2 : 0;
                if (result == 0) {
                    runScene(scene);
                }
                send(elecReply(ELEC_RETACTISCENE, 24).putInt(20, result).bytes(), from);
                break;
            }
        }
    }

    /**
     * Runs a scene at once: each step's delay is not waited for, and a step naming a remote key is
     * only recorded in sentKeys, where a real infrared gateway would emit the code; any other step
     * sets the status of each device with that id.
     */
    private void runScene(Scene scene) {
        for (Step step : scene.steps) {
            if (step.remote != 0) {
                sentKeys.add(step.remote);
                continue;
            }
            for (Device dev : devices) {
                if (dev.id == step.device) {
                    dev.status = step.status;
                }
            }
        }
    }

    private Packet elecReply(int code, int length) {
        return new Packet(length, nextId++).putInt(8, TP_ELECTRIC).putInt(16, code);
    }

    /** A list in packets of PER_PACKET records: 20 total, 22 no. (1-based), 24 count, 28 records. */
    private void sendElecList(int code, List<byte[]> records, int size, InetSocketAddress to) throws IOException {
        int total = Math.max(1, (records.size() + PER_PACKET - 1) / PER_PACKET);
        for (int p = 0; p < total; p++) {
            int from = p * PER_PACKET;
            int n = Math.min(PER_PACKET, records.size() - from);
            Packet r = elecReply(code, 28 + Math.max(n, 0) * size);
            r.putShort(20, total).putShort(22, p + 1).putInt(24, records.isEmpty() ? -1 : n);
            for (int i = 0; i < n; i++) {
                r.putBytes(28 + i * size, records.get(from + i));
            }
            send(r.bytes(), to);
        }
    }

    // ---------------------------------------------------------------- TP_ZNBOX

    private void znbox(byte[] d, InetSocketAddress from) throws IOException {
        int cmd = readInt(d, 48);
        boolean authorised = md5(PASSWORD).equals(readAscii(d, 12, 32));
        byte[] gw8 = gatewayId();
        if (cmd != SCENE_SEQUENCE && !endsWith(d, gw8)) {
            return; // meant for another gateway
        }
        switch (cmd) {
            case GET_IR_OK: {
                Packet r = znboxReply(GET_IR_OK + REP, 20 + learned.size() * 4).putInt(16, learned.size());
                int i = 0;
                for (Integer key : learned) {
                    r.putInt(20 + 4 * i++, key);
                }
                send(r.bytes(), from);
                break;
            }
            case GET_IR_REMOTE: {
                Packet r = znboxReply(GET_IR_REMOTE + REP, 20 + remotes.size() * 28).putInt(16, remotes.size());
                int i = 0;
                for (Integer remote : remotes.keySet()) {
                    r.putInt(20 + 28 * i, remote).putInt(24 + 28 * i, remoteCodes.get(remote))
                            .putString(28 + 28 * i, remotes.get(remote), 16);
                    i++;
                }
                send(r.bytes(), from);
                break;
            }
            case IR: {
                int op = readInt(d, 52);
                int key = readInt(d, 56);
                int state;
                if (!authorised) {
                    state = 1;
                } else if (op == 0) {
                    // Sending a learned key only appends it to sentKeys here; no infrared is
                    // emitted, as a real gateway would do.
                    state = learned.contains(key) ? 0 : 1;
                    if (state == 0) {
                        sentKeys.add(key);
                    }
                } else if (op == 2 && learnWaits) {
                    break;
                } else if (op == 2) {
                    if (learnFails) {
                        learnFails = false;
                        state = 3;
                    } else {
                        // The key is learned at once from the request alone, and named from the
                        // GBK field at 60 when that is not empty; a real gateway learns by reading
                        // a remote pointed at it, which learnFails and learnWaits imitate.
                        learned.add(key);
                        String name = readGbk(d, 60, 16);
                        if (!name.isEmpty()) {
                            keyNames.put(key, name);
                        }
                        state = 2;
                    }
                } else if (op == 5) {
                    // a custom key renamed
                    state = learned.contains(key) ? 5 : 6;
                    if (state == 5) {
                        keyNames.put(key, readGbk(d, 60, 16));
                    }
                } else {
                    learnWaits = false;
                    state = 8;
                }
                send(znboxReply(IR + REP, 20).putInt(16, state).bytes(), from);
                break;
            }
            case GET_IR: {
                int remote = readInt(d, 52);
                List<byte[]> records = new ArrayList<>();
                if (remote > 0 && remote < REMOTE_KEYS.length) {
                    for (Integer key : learned) {
                        if (key >= REMOTE_KEYS[remote][0] && key <= REMOTE_KEYS[remote][1]) {
                            String name = keyNames.containsKey(key) ? keyNames.get(key) : "";
                            records.add(new Packet(40, 0).putInt(0, key).putString(4, name, 16)
                                    .putInt(20, key).putInt(32, remote).bytes());
                        }
                    }
                }
                int total = Math.max(1, (records.size() + PER_PACKET - 1) / PER_PACKET);
                for (int p = 0; p < total; p++) {
                    int n = Math.max(0, Math.min(PER_PACKET, records.size() - p * PER_PACKET));
                    // at least one record's room, so the remote no. at 56 says which remote this is
                    Packet r = znboxReply(GET_IR + REP, 24 + Math.max(n, 1) * 40).putShort(16, total)
                            .putShort(18, p + 1).putInt(20, n).putInt(56, remote);
                    for (int i = 0; i < n; i++) {
                        r.putBytes(24 + i * 40, records.get(p * PER_PACKET + i));
                    }
                    send(r.bytes(), from);
                }
                break;
            }
            case CLR_IR_DATA: {
                int remote = readInt(d, 52);
                int result;
                if (!authorised) {
                    result = -1;
                } else if (remote < 1 || remote >= REMOTE_KEYS.length) {
                    result = -2;
                } else {
                    Iterator<Integer> it = learned.iterator();
                    while (it.hasNext()) {
                        int key = it.next();
                        if (key >= REMOTE_KEYS[remote][0] && key <= REMOTE_KEYS[remote][1]) {
                            it.remove();
                            keyNames.remove(key);
                        }
                    }
                    result = 0;
                }
                send(znboxReply(CLR_IR_DATA + REP, 20).putInt(16, result).bytes(), from);
                break;
            }
            case SCENE: {
                int op = readInt(d, 52);
                int id = readInt(d, 56);
                String name = readGbk(d, 60, 16);
                Scene scene = null;
                for (Scene x : scenes) {
                    if (x.id == id) {
                        scene = x;
                    }
                }
                int result;
                if (op == 0) {
                    result = authorised && scene == null && !name.isEmpty() ? 0 : 1;
                    if (result == 0) {
                        scenes.add(new Scene(id, name));
                    }
                } else if (op == 1) {
                    result = authorised && scene != null ? 2 : 3;
                    if (result == 2) {
                        scene.name = name;
                    }
                } else {
                    result = authorised && scene != null ? 4 : 5;
                    if (result == 4) {
                        scenes.remove(scene);
                    }
                }
                send(znboxReply(SCENE + REP, 20).putInt(16, result).bytes(), from);
                break;
            }
            case GET_SCENE_SEQUENCE: {
                int packet = readInt(d, 52);
                Scene scene = null;
                for (Scene x : scenes) {
                    if (x.id == readInt(d, 56)) {
                        scene = x;
                    }
                }
                List<Step> steps = scene == null ? new ArrayList<Step>() : scene.steps;
                int total = Math.max(1, (steps.size() + 19) / 20);
                for (int p = 0; p < total; p++) {
                    if (packet != 0 && packet != p + 1) {
                        continue;
                    }
                    int n = Math.max(0, Math.min(20, steps.size() - p * 20));
                    Packet r = znboxReply(GET_SCENE_SEQUENCE + REP, 28 + n * 20).putShort(16, total)
                            .putShort(18, p + 1).putInt(24, n);
                    for (int i = 0; i < n; i++) {
                        Step st = steps.get(p * 20 + i);
                        r.putInt(28 + 20 * i, st.device).putInt(32 + 20 * i, st.remote)
                                .putInt(36 + 20 * i, st.status).putInt(40 + 20 * i, st.delay);
                    }
                    send(r.bytes(), from);
                }
                break;
            }
            case TIMING: {
                int op = readInt(d, 52);
                int id = readInt(d, 56);
                int[] task = {readInt(d, 60), readInt(d, 64), readInt(d, 68), readInt(d, 72), d[76] & 0xFF, readInt(d, 80)};
                // a task packet is 120 bytes; a shorter one lost a field
                boolean whole = authorised && d.length == 120;
                int result;
                if (op == 0) {
                    result = whole && !tasks.containsKey(id) ? 0 : 1;
                    if (result == 0) {
                        tasks.put(id, task);
                    }
                } else if (op == 1) {
                    result = whole && tasks.containsKey(id) ? 2 : 3;
                    if (result == 2) {
                        tasks.put(id, task);
                    }
                } else {
                    result = whole && tasks.containsKey(id) ? 4 : 5;
                    if (result == 4) {
                        tasks.remove(id);
                    }
                }
                send(znboxReply(TIMING + REP, 20).putInt(16, result).bytes(), from);
                break;
            }
            case GET_TIMING: {
                Packet r = znboxReply(GET_TIMING + REP, 20 + tasks.size() * 28).putInt(16, tasks.size());
                int i = 0;
                for (Integer id : tasks.keySet()) {
                    int[] t = tasks.get(id);
                    int o = 20 + 28 * i++;
                    r.putInt(o, id).putInt(o + 4, t[0]).putInt(o + 8, t[1]).putInt(o + 12, t[2])
                            .putInt(o + 16, t[3]).putInt(o + 20, t[4]).putInt(o + 24, t[5]);
                }
                send(r.bytes(), from);
                break;
            }
            case LINKAGE: {
                int op = readInt(d, 52);
                int id = readInt(d, 56);
                int[] link = {readInt(d, 60), readInt(d, 64), readInt(d, 68)};
                int result;
                if (!authorised) {
                    result = -1;
                } else if (op == 0) {
                    result = 0;
                    for (int[] l : linkages.values()) {
                        if (l[0] == link[0] && l[1] == link[1]) {
                            result = 5;
                        }
                    }
                    if (result == 0) {
                        linkages.put(linkages.isEmpty() ? 1 : linkages.lastKey() + 1, link);
                    }
                } else if (op == 1) {
                    result = linkages.containsKey(id) ? 2 : 3;
                    if (result == 2) {
                        linkages.put(id, link);
                    }
                } else {
                    linkages.remove(id);
                    result = 4;
                }
                send(znboxReply(LINKAGE + REP, 20).putInt(16, result).bytes(), from);
                break;
            }
            case GET_LINKAGE: {
                Packet r = znboxReply(GET_LINKAGE + REP, 20 + linkages.size() * 16)
                        .putInt(16, linkages.isEmpty() ? -1 : linkages.size());
                int i = 0;
                for (Integer id : linkages.keySet()) {
                    int[] l = linkages.get(id);
                    int o = 20 + 16 * i++;
                    r.putInt(o, id).putInt(o + 4, l[0]).putInt(o + 8, l[1]).putInt(o + 12, l[2]);
                }
                send(r.bytes(), from);
                break;
            }
            case DEV_SET: {
                int devId = readInt(d, 52);
                int way = readInt(d, 92);
                if (!authorised) {
                    send(znboxReply(DEV_SET + REP, 20).putInt(16, -1).bytes(), from);
                    break;
                }
                if (way == 0) {
                    // register mode: the sensor waiting to join does so
                    int id = 1;
                    for (Device x : devices) {
                        id = Math.max(id, x.id + 1);
                    }
                    // With no radio to listen on, a sensor named 红外探测器 with code 12 joins room 1
                    // at once, at one past the largest id (7 after the seeded ids 1 to 6). It is
                    // followed by DEV_ADD_OK carrying that id.
                    devices.add(new Device(id, 1, 12, "红外探测器", 1, 0));
                    alarms.put(id, new int[]{0, 0, 0});
                    send(znboxReply(DEV_SET + REP, 20).putInt(16, 0).bytes(), from);
                    send(znboxReply(DEV_ADD_OK, 20).putInt(16, id).bytes(), from);
                    break;
                }
                Iterator<Device> it = devices.iterator();
                while (it.hasNext()) {
                    Device x = it.next();
                    if (x.id == devId) {
                        if (way == 2) {
                            it.remove();
                            alarms.remove(devId);
                        } else {
                            x.name = readGbk(d, 64, 16);
                            x.room = readInt(d, 80);
                        }
                    }
                }
                send(znboxReply(DEV_SET + REP, 20).putInt(16, 0).bytes(), from);
                break;
            }
            case ALARM_TIME_SET: {
                if (authorised && alarms.containsKey(readInt(d, 52))) {
                    alarms.put(readInt(d, 52), new int[]{readInt(d, 56), readInt(d, 60), readInt(d, 64)});
                }
                break;
            }
            case GET_ALARM_TIME: {
                Packet r = znboxReply(GET_ALARM_TIME + REP, 20 + alarms.size() * 16).putInt(16, alarms.size());
                int i = 0;
                for (Integer id : alarms.keySet()) {
                    int[] a = alarms.get(id);
                    int o = 20 + 16 * i++;
                    r.putInt(o, id).putInt(o + 4, a[0]).putInt(o + 8, a[1]).putInt(o + 12, a[2]);
                }
                send(r.bytes(), from);
                break;
            }
            case SCENE_SEQUENCE:
                saveSteps(d, authorised, from);
                break;
            default:
                break;
        }
    }

    /**
     * One packet of a scene's steps (up to 20 each). When the last packet is in, the steps are
     * kept, or the packets missing are reported so the app resends them.
     */
    private void saveSteps(byte[] d, boolean authorised, InetSocketAddress from) throws IOException {
        if (!authorised) {
            send(znboxReply(SCENE_SEQUENCE + REP, 28).putInt(16, -1).bytes(), from);
            return;
        }
        int total = d[52] & 0xFF | (d[53] & 0xFF) << 8;
        int no = d[54] & 0xFF | (d[55] & 0xFF) << 8;
        int sceneId = readInt(d, 56);
        int n = readInt(d, 60);
        if (total != stepPacketsTotal) {
            stepPackets.clear();
            stepPacketsTotal = total;
        }
        List<Step> steps = new ArrayList<>();
        for (int i = 0; i < n && 80 + 20 * i <= d.length; i++) {
            int o = 64 + 20 * i;
            Step st = new Step(readInt(d, o), readInt(d, o + 4), readInt(d, o + 8), readInt(d, o + 12));
            if (st.device != 0 || st.remote != 0) {
                steps.add(st);
            }
        }
        if (no == loseStepPacket) {
            loseStepPacket = 0;
        } else {
            stepPackets.put(no, steps);
        }
        if (stepPackets.containsKey(total) || no == total) {
            List<Integer> lost = new ArrayList<>();
            for (int p = 1; p <= total; p++) {
                if (!stepPackets.containsKey(p)) {
                    lost.add(p);
                }
            }
            if (!lost.isEmpty()) {
                Packet r = znboxReply(SCENE_SEQUENCE + REP, 28 + 4 * lost.size()).putInt(16, 1).putInt(24, lost.size());
                for (int i = 0; i < lost.size(); i++) {
                    r.putInt(28 + 4 * i, lost.get(i));
                }
                send(r.bytes(), from);
                return;
            }
            for (Scene scene : scenes) {
                if (scene.id == sceneId) {
                    scene.steps.clear();
                    for (List<Step> part : stepPackets.values()) {
                        scene.steps.addAll(part);
                    }
                }
            }
            stepPackets.clear();
            stepPacketsTotal = 0;
            send(znboxReply(SCENE_SEQUENCE + REP, 28).putInt(16, 0).bytes(), from);
        }
    }

    private Packet znboxReply(int cmd, int length) {
        return new Packet(length, nextId++).putInt(8, TP_ZNBOX).putInt(12, cmd);
    }

    /** The gateway's SN as the app writes it at a request's end: hex pairs back to front. */
    static byte[] gatewayId() {
        byte[] id = new byte[8];
        int n = SN.length() / 2;
        for (int i = 0; i < n; i++) {
            id[n - 1 - i] = (byte) Integer.parseInt(SN.substring(2 * i, 2 * i + 2), 16);
        }
        return id;
    }

    // ---------------------------------------------------------------- Wi-Fi pairing

    /** "smartlink\0" SSID "\0" password "\0": joins the network when it is the home one. */
    private void smartLink(byte[] d, InetSocketAddress from) throws IOException {
        String[] fields = new String(d, SMARTLINK.length + 1, d.length - SMARTLINK.length - 1, GBK).split("\0", -1);
        if (fields.length < 2 || !WIFI_SSID.equals(fields[0]) || !WIFI_PASSWORD.equals(fields[1])) {
            return; // a module given the wrong network never comes up
        }
        // Joining is only recorded in joinedSsid here; no network is joined. The answer echoes
        // "smartlink" with the name and SN, and CONNECT_OK goes to the sender's address at
        // phonePort rather than to the port it sent from.
        joinedSsid = fields[0];
        byte[] answer = concat(SMARTLINK, new byte[]{0}, (NAME + "\0" + SN + "\0").getBytes(GBK));
        send(answer, from);
        Packet ok = znboxReply(CONNECT_OK, 76).putString(16, NAME, 32).putInt(48, 8).putString(52, SN, 24);
        send(ok.bytes(), new InetSocketAddress(from.getAddress(), phonePort));
    }

    // ---------------------------------------------------------------- wire helpers

    private boolean isResend(int id, InetSocketAddress from) {
        long now = System.currentTimeMillis();
        long key = ((long) from.getPort() << 32) | (id & 0xFFFFFFFFL);
        Iterator<long[]> it = seen.iterator();
        while (it.hasNext()) {
            long[] s = it.next();
            if (now - s[1] > 3000) {
                it.remove();
            } else if (s[0] == key) {
                return true;
            }
        }
        seen.add(new long[]{key, now});
        return false;
    }

    private void send(byte[] data, InetSocketAddress to) throws IOException {
        socket.send(new DatagramPacket(data, data.length, to));
    }

    static final class Packet {
        private final ByteBuffer buf;

        Packet(int length, int id) {
            buf = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
            if (length >= 8) {
                buf.putInt(0, id);
                buf.putInt(4, length);
            }
        }

        Packet putInt(int off, int v) {
            buf.putInt(off, v);
            return this;
        }

        Packet putShort(int off, int v) {
            buf.putShort(off, (short) v);
            return this;
        }

        Packet putBytes(int off, byte[] b) {
            for (int i = 0; i < b.length; i++) {
                buf.put(off + i, b[i]);
            }
            return this;
        }

        /** GBK text in a NUL-padded field of size bytes (at most size - 1 of text). */
        Packet putString(int off, String s, int size) {
            byte[] b = s.getBytes(GBK);
            int n = Math.min(b.length, size - 1);
            for (int i = 0; i < n; i++) {
                buf.put(off + i, b[i]);
            }
            return this;
        }

        byte[] bytes() {
            return buf.array();
        }
    }

    static int readInt(byte[] d, int off) {
        return d.length < off + 4 ? 0 : ByteBuffer.wrap(d, off, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    static String readAscii(byte[] d, int off, int len) {
        return readText(d, off, len, Charset.forName("US-ASCII"));
    }

    static String readGbk(byte[] d, int off, int len) {
        return readText(d, off, len, GBK);
    }

    private static String readText(byte[] d, int off, int len, Charset cs) {
        if (d.length < off) {
            return "";
        }
        int end = off;
        while (end < Math.min(d.length, off + len) && d[end] != 0) {
            end++;
        }
        return new String(d, off, end - off, cs);
    }

    static byte[] intBytes(int v) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
    }

    static boolean startsWith(byte[] d, byte[] prefix) {
        if (d.length <= prefix.length || d[prefix.length] != 0) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (d[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    static boolean endsWith(byte[] d, byte[] suffix) {
        if (d.length < suffix.length) {
            return false;
        }
        for (int i = 0; i < suffix.length; i++) {
            if (d[d.length - suffix.length + i] != suffix[i]) {
                return false;
            }
        }
        return true;
    }

    static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        byte[] out = new byte[n];
        int off = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, off, p.length);
            off += p.length;
        }
        return out;
    }

    static String md5(String s) {
        try {
            byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                sb.append(String.format("%02x", x & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
