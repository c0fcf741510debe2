/*
 * Checks that ByteConvert.intTobyte writes the low byte first (116 gives 74 00 00 00) and that
 * int, short, float and double values appended to a ClassToArray, 18 bytes in all, read back
 * unchanged.
 */
package com.welmelor.app.smarthome.udp.until;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The gateway packets are little-endian: what ClassToArray writes, ArrayToClass reads back. */
public class ByteConvertTest {

    @Test
    public void packetFieldsAreLittleEndianAndReadBack() {
        assertArrayEquals(new byte[] {0x74, 0, 0, 0}, ByteConvert.intTobyte(116));
        assertArrayEquals(new byte[] {0x04, 0x03, 0x02, 0x01}, ByteConvert.intTobyte(0x01020304));

        ClassToArray out = new ClassToArray();
        out.appendInt(-2);
        out.appendShort((short) 0x0102);
        out.appendFloat(26.5f);
        out.appendDouble(-3.25);
        assertEquals(4 + 2 + 4 + 8, out.length());

        // ArrayToClass reads from the front in sequence, so the getters have to follow the append
        // order.
        ArrayToClass in = new ArrayToClass(out.getBuffer());
        assertEquals(-2, in.getInt());
        assertEquals(0x0102, in.getShort());
        assertEquals(26.5f, in.getFloat(), 0f);
        assertEquals(-3.25, in.getDouble(), 0d);
    }
}
