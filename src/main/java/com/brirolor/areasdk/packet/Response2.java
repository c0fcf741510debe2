package com.brirolor.areasdk.packet;

import java.net.InetAddress;

/**
 * A packet received from a machine, with the address it came from.
 */
public class Response2 {
    private final byte[] data;
    private final InetAddress address;

    public Response2(byte[] data, InetAddress address) {
        this.data = data;
        this.address = address;
    }

    public byte[] getData() {
        return data;
    }

    public InetAddress getAddress() {
        return address;
    }
}
