/* Stand-in for the cloud IoT SDK log helper (no registry serves the SDK): writes to android.util.Log. */
package com.tuya.smart.android.common.utils;

import android.util.Log;

public final class L {
    private L() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
