package com.belnenix.libsmartsensor.utils;

import com.belnenix.libsmartsensor.ota.util.Arrays;

/**
 * Bytes to lower-case hex text and back; replies are compared with lower-case literals.
 */
public class HexUtil {
    private static final char[] DIGITS_LOWER = "0123456789abcdef".toCharArray();

    public static String formatHexString(byte[] data) {
        return formatHexString(data, false);
    }

    /**
     * addSpace puts one space after each byte.
     */
    public static String formatHexString(byte[] data, boolean addSpace) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(DIGITS_LOWER[(b >> 4) & 0x0f]).append(DIGITS_LOWER[b & 0x0f]);
            if (addSpace) {
                sb.append(' ');
            }
        }
        return sb.toString().trim();
    }

    /**
     * Two hex digits per byte, either case.
     */
    public static byte[] hexStringToBytes(String hexString) {
        return Arrays.hexToBytes(hexString);
    }
}
