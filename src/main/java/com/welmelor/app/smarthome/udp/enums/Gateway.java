package com.welmelor.app.smarthome.udp.enums;

import com.welmelor.app.smarthome.udp.until.ByteConvert;

/**
 * TP_ZNBOX commands: a request carries its command at offset 48, the gateway's reply its reply
 * command (the request's value + 0x100) at offset 12.
 */
public enum Gateway {
    CMD_ZNBOX_IR(0x01),
    CMD_ZNBOX_IR_REP(0x101),
    CMD_ZNBOX_GET_IR(0x02),
    CMD_ZNBOX_GET_IR_REP(0x102),
    CMD_ZNBOX_GET_IR_OK(0x03),
    CMD_ZNBOX_GET_IR_OK_REP(0x103),
    CMD_ZNBOX_GET_IR_REMOTE(0x04),
    CMD_ZNBOX_GET_IR_REMOTE_REP(0x104),
    CMD_ZNBOX_IR_REMOTE(0x05),
    CMD_ZNBOX_CLR_IR_DATA(0x06),
    CMD_ZNBOX_CLR_IR_DATA_REP(0x106),
    CMD_ZNBOX_SCENE(0x07),
    CMD_ZNBOX_SCENE_REP(0x107),
    CMD_ZNBOX_SCENE_SEQUENCE(0x08),
    CMD_ZNBOX_SCENE_SEQUENCE_REP(0x108),
    CMD_ZNBOX_GET_SCENE_SEQUENCE(0x09),
    CMD_ZNBOX_GET_SCENE_SEQUENCE_REP(0x109),
    CMD_ZNBOX_TIMING(0x0A),
    CMD_ZNBOX_TIMING_REP(0x10A),
    CMD_ZNBOX_GET_TIMING(0x0B),
    CMD_ZNBOX_GET_TIMING_REP(0x10B),
    CMD_ZNBOX_LINKAGE(0x0C),
    CMD_ZNBOX_LINKAGE_REP(0x10C),
    CMD_ZNBOX_GET_LINKAGE(0x0D),
    CMD_ZNBOX_GET_LINKAGE_REP(0x10D),
    CMD_ZNBOX_DEV_SET(0x0E),
    CMD_ZNBOX_DEV_SET_REP(0x10E),
    CMD_ZNBOX_ALARM_TIME_SET(0x0F),
    CMD_ZNBOX_GET_ALARM_TIME(0x10),
    CMD_ZNBOX_GET_ALARM_TIME_REP(0x110),
    CMD_ZNBOX_ROOM_SET(0x11),
    CMD_ZNBOX_GET_ROOM_TYPE(0x12),
    CMD_ZNBOX_GET_SCENE_DEV(0x13),
    CMD_ZNBOX_SET_SCENE_DEV(0x14),
    CMD_ZNBOX_DEF_PASSWORD(0x15),
    CMD_ZNBOX_ROUTER(0x16),
    CMD_ZNBOX_NAME(0x17),
    CMD_ZNBOX_SECURITY_REMOTE(0x18),
    CMD_ZNBOX_VER(0x19),
    CMD_ZNBOX_GET_POWER(0x1A),
    CMD_ZNBOX_FW_UD(0x1B),
    // sent by the gateway unasked
    CMD_ZNBOX_CONNECT_OK(0x201),    // joined the Wi-Fi it was paired with
    CMD_ZNBOX_DEV_ADD_OK(0x202);    // a new sensor reported in

    private final int value;

    Gateway(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public byte[] getByteValue() {
        return ByteConvert.intTobyte(value);
    }
}
