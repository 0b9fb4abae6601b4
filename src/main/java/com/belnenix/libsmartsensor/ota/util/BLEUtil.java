package com.belnenix.libsmartsensor.ota.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Helpers for the firmware upgrade over BLE.</p>
 */
public final class BLEUtil {

    private BLEUtil() {
        super();
    }

    /**
     * <p>Return the whole firmware image stored at path, or <code>null</code> when the file is
     * missing or cannot be read.</p>
     */
    public static byte[] readFirmware(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) {
                    return null;
                }
                offset += read;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
