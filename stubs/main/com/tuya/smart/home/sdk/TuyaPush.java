/* Stand-in for the cloud IoT SDK's push binding API (no registry serves the SDK): keeps the
 * signed-in account's push token per provider ("umeng", "fcm"). */
package com.tuya.smart.home.sdk;

import com.tuya.smart.sdk.api.IResultCallback;

import static com.tuya.smart.home.sdk.CloudState.*;

public class TuyaPush {
    TuyaPush() {
    }

    public void registerDevice(String token, String provider, IResultCallback callback) {
        boolean ok;
        synchronized (LOCK) {
            ok = current != null && token != null && !token.isEmpty();
            if (ok) {
                current.pushTokens.put(provider, token);
            }
        }
        post(() -> {
            if (ok) {
                callback.onSuccess();
            } else {
                callback.onError(NOT_SIGNED_IN, "Not signed in or no token");
            }
        });
    }
}
