package com.brirolor.areasdk.util;

/**
 * Reads the fields of the machine's packets. Numbers are little-endian; a cyclic byte is a bit
 * string, most significant bit first.
 */
public class ByteUtil {

    public static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xff)
                | (data[offset + 1] & 0xff) << 8
                | (data[offset + 2] & 0xff) << 16
                | (data[offset + 3] & 0xff) << 24;
    }

    public static short readShort(byte[] data, int offset) {
        return readShort(data[offset], data[offset + 1]);
    }

    /**
     * @param low  the byte at the lower offset
     * @param high the byte after it
     */
    public static short readShort(byte low, byte high) {
        return (short) ((low & 0xff) | (high & 0xff) << 8);
    }

    public static int bytesToInt(byte[] data, int offset) {
        return readInt(data, offset);
    }

    public static short bytesToShort(byte low, byte high) {
        return readShort(low, high);
    }

    public static int bytesToByte(byte[] data, int offset) {
        return data[offset];
    }

    public static int toInt(byte[] data, int offset) {
        return readInt(data, offset);
    }

    public static short toShort(byte low, byte high) {
        return readShort(low, high);
    }

    /**
     * "10101000" gives 0xA8.
     */
    public static byte bitsToByte(String bits) {
        return (byte) Integer.parseInt(bits, 2);
    }

    public static byte bitStringToByte(String bits) {
        return bitsToByte(bits);
    }

    /**
     * Always 8 characters: 0xA8 gives "10101000".
     */
    public static String byteToBitString(byte b) {
        StringBuilder bits = new StringBuilder(8);
        for (int i = 7; i >= 0; i--) {
            bits.append((b >> i) & 1);
        }
        return bits.toString();
    }
}
