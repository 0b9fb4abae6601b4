/*
 * Holds the state the app keeps for one temperature and humidity sensor. This includes its address
 * and name, the last raw broadcast payload decoded into temperature, humidity and battery, and the
 * user's alarm limits and calibration. It also keeps Tuya settings and history-download progress.
 * The constructors and setActualData decode the payload through T201Data.getBroadCastData.
 * setLastUpdatedTime keeps three values in step: it derives the interval from the previous
 * timestamp, stores the new timestamp, then records an update state based on how old that
 * timestamp is. Equality and hashing use only the address, so two models with the same address
 * count as the same entry in sets and maps.
 */
package com.belnenix.smartsensor.peripheral.belnenixSensor.external;

import android.text.TextUtils;

import com.belnenix.libsmartsensor.smartsensor.T201Data;
import com.belnenix.libsmartsensor.smartsensor.T201Data.DeviceMode;
import com.belnenix.libsmartsensor.smartsensor.T201Data.DeviceState;
import com.belnenix.smartsensor.peripheral.belnenixSensorUtils.RHTDataPoint;
import com.belnenix.smartsensor.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.belnenix.libsmartsensor.smartsensor.T201Data.formatT201TimeData;
import static com.belnenix.libsmartsensor.smartsensor.T201Data.getDeviceTypeString;

public class GadgetModel implements Serializable {
    /**
     * Substituted only by the constructors when they receive a null name; setUserDeviceName stores
     * whatever it is given.
     */
    private static final String UNKNOWN_DEVICE_NAME = "UNKNOWN";

    /**
     * Progress of a history download, read through IsUpdatingHistoryData and isUpdatedHistoryData
     * and changed only by setUpdateHistoryDataState.
     */
    public enum updateHistoryState {
        IDLE,
        UPDATING,
        UPDATED
    }

    private String mDeviceAddress;
    private String mUserDeviceName;
    private String mDeviceType = "";
    private String mActualData = "";
    private String mScenes = "";
    /**
     * Kept unless the five-argument constructor or setRssi supplies a real reading.
     */
    private int mRssi = -60;
    private String mHeaderUri = "";
    private float mTempMin = 0.0f;
    private float mTempMax = 0.0f;
    private float mHumidityMin = 0.0f;
    private float mHumidityMax = 0.0f;
    private float mTempCali = 0.0f;
    private float mHumidityCali = 0.0f;
    private float mTempCaliModify = 0.0f;
    private float mHumidityCaliModify = 0.0f;
    private long mHistoryIndex = 0;
    private boolean mIsNewDevice = false;
    private String mDeviceVersion;
    private boolean mConnected = false;
    private long mLastUpdateTime = 0;
    /**
     * -1 marks an interval not yet computed; getUpdateIntervalLong replaces it on first read, and
     * setLastUpdatedTime overwrites it.
     */
    private long mUpdateInterval = -1;
    /**
     * Counts consecutive setActive(false) calls; setActive(true) resets it to 0, and isActive
     * stays true while it is below 5.
     */
    private int mNoData = 0;
    private float mTemperature = 0f;
    private float mHumidity = 0f;
    private int mBattery = 0;
    private boolean mIsTemperatureAlertsOn = false;
    private boolean mIsHumidityAlertsOn = false;
    private long mLastPushTempTime;
    private long mLastPushHumidityTime;
    private updateHistoryState mUpdateHistoryState = updateHistoryState.IDLE;
    private DeviceMode mMode = DeviceMode.NORMAL;
    /**
     * setDataPoints replaces this reference, and the getter returns it directly, so callers share
     * one list with this model.
     */
    private List<RHTDataPoint> mDeviceDataPoints = new ArrayList<>();
    private GadgetEntries entries = null;
    /**
     * Stays LONG_UPDATED until setLastUpdatedTime or setDeviceUpdateState changes it.
     */
    private DeviceState mUpdateState = DeviceState.LONG_UPDATED;

    /**
     * tuya device info
     */
    private String mTuyaDeviceId = "";
    private long mTuyaUploadTimePeriod = 30;
    private String mTuyaSettingString = "";
    private int mTemperatureSensitivity = 3;
    private int mHumiditySensitivity = 10;
    private boolean mIsShare = false;
    private long mHistoryDataTime = 0;

