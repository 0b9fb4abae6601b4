/* Stand-in for the cloud IoT SDK's entry class (no registry serves the SDK): hands out the user,
 * home, device, sharing, request, data, push, scan and pairing APIs, which all work on the in-memory CloudState. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.api.INeedLoginListener;
import com.tuya.smart.sdk.api.ITuyaDevice;

import static com.tuya.smart.home.sdk.CloudState.*;

public final class TuyaHomeSdk {
    private static final TuyaUser USER = new TuyaUser();
    private static final TuyaHomeManager HOME_MANAGER = new TuyaHomeManager();
    private static final TuyaDeviceShare SHARE = new TuyaDeviceShare();
    private static final TuyaRequest REQUEST = new TuyaRequest();
    private static final TuyaData DATA = new TuyaData();
    private static final TuyaPush PUSH = new TuyaPush();
    private static final TuyaBleOperator BLE = new TuyaBleOperator();
    private static final TuyaActivator ACTIVATOR = new TuyaActivator();

    private TuyaHomeSdk() {
    }

    public static TuyaUser getUserInstance() {
        return USER;
    }

    public static TuyaHomeManager getHomeManagerInstance() {
        return HOME_MANAGER;
    }

    public static TuyaHome newHomeInstance(long homeId) {
        return new TuyaHome(homeId);
    }

    /** A handle on one cloud device; null only for a null id. */
    public static ITuyaDevice newDeviceInstance(String devId) {
        return devId == null ? null : new TuyaDevice(devId);
    }

    public static TuyaDeviceShare getDeviceShareInstance() {
        return SHARE;
    }

    public static TuyaRequest getRequestInstance() {
        return REQUEST;
    }

    public static TuyaData getDataInstance() {
        return DATA;
    }

    public static TuyaPush getPushInstance() {
        return PUSH;
    }

    public static TuyaBleOperator getBleOperator() {
        return BLE;
    }

    /** Product info and pairing tokens. */
    public static TuyaActivator getActivatorInstance() {
        return ACTIVATOR;
    }

    /** Pairing itself (newMultiModeActivator). */
    public static TuyaActivator getActivator() {
        return ACTIVATOR;
    }

    /** Kept and called when the session ends (SimulatedCloud.endSession). */
    public static void setOnNeedLoginListener(INeedLoginListener listener) {
        synchronized (LOCK) {
            needLoginListener = listener;
        }
    }

    /** Releases the listeners the app registered; accounts, homes and devices stay. */
    public static void onDestroy() {
        synchronized (LOCK) {
            devListeners.clear();
            homeDeviceListeners.clear();
            homeStatusListeners.clear();
            homeChangeListeners.clear();
            needLoginListener = null;
        }
    }
}
