package com.brirolor.areasdk.connection;

import android.os.Handler;
import android.os.Looper;

import com.brirolor.areasdk.packet.PacketBuilder;

/**
 * What every request shares: the packet codec, the UDP socket, and the main-thread handler that
 * results are delivered on.
 */
public class Connection {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PacketBuilder packetBuilder = new PacketBuilder();
    private final UdpClient udpClient = new UdpClient();

    public PacketBuilder getPacketBuilder() {
        return packetBuilder;
    }

    public UdpClient getUdpClient() {
        return udpClient;
    }
}