    /**
     * A null device name becomes "UNKNOWN". A null or empty actualData leaves the type as "" and
     * the readings at 0.
     */
    public GadgetModel(String address, String actualData, boolean connected, String deviceName) {
        mDeviceAddress = address;
        mConnected = connected;
        mUserDeviceName = deviceName == null ? UNKNOWN_DEVICE_NAME : deviceName;

        if (actualData != null && !TextUtils.isEmpty(actualData)) {
            // The type is taken from the payload here because setActualData decodes only the
            // readings, not the type.
            mDeviceType = getDeviceTypeString(actualData);
            setActualData(actualData);
        }
    }

    /**
     * Same as the four-argument constructor, but also sets the initial signal strength instead of
     * keeping the -60 default.
     */
    public GadgetModel(String address, String actualData, boolean connected, String deviceName, int rssi) {
        mDeviceAddress = address;
        mConnected = connected;
        mRssi = rssi;
        mUserDeviceName = deviceName == null ? UNKNOWN_DEVICE_NAME : deviceName;

        if (actualData != null && !TextUtils.isEmpty(actualData)) {
            mDeviceType = getDeviceTypeString(actualData);
            setActualData(actualData);
        }
    }

    public updateHistoryState getUpdateHistoryDataState() {
        return mUpdateHistoryState;
    }

    public boolean IsUpdatingHistoryData() {
        return mUpdateHistoryState == updateHistoryState.UPDATING;
    }

    public boolean isUpdatedHistoryData() {
        return mUpdateHistoryState == updateHistoryState.UPDATED;
    }

    public DeviceMode getDeviceMode() {
        return mMode;
    }

    public void setShare(boolean share) {
        this.mIsShare = share;
    }

    public boolean getShare() {
        return mIsShare;
    }

    public String getTuyaDeviceId() {
        return mTuyaDeviceId;
    }

    public void setTuyaDeviceId(String mTuyaDeviceId) {
        this.mTuyaDeviceId = mTuyaDeviceId;
    }

    public long getTuyaUploadTimePeriod() {
        return mTuyaUploadTimePeriod;
    }

    public void setTuyaUploadTimePeriod(long mTuyaUploadTimePeriod) {
        this.mTuyaUploadTimePeriod = mTuyaUploadTimePeriod;
    }

    public int getTuyaTemperatureSensitivity() {
        return mTemperatureSensitivity;
    }

    public void setTuyaTemperatureSensitivity(int mTemperatureSensitivity) {
        this.mTemperatureSensitivity = mTemperatureSensitivity;
    }

    public int getTuyaHumiditySensitivity() {
        return mHumiditySensitivity;
    }

    public void setTuyaHumiditySensitivity(int mHumiditySensitivity) {
        this.mHumiditySensitivity = mHumiditySensitivity;
    }

    public String getScenes() {
        return mScenes;
    }

    public List<RHTDataPoint> getDeviceDataPoints() {
        return mDeviceDataPoints;
    }

    public GadgetEntries getEntries() {
        return entries;
    }

    public void setEntries(GadgetEntries entries) {
        this.entries = entries;
    }

    public void setTemperature(float mTemperature) {
        this.mTemperature = mTemperature;
    }

    public void setHumidity(float mHumidity) {
        this.mHumidity = mHumidity;
    }

    public void setBattery(int mBattery) {
        this.mBattery = mBattery;
    }

    public float getTemperature() {
        return mTemperature;
    }

    public float getHumidity() {
        return mHumidity;
    }

    public int getBattery() {
        return mBattery;
    }

    public boolean getHumidityAlertState() {
        return mIsHumidityAlertsOn;
    }

    public boolean getTemperatureAlertState() {
        return mIsTemperatureAlertsOn;
    }

    public long getHistoryIndex() {
        return mHistoryIndex;
    }

