/* Stand-in for the cloud IoT SDK byte helper (no registry serves the SDK), needed by bpbbbpd: an int as 4 big-endian bytes. */
package com.tuya.sdk.bluetooth;

public final class bdqqqbd {
    private bdqqqbd() {
    }

    public static byte[] pppbppp(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
