package com.brirolor.areasdk.event;

/**
 * One packet from the machine: type is the command code of its header (bytes 8-11), the payload
 * is the Response2 holding the packet.
 */
public class Message2 {
    public final int type;
    private final Object payload;

    public Message2(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
