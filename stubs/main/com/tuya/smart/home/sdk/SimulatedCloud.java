/* Stand-in only (no part of the cloud IoT SDK): what a run does to the simulated cloud. Puts a
 * simulated Wi-Fi sensor (a T401, product id "4aeoja6u8iqs3abs") within the phone's reach unpaired,
 * or straight into the signed-in account's home as pairing it would (also a device of another
 * product); its readings then change through TuyaHomeSdk.newDeviceInstance(devId).publishDps(...),
 * and it goes offline or comes online (setOnline). Tells the push token an account registered. Ends
 * the session, as the server does when a sign-in expires. */
package com.tuya.smart.home.sdk;

import android.content.Context;
import android.util.Log;

import com.tuya.smart.android.ble.api.ScanDeviceBean;
import com.tuya.smart.android.ble.api.TyBleScanResponse;
import com.tuya.smart.home.sdk.api.INeedLoginListener;
import com.tuya.smart.home.sdk.api.ITuyaHomeDeviceStatusListener;
import com.tuya.smart.sdk.api.IDevListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static com.tuya.smart.home.sdk.CloudState.*;

public final class SimulatedCloud {
    public static final String T401_PRODUCT_ID = "4aeoja6u8iqs3abs";

    private SimulatedCloud() {
    }

    /**
     * Adds a T401 to the signed-in user's home named "smart_sensor_home" (else the first home).
     * bleAddress: 12 hex digits, colons allowed (stored in dp 101); temperature in tenths of a
     * degree C (dp 1), humidity in % (dp 2); battery 100 and the sensor's factory settings.
     * Returns the new cloud device id, or null when nobody is signed in or the user has no home.
     */
    public static String addWifiSensor(String bleAddress, String name, int temperatureTenths, int humidity) {
        return addToHome(newT401(bleAddress, name, temperatureTenths, humidity));
    }

    /** Adds a device of another product, without data points, as addWifiSensor does a T401. */
    public static String addOtherDevice(String productId, String name) {
        Device d = new Device();
        d.productId = productId;
        d.name = name;
        d.mac = "";
        d.ip = "";
        d.timezoneId = TimeZone.getDefault().getID();
        return addToHome(d);
    }

    private static String addToHome(Device d) {
        synchronized (LOCK) {
            Home home = null;
            for (Home h : homes.values()) {
                boolean mine = current != null && h.ownerId == current.memberId;
                if (mine && (home == null || "smart_sensor_home".equals(h.name) && !"smart_sensor_home".equals(home.name))) {
                    home = h;
                }
            }
            if (home == null) {
                Log.w(TAG, "nobody signed in, or the user has no home");
                return null;
            }
            bind(d, home);
        }
        Log.i(TAG, "simulated device " + d.devId + " (product " + d.productId + ") added");
        return d.devId;
    }

    /**
     * Takes a home's device offline or brings it online, as its Wi-Fi link to the cloud does; a
     * change is reported to the device's listeners and its home's device status listeners.
     */
    public static void setOnline(String devId, boolean online) {
        List<IDevListener> ls;
        List<ITuyaHomeDeviceStatusListener> hs;
        synchronized (LOCK) {
            Device d = devices.get(devId);
            if (d == null || d.online == online) {
                return;
            }
            d.online = online;
            ls = new ArrayList<>(listeners(devListeners, devId));
            hs = new ArrayList<>(listeners(homeDeviceListeners, d.homeId));
        }
        Log.i(TAG, "simulated device " + devId + (online ? " online" : " offline"));
        post(() -> {
            for (IDevListener l : ls) {
                l.onStatusChanged(devId, online);
            }
            for (ITuyaHomeDeviceStatusListener l : hs) {
                l.onDeviceStatusChanged(devId, online);
            }
        });
    }

    /** The push token the signed-in account registered with provider ("umeng" or "fcm"), or null. */
    public static String pushTokenOf(String provider) {
        synchronized (LOCK) {
            return current == null ? null : current.pushTokens.get(provider);
        }
    }

    /**
     * Puts an unpaired T401 (arguments as addWifiSensor) within the phone's Bluetooth reach: a scan
     * finds it and pairing puts it into a home. Returns its uuid.
     */
    public static String putWifiSensorInReach(String bleAddress, String name, int temperatureTenths, int humidity) {
        Device d = newT401(bleAddress, name, temperatureTenths, humidity);
        TyBleScanResponse scan;
        ScanDeviceBean bean;
        synchronized (LOCK) {
            d.uuid = randomId("", 16);
            inReach.put(d.uuid, d);
            scan = scanResponse;
            bean = toScanDeviceBean(d);
        }
        if (scan != null) {
            post(() -> scan.onResult(bean));
        }
        Log.i(TAG, "simulated Wi-Fi sensor " + d.uuid + " within reach");
        return d.uuid;
    }

    /** Ends the signed-in session, as its expiry on the server does, and calls the need-login listener with context. */
    public static void endSession(Context context) {
        INeedLoginListener l;
        synchronized (LOCK) {
            current = null;
            l = needLoginListener;
        }
        if (l != null) {
            post(() -> l.onNeedLogin(context));
        }
    }

    private static Device newT401(String bleAddress, String name, int temperatureTenths, int humidity) {
        String hex = bleAddress.replace(":", "").toLowerCase(Locale.ROOT);
        if (!hex.matches("[0-9a-f]{12}")) {
            throw new IllegalArgumentException("bleAddress needs 12 hex digits: " + bleAddress);
        }
        Device d = new Device();
        d.productId = T401_PRODUCT_ID;
        d.name = name;
        d.mac = hex.replaceAll("(..)(?!$)", "$1:");
        d.ip = "192.168.1." + (2 + RANDOM.nextInt(250));
        d.timezoneId = TimeZone.getDefault().getID();
        Object[] dps = {"1", temperatureTenths, "2", humidity, "4", 100, "9", "c", "10", 40, "11", 0,
                "12", 80, "13", 20, "14", "cancel", "15", "cancel", "17", 30, "19", 1, "20", 1, "101", hex};
        for (int i = 0; i < dps.length; i += 2) {
            d.dps.put((String) dps[i], dps[i + 1]);
        }
        return d;
    }
}
