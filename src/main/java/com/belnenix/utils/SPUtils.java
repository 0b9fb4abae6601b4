package com.belnenix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.collection.SimpleArrayMap;

import com.belnenix.smartsensor.app.MainApplication;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SharedPreference 工具类
 */
public final class SPUtils {
    /**
     * The preference file name is each constant plus the current user's uid, so values saved under
     * one account are not visible under another.
     */
    private static final String LAST_ENABLE_DEVICE = "last_enable_device";
    private static final String WIFI_INFO = "wifi_info";
    private static final String CAMERA_ID = "camera_id";
    private static final String CAMERA_PREVIEW = "camera_preview";
    private static final String HOME_ID = "home_id";
    private static final String RINGTONE_URI = "ringtone_uri";
    private static final String MINIDEVICE_HIDE = "minidevice_hide";
    private static final String GEOFENCE_INFO = "geofence_info";

    private static SimpleArrayMap<String, SPUtils> SP_UTILS_MAP = new SimpleArrayMap<>();

    /**
     * Returns "" when no device has been saved for the current user.
     */
    public static String getLastEnableDevice() {
        if (getInstance(LAST_ENABLE_DEVICE + TuyaHomeSdk.getUserInstance().getUser().getUid()).contains(LAST_ENABLE_DEVICE)) {
            return getInstance(LAST_ENABLE_DEVICE + TuyaHomeSdk.getUserInstance().getUser().getUid()).getString(LAST_ENABLE_DEVICE);
        }
        return "";
    }

    public static void setLastEnableDevice(String devId) {
        getInstance(LAST_ENABLE_DEVICE + TuyaHomeSdk.getUserInstance().getUser().getUid()).put(LAST_ENABLE_DEVICE, devId);
    }

    /**
     * The SSID itself is the key and the password the value, so saving the same SSID again
     * replaces the earlier password.
     */
    public static void setWifiInfo(String ssid, String pwd) {
        getInstance(WIFI_INFO + TuyaHomeSdk.getUserInstance().getUser().getUid()).put(ssid, pwd);
    }

    public static String getWifiPwd(String ssid) {
        if (getInstance(WIFI_INFO + TuyaHomeSdk.getUserInstance().getUser().getUid()).contains(ssid)) {
            return getInstance(WIFI_INFO + TuyaHomeSdk.getUserInstance().getUser().getUid()).getString(ssid);
        }
        return "";
    }

    /**
     * Each device id is its own key holding a string set, so saving again replaces the whole set
     * instead of merging into it.
     */
    public static void setBindCamera(String devId, Set<String> ids) {
        getInstance(CAMERA_ID + TuyaHomeSdk.getUserInstance().getUser().getUid()).put(devId, ids);
    }

    /**
     * Always returns a new HashSet, never null. Callers may change it without touching the set
     * held by SharedPreferences.
     */
    public static Set<String> getBindCamera(String devId) {
        Set<String> bindSet = new HashSet<>();
        if (getInstance(CAMERA_ID + TuyaHomeSdk.getUserInstance().getUser().getUid()).contains(devId)) {
            bindSet.addAll(getInstance(CAMERA_ID + TuyaHomeSdk.getUserInstance().getUser().getUid()).getStringSet(devId, new HashSet<String>()));
        }
        return bindSet;
    }

    public static void setCameraAutoPre(String devId, boolean isAutoPre) {
        getInstance(CAMERA_PREVIEW + TuyaHomeSdk.getUserInstance().getUser().getUid()).put(devId, isAutoPre);
    }

    /**
     * Defaults to true when nothing has been stored for this device.
     */
    public static boolean getCameraAutoPre(String devId) {
        if (getInstance(CAMERA_PREVIEW + TuyaHomeSdk.getUserInstance().getUser().getUid()).contains(devId)) {
            return getInstance(CAMERA_PREVIEW + TuyaHomeSdk.getUserInstance().getUser().getUid()).getBoolean(devId);
        }
        return true;
    }

