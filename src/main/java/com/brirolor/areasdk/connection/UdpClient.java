package com.brirolor.areasdk.connection;

import android.util.Log;

import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.event.MessageDispatcher;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.packet.UdpPacket;
import com.brirolor.areasdk.util.ByteUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;

/**
 * The app's UDP socket. It binds any free local port (the machines answer to the sender's port),
 * so it never takes the machines' port. Every packet received goes to MessageDispatcher as a
 * Message2 of the command code in its header.
 */
public class UdpClient {
    private static final String TAG = "UdpClient";
    private volatile DatagramSocket socket;

    public synchronized void open() throws SocketException {
        if (socket != null) {
            return;
        }
        final DatagramSocket s = new DatagramSocket();
        s.setBroadcast(true);
        socket = s;
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                receive(s);
            }
        }, "AreaNetClient-receive");
        receiver.setDaemon(true);
        receiver.start();
    }

    public synchronized void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public boolean isOpen() {
        return socket != null;
    }

    public void send(UdpPacket packet) {
        DatagramSocket s = socket;
        if (s == null) {
            Log.w(TAG, "send: not started");
            return;
        }
        try {
            s.send(new DatagramPacket(packet.getData(), packet.getData().length,
                    packet.getAddress(), packet.getPort()));
        } catch (IOException e) {
            Log.e(TAG, "send", e);
        }
    }

    private void receive(DatagramSocket s) {
        byte[] buffer = new byte[8192];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                break;
            }
            // 16-byte header: length, protocol version, command code, tag or state.
            if (packet.getLength() < 16) {
                continue;
            }
            byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
            int type = ByteUtil.readInt(data, 8);
            MessageDispatcher.dispatch(new Message2(type, new Response2(data, packet.getAddress())));
        }
    }
}
