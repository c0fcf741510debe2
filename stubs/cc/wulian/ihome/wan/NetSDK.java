// Stand-in for the Wulian SDK (cc.wulian.ihome.wan.NetSDK) together with the gateways it talks to:
// gateways (id, password) and their devices with endpoint data live in memory; a run or test seeds
// them (addGateway, addDevice, addEndpoint) and can change a device (setDeviceOnline,
// setEndpointData). The gateway answers through the app's MessageCallback, in the caller's thread.
//
// Control data (sendControlDevMsg): ep "0" addresses every endpoint of the device in ep order, one
// character each ("00" both off, "11" both on); for one endpoint, "3" flips an on/off endpoint
// ("0" <-> "1"), any other value becomes its data, zero-padded to the data's width ("3" on "02"
// gives "03").
package cc.wulian.ihome.wan;

import cc.wulian.ihome.wan.entity.DeviceEPInfo;
import cc.wulian.ihome.wan.entity.DeviceInfo;
import cc.wulian.ihome.wan.entity.GatewayInfo;
import cc.wulian.ihome.wan.entity.RegisterInfo;
import cc.wulian.ihome.wan.util.MD5Util;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetSDK {

    private static class Gateway {
        final String id;
        final String password;
        /** devices by devID; each keeps its endpoints in getDeviceEPInfoMap */
        final Map<String, DeviceInfo> devices = new LinkedHashMap<>();
        /** devices reported up since the last connect */
        final Set<String> reported = new HashSet<>();
        RegisterInfo client;

        Gateway(String id, String password) {
            this.id = id;
            this.password = password;
        }
    }

    private static final Gson GSON = new Gson();
    private static final Map<String, Gateway> gateways = new LinkedHashMap<>();
    private static final Set<String> connecting = new HashSet<>();
    private static final Set<String> connected = new HashSet<>();
    private static MessageCallback callback;

    public static synchronized void init(MessageCallback messageCallback) {
        callback = messageCallback;
    }

    public static synchronized boolean isConnecting(String gwID) {
        return connecting.contains(gwID);
    }

    public static synchronized boolean isConnected(String gwID) {
        return connected.contains(gwID);
    }

    public static synchronized void disconnectAll() {
        connected.clear();
    }

    /** md5Pwd: the password's MD5 hex, as MD5Util gives it. */
    public static void connect(String gwID, String md5Pwd, RegisterInfo registerInfo) {
        int result;
        MessageCallback cb;
        synchronized (NetSDK.class) {
            connecting.add(gwID);
            Gateway gateway = gateways.get(gwID);
            if (gateway == null) {
                result = 12;
            } else if (md5Pwd == null || !MD5Util.encrypt(gateway.password).equalsIgnoreCase(md5Pwd)) {
                result = 13;
            } else {
                result = 0;
                gateway.client = registerInfo;
                gateway.reported.clear();
                connected.add(gwID);
            }
            connecting.remove(gwID);
            cb = callback;
        }
        if (cb != null) {
            cb.ConnectGateway(result, gwID, result == 0 ? new GatewayInfo(gwID) : null);
        }
    }

    /** The gateway reports every online device (devID null) or that one as up. */
    public static void sendRefreshDevListMsg(String gwID, String devID) {
        List<Runnable> reports = new ArrayList<>();
        MessageCallback cb;
        synchronized (NetSDK.class) {
            cb = callback;
            Gateway gateway = connected.contains(gwID) ? gateways.get(gwID) : null;
            if (gateway == null) {
                reports.add(exception(cb, "gateway " + gwID + " is not connected"));
            } else {
                for (DeviceInfo device : gateway.devices.values()) {
                    if (device.getIsOnline() && (devID == null || devID.equals(device.getDevID()))) {
                        reports.add(deviceUp(cb, gateway, device));
                    }
                }
            }
        }
        run(reports);
    }

    /** Gateway ids the LAN search finds, as {"gwID": id}. */
    public static synchronized List<JSONObject> search() {
        List<JSONObject> found = new ArrayList<>();
        for (String id : gateways.keySet()) {
            JSONObject json = new JSONObject();
            json.put("gwID", id);
            found.add(json);
        }
        return found;
    }

    public static void sendControlDevMsg(String gwID, String devID, String ep, String epType, String data) {
        List<Runnable> reports = new ArrayList<>();
        synchronized (NetSDK.class) {
            MessageCallback cb = callback;
            Gateway gateway = connected.contains(gwID) ? gateways.get(gwID) : null;
            DeviceInfo device = gateway == null ? null : gateway.devices.get(devID);
            if (gateway == null) {
                reports.add(exception(cb, "gateway " + gwID + " is not connected"));
            } else if (device != null && device.getIsOnline() && data != null) {
                List<DeviceEPInfo> eps = endpoints(device);
                for (int i = 0; i < eps.size(); i++) {
                    DeviceEPInfo info = eps.get(i);
                    String value;
                    if ("0".equals(ep)) {
                        value = i < data.length() ? data.substring(i, i + 1) : null;
                    } else if (info.getEp().equals(ep)) {
                        value = controlled(info.getEpData(), data);
                    } else {
                        value = null;
                    }
                    if (value != null) {
                        reports.add(change(cb, gateway, device, info, value));
                    }
                }
            }
        }
        run(reports);
    }

    private static String controlled(String current, String data) {
        if ("3".equals(data) && ("0".equals(current) || "1".equals(current))) {
            return "1".equals(current) ? "0" : "1";
        }
        StringBuilder value = new StringBuilder(data);
        while (current != null && value.length() < current.length()) {
            value.insert(0, '0');
        }
        return value.toString();
    }

    // ---- for runs and tests: the gateways and their devices ----

    /** A gateway on the LAN (replacing one with the same id). */
    public static synchronized void addGateway(String gwID, String password) {
        gateways.put(gwID, new Gateway(gwID, password));
        connected.remove(gwID);
    }

    /** An online device; give it endpoints with addEndpoint. */
    public static synchronized void addDevice(String gwID, String devID, String type, String name, String roomID) {
        DeviceInfo device = new DeviceInfo();
        device.setGwID(gwID);
        device.setDevID(devID);
        device.setType(type);
        device.setName(name);
        device.setRoomID(roomID);
        device.setIsOnline(true);
        gateway(gwID).devices.put(devID, device);
    }

    public static synchronized void addEndpoint(String gwID, String devID, String ep, String epType, String epData) {
        DeviceEPInfo info = new DeviceEPInfo();
        info.setEp(ep);
        info.setEpType(epType);
        info.setEpData(epData);
        info.setTime(System.currentTimeMillis());
        device(gwID, devID).getDeviceEPInfoMap().put(ep, info);
    }

    /** The device joins or leaves; a connected app hears DeviceUp or DeviceDown. */
    public static void setDeviceOnline(String gwID, String devID, boolean online) {
        Runnable report = null;
        synchronized (NetSDK.class) {
            DeviceInfo device = device(gwID, devID);
            device.setIsOnline(online);
            if (connected.contains(gwID)) {
                if (online) {
                    report = deviceUp(callback, gateways.get(gwID), device);
                } else {
                    final MessageCallback cb = callback;
                    final String type = device.getType();
                    gateways.get(gwID).reported.remove(devID);
                    report = new Runnable() {
                        @Override
                        public void run() {
                            if (cb != null) cb.DeviceDown(gwID, devID, type);
                        }
                    };
                }
            }
        }
        if (report != null) {
            report.run();
        }
    }

    /** The device's endpoint changes by itself (a door opens...); a connected app hears DeviceData. */
    public static void setEndpointData(String gwID, String devID, String ep, String epData) {
        Runnable report;
        synchronized (NetSDK.class) {
            DeviceInfo device = device(gwID, devID);
            DeviceEPInfo info = device.getDeviceEPInfoMap().get(ep);
            if (info == null) {
                throw new IllegalArgumentException("no endpoint " + ep + " on " + devID);
            }
            report = change(callback, gateways.get(gwID), device, info, epData);
        }
        report.run();
    }

    public static synchronized String getEndpointData(String gwID, String devID, String ep) {
        DeviceEPInfo info = device(gwID, devID).getDeviceEPInfoMap().get(ep);
        return info == null ? null : info.getEpData();
    }

    /** No gateways, no connections, no callback. */
    public static synchronized void reset() {
        gateways.clear();
        connected.clear();
        connecting.clear();
        callback = null;
    }

    private static Gateway gateway(String gwID) {
        Gateway gateway = gateways.get(gwID);
        if (gateway == null) {
            throw new IllegalArgumentException("no gateway " + gwID);
        }
        return gateway;
    }

    private static DeviceInfo device(String gwID, String devID) {
        DeviceInfo device = gateway(gwID).devices.get(devID);
        if (device == null) {
            throw new IllegalArgumentException("no device " + devID + " on " + gwID);
        }
        return device;
    }

    /** Sets the data; the report (DeviceData) goes only to a connected app. */
    private static Runnable change(final MessageCallback cb, Gateway gateway, final DeviceInfo device,
                                   DeviceEPInfo info, String value) {
        info.setEpData(value);
        info.setTime(System.currentTimeMillis());
        if (!connected.contains(gateway.id) || cb == null) {
            return new Runnable() {
                @Override
                public void run() {
                }
            };
        }
        final DeviceEPInfo copy = GSON.fromJson(GSON.toJson(info), DeviceEPInfo.class);
        final String gwID = gateway.id;
        return new Runnable() {
            @Override
            public void run() {
                cb.DeviceData(gwID, device.getDevID(), device.getType(), copy);
            }
        };
    }

    /** A copy of the device with an empty endpoint map, and copies of its endpoints in ep order. */
    private static Runnable deviceUp(final MessageCallback cb, Gateway gateway, DeviceInfo device) {
        final DeviceInfo copy = GSON.fromJson(GSON.toJson(device), DeviceInfo.class);
        copy.getDeviceEPInfoMap().clear();
        final Set<DeviceEPInfo> eps = new LinkedHashSet<>();
        for (DeviceEPInfo info : endpoints(device)) {
            eps.add(GSON.fromJson(GSON.toJson(info), DeviceEPInfo.class));
        }
        final boolean isFirst = gateway.reported.add(device.getDevID());
        return new Runnable() {
            @Override
            public void run() {
                if (cb != null) cb.DeviceUp(copy, eps, isFirst);
            }
        };
    }

    private static List<DeviceEPInfo> endpoints(DeviceInfo device) {
        List<DeviceEPInfo> eps = new ArrayList<>(device.getDeviceEPInfoMap().values());
        Collections.sort(eps, new Comparator<DeviceEPInfo>() {
            @Override
            public int compare(DeviceEPInfo a, DeviceEPInfo b) {
                return a.getEp().compareTo(b.getEp());
            }
        });
        return eps;
    }

    private static Runnable exception(final MessageCallback cb, final String message) {
        return new Runnable() {
            @Override
            public void run() {
                if (cb != null) cb.HandleException(new IllegalStateException(message));
            }
        };
    }

    private static void run(List<Runnable> reports) {
        for (Runnable report : reports) {
            report.run();
        }
    }
}
