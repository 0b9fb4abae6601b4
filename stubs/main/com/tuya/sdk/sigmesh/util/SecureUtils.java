/* Stand-in for the cloud IoT SDK mesh security helper (no registry serves the SDK), needed by bpbbbpd: returns a copy of the key. */
package com.tuya.sdk.sigmesh.util;

public final class SecureUtils {
    private SecureUtils() {
    }

    public static byte[] qddqppb(byte[] key) {
        return key == null ? null : key.clone();
    }
}
