package com.brirolor.p2pcamera.enums;

/**
 * Payloads of the io-ctrl commands the live view sends to a camera, in the camera's byte order
 * (little-endian). Their types: 808 supported streams, 810 audio output format, 816 device info,
 * 866 environment mode, 928 time zone, 4097 pan/tilt (PTZ).
 */
public class AVIOCTRLDEFs {

    /** PTZ directions (the control byte of a PTZ command). */
    public static final byte AVIOCTRL_PTZ_UP = 1;
    public static final byte AVIOCTRL_PTZ_DOWN = 2;
    public static final byte AVIOCTRL_PTZ_LEFT = 3;
    public static final byte AVIOCTRL_PTZ_RIGHT = 4;

    private static final byte PTZ_SPEED = 8;

    /** A request with no fields: reserved zero bytes. */
    private static byte[] reserved() {
        return new byte[4];
    }

    private static void putInt(byte[] out, int offset, int value) {
        out[offset] = (byte) value;
        out[offset + 1] = (byte) (value >> 8);
        out[offset + 2] = (byte) (value >> 16);
        out[offset + 3] = (byte) (value >> 24);
    }

    public static class SMsgAVIoctrlGetSupportStreamReq {
        public static byte[] parseContent() {
            return reserved();
        }
    }

    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] parseContent() {
            return reserved();
        }
    }

    /** Asks the camera for its time zone. */
    public static class SMsgAVIoctrlTimeZone {
        public static byte[] parseContent() {
            return reserved();
        }
    }

    /** channel, then reserved bytes. */
    public static class SMsgAVIoctrlGetEnvironmentReq {
        public static byte[] parseContent(int channel) {
            byte[] out = new byte[8];
            putInt(out, 0, channel);
            return out;
        }
    }

    public static class SMsgAVIoctrlGetAudioOutFormatReq {
        public static byte[] parseContent() {
            return reserved();
        }
    }

    /** control (direction), speed, point, limit, aux, channel 0, two reserved bytes. */
    public static class SMsgAVIoctrlPtzCmd {
        public static byte[] parseContent(byte control) {
            return new byte[]{control, PTZ_SPEED, 0, 0, 0, 0, 0, 0};
        }
    }
}
