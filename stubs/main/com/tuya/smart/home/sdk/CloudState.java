/* Stand-in for the cloud IoT SDK's server side (no registry serves the SDK): the accounts, homes,
 * devices, shares and listeners, held in memory in the app's process (gone when the process ends).
 * Every instance API of TuyaHomeSdk reads and changes this state; answers go to the main thread. */
package com.tuya.smart.home.sdk;

import android.os.Handler;
import android.os.Looper;

import com.tuya.smart.android.ble.api.ScanDeviceBean;
import com.tuya.smart.android.ble.api.TyBleScanResponse;
import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.api.INeedLoginListener;
import com.tuya.smart.home.sdk.api.ITuyaHomeChangeListener;
import com.tuya.smart.home.sdk.api.ITuyaHomeDeviceStatusListener;
import com.tuya.smart.home.sdk.api.ITuyaHomeStatusListener;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class CloudState {
    static final String TAG = "CloudSdkStandIn";
    static final String NOT_SIGNED_IN = "USER_SESSION_INVALID";
    /** Scan device type of a Wi-Fi device that pairs over Bluetooth. */
    static final int DEVICE_TYPE_WIFI_BLE = 301;

    static final class Account {
        long memberId;
        String uid;
        String name;
        String countryCode;
        String password;
        final Map<String, String> pushTokens = new HashMap<>();
    }

    static final class Home {
        long id;
        long ownerId;
        String name;
        String geoName;
        double lon;
        double lat;
        List<String> rooms = new ArrayList<>();
    }

    static final class Device {
        String devId;
        String uuid;
        String productId;
        String name;
        String mac;
        String ip;
        String timezoneId;
        long homeId;
        long time;
        /** Connected to the cloud: from pairing on, until SimulatedCloud.setOnline changes it. */
        boolean online = true;
        final Map<String, Object> dps = new LinkedHashMap<>();
        final Map<String, Long> dpsTime = new LinkedHashMap<>();
    }

    static final class Share {
        String devId;
        long fromId;
        long toId;
    }

    static final Object LOCK = new Object();
    static final SecureRandom RANDOM = new SecureRandom();
    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static final Map<String, String> verifyCodes = new HashMap<>();
    static final Map<Long, Home> homes = new LinkedHashMap<>();
    static final Map<String, Device> devices = new LinkedHashMap<>();
    static final List<Share> shares = new ArrayList<>();
    /** Unpaired devices within the phone's Bluetooth reach, by uuid. */
    static final Map<String, Device> inReach = new LinkedHashMap<>();
    /** Pairing tokens handed out, with the home each one pairs into. */
    static final Map<String, Long> activatorTokens = new HashMap<>();
    static TyBleScanResponse scanResponse;
    static final Map<String, List<IDevListener>> devListeners = new HashMap<>();
    static final Map<Long, List<ITuyaHomeDeviceStatusListener>> homeDeviceListeners = new HashMap<>();
    static final Map<Long, List<ITuyaHomeStatusListener>> homeStatusListeners = new HashMap<>();
    static final List<ITuyaHomeChangeListener> homeChangeListeners = new ArrayList<>();
    static INeedLoginListener needLoginListener;
    static Account current;
    private static long nextId = 100000 + RANDOM.nextInt(800000);

    private CloudState() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static long newId() {
        return nextId++;
    }

    static String randomId(String prefix, int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(prefix);
        while (sb.length() < length) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** Accounts are keyed by e-mail address, or by country code and phone number. */
    static String key(String countryCode, String account) {
        if (account == null) {
            return "";
        }
        String a = account.trim();
        return ValidatorUtil.isEmail(a) ? a.toLowerCase(Locale.ROOT) : (countryCode == null ? "" : countryCode.trim()) + "-" + a;
    }

    static Account accountById(long memberId) {
        for (Account a : accounts.values()) {
            if (a.memberId == memberId) {
                return a;
            }
        }
        return null;
    }

    static User toUser(Account a) {
        User u = new User();
        u.setUid(a.uid);
        u.setUsername(a.name);
        u.setPhoneCode(a.countryCode);
        return u;
    }

    static boolean ownsHome(long homeId) {
        Home h = homes.get(homeId);
        return current != null && h != null && h.ownerId == current.memberId;
    }

    static boolean isSharedToCurrent(String devId) {
        for (Share s : shares) {
            if (current != null && s.toId == current.memberId && s.devId.equals(devId)) {
                return true;
            }
        }
        return false;
    }

    /** The device when the signed-in user owns it (owned) or it is shared with the user (!owned); else null. */
    static Device reachable(String devId, boolean ownedOnly) {
        Device d = devId == null ? null : devices.get(devId);
        if (d == null || current == null) {
            return null;
        }
        if (ownsHome(d.homeId) || (!ownedOnly && isSharedToCurrent(devId))) {
            return d;
        }
        return null;
    }

    static DeviceBean toDeviceBean(Device d) {
        DeviceBean b = new DeviceBean();
        b.setDevId(d.devId);
        b.setProductId(d.productId);
        b.setTime(d.time);
        b.setDps(new LinkedHashMap<>(d.dps));
        return b;
    }

    static HomeBean toHomeBean(Home h) {
        HomeBean b = new HomeBean();
        b.setHomeId(h.id);
        b.setName(h.name);
        List<DeviceBean> own = new ArrayList<>();
        List<DeviceBean> shared = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.homeId == h.id) {
                own.add(toDeviceBean(d));
            } else if (isSharedToCurrent(d.devId)) {
                shared.add(toDeviceBean(d));
            }
        }
        b.setDeviceList(own);
        b.setSharedDeviceList(shared);
        return b;
    }

    static SharedUserInfoBean toSharedUser(Account a, long homeId) {
        SharedUserInfoBean b = new SharedUserInfoBean();
        b.setMemeberId(a.memberId);
        b.setUserName(a.name);
        b.setRemarkName(a.name.contains("@") ? a.name.substring(0, a.name.indexOf('@')) : a.name);
        b.setHomeId(homeId);
        b.setMobile(ValidatorUtil.isEmail(a.name) ? "" : a.name);
        return b;
    }

    static ScanDeviceBean toScanDeviceBean(Device d) {
        ScanDeviceBean b = new ScanDeviceBean();
        b.setProductId(d.productId);
        b.setUuid(d.uuid);
        b.setMac(d.mac);
        b.setAddress(d.mac.toUpperCase(Locale.ROOT));
        b.setDeviceType(DEVICE_TYPE_WIFI_BLE);
        return b;
    }

    /** Puts a device into a home as paired (a new cloud id, activation time now) and tells the home's listeners. */
    static void bind(Device d, Home home) {
        d.devId = randomId("bf", 20);
        d.homeId = home.id;
        d.time = System.currentTimeMillis();
        for (String dp : d.dps.keySet()) {
            d.dpsTime.put(dp, d.time);
        }
        devices.put(d.devId, d);
        List<ITuyaHomeStatusListener> ls = new ArrayList<>(listeners(homeStatusListeners, home.id));
        post(() -> {
            for (ITuyaHomeStatusListener l : ls) {
                l.onDeviceAdded(d.devId);
            }
        });
    }

    /** Removes a device with its shares and tells its listeners. */
    static void deleteDevice(Device d) {
        devices.remove(d.devId);
        shares.removeIf(s -> s.devId.equals(d.devId));
        List<IDevListener> ls = new ArrayList<>(listeners(devListeners, d.devId));
        List<ITuyaHomeStatusListener> hs = new ArrayList<>(listeners(homeStatusListeners, d.homeId));
        devListeners.remove(d.devId);
        post(() -> {
            for (IDevListener l : ls) {
                l.onRemoved(d.devId);
            }
            for (ITuyaHomeStatusListener l : hs) {
                l.onDeviceRemoved(d.devId);
            }
        });
    }

    static <K, V> List<V> listeners(Map<K, List<V>> map, K key) {
        List<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        return list;
    }

    static <V> void addOnce(List<V> list, V item) {
        if (item != null && !list.contains(item)) {
            list.add(item);
        }
    }
}
