/* Stand-in for the cloud IoT SDK's pairing APIs (no registry serves the SDK): product info of a
 * scanned device, a home's pairing token, and pairing a Wi-Fi device over Bluetooth, which moves it
 * from CloudState.inReach into the token's home. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.bean.ConfigProductInfoBean;
import com.tuya.smart.sdk.api.IMultiModeActivatorListener;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.MultiModeActivatorBean;

import static com.tuya.smart.home.sdk.CloudState.*;

public class TuyaActivator {
    TuyaActivator() {
    }

    /** The product's name; products other than the simulated T401 are unknown to the stand-in. */
    public void getActivatorDeviceInfo(String productId, String uuid, String mac, ITuyaDataCallback<ConfigProductInfoBean> callback) {
        post(() -> {
            if (SimulatedCloud.T401_PRODUCT_ID.equals(productId)) {
                ConfigProductInfoBean b = new ConfigProductInfoBean();
                b.setName("T401");
                callback.onSuccess(b);
            } else {
                callback.onError("PRODUCT_NOT_EXIST", "Unknown product " + productId);
            }
        });
    }

    /** A one-time token for pairing a device into a home the signed-in user owns. */
    public void getActivatorToken(long homeId, ITuyaActivatorGetToken callback) {
        String token = null;
        synchronized (LOCK) {
            if (ownsHome(homeId)) {
                token = randomId("", 8);
                activatorTokens.put(token, homeId);
            }
        }
        String t = token;
        post(() -> {
            if (t != null) {
                callback.onSuccess(t);
            } else {
                callback.onFailure("HOME_NOT_EXIST", "No such home for the signed-in user");
            }
        });
    }

    public MultiModeActivator newMultiModeActivator() {
        return new MultiModeActivator();
    }

    public static class MultiModeActivator {
        MultiModeActivator() {
        }

        public void startActivator(MultiModeActivatorBean bean, IMultiModeActivatorListener listener) {
            String error;
            Device d;
            synchronized (LOCK) {
                Long homeId = activatorTokens.get(bean.token);
                d = inReach.get(bean.uuid);
                if (homeId == null || homeId != bean.homeId || !homes.containsKey(homeId)) {
                    error = "Token invalid";
                } else if (bean.ssid == null || bean.ssid.isEmpty()) {
                    error = "No Wi-Fi network given";
                } else if (d == null) {
                    error = "Device not within reach";
                } else {
                    error = null;
                    activatorTokens.remove(bean.token);
                    inReach.remove(bean.uuid);
                    bind(d, homes.get(homeId));
                }
            }
            String e = error;
            post(() -> {
                if (e == null) {
                    DeviceBean b;
                    synchronized (LOCK) {
                        b = toDeviceBean(d);
                    }
                    listener.onSuccess(b);
                } else {
                    listener.onFailure(1, e, null);
                }
            });
        }
    }
}