    /**
     * Maps the given mode, not the stored one, to a numeric code: SENSITIVE 1, NORMAL 2,
     * POWER_SAVING 3, LOGGER 4. setDeviceModeInt applies the reverse mapping.
     */
    public int getDeviceModeInt(DeviceMode mode) {
        int index;
        switch (mode) {
            case SENSITIVE:
                index = 1;
                break;
            case POWER_SAVING:
                index = 3;
                break;
            case LOGGER:
                index = 4;
                break;
            // default falls through into NORMAL, so any other enum constant also yields 2.
            default:
            case NORMAL:
                index = 2;
                break;
        }

        return index;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getLastUpdatedTime() {
        return formatT201TimeData(mLastUpdateTime);
    }

    public long getLastUpdatedTimeLong() {
        return mLastUpdateTime;
    }

    /**
     * For example, after five setActive(false) calls with no true between them, this returns
     * false.
     */
    public boolean isActive() {
        return mNoData < 5;
    }

    /**
     * Calls getUpdateIntervalLong first so the -1 marker is replaced before formatting. An
     * interval of 1 to 999 ms is shown in seconds with one decimal, e.g. 500 gives "0.5". Every
     * other value uses integer division, e.g. 4500 gives "4" and 0 gives "0".
     */
    public String getUpdateInterval() {
        getUpdateIntervalLong();
        return mUpdateInterval > 0 && (mUpdateInterval < 1000) ?
                String.format(Locale.ENGLISH, "%.1f", mUpdateInterval / 1000f) : String.format(Locale.ENGLISH, "%d", (mUpdateInterval / 1000));
    }

    /**
     * Computes the interval only while it still holds -1, as the time elapsed since
     * mLastUpdateTime, and caches it. Later calls return the cached value until setLastUpdatedTime
     * recomputes it. If no update time was ever set, the result is the full current epoch time in
     * milliseconds.
     */
    public long getUpdateIntervalLong() {
        long currentTime = System.currentTimeMillis();
        if (mUpdateInterval == -1) {
            mUpdateInterval = currentTime - mLastUpdateTime;
        }
        return mUpdateInterval;
    }

    public String getAddress() {
        return mDeviceAddress;
    }

    public void setAddress(String address){this.mDeviceAddress = address;}

    public String getActualData() {
        return mActualData;
    }

    public String getTuyaSettingString() {
        return mTuyaSettingString;
    }

    public void setTuyaSettingString(String str) {
        this.mTuyaSettingString = str;
    }

    /**
     * True when no Tuya setting string has been stored, whether it is null or empty.
     */
    public boolean isTuyaSettingsOriginal() {
        return TextUtils.isEmpty(mTuyaSettingString);
    }

    public String getImageUri() {
        return mHeaderUri;
    }

    public float getTempMin() {
        return mTempMin;
    }

    public float getTempMax() {
        return mTempMax;
    }

    public float getHumidityMin() {
        return mHumidityMin;
    }

    public float getHumidityMax() {
        return mHumidityMax;
    }

    public float getHumidityCali() {
        return mHumidityCali;
    }

    public float getTemperatureCali() {
        return mTempCali;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public String getName() {
        return mUserDeviceName;
    }

    public int getRssi() {
        return mRssi;
    }

    public boolean getIsNewDevice() {
        return mIsNewDevice;
    }

    /**
     * Stores the raw payload and replaces the cached readings with the decoded values; the device
     * type is left unchanged.
     */
    public void setActualData(String actualData) {
        this.mActualData = actualData;
        // getBroadCastData fills the three slots in the order temperature, humidity, battery.
        float[] data = new float[3];
        T201Data.getBroadCastData(getActualData(), data);
        setTemperature(data[0]);
        setHumidity(data[1]);
        // The cast truncates the battery value, e.g. 87.9 becomes 87.
        setBattery((int) data[2]);
    }

    public void setImageUri(String uri) {
        this.mHeaderUri = uri;
    }

    public void setHumidityMin(float min) {
        this.mHumidityMin = min;
    }

    public void setHumidityMax(float max) {
        this.mHumidityMax = max;
    }

    public void setHumidityCali(float humidity) {
        this.mHumidityCali = humidity;
    }

    public void setTempMin(float min) {
        this.mTempMin = min;
    }

    public void setTempMax(float max) {
        this.mTempMax = max;
    }

    public void setTemperatureCali(float temper) {
        this.mTempCali = temper;
    }

    public float getTempCaliModify() {
        return mTempCaliModify;
    }

    public void setTempCaliModify(float tempCaliModify) {
        this.mTempCaliModify = tempCaliModify;
    }

    public float getHumidityCaliModify() {
        return mHumidityCaliModify;
    }

    public void setHumidityCaliModify(float humidityCaliModify) {
        this.mHumidityCaliModify = humidityCaliModify;
    }

    public long getLastPushTempTime() {
        return mLastPushTempTime;
    }

    public void setLastPushTempTime(long lastPushTempTime) {
        this.mLastPushTempTime = lastPushTempTime;
    }

    public long getLastPushHumidityTime() {
        return mLastPushHumidityTime;
    }

    public void setLastPushHumidityTime(long lastPushHumidityTime) {
        this.mLastPushHumidityTime = lastPushHumidityTime;
    }

    public void setDeviceType(String mDeviceType) {
        this.mDeviceType = mDeviceType;
    }

    /**
     * The order is required. The interval must be computed before mLastUpdateTime is overwritten,
     * and the state must be derived after it. For example, a previous time of 10000 and a new time
     * of 12000 give an interval of 2000.
     */
    public void setLastUpdatedTime(long time) {
        setUpdateInterval(time);
        mLastUpdateTime = time;
        setDeviceUpdateState(getUpdateStateByTime());
    }

    /**
     * With no previous time (0), the interval is 0 rather than the full epoch value.
     */
    private void setUpdateInterval(long currentTime) {
        long lastTime = mLastUpdateTime == 0 ? currentTime : mLastUpdateTime;
        mUpdateInterval = currentTime - lastTime;
    }

    public void setActive(boolean update) {
        if (update) {
            mNoData = 0;
        } else {
            mNoData++;
        }
    }

    public void setConnected(boolean connected) {
        mConnected = connected;
    }

    public void setUserDeviceName(String userDeviceName) {
        mUserDeviceName = userDeviceName;
    }

    public void setRssi(int rssi) {
        mRssi = rssi;
    }

    /**
     * The Boolean is unboxed, so passing null throws NullPointerException.
     */
    public void setIsNewDevice(Boolean isNewDevice) {
        mIsNewDevice = isNewDevice;
    }

    public void setHistoryIndex(long index) {
        mHistoryIndex = index;
    }

    /**
     * Inverse of getDeviceModeInt. Any code other than 1, 3 or 4, including 0 and 2, selects
     * NORMAL.
     */
    public void setDeviceModeInt(int index) {
        LogUtils.d("setDeviceModeInt index=" + index);
        switch (index) {
            case 1:
                setDeviceMode(DeviceMode.SENSITIVE);
                break;
            case 3:
                setDeviceMode(DeviceMode.POWER_SAVING);
                break;
            case 4:
                setDeviceMode(DeviceMode.LOGGER);
                break;
            default:
                setDeviceMode(DeviceMode.NORMAL);
                break;
        }
    }

    public void setDeviceMode(DeviceMode mode) {
        mMode = mode;
    }

    public void setScenes(String scenes) {
        this.mScenes = scenes;
    }

    /**
     * Keeps the caller's list itself, so later changes by the caller show through
     * getDeviceDataPoints.
     */
    public void setDataPoints(List<RHTDataPoint> datapoints) {
        this.mDeviceDataPoints = datapoints;
    }

    public void setHumidityAlertState(boolean state) {
        this.mIsHumidityAlertsOn = state;
    }

    public void setTemperatureAlertState(boolean state) {
        this.mIsTemperatureAlertsOn = state;
    }

    public void setUpdateHistoryDataState(updateHistoryState state) {
        mUpdateHistoryState = state;
    }

    public void setUpdateHistoryDataTime(long time) {
        mHistoryDataTime = time;
    }

    public long getUpdateHistoryDataTime() {
        return mHistoryDataTime;
    }

    public String getDeviceVersion() {
        return this.mDeviceVersion;
    }

    public void setDeviceVersion(String version) {
        this.mDeviceVersion = version;
    }

    /**
     * Classifies the age of the last update at the moment of the call. A gap over 300000 ms gives
     * LONG_UPDATED, under 5000 ms gives UPDATED, and anything between gives SHORT_UPDATED. For
     * example, 60000 ms gives SHORT_UPDATED, and exactly 300000 ms also gives SHORT_UPDATED. A
     * future timestamp gives a negative gap and so UPDATED. Unlike getUpdateState, this is
     * recomputed on every call.
     */
    public DeviceState getUpdateStateByTime() {
        long currentTime = System.currentTimeMillis();
        long lastTime = getLastUpdatedTimeLong();
        long gap = currentTime - lastTime;
        DeviceState gadgetState = DeviceState.SHORT_UPDATED;

        if (gap > 5 * 60 * 1000) {
            gadgetState = DeviceState.LONG_UPDATED;
        } else if (gap < 5000) {
            gadgetState = DeviceState.UPDATED;
        }

        return gadgetState;
    }

    public DeviceState getUpdateState() {
        return mUpdateState;
    }

    public void setDeviceUpdateState(DeviceState state) {
        mUpdateState = state;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof GadgetModel)) {
            return false;
        }
        GadgetModel model = (GadgetModel) obj;
        // Only the address is compared, so models that differ in every reading are still equal.
        return (this.mDeviceAddress.equals(model.mDeviceAddress));
    }

    @Override
    public int hashCode() {
        // Uses the address alone to match equals.
        return this.mDeviceAddress.hashCode();
    }
}
