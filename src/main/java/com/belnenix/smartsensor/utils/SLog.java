package com.belnenix.smartsensor.utils;

import android.util.Log;

/**
 * Tagged log lines; the caller names the tag.
 */
public class SLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
