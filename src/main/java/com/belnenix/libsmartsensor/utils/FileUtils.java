package com.belnenix.libsmartsensor.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Firmware files for the OTA update.
 */
public class FileUtils {
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SensorPro/";
    public static final String FIRMWARE_PATH = ROOT_PATH + "Firmware/";
    public static final String LOG_PATH = ROOT_PATH + "Log/";

    /**
     * True when the bundled version ("3.1.7") is newer than the device's, part by part. Missing or
     * non-numeric parts count as 0, so an empty device version is older than any bundled one.
     */
    public static boolean compareVersion(String bundledVersion, String deviceVersion) {
        String[] bundled = bundledVersion.split("\\.");
        String[] device = deviceVersion.split("\\.");
        for (int i = 0; i < Math.max(bundled.length, device.length); i++) {
            int b = versionPart(bundled, i);
            int d = versionPart(device, i);
            if (b != d) {
                return b > d;
            }
        }
        return false;
    }

    private static int versionPart(String[] parts, int index) {
        try {
            return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Copies the stream to path, creating its folders, and closes the stream.
     */
    public static void writeFile(InputStream inputStream, String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
