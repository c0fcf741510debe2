package com.welmelor.app.smarthome.udp.enums;

import com.welmelor.app.smarthome.udp.until.ByteConvert;

/**
 * TP_ELECTRIC commands (at offset 52 of a request) and reply codes (at offset 16 of a reply).
 * The reply codes stay clear of the small counts and results a TP_ZNBOX reply carries at 16.
 */
public enum Elec {
    ELEC_GETDEVICE(0x101),
    ELEC_CTRLDEVICE(0x102),
    ELEC_GETSCENCE(0x103),
    ELEC_ACTIVESCENCE(0x104),
    ELEC_RETROOM(0x201),
    ELEC_RETDEVICE(0x202),
    ELEC_RETSTATUS(0x203),
    ElEC_RETSCENCE(0x204),
    ELEC_RETACTISCENE(0x205);

    private final int value;

    Elec(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public byte[] getByteValue() {
        return ByteConvert.intTobyte(value);
    }
}
