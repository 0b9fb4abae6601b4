/*
 * Checks that a frame formats to lower-case hex with and without spaces and parses back from
 * either letter case, and that an int is read at an offset inside a packet.
 */
package com.belnenix.libsmartsensor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexUtilTest {

    @Test
    public void framesRoundTripAsLowerCaseHex() {
        byte[] frame = {0x55, (byte) 0xAA, 0x01, 0x0e, (byte) 0xff};
        assertEquals("55aa010eff", HexUtil.formatHexString(frame));
        assertEquals("55 aa 01 0e ff", HexUtil.formatHexString(frame, true));
        assertArrayEquals(frame, HexUtil.hexStringToBytes("55aa010eff"));
        assertArrayEquals(frame, HexUtil.hexStringToBytes("55AA010EFF"));
    }

    @Test
    public void intsAreReadAtTheirOffsetInsideALongerPacket() {
        byte[] packet = {0x55, 0x01, 0x02, 0x00, 0x00, (byte) 0xff};
        // Bytes 01 02 00 00 from offset 1, read low byte first, give 0x0201 = 2 × 256 + 1 = 513.
        assertEquals(513, com.belnenix.libsmartsensor.ota.util.Arrays.bytesToInt(packet, 1));
    }
}
