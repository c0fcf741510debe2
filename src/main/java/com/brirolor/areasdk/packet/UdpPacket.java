/*
 * Holds the destination address, port and bytes of one datagram for UdpClient.send; the array is
 * kept as given, so changing it later changes what is sent.
 */
package com.brirolor.areasdk.packet;

import java.net.InetAddress;

/**
 * A datagram to send: where to and what.
 */
public class UdpPacket {
    private final InetAddress address;
    private final int port;
    private final byte[] data;

    public UdpPacket(InetAddress address, int port, byte[] data) {
        this.address = address;
        this.port = port;
        this.data = data;
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public byte[] getData() {
        return data;
    }
}
