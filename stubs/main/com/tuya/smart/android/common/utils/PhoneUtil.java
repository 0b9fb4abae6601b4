/* Stand-in for the cloud IoT SDK phone helper (no registry serves the SDK): a stable id for this
 * installation, made once and kept in the app's shared preferences. */
package com.tuya.smart.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class PhoneUtil {
    private PhoneUtil() {
    }

    public static synchronized String getDeviceID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("cloud_sdk_standin", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
