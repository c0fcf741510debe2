// Stand-in for the TUTK IOTC SDK (com.tutk.IOTC.Camera) together with the cameras it reaches: a run
// or test puts cameras on the "LAN" with addDevice (uid, password, ip). A Camera connects to one by
// UID, opens a channel with its password, shows video (a plain picture in the camera's own colour),
// takes snapshots, and sends io-ctrl commands, which the camera records and answers with the
// command type + 1 and a 4-byte result 0. Reports reach the registered listeners on the main thread.
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Camera {

    public static final int CONNECTION_STATE_CONNECTING = 1;
    public static final int CONNECTION_STATE_CONNECTED = 2;
    public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 3;
    public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;

    /** A camera on the LAN. */
    public static class Device {
        public final String uid;
        public final String password;
        public final String ip;
        /** io-ctrl command types received, in order */
        public final List<Integer> commands = Collections.synchronizedList(new ArrayList<Integer>());
        private Bitmap picture;

        Device(String uid, String password, String ip) {
            this.uid = uid;
            this.password = password;
            this.ip = ip;
        }

        synchronized Bitmap picture() {
            if (picture == null) {
                picture = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
                picture.eraseColor(Color.HSVToColor(new float[]{(uid.hashCode() & 0xffff) % 360, 0.5f, 0.8f}));
            }
            return picture;
        }
    }

    private static final Map<String, Device> devices = new LinkedHashMap<>();
    private static boolean initialized;

    /** Puts a camera on the LAN (replacing one with the same UID). */
    public static synchronized Device addDevice(String uid, String password, String ip) {
        Device device = new Device(uid, password, ip);
        devices.put(uid, device);
        return device;
    }

    public static synchronized void removeAllDevices() {
        devices.clear();
    }

    public static synchronized void init() {
        initialized = true;
    }

    public static synchronized void uninit() {
        initialized = false;
    }

    /** The cameras on the LAN; null before init. */
    public static synchronized st_LanSearchInfo[] SearchLAN() {
        if (!initialized) {
            return null;
        }
        List<st_LanSearchInfo> found = new ArrayList<>();
        for (Device device : devices.values()) {
            st_LanSearchInfo info = new st_LanSearchInfo();
            info.UID = device.uid.getBytes(Charset.forName("US-ASCII"));
            info.IP = device.ip.getBytes(Charset.forName("US-ASCII"));
            found.add(info);
        }
        return found.toArray(new st_LanSearchInfo[0]);
    }

    private static synchronized Device find(String uid) {
        return initialized ? devices.get(uid) : null;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<>();
    private Device device;
    private final Set<Integer> channels = new HashSet<>();
    private final Set<Integer> showing = new HashSet<>();
    private final Set<Integer> speaking = new HashSet<>();
    private final Set<Integer> listening = new HashSet<>();

    public void registerIOTCListener(IRegisterIOTCListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterIOTCListener(IRegisterIOTCListener listener) {
        listeners.remove(listener);
    }

    public void connect(String uid) {
        connect(uid, null);
    }

    /** With a password, the session also checks it. */
    public void connect(String uid, String password) {
        disconnect();
        sessionInfo(CONNECTION_STATE_CONNECTING);
        Device found = find(uid);
        if (found == null) {
            sessionInfo(CONNECTION_STATE_UNKNOWN_DEVICE);
        } else if (password != null && !password.equals(found.password)) {
            sessionInfo(CONNECTION_STATE_WRONG_PASSWORD);
        } else {
            device = found;
            sessionInfo(CONNECTION_STATE_CONNECTED);
        }
    }

    public void disconnect() {
        device = null;
        channels.clear();
        showing.clear();
        speaking.clear();
        listening.clear();
    }

    public boolean isSessionConnected() {
        return device != null;
    }

    /** Opens a channel; the camera checks the password. */
    public void start(final int avChannel, String account, String password) {
        // The account is ignored and only the password is compared here, whereas the SDK hands
        // both to the camera to check.
        int result;
        if (device == null) {
            result = CONNECTION_STATE_UNKNOWN_DEVICE;
        } else if (!device.password.equals(password)) {
            result = CONNECTION_STATE_WRONG_PASSWORD;
        } else {
            channels.add(avChannel);
            result = CONNECTION_STATE_CONNECTED;
        }
        final int code = result;
        post(new Report() {
            @Override
            void to(IRegisterIOTCListener listener) {
                listener.receiveChannelInfo(Camera.this, avChannel, code);
            }
        });
    }

    public void stop(int avChannel) {
        channels.remove(avChannel);
        showing.remove(avChannel);
        speaking.remove(avChannel);
        listening.remove(avChannel);
    }

    public void sendIOCtrl(final int avChannel, final int type, byte[] data) {
        if (device == null || !channels.contains(avChannel)) {
            return;
        }
        device.commands.add(type);
        post(new Report() {
            @Override
            void to(IRegisterIOTCListener listener) {
                listener.receiveIOCtrlData(Camera.this, avChannel, type + 1, new byte[4]);
            }
        });
    }

    /** Video of an open channel: the listeners get the camera's picture. */
    public void startShow(final int avChannel, boolean enableAudio, boolean enableVideo, boolean hardDecode) {
        if (device == null || !channels.contains(avChannel)) {
            return;
        }
        // One frame and one frame report go out per call here, and only if the channel still shows
        // when the main thread runs them; a real camera keeps streaming until stopShow.
        // enableAudio, enableVideo and hardDecode are ignored.
        showing.add(avChannel);
        final Bitmap frame = device.picture();
        post(new Report() {
            @Override
            void to(IRegisterIOTCListener listener) {
                if (showing.contains(avChannel)) {
                    listener.receiveFrameData(Camera.this, avChannel, frame);
                    listener.receiveFrameInfo(Camera.this, avChannel, 0, 1, 1, 1, 0);
                }
            }
        });
    }

    public void stopShow(int avChannel) {
        showing.remove(avChannel);
    }

    /** A copy of the current picture; null while the channel shows nothing. */
    public Bitmap Snapshot(int avChannel) {
        Device current = device;
        if (current == null || !showing.contains(avChannel)) {
            return null;
        }
        return current.picture().copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Speaking and listening only mark the channel here; no sound is captured, sent or played,
     * unlike a real camera session.
     */
    public void startSpeaking(int avChannel) {
        if (channels.contains(avChannel)) {
            speaking.add(avChannel);
        }
    }

    public void stopSpeaking(int avChannel) {
        speaking.remove(avChannel);
    }

    public void startListening(int avChannel, boolean enable) {
        if (channels.contains(avChannel) && enable) {
            listening.add(avChannel);
        }
    }

    public void stopListening(int avChannel) {
        listening.remove(avChannel);
    }

    private void sessionInfo(final int state) {
        post(new Report() {
            @Override
            void to(IRegisterIOTCListener listener) {
                listener.receiveSessionInfo(Camera.this, state);
            }
        });
    }

    private abstract static class Report {
        abstract void to(IRegisterIOTCListener listener);
    }

    private void post(final Report report) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IRegisterIOTCListener listener : listeners) {
                    report.to(listener);
                }
            }
        });
    }
}
