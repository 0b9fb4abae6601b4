package com.belnenix.smartsensor.service.server.utils;

/**
 * Hex helpers for the sensor frames.
 */
public class ByteBus {

    /**
     * Four lower-case hex digits, two's complement for negative values: -200 gives "ff38".
     */
    public static String decToHex4(short value) {
        return String.format("%04x", value & 0xffff);
    }

    /**
     * Pads text on the left with '0' up to width characters.
     */
    public static String fillZero(int width, String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = text.length(); i < width; i++) {
            sb.append('0');
        }
        return sb.append(text).toString();
    }
}
