package com.belnenix.smartsensor.utils;

import android.util.Log;

import java.util.Locale;

/**
 * Log lines under one app tag. d(fmt, args) formats with String.format ("%s" placeholders).
 */
public class LogUtils {
    private static final String TAG = "SmartSensor";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(Locale.ENGLISH, format, args));
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable tr, String msg) {
        Log.e(TAG, msg, tr);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(Throwable tr) {
        Log.w(TAG, tr);
    }
}
