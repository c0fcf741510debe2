/*
 * Stands in for the LAN "machines" (smart-home gateways) that com.brirolor.areasdk talks to, and
 * for their Wi-Fi modules. The real machines cannot be had here. This keeps a few machines in
 * memory (rooms, devices, scenes and their linkage, alarm zones, infrared remotes and keys, timed
 * tasks, device linkages, door-lock passwords, keys and linkage), each a UDP endpoint on its own
 * loopback address (127.0.0.1, .2, .3) at one port, and answers each request in the layout its
 * request class parses. A search or Wi-Fi settings sent to any of them reach all of them, as a
 * broadcast would. A wrong machine password is refused.
 *
 * Runs and tests point the SDK at it: AreaNetClient.setSearchAddress("127.0.0.1") and
 * AreaNetClient.setPort(standIn.getPort()).
 */
package com.brirolor.areasdk.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class AreaMachineStandIn {
    /** The home Wi-Fi network an unlinked machine joins when given its name and password. */
    public static final String WIFI_SSID = "home";
    public static final String WIFI_PASSWORD = "12345678";

    public static final String MACHINE_IP = "127.0.0.1";
    public static final String MACHINE_NUM = "1000000001";
    public static final String MACHINE_NAME = "客厅主机";
    public static final String MACHINE_PWD = "123456";
    public static final String OLD_MACHINE_IP = "127.0.0.2";
    public static final String OLD_MACHINE_NUM = "9000000002";
    public static final String OLD_MACHINE_NAME = "老主机";
    public static final String OLD_MACHINE_PWD = "888888";
    /** Not on the network until linked to Wi-Fi. */
    public static final String NEW_MACHINE_IP = "127.0.0.3";
    public static final String NEW_MACHINE_NUM = "1000000003";
    public static final String NEW_MACHINE_MAC = "ACCF23A1B2C3";

    private static final String GBK = "GBK";
    private static final int DEVICES_PER_PACKET = 8;
    private static final int ROWS_PER_PACKET = 10;
    private static final int LOCK_PASSWORD_LIMIT = 5;

    private final List<Gateway> gateways = new ArrayList<>();
    private int port;

    /**
     * Starts the demo machines on port (0 picks a free one).
     */
    public static AreaMachineStandIn start(int port) throws IOException {
        AreaMachineStandIn standIn = new AreaMachineStandIn();
        standIn.port = port;
        Gateway a = standIn.add(MACHINE_IP, MACHINE_NUM, MACHINE_NAME, MACHINE_PWD, 3, true, "ACCF23A1B2C1");
        a.seedRooms("客厅", "卧室", "厨房");
        a.seedDevice(9, "客厅灯", 1);
        a.seedDevice(6, "双控开关", 1);
        a.seedDevice(6, "走廊开关", 2);
        a.seedDevice(7, "窗帘", 2);
        a.seedDevice(1, "空调", 1);
        a.seedDevice(2, "电视", 1);
        a.seedDevice(11, "门磁", 1);
        a.seedDevice(12, "烟感", 3);
        a.seedDevice(18, "入户门锁", 1);
        a.seedDevice(25, "新风", 2);
        a.seedDevice(9, "卧室灯", 2).online = false;
        a.seedDevice(5, "自定义遥控", 2);
        a.seedDevice(3, "背景音乐", 3);
        a.seedDevice(4, "机顶盒", 3);
        // keys numbered as the app numbers each remote type's keys (see keyOf)
        a.seedKey(1, "开关", 5);
        a.seedKey(11, "制冷", 5);
        a.seedKey(26, "制热", 5);
        a.seedKey(36, "电源", 6);
        a.seedKey(46, "音量+", 6);
        // a custom remote's named keys, numbered as the app numbers custom remote 2's (150-161)
        a.seedKey(150, "按键1", 12);
        a.seedKey(151, "按键2", 12);
        a.seedKey(91, "开关", 13);
        a.seedKey(62, "开关", 14);
        a.learned.addAll(Arrays.asList(1, 11, 36));
        a.lockKeys.add(new LockKey(1, 1, "指纹1"));
        a.lockKeys.add(new LockKey(2, 2, "门卡"));
        Gateway b = standIn.add(OLD_MACHINE_IP, OLD_MACHINE_NUM, OLD_MACHINE_NAME, OLD_MACHINE_PWD, 8, true, "ACCF23A1B2C2");
        b.seedRooms("客厅", "书房");
        b.seedDevice(9, "灯", 1);
        b.seedDevice(40, "空调", 1);
        Gateway c = standIn.add(NEW_MACHINE_IP, NEW_MACHINE_NUM, "新主机", MACHINE_PWD, 3, false, NEW_MACHINE_MAC);
        c.seedRooms("客厅");
        return standIn;
    }

    public int getPort() {
        return port;
    }

    public void stop() {
        for (Gateway gateway : gateways) {
            gateway.socket.close();
        }
    }

    /**
     * A device joining a machine that is in add mode (someone pressed its pairing button). The
     * machine keeps it and tells the app that put it in add mode.
     *
     * @return the new device's ID, or -1 when the machine is not in add mode
     */
    public int pairDevice(String num, int devType, String name) throws IOException {
        for (Gateway gateway : gateways) {
            if (gateway.num.equals(num)) {
                return gateway.pair(devType, name);
            }
        }
        return -1;
    }

    /**
     * The firmware file a machine has taken so far (the pieces acked in order).
     */
    public byte[] firmware(String num) {
        synchronized (this) {
            for (Gateway gateway : gateways) {
                if (gateway.num.equals(num)) {
                    return gateway.firmware.toByteArray();
                }
            }
        }
        return new byte[0];
    }

    /**
     * The infrared keys a machine has sent out so far, in order.
     */
    public List<Integer> sentKeys(String num) {
        synchronized (this) {
            for (Gateway gateway : gateways) {
                if (gateway.num.equals(num)) {
                    return new ArrayList<>(gateway.sentKeys);
                }
            }
        }
        return new ArrayList<>();
    }

    private Gateway add(String ip, String num, String name, String pwd, int devType, boolean linked, String mac)
            throws IOException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(ip, port));
        port = socket.getLocalPort();
        final Gateway gateway = new Gateway(socket, ip, num, name, pwd, devType, linked, mac);
        gateways.add(gateway);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                gateway.serve();
            }
        }, "machine-" + ip);
        thread.setDaemon(true);
        thread.start();
        return gateway;
    }

    private static int readInt(byte[] d, int off) {
        return ByteBuffer.wrap(d, off, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private static short readShort(byte[] d, int off) {
        return ByteBuffer.wrap(d, off, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    private static String readText(byte[] d, int off, int len, String charset) {
        try {
            return new String(d, off, len, charset).trim();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A reply: 16-byte header (length, version, command, tag), fields written at their offsets. */
    private static class Out {
        final ByteBuffer b;

        Out(int command, int tag, int length) {
            b = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(0, length).putInt(4, 1).putInt(8, command).putInt(12, tag);
        }

        Out i(int off, int v) {
            b.putInt(off, v);
            return this;
        }

        Out s(int off, int v) {
            b.putShort(off, (short) v);
            return this;
        }

        Out t(int off, String text, int width, String charset) {
            byte[] bytes;
            try {
                bytes = text.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            for (int k = 0; k < width; k++) {
                b.put(off + k, k < bytes.length ? bytes[k] : 0);
            }
            return this;
        }
    }

    private static class Dev {
        int id, unit, type, room, status, into, alarm, alarmType, pairedWith;
        String name;
        boolean online = true;

        boolean isAlarm() {
            return (type >= 11 && type <= 17) || type == 19 || type == 27 || (type >= 101 && type <= 103);
        }

        boolean isInfrared() {
            return (type >= 1 && type <= 5) || (type >= 40 && type <= 45);
        }

        boolean isLock() {
            return type == 18 || type == 33;
        }
    }

    private static class Named {
        int id, type;
        String name;

        Named(int id, int type, String name) {
            this.id = id;
            this.type = type;
            this.name = name;
        }
    }

    private static class Key {
        int id, type, x, y, remote;
        String name;
    }

    private static class LockKey extends Named {
        LockKey(int id, int type, String label) {
            super(id, type, label);
        }
    }

    private static class Psw {
        int id;
        String psw, hours, uses, data;
    }

    private static class Task {
        int id, status, h, m, s, scene;
        byte cyclic;
        String name;
    }

    private class Gateway {
        final DatagramSocket socket;
        final String ip, num, name, password, charset, mac;
        final int devType;
        boolean linked;
        final List<Named> rooms = new ArrayList<>();
        final List<Dev> devices = new ArrayList<>();
        final List<Named> scenes = new ArrayList<>();
        final Map<Integer, List<int[]>> sceneLinkage = new TreeMap<>();
        final List<int[]> deviceLinkages = new ArrayList<>();
        final List<Key> keys = new ArrayList<>();
        final TreeSet<Integer> learned = new TreeSet<>();
        final List<Integer> sentKeys = new ArrayList<>();
        final List<Task> tasks = new ArrayList<>();
        final List<LockKey> lockKeys = new ArrayList<>();
        final List<Psw> passwords = new ArrayList<>();
        final Map<Integer, byte[]> lockAlarm = new TreeMap<>();
        final Map<Integer, int[]> lockOpen = new TreeMap<>();
        final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
        int currentScene, firmwarePackets, nextId = 100;
        SocketAddress addMode;

        Gateway(DatagramSocket socket, String ip, String num, String name, String password, int devType,
                boolean linked, String mac) {
            this.socket = socket;
            this.ip = ip;
            this.num = num;
            this.name = name;
            this.password = password;
            this.devType = devType;
            this.linked = linked;
            this.mac = mac;
            this.charset = num.startsWith("9") ? GBK : "UTF-8";
            String[] builtIn = {"回家", "离家", "睡眠", "起床"};
            for (int k = 0; k < builtIn.length; k++) {
                scenes.add(new Named(k + 1, 0, builtIn[k]));
            }
        }

        void seedRooms(String... names) {
            for (String room : names) {
                rooms.add(new Named(rooms.size() + 1, 0, room));
            }
        }

        Dev seedDevice(int type, String devName, int room) {
            Dev dev = new Dev();
            dev.id = devices.size() + 1;
            dev.unit = dev.id;
            dev.type = type;
            dev.name = devName;
            dev.room = room;
            devices.add(dev);
            return dev;
        }

        void seedKey(int id, String keyName, int remote) {
            Key key = new Key();
            key.id = id;
            key.name = keyName;
            key.type = 1;
            key.remote = remote;
            keys.add(key);
        }

        void serve() {
            byte[] buffer = new byte[4096];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                    if (packet.getLength() < 16) {
                        continue;
                    }
                    byte[] d = Arrays.copyOf(packet.getData(), packet.getLength());
                    int cmd = readInt(d, 8);
                    synchronized (AreaMachineStandIn.this) {
                        if (cmd == 1 || cmd == 45) {
                            for (Gateway gateway : gateways) {
                                gateway.broadcast(cmd, d, packet.getSocketAddress());
                            }
                        } else if (linked) {
                            handle(cmd, d, packet.getSocketAddress());
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    if (!socket.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }

        void send(Out out, SocketAddress to) throws IOException {
            byte[] bytes = out.b.array();
            socket.send(new DatagramPacket(bytes, bytes.length, to));
        }

        void broadcast(int cmd, byte[] d, SocketAddress from) throws IOException {
            if (cmd == 1 && linked) {
                send(new Out(1, 0, 128).i(16, devType).t(36, name, 32, charset).t(104, num, 24, GBK), from);
            } else if (cmd == 45 && !linked && d.length >= 112) {
                // The module joins only the network it is given the right password for.
                if (WIFI_SSID.equals(readText(d, 16, 32, "UTF-8")) && WIFI_PASSWORD.equals(readText(d, 48, 64, "UTF-8"))) {
                    linked = true;
                    send(new Out(45, 0, 44).t(16, mac, 12, GBK).t(28, ip, 16, GBK), from);
                }
            }
        }

        void handle(int cmd, byte[] d, SocketAddress from) throws IOException {
            int tag = readInt(d, 12);
            if (cmd == 36) {
                upload(d, from);
                return;
            }
            if (!password.equals(readText(d, 16, 16, GBK))) {
                refuse(cmd, tag, d, from);
                return;
            }
            String reqNum = readText(d, 32, 24, GBK);
            int b = 56;
            switch (cmd) {
                case 2:
                    sendDevices(tag, from);
                    break;
                case 16:
                    sendDevices(tag, from);
                    sendRooms(tag, from);
                    break;
                case 3:
                    sendRooms(tag, from);
                    break;
                case 4:
                    sendScenes(tag, from);
                    break;
                case 5:
                    sendTasks(tag, from);
                    break;
                case 6:
                    send(result(cmd, tag, editDevice(d, b)), from);
                    break;
                case 8:
                    sendAlarmDevices(tag, from);
                    break;
                case 9:
                    send(result(cmd, tag, editAlarm(d, b)), from);
                    break;
                case 10:
                    send(result(cmd, tag, room(d, b)), from);
                    break;
                case 11:
                    send(result(cmd, tag, scene(d, b)), from);
                    break;
                case 12:
                    send(result(cmd, tag, task(d, b)), from);
                    break;
                case 13:
                    addMode = readInt(d, b) == 1 ? from : null;
                    send(result(cmd, tag, 0), from);
                    break;
                case 14:
                    send(result(cmd, tag, setSceneLinkage(d, b)), from);
                    break;
                case 15:
                    sendSceneLinkage(tag, readInt(d, b + 4), from);
                    break;
                case 17:
                    sendRemotes(tag, readInt(d, b) == 1, from);
                    break;
                case 18:
                    sendLearnedKeys(tag, from);
                    break;
                case 19:
                    send(result(cmd, tag, sendKey(readInt(d, b))), from);
                    break;
                case 20:
                    control(tag, d, b, from);
                    break;
                case 21:
                    send(new Out(21, tag, 24).i(16, readInt(d, b)).i(20, runScene(readInt(d, b))), from);
                    break;
                case 22:
                    sendDeviceLinkages(tag, from);
                    break;
                case 23:
                    send(result(cmd, tag, deviceLinkage(d, b)), from);
                    break;
                case 25:
                    send(result(cmd, tag, editRemote(d, b)), from);
                    break;
                case 26:
                    sendKeys(tag, readInt(d, b), from);
                    break;
                case 28:
                    send(result(cmd, tag, key(d, b)), from);
                    break;
                case 29:
                    send(result(cmd, tag, reqNum.isEmpty() || reqNum.equals(num) ? clearKeys(d, b) : -2), from);
                    break;
                case 30:
                    send(new Out(30, 1, 16), from);
                    break;
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                    doorLock(cmd, tag, d, b, from);
                    break;
                case 44:
                    send(result(cmd, tag, doubleSet(readInt(d, b), readInt(d, b + 4))), from);
                    break;
                default:
                    break;
            }
        }

        Out result(int cmd, int tag, int value) {
            return new Out(cmd, tag, 20).i(16, value);
        }

        /** The answer to a wrong password, where each request reads its result. */
        void refuse(int cmd, int tag, byte[] d, SocketAddress from) throws IOException {
            switch (cmd) {
                case 16:
                    send(new Out(3, tag, 28).s(20, 1).s(22, 1).i(24, -1), from);
                    send(new Out(2, tag, 28).s(20, 1).s(22, 1).i(24, -1), from);
                    break;
                case 2:
                case 3:
                    send(new Out(cmd, tag, 28).s(20, 1).s(22, 1).i(24, -1), from);
                    break;
                case 4:
                    send(new Out(cmd, tag, 32).s(20, 1).s(22, 1).i(28, -1), from);
                    break;
                case 15:
                    send(new Out(cmd, tag, 28).s(16, 1).s(18, 1).i(24, -1), from);
                    break;
                case 26:
                    send(new Out(cmd, tag, 24).s(16, 1).s(18, 1).i(20, -1), from);
                    break;
                case 20:
                    send(new Out(cmd, tag, 32).i(20, readInt(d, 56)).i(28, -3), from);
                    break;
                case 21:
                    send(new Out(cmd, tag, 24).i(20, -1), from);
                    break;
                case 30:
                    send(new Out(cmd, 0, 16), from);
                    break;
                case 37:
                case 39:
                    send(new Out(cmd, tag, 32).i(20, readInt(d, 56)).s(24, 1).s(26, 1).i(28, -1), from);
                    break;
                case 38:
                case 40:
                case 41:
                case 42:
                case 43:
                    send(new Out(cmd, tag, 28).i(20, readInt(d, 56)).i(24, -1), from);
                    break;
                default:
                    send(result(cmd, tag, -1), from);
                    break;
            }
        }

        Dev device(int id) {
            for (Dev dev : devices) {
                if (dev.id == id) {
                    return dev;
                }
            }
            return null;
        }

        Named find(List<? extends Named> list, int id) {
            for (Named row : list) {
                if (row.id == id) {
                    return row;
                }
            }
            return null;
        }

        void sendDevices(int tag, SocketAddress from) throws IOException {
            int count = Math.max(1, (devices.size() + DEVICES_PER_PACKET - 1) / DEVICES_PER_PACKET);
            for (int p = 0; p < count; p++) {
                List<Dev> page = devices.subList(Math.min(p * DEVICES_PER_PACKET, devices.size()),
                        Math.min((p + 1) * DEVICES_PER_PACKET, devices.size()));
                Out out = new Out(2, tag, 28 + 32 * page.size()).s(20, count).s(22, p + 1).i(24, page.size());
                for (int k = 0; k < page.size(); k++) {
                    Dev dev = page.get(k);
                    int o = 28 + 32 * k;
                    out.i(o, dev.id).i(o + 4, dev.unit).i(o + 8, dev.type).t(o + 12, dev.name, 16, charset)
                            .s(o + 28, dev.room).s(o + 30, dev.status);
                }
                send(out, from);
            }
        }

        void sendRooms(int tag, SocketAddress from) throws IOException {
            int count = Math.max(1, (rooms.size() + ROWS_PER_PACKET - 1) / ROWS_PER_PACKET);
            for (int p = 0; p < count; p++) {
                List<Named> page = rooms.subList(Math.min(p * ROWS_PER_PACKET, rooms.size()),
                        Math.min((p + 1) * ROWS_PER_PACKET, rooms.size()));
                Out out = new Out(3, tag, 28 + 20 * page.size()).s(20, count).s(22, p + 1).i(24, page.size());
                for (int k = 0; k < page.size(); k++) {
                    out.i(28 + 20 * k, page.get(k).id).t(32 + 20 * k, page.get(k).name, 16, charset);
                }
                send(out, from);
            }
        }

        void sendScenes(int tag, SocketAddress from) throws IOException {
            int count = Math.max(1, (scenes.size() + ROWS_PER_PACKET - 1) / ROWS_PER_PACKET);
            for (int p = 0; p < count; p++) {
                List<Named> page = scenes.subList(Math.min(p * ROWS_PER_PACKET, scenes.size()),
                        Math.min((p + 1) * ROWS_PER_PACKET, scenes.size()));
                Out out = new Out(4, tag, 32 + 20 * page.size()).s(20, count).s(22, p + 1)
                        .i(24, currentScene).i(28, page.size());
                for (int k = 0; k < page.size(); k++) {
                    out.i(32 + 20 * k, page.get(k).id).t(36 + 20 * k, page.get(k).name, 16, charset);
                }
                send(out, from);
            }
        }

        void sendTasks(int tag, SocketAddress from) throws IOException {
            Out out = new Out(5, tag, 20 + 64 * tasks.size()).i(16, tasks.size());
            for (int k = 0; k < tasks.size(); k++) {
                Task t = tasks.get(k);
                int o = 20 + 64 * k;
                out.i(o, t.id).t(o + 4, t.name, 36, charset).i(o + 40, t.status).i(o + 44, t.h).i(o + 48, t.m)
                        .i(o + 52, t.s).i(o + 60, t.scene);
                out.b.put(o + 56, t.cyclic);
            }
            send(out, from);
        }

        void sendAlarmDevices(int tag, SocketAddress from) throws IOException {
            List<Dev> zones = new ArrayList<>();
            for (Dev dev : devices) {
                if (dev.isAlarm()) {
                    zones.add(dev);
                }
            }
            Out out = new Out(8, tag, 20 + 16 * zones.size()).i(16, zones.size());
            for (int k = 0; k < zones.size(); k++) {
                Dev dev = zones.get(k);
                out.i(20 + 16 * k, dev.id).i(24 + 16 * k, dev.into).i(28 + 16 * k, dev.alarm).i(32 + 16 * k, dev.alarmType);
            }
            send(out, from);
        }

        /** Edit (1) or delete (2) a device: 0 done, 1 no such device. */
        int editDevice(byte[] d, int b) {
            int op = readInt(d, b);
            Dev dev = device(readInt(d, b + 4));
            if (dev == null) {
                return 1;
            }
            if (op == 1) {
                dev.room = readShort(d, b + 16);
                dev.name = readText(d, b + 20, 16, charset);
            } else if (op == 2) {
                devices.remove(dev);
                for (Iterator<Key> it = keys.iterator(); it.hasNext(); ) {
                    if (it.next().remote == dev.id) {
                        it.remove();
                    }
                }
            } else {
                return 1;
            }
            return 0;
        }

        int editAlarm(byte[] d, int b) {
            Dev dev = device(readInt(d, b));
            if (dev == null || !dev.isAlarm()) {
                return 1;
            }
            dev.into = readInt(d, b + 4);
            dev.alarm = readInt(d, b + 8);
            dev.alarmType = readInt(d, b + 12);
            return 0;
        }

        /** Add (0), edit (1) or delete (2) a room: 0 done, 1 refused. */
        int room(byte[] d, int b) {
            int op = readInt(d, b);
            Named room = find(rooms, readInt(d, b + 4));
            String roomName = readText(d, b + 12, 16, charset);
            if (op == 0) {
                rooms.add(new Named(++nextId, readInt(d, b + 8), roomName));
            } else if (op == 1 && room != null) {
                room.name = roomName;
                room.type = readInt(d, b + 8);
            } else if (op == 2 && room != null) {
                rooms.remove(room);
            } else {
                return 1;
            }
            return 0;
        }

        /** Add (0/1), edit (2/3) or delete (4/5) a scene: the even code done, the odd refused. */
        int scene(byte[] d, int b) {
            int op = readInt(d, b);
            Named scene = find(scenes, readInt(d, b + 4));
            String sceneName = readText(d, b + 8, 16, charset);
            if (op == 0) {
                for (Named other : scenes) {
                    if (other.name.equals(sceneName)) {
                        return 1;
                    }
                }
                scenes.add(new Named(++nextId, 0, sceneName));
                return 0;
            } else if (op == 1) {
                if (scene == null) {
                    return 3;
                }
                scene.name = sceneName;
                return 2;
            } else if (op == 2) {
                // The four built-in scenes stay.
                if (scene == null || scene.id <= 4) {
                    return 5;
                }
                scenes.remove(scene);
                sceneLinkage.remove(scene.id);
                return 4;
            }
            return 1;
        }

        int task(byte[] d, int b) {
            int op = readInt(d, b);
            int id = readInt(d, b + 4);
            Task task = null;
            for (Task t : tasks) {
                if (t.id == id) {
                    task = t;
                }
            }
            if (op == 2) {
                if (task == null) {
                    return 5;
                }
                tasks.remove(task);
                return 4;
            }
            if (op == 1 && task == null) {
                return 3;
            }
            if (op == 0) {
                task = new Task();
                task.id = ++nextId;
                tasks.add(task);
            }
            task.name = readText(d, b + 8, 36, charset);
            task.status = readInt(d, b + 44);
            task.h = readInt(d, b + 48);
            task.m = readInt(d, b + 52);
            task.s = readInt(d, b + 56);
            task.cyclic = d[b + 60];
            task.scene = readInt(d, b + 64);
            return op == 0 ? 0 : 2;
        }

        /** One packet of a scene's linkage list; packet 1 replaces the list. */
        int setSceneLinkage(byte[] d, int b) {
            int index = readShort(d, b + 2);
            int sceneID = readInt(d, b + 4);
            int n = readInt(d, b + 8);
            if (find(scenes, sceneID) == null) {
                return 1;
            }
            if (index == 1) {
                sceneLinkage.put(sceneID, new ArrayList<int[]>());
            }
            List<int[]> rows = sceneLinkage.get(sceneID);
            if (rows == null) {
                return 1;
            }
            for (int k = 0; k < n; k++) {
                int o = b + 12 + 16 * k;
                rows.add(new int[]{readInt(d, o), readInt(d, o + 4), readInt(d, o + 8), readInt(d, o + 12)});
            }
            return 0;
        }

        void sendSceneLinkage(int tag, int sceneID, SocketAddress from) throws IOException {
            List<int[]> rows = sceneLinkage.containsKey(sceneID) ? sceneLinkage.get(sceneID) : new ArrayList<int[]>();
            int count = Math.max(1, (rows.size() + ROWS_PER_PACKET - 1) / ROWS_PER_PACKET);
            for (int p = 0; p < count; p++) {
                List<int[]> page = rows.subList(Math.min(p * ROWS_PER_PACKET, rows.size()),
                        Math.min((p + 1) * ROWS_PER_PACKET, rows.size()));
                Out out = new Out(15, tag, 28 + 20 * page.size()).s(16, count).s(18, p + 1).i(24, page.size());
                for (int k = 0; k < page.size(); k++) {
                    int[] row = page.get(k);
                    out.i(28 + 20 * k, row[0]).i(32 + 20 * k, row[1]).i(36 + 20 * k, row[2]).i(40 + 20 * k, row[3]);
                }
                send(out, from);
            }
        }

        /** Runs a scene: each linked device takes its status (an infrared key is sent). */
        int runScene(int sceneID) {
            if (find(scenes, sceneID) == null) {
                return -2;
            }
            List<int[]> rows = sceneLinkage.get(sceneID);
            if (rows != null) {
                for (int[] row : rows) {
                    Dev dev = device(row[0]);
                    if (dev != null && dev.online && row[1] == 0) {
                        dev.status = row[2];
                    }
                }
            }
            currentScene = sceneID;
            return 0;
        }

        void control(int tag, byte[] d, int b, SocketAddress from) throws IOException {
            int devID = readInt(d, b);
            int unit = readInt(d, b + 4);
            int status;
            Dev dev = device(devID);
            if (dev == null || (unit != 0 && dev.unit != unit)) {
                status = -1;
            } else if (!dev.online) {
                status = -2;
            } else {
                dev.status = readInt(d, b + 8);
                status = dev.status;
            }
            send(new Out(20, tag, 32).i(20, devID).i(24, unit).i(28, status), from);
        }

        void sendRemotes(int tag, boolean learnedOnly, SocketAddress from) throws IOException {
            List<Dev> remotes = new ArrayList<>();
            for (Dev dev : devices) {
                if (dev.isInfrared() && (!learnedOnly || hasLearnedKey(dev.id))) {
                    remotes.add(dev);
                }
            }
            Out out = new Out(17, tag, 20 + 36 * remotes.size()).i(16, remotes.size());
            for (int k = 0; k < remotes.size(); k++) {
                Dev dev = remotes.get(k);
                int o = 20 + 36 * k;
                out.i(o, dev.id).i(o + 4, dev.id).i(o + 8, dev.unit).i(o + 12, dev.type).t(o + 16, dev.name, 16, charset)
                        .s(o + 32, dev.room).s(o + 34, dev.status);
            }
            send(out, from);
        }

        boolean hasLearnedKey(int remote) {
            for (int keyID : learned) {
                if (keyOf(device(remote), keyID)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Whether a key number is the remote's, by the numbers the app's pages use for its type:
         * air 1-35, TV 36-61, set-top box 62-90, background music 91-113, custom remote 5
         * 114-137 and any other custom remote 138-161.
         */
        boolean keyOf(Dev remote, int keyID) {
            if (remote == null || !remote.isInfrared()) {
                return false;
            }
            int[] first = {0, 1, 36, 91, 62, remote.id == 5 ? 114 : 138};
            int[] last = {0, 35, 61, 113, 90, remote.id == 5 ? 137 : 161};
            int kind = remote.type >= 40 ? Math.min(remote.type - 39, 5) : remote.type;
            return keyID >= first[kind] && keyID <= last[kind];
        }

        void sendLearnedKeys(int tag, SocketAddress from) throws IOException {
            Out out = new Out(18, tag, 20 + 4 * learned.size()).i(16, learned.size());
            int o = 20;
            for (int keyID : learned) {
                out.i(o, keyID);
                o += 4;
            }
            send(out, from);
        }

        void sendKeys(int tag, int remote, SocketAddress from) throws IOException {
            List<Key> rows = new ArrayList<>();
            for (Key key : keys) {
                if (key.remote == remote) {
                    rows.add(key);
                }
            }
            int count = Math.max(1, (rows.size() + ROWS_PER_PACKET - 1) / ROWS_PER_PACKET);
            for (int p = 0; p < count; p++) {
                List<Key> page = rows.subList(Math.min(p * ROWS_PER_PACKET, rows.size()),
                        Math.min((p + 1) * ROWS_PER_PACKET, rows.size()));
                Out out = new Out(26, tag, 24 + 40 * page.size()).s(16, count).s(18, p + 1).i(20, page.size());
                for (int k = 0; k < page.size(); k++) {
                    Key key = page.get(k);
                    int o = 24 + 40 * k;
                    out.i(o, key.id).t(o + 4, key.name, 16, charset).i(o + 20, key.type).i(o + 24, key.x)
                            .i(o + 28, key.y).i(o + 32, key.remote);
                }
                send(out, from);
            }
        }

        /** Sends a learned key's code out; -2 a key not learned. */
        int sendKey(int keyID) {
            if (!learned.contains(keyID)) {
                return -2;
            }
            sentKeys.add(keyID);
            return 0;
        }

        /** Learn (2: the code from the remote is stored) or edit (5) a key; 6 no such key. */
        int key(byte[] d, int b) {
            int op = readInt(d, b);
            int keyID = readInt(d, b + 4);
            if (op == 2) {
                learned.add(keyID);
                return 2;
            }
            for (Key key : keys) {
                if (op == 5 && key.id == keyID) {
                    key.type = readInt(d, b + 8);
                    key.x = readInt(d, b + 12);
                    key.y = readInt(d, b + 16);
                    key.name = readText(d, b + 24, 16, charset);
                    return 5;
                }
            }
            return 6;
        }

        /** Forgets a learned key, or (key 0) every learned key of the remote. */
        int clearKeys(byte[] d, int b) {
            int remote = readInt(d, b);
            int keyID = readInt(d, b + 4);
            if (keyID != 0) {
                learned.remove(keyID);
                return 0;
            }
            Dev dev = device(remote);
            learned.removeIf(learnedID -> keyOf(dev, learnedID));
            return 0;
        }

        int editRemote(byte[] d, int b) {
            Dev dev = device(readInt(d, b + 4));
            if (readInt(d, b) != 1 || dev == null || !dev.isInfrared()) {
                return 3;
            }
            dev.type = readInt(d, b + 8);
            dev.name = readText(d, b + 12, 16, charset);
            return 2;
        }

        void sendDeviceLinkages(int tag, SocketAddress from) throws IOException {
            Out out = new Out(22, tag, 20 + 16 * deviceLinkages.size()).i(16, deviceLinkages.size());
            for (int k = 0; k < deviceLinkages.size(); k++) {
                int[] row = deviceLinkages.get(k);
                for (int f = 0; f < 4; f++) {
                    out.i(20 + 16 * k + 4 * f, row[f]);
                }
            }
            send(out, from);
        }

        /** Add (0; 5 exists), edit (1: 2 done) or delete (2: 4 done) a device linkage; 3 refused. */
        int deviceLinkage(byte[] d, int b) {
            int op = readInt(d, b);
            int[] row = {readInt(d, b + 4), readInt(d, b + 8), readInt(d, b + 12), readInt(d, b + 16)};
            int[] found = null;
            for (int[] other : deviceLinkages) {
                if (op == 0 ? other[1] == row[1] && other[2] == row[2] && other[3] == row[3] : other[0] == row[0]) {
                    found = other;
                }
            }
            if (op == 0) {
                if (found != null) {
                    return 5;
                }
                row[0] = ++nextId;
                deviceLinkages.add(row);
                return 0;
            }
            if (found == null) {
                return 3;
            }
            if (op == 1) {
                System.arraycopy(row, 1, found, 1, 3);
                return 2;
            }
            deviceLinkages.remove(found);
            return 4;
        }

        /** Pairs a double switch (fromID 0 cancels): 0 done, 2 main already paired as a from, 3 from taken. */
        int doubleSet(int mainID, int fromID) {
            Dev main = device(mainID);
            if (main == null || main.type != 6) {
                return 1;
            }
            if (fromID == 0) {
                main.pairedWith = 0;
                return 0;
            }
            Dev other = device(fromID);
            if (other == null || other.type != 6 || other == main) {
                return 1;
            }
            for (Dev dev : devices) {
                if (dev.pairedWith == mainID) {
                    return 2;
                }
                if (dev.pairedWith == fromID && dev != main) {
                    return 3;
                }
            }
            main.pairedWith = fromID;
            return 0;
        }

        void doorLock(int cmd, int tag, byte[] d, int b, SocketAddress from) throws IOException {
            int devID = readInt(d, b);
            Dev lock = device(devID);
            if (cmd == 37 || cmd == 39) {
                int n = lock == null || !lock.isLock() ? 0 : (cmd == 37 ? lockKeys.size() : passwords.size());
                int size = cmd == 37 ? 24 : 32;
                Out out = new Out(cmd, tag, 32 + size * n).i(20, devID).s(24, 1).s(26, 1).i(28, n);
                for (int k = 0; k < n; k++) {
                    int o = 32 + size * k;
                    if (cmd == 37) {
                        LockKey key = lockKeys.get(k);
                        out.i(o, key.id).i(o + 4, key.type).t(o + 8, key.name, 16, charset);
                    } else {
                        Psw p = passwords.get(k);
                        out.i(o, p.id).t(o + 4, p.psw, 6, charset).t(o + 10, p.hours, 3, charset)
                                .t(o + 13, p.uses, 1, charset).t(o + 14, p.data, 16, charset);
                        out.b.put(o + 30, (byte) 1);
                    }
                }
                send(out, from);
                return;
            }
            int result = 0;
            if (lock == null || !lock.isLock()) {
                result = 2;
            } else if (cmd == 38) {
                Named key = find(lockKeys, readInt(d, b + 4));
                if (key == null) {
                    result = 2;
                } else {
                    key.name = readText(d, b + 8, 16, charset);
                }
            } else if (cmd == 40) {
                if (passwords.size() >= LOCK_PASSWORD_LIMIT) {
                    result = 1;
                } else {
                    Psw p = new Psw();
                    p.id = ++nextId;
                    p.psw = readText(d, b + 4, 6, charset);
                    p.hours = readText(d, b + 10, 3, charset);
                    p.uses = readText(d, b + 13, 1, charset);
                    p.data = readText(d, b + 14, 16, charset);
                    passwords.add(p);
                }
            } else if (cmd == 41) {
                result = 2;
                int pswID = readInt(d, b + 4);
                for (Iterator<Psw> it = passwords.iterator(); it.hasNext(); ) {
                    if (it.next().id == pswID) {
                        it.remove();
                        result = 0;
                    }
                }
            } else if (cmd == 42) {
                int sceneID = readInt(d, b + 8);
                if (find(scenes, sceneID) == null) {
                    result = 2;
                } else {
                    lockOpen.put(devID, new int[]{readInt(d, b + 4), sceneID});
                }
            } else {
                lockAlarm.put(devID, Arrays.copyOfRange(d, b + 4, b + 8));
            }
            send(new Out(cmd, tag, 28).i(20, devID).i(24, result), from);
        }

        /** Takes one piece of a firmware file; the ack names the last piece kept in order. */
        void upload(byte[] d, SocketAddress from) throws IOException {
            int total = readShort(d, 16);
            int no = readShort(d, 18);
            int len = readShort(d, 20);
            if (no == 1) {
                firmware.reset();
                firmwarePackets = 0;
            }
            if (no == firmwarePackets + 1) {
                firmware.write(d, 24, len);
                firmwarePackets = no;
            }
            send(new Out(36, 0, 24).s(16, total).s(18, firmwarePackets).s(20, len), from);
        }

        int pair(int type, String devName) throws IOException {
            synchronized (AreaMachineStandIn.this) {
                if (addMode == null) {
                    return -1;
                }
                // it joins the machine's first room, the tab the app shows after an add
                Dev dev = seedDevice(type, devName, rooms.isEmpty() ? 0 : rooms.get(0).id);
                dev.id = ++nextId;
                dev.unit = dev.id;
                // Pushed names are in the SDK's default charset.
                send(new Out(7, 0, 48).i(16, dev.id).i(20, dev.unit).i(24, dev.type).t(28, dev.name, 16, GBK)
                        .i(44, dev.room), addMode);
                return dev.id;
            }
        }
    }
}
