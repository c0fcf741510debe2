package com.welmelor.app.smarthome.udp.enums;

import com.welmelor.app.smarthome.udp.until.ByteConvert;

/**
 * Packet types, the int at offset 8 of every packet (little-endian, as all ints on the wire).
 */
public enum PackType {
    TP_DEVCHECK(0x01),          // LAN search and its replies
    TP_GETUSERIP(0x02),         // ask the relay for a gateway's public address
    TP_TRANCMDBYSRV(0x03),      // a packet the relay forwards to a gateway
    TP_VERIFYPWD(0x04),
    TP_MONITOR(0x05),
    TP_ELECTRIC(0x10),          // rooms, devices and scenes
    TP_ZNBOX(0x11),             // gateway commands (infrared, timing, linkage, sensors...)
    TP_ROMOTECONFIG(0x12),
    TP_PHONE_REGISTER(0x13);

    private final int value;

    PackType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public byte[] getByteValue() {
        return ByteConvert.intTobyte(value);
    }
}
