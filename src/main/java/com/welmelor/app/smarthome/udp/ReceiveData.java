package com.welmelor.app.smarthome.udp;

import java.net.InetAddress;

/**
 * One datagram received by a UDPQueue: the sender's address and the bytes it sent. Posted on the
 * EventBus by UHomeServiceImpl.
 */
public class ReceiveData {
    private final InetAddress address;
    private final byte[] data;

    public ReceiveData(InetAddress address, byte[] data) {
        this.address = address;
        this.data = data;
    }

    public InetAddress getAddress() {
        return address;
    }

    public byte[] getData() {
        return data;
    }
}