    public static void setHomeId(long homeId) {
        getInstance(HOME_ID + TuyaHomeSdk.getUserInstance().getUser().getUid()).put(HOME_ID, homeId);
    }

    /**
     * Returns -1 when no home id has been saved for the current user.
     */
    public static long getHomeId() {
        return getInstance(HOME_ID + TuyaHomeSdk.getUserInstance().getUser().getUid()).getLong(HOME_ID);
    }




    /**
     * The key is the id followed by the number, e.g. "abc" and 12 give "abc12". This method only
     * ever writes true.
     */
    public static void setMiniDeviceHide(String id,int linkageId){
        getInstance(MINIDEVICE_HIDE + TuyaHomeSdk.getUserInstance().getUser().getUid()).put(id+linkageId, true);
    }
    /**
     * Defaults to false when the key is absent.
     */
    public static boolean getMiniDeviceHide(String id,int linkageId){
        if (getInstance(MINIDEVICE_HIDE + TuyaHomeSdk.getUserInstance().getUser().getUid()).contains(id+linkageId)) {
            return getInstance(MINIDEVICE_HIDE + TuyaHomeSdk.getUserInstance().getUser().getUid()).getBoolean(id+linkageId);
        }
        return false;
    }


    public static SPUtils getInstance() {
        return getInstance("");
    }

    /**
     * A null, empty or whitespace-only name maps to the shared "spUtils" file. One wrapper is
     * cached per name, so repeated calls return the same instance.
     */
    public static SPUtils getInstance(String spName) {
        if (isSpace(spName)) {
            spName = "spUtils";
        }
        SPUtils spUtils = SP_UTILS_MAP.get(spName);
        if (spUtils == null) {
            spUtils = new SPUtils(spName);
            SP_UTILS_MAP.put(spName, spUtils);
        }
        return spUtils;
    }

    private SharedPreferences sp;

