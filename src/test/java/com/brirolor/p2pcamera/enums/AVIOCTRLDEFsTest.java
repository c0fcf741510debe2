/*
 * Checks the byte layout that the payload builders produce. Each PTZ direction gives an 8-byte
 * command whose first byte is the direction constant. Request payloads store ints least
 * significant byte first.
 */
package com.brirolor.p2pcamera.enums;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The io-ctrl payloads the live view sends: one direction byte per PTZ button, little-endian ints. */
public class AVIOCTRLDEFsTest {

    @Test
    public void ptzCommandsCarryTheirDirection() {
        byte[][] sent = {
                AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(AVIOCTRLDEFs.AVIOCTRL_PTZ_UP),
                AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(AVIOCTRLDEFs.AVIOCTRL_PTZ_DOWN),
                AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(AVIOCTRLDEFs.AVIOCTRL_PTZ_LEFT),
                AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(AVIOCTRLDEFs.AVIOCTRL_PTZ_RIGHT)};
        for (int i = 0; i < sent.length; i++) {
            assertEquals(8, sent[i].length);
            // The array order fixes the expected direction byte: UP 1, DOWN 2, LEFT 3, RIGHT 4.
            assertEquals(i + 1, sent[i][0]);
            assertEquals(0, sent[i][5]); // channel 0
        }
    }

    @Test
    public void requestsAreLittleEndian() {
        // 258 is 0x0102, so little-endian it becomes 2, 1, 0, 0, followed by four zero bytes; the
        // device-info request is four zero bytes.
        assertArrayEquals(new byte[]{2, 1, 0, 0, 0, 0, 0, 0}, AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq.parseContent(258));
        assertArrayEquals(new byte[4], AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
    }
}
