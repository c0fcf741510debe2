package com.welmelor.app.smarthome.wifi;

import android.content.Context;

import com.welmelor.app.entity.ModuleInfo;
import com.welmelor.app.smarthome.until.SmartConfigs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

/**
 * Smart-link Wi-Fi pairing: hands a gateway's Wi-Fi module the SSID and password of the network
 * the phone is on, so the gateway joins it.
 * <p>
 * The phone sends, every 200 ms, a datagram "smartlink\0" + SSID + "\0" + password + "\0" (GBK)
 * to the search address and the gateways' port (SmartConfigs.broadcastIp, SmartConfigs.port). A
 * module that takes the settings answers "smartlink\0" + its name + "\0" + its SN + "\0"; the
 * gateway then reports CMD_ZNBOX_CONNECT_OK to the phone's port 7800 once it is on the network.
 */
public class SmartLinkManipulator {
    static final byte[] MAGIC = "smartlink".getBytes(Charset.forName("US-ASCII"));
    private static final Charset GBK = Charset.forName("GBK");
    private static final int SEND_INTERVAL = 200;
    private static final long TIMEOUT = 60000;

    public interface ConnectCallBack {
        void onConnectTimeOut();

        void onConnect(ModuleInfo moduleInfo);

        void onConnectOk();
    }

    private static SmartLinkManipulator sInstance;

    private byte[] mPacket;
    private InetAddress mTarget;
    private int mPort;
    private volatile DatagramSocket mSocket;
    private volatile boolean mRunning;

    public static synchronized SmartLinkManipulator getInstence() {
        if (sInstance == null) {
            sInstance = new SmartLinkManipulator();
        }
        return sInstance;
    }

    /** Takes the network to hand over and opens the socket it goes out on. */
    public void setConnection(String ssid, String password, Context context)
            throws SocketException, UnknownHostException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(MAGIC, 0, MAGIC.length);
        out.write(0);
        byte[] s = ssid.getBytes(GBK);
        out.write(s, 0, s.length);
        out.write(0);
        byte[] p = password.getBytes(GBK);
        out.write(p, 0, p.length);
        out.write(0);
        mPacket = out.toByteArray();
        mTarget = InetAddress.getByName(SmartConfigs.broadcastIp);
        mPort = SmartConfigs.port;
        closeSocket();
        DatagramSocket socket = new DatagramSocket();
        socket.setBroadcast(true);
        socket.setSoTimeout(SEND_INTERVAL);
        mSocket = socket;
    }

    /**
     * Sends until a module answers, StopConnection is called or the time is up; blocks the
     * calling thread meanwhile and reports through callBack on it.
     */
    public void Startconnection(ConnectCallBack callBack) {
        DatagramSocket socket = mSocket;
        if (socket == null) {
            return;
        }
        mRunning = true;
        long end = System.currentTimeMillis() + TIMEOUT;
        byte[] buffer = new byte[512];
        try {
            while (mRunning && System.currentTimeMillis() < end) {
                socket.send(new DatagramPacket(mPacket, mPacket.length, mTarget, mPort));
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(reply);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                ModuleInfo info = parseReply(reply);
                if (info != null) {
                    mRunning = false;
                    callBack.onConnect(info);
                    callBack.onConnectOk();
                    closeSocket();
                    return;
                }
            }
        } catch (IOException e) {
            // closed by StopConnection
        }
        if (mRunning) {
            mRunning = false;
            closeSocket();
            callBack.onConnectTimeOut();
        }
    }

    public void StopConnection() {
        mRunning = false;
        closeSocket();
    }

    private void closeSocket() {
        DatagramSocket socket = mSocket;
        mSocket = null;
        if (socket != null) {
            socket.close();
        }
    }

    /** The module's answer, or null for any other datagram. */
    private static ModuleInfo parseReply(DatagramPacket reply) {
        byte[] data = reply.getData();
        int length = reply.getLength();
        if (length <= MAGIC.length || data[MAGIC.length] != 0) {
            return null;
        }
        for (int i = 0; i < MAGIC.length; i++) {
            if (data[i] != MAGIC[i]) {
                return null;
            }
        }
        String[] fields = new String(data, MAGIC.length + 1, length - MAGIC.length - 1, GBK).split("\0");
        if (fields.length < 2) {
            return null;
        }
        ModuleInfo info = new ModuleInfo();
        info.setGatewayName(fields[0]);
        info.setGatewayID(fields[1]);
        info.setGatewayIP(reply.getAddress().getHostAddress());
        return info;
    }
}