    /**
     * Uses the application context, so the wrapper does not hold on to any activity. MODE_PRIVATE
     * keeps the file readable only by this app.
     */
    private SPUtils(final String spName) {
        sp = MainApplication.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * Put the string value in sp.
     *
     * @param key   The key of sp.
     * @param value The value of sp.
     */
    public void put(final String key, final String value) {
        put(key, value, false);
    }

    /**
     * Put the string value in sp.
     *
     * @param key    The key of sp.
     * @param value  The value of sp.
     * @param commit True to use {@link SharedPreferences.Editor#commit()},
     *               false to use {@link SharedPreferences.Editor#apply()}.
     */
    public void put(final String key, final String value, final boolean commit) {
        if (commit) {
            sp.edit().putString(key, value).commit();
        } else {
            sp.edit().putString(key, value).apply();
        }
    }

    /**
     * Return the string value in sp.
     *
     * @param key The key of sp.
     * @return the string value if sp exists or {@code ""} otherwise
     */
    public String getString(final String key) {
        return getString(key, "");
    }

    /**
     * Return the string value in sp.
     *
     * @param key          The key of sp.
     * @param defaultValue The default value if the sp doesn't exist.
     * @return the string value if sp exists or {@code defaultValue} otherwise
     */
    public String getString(final String key, final String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    /**
     * Put int value in sp.
     *
     * @param key   The key of sp.
     * @param value The value of sp.
     */
    public void put(final String key, final int value) {
        put(key, value, false);
    }

    /**
     * Put int value in sp.
     *
     * @param key    The key of sp.
     * @param value  The value of sp.
     * @param commit True to use {@link SharedPreferences.Editor#commit()},
     *               false to use {@link SharedPreferences.Editor#apply()}.
     */
    public void put(final String key, final int value, final boolean commit) {
        if (commit) {
            sp.edit().putInt(key, value).commit();
        } else {
            sp.edit().putInt(key, value).apply();
        }
    }

    /**
     * Return the int value in sp.
     *
     * @param key The key of sp.
     * @return the int value if sp exists or {@code -1} otherwise
     */
    public int getInt(final String key) {
        return getInt(key, -1);
    }

    /**
     * Return the int value in sp.
     *
     * @param key          The key of sp.
     * @param defaultValue The default value if the sp doesn't exist.
     * @return the int value if sp exists or {@code defaultValue} otherwise
     */
    public int getInt(final String key, final int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    /**
     * Put long value in sp.
     *
     * @param key The key of sp.
     * @param value  The value of sp.
     */
    public void put(final String key, final long value) {
        put(key, value, false);
    }

    /**
     * Put long value in sp.
     *
     * @param key The key of sp.
     * @param value  The value of sp.
     * @param commit True to use {@link SharedPreferences.Editor#commit()},
     *               false to use {@link SharedPreferences.Editor#apply()}.
     */
    public void put(final String key, final long value, final boolean commit) {
        if (commit) {
            sp.edit().putLong(key, value).commit();
        } else {
            sp.edit().putLong(key, value).apply();
        }
    }

    /**
     * Return the long value in sp.
     *
     * @param key The key of sp.
     * @return the long value if sp exists or {@code -1} otherwise
     */
    public long getLong(final String key) {
        return getLong(key, -1L);
    }

    /**
     * Return the long value in sp.
     *
     * @param key          The key of sp.
     * @param defaultValue The default value if the sp doesn't exist.
     * @return the long value if sp exists or {@code defaultValue} otherwise
     */
    public long getLong(final String key, final long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    /**
     * Put float value in sp.
     *
     * @param key   The key of sp.
     * @param value The value of sp.
     */
    public void put(final String key, final float value) {
        put(key, value, false);
    }

    /**
     * Put float value in sp.
     *
     * @param key    The key of sp.
     * @param value  The value of sp.
     * @param commit True to use {@link SharedPreferences.Editor#commit()},
     *               false to use {@link SharedPreferences.Editor#apply()}.
     */
    public void put(final String key, final float value, final boolean commit) {
        if (commit) {
            sp.edit().putFloat(key, value).commit();
        } else {
            sp.edit().putFloat(key, value).apply();
        }
    }

    /**
     * Return the float value in sp.
     *
     * @param key The key of sp.
     * @return the float value if sp exists or {@code -1f} otherwise
     */
    public float getFloat(final String key) {
        return getFloat(key, -1f);
    }

    /**
     * Return the float value in sp.
     *
     * @param key          The key of sp.
     * @param defaultValue The default value if the sp doesn't exist.
     * @return the float value if sp exists or {@code defaultValue} otherwise
     */
    public float getFloat(final String key, final float defaultValue) {
        return sp.getFloat(key, defaultValue);
    }

    /**
     * Put boolean value in sp.
     *
     * @param key   The key of sp.
     * @param value The value of sp.
     */
    public void put(final String key, final boolean value) {
        put(key, value, false);
    }

    /**
     * Put boolean value in sp.
     *
     * @param key    The key of sp.
     * @param value  The value of sp.
     * @param commit True to use {@link SharedPreferences.Editor#commit()},
     *               false to use {@link SharedPreferences.Editor#apply()}.
     */
    public void put(final String key, final boolean value, final boolean commit) {
        if (commit) {
            sp.edit().putBoolean(key, value).commit();
        } else {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * Return the boolean value in sp.
     *
     * @param key The key of sp.
     * @return the boolean value if sp exists or {@code false} otherwise
     */
    public boolean getBoolean(final String key) {
        return getBoolean(key, false);
    }

    /**
     * Return the boolean value in sp.
     *
     * @param key          The key of sp.
     * @param defaultValue The default value if the sp doesn't exist.
     * @return the boolean value if sp exists or {@code defaultValue} otherwise
     */
    public boolean getBoolean(final String key, final boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * Like the other single-argument puts, this uses apply(), which returns before the write
     * reaches disk.
     */
    public void put(final String key, final Set<String> set) {
        put(key, set, false);
    }

    public void put(final String key, final Set<String> set, final boolean commit) {
        if (commit) {
            sp.edit().putStringSet(key, set).commit();
        } else {
            sp.edit().putStringSet(key, set).apply();
        }
    }

    /**
     * A null object writes nothing, so any earlier value under the key stays in place.
     * Serialization errors are printed and dropped, and the caller is not told.
     */
    public <T extends Serializable> void putObject(String key, T object) {
        try {
            serialize(key, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key is missing or empty, or when reading fails. The cast is unchecked,
     * so a stored object of another type fails with ClassCastException at the caller's assignment,
     * not here.
     */
    @SuppressWarnings("unchecked")
    public <T extends Serializable> T getObject(String key) {
        try {
            return (T) deserialize(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The object is written with Java serialization and stored as a Base64 string through put(key,
     * String). The class must therefore stay compatible with its serialized form to be read back
     * later.
     */
    private void serialize(String key, Object obj) throws IOException {
        if (obj == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(obj);
        String serString = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        baos.close();
        oos.close();
        put(key, serString);
    }

    /**
     * An absent key and a stored empty string both give null. The key must hold a string; any
     * other stored type throws here, and the public callers turn that into null.
     */
    private Object deserialize(String key) throws IOException, ClassNotFoundException {
        String data = getString(key);
        if (TextUtils.isEmpty(data)) return null;
        byte[] bytes = Base64.decode(data.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        Object obj = ois.readObject();
        bais.close();
        ois.close();
        return obj;
    }

    public void putList(final String key, final List<? extends Serializable> list) {
        try {
            serialize(key, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same contract as getObject: null on absence or failure, and element types are not checked
     * here.
     */
    public <E extends Serializable> List<E> getList(final String key) {
        try {
            return (List<E>) deserialize(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Return the set of string value in sp.
     *
     * @param key The key of sp.
     * @return the set of string value if sp exists
     * or an empty set otherwise
     */
    public Set<String> getStringSet(final String key) {
        return getStringSet(key, Collections.<String>emptySet());
    }

    /**
     * Return the set of string value in sp.
     *
     * @param key          The key of sp.
     * @param defaultValue The default value if the sp doesn't exist.
     * @return the set of string value if sp exists
     * or {@code defaultValue} otherwise
     */
    public Set<String> getStringSet(final String key, final Set<String> defaultValue) {
        return sp.getStringSet(key, defaultValue);
    }

    /**
     * Return all values in sp.
     *
     * @return all values in sp
     */
    public Map<String, ?> getAll() {
        return sp.getAll();
    }

    /**
     * Return whether the sp contains preference.
     *
     * @param key The key of sp.
     * @return {@code true}: yes<br>{@code false}: no
     */
    public boolean contains(final String key) {
        return sp.contains(key);
    }

    /**
     * Remove the preference in sp.
     *
     * @param key The key of sp.
     */
    public void remove(final String key) {
        remove(key, false);
    }

    /**
     * Remove the preference in sp.
     *
     * @param key    The key of sp.
     * @param commit True to use {@link SharedPreferences.Editor#commit()},
     *               false to use {@link SharedPreferences.Editor#apply()}.
     */
    public void remove(final String key, final boolean commit) {
        if (commit) {
            sp.edit().remove(key).commit();
        } else {
            sp.edit().remove(key).apply();
        }
    }

    /**
     * Remove all preferences in sp.
     */
    public void clear() {
        clear(false);
    }

    /**
     * Remove all preferences in sp.
     *
     * @param commit True to use {@link SharedPreferences.Editor#commit()},
     *               false to use {@link SharedPreferences.Editor#apply()}.
     */
    public void clear(final boolean commit) {
        if (commit) {
            sp.edit().clear().commit();
        } else {
            sp.edit().clear().apply();
        }
    }

    /**
     * True for null, "" and strings made only of whitespace, such as "  \t".
     */
    private static boolean isSpace(final String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

}
