/*
 * Downloads temperature and humidity history from a Bluetooth LE sensor and pushes device settings
 * to it, writing commands to one characteristic and reading replies from notifications on another.
 * A download starts with startToUpdateHistoryData, which turns on notifications and, one second
 * later, asks for the newest timestamp. The newest-time reply triggers a data request. Each
 * history record is checked and paired into a data point, and an end record hands the cached
 * points to the listener. Each setting write sets mIsSyncSetting and arms a five-second timer, and
 * the device acknowledgement or the timer, whichever reaches onSetDeviceSettingResult first,
 * reports the outcome.
 */
package com.belnenix.libsmartsensor.smartsensor;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

import com.belnenix.libsmartsensor.SensorDataPoint;
import com.belnenix.libsmartsensor.serviceconfig.ServiceConfig;
import com.belnenix.libsmartsensor.utils.HexUtil;
import com.belnenix.smartsensor.utils.LogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Talks to the device only through the base class's write helper and mBleConnector. All parsing
 * and frame building is done by the T201Data instance.
 */
public class T201HistoryService extends BaseHistoryService {

    private static final String TAG = "TEST-HISTORY" + T201HistoryService.class.getSimpleName();
    /**
     * isDownloading treats every value other than IDLE as a download in progress. This class
     * assigns only IDLE and RUNNING.
     */
    private enum DownloadState {
        IDLE,
        SYNC,
        INTERVAL,
        NEWEST,
        READ_BACK,
        RUNNING
    }

    public static final String SERVICE_UUID = "00001000-0000-1000-8000-00805f9b34fb";
    private static final String SYNC_DATA_READ_CHARACTERISTIC_UUID = "00001002-0000-1000-8000-00805f9b34fb";

    private static final String SYNC_DATA_WRITE_CHARACTERISTIC_UUID = "00001001-0000-1000-8000-00805f9b34fb";

    /**
     * Command codes passed to T201Data as the request type. prepareHistoryData also uses the first
     * two to pick which request to schedule.
     */
    private static final int type_newest_time_get = 1;
    private static final int type_data_get = 3;
    private static final int type_sync_working_mode = 6;
    private static final int type_sync_calibration = 8;
    private static final int type_sync_deviceversion = 10;
    private static final int type_sync_wifi_device_setting = 12;

    /**
     * Shared between download steps: the newest time stored from the device's reply is read back
     * when the data request is built and again when completion is reported.
     */
    private T201Data mT201Data = new T201Data();

    /**
     * True from a setting write until its outcome is reported, so each write produces at most one
     * success or failure callback.
     */
    private boolean mIsSyncSetting = false;
    /**
     * Keyed by timestamp, it holds the first half of a temperature/humidity pair until the second
     * half arrives. It is also locked explicitly because the containsKey/get/remove sequence must
     * not interleave.
     */
    private final Map<Long, Float> mAggregator = Collections.synchronizedMap(new HashMap<>());
    /**
     * Completed points of the current download. It is cleared when the newest-time reply arrives
     * and again after completion.
     */
    private final LinkedList<SensorDataPoint> mDataPointCache = new LinkedList<>();

    private long mDownloadDataStart = 0;
    /**
     * Zero means no progress window has started yet; updateDownloadProgress then starts one on its
     * next call.
     */
    private long mLastProgressTime = 0;
    private DownloadState mDownloadState = DownloadState.IDLE;

    /**
     * The base class receives the service UUID and both characteristic UUIDs. The logger state
     * starts enabled, and isGadgetLoggingStateEditable reports it as fixed.
     */
    public T201HistoryService(ServiceListener serviceListener, BleConnector connector, String deviceId) {
        super(serviceListener, connector, deviceId, new String[]{SERVICE_UUID,SYNC_DATA_WRITE_CHARACTERISTIC_UUID,SYNC_DATA_READ_CHARACTERISTIC_UUID});
        mLoggerStateEnabled = true;
    }

    @Override
    public boolean isGadgetLoggingStateEditable() {
        return false;
    }

    @Override
    protected boolean initiateDownloadProtocol() {
        return true;
    }

    @Override
    public String getUUIDs() {
        return SERVICE_UUID;
    }

    /**
     * The state is set to RUNNING before any write, so a failure reported through onFail aborts
     * the download rather than being ignored. Notifications are enabled before the request so that
     * the device's reply can be received.
     */
    @Override
    public void startToUpdateHistoryData(String modelNumber, long index) {
        mDownloadDataStart = index;
        mDownloadState = DownloadState.RUNNING;
        LogUtils.d("-------TESTAAA-----startToUpdateHistoryData index=" + mDownloadDataStart);

        setNotificationOn();
        prepareHistoryData(modelNumber,type_newest_time_get);
    }

    @Override
    public void startToSyncWorkingMode(final String modelNumber, final String workingMode) {
        LogUtils.d( "startToSyncWorkingMode");
        new Handler()
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                setWorkingModeToDevice(modelNumber, workingMode);
                            }
                        },
                        1000);
    }

    @Override
    public void startToSyncCalibration(final String modelNumber, final String calibration) {
        LogUtils.d( "startToSyncWorkingMode");
        new Handler()
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                setCalibrationToDevice(modelNumber,calibration);
                            }
                        },
                        1000);
    }

    @Override
    public void startToSyncWifiDeviceSetting(final String modelNumber, String wifiSetting) {
        new Handler()
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                setWifiDeviceSettingsToDevice(modelNumber,wifiSetting);
                            }
                        },
                        1000);
    }

    @Override
    public void startToSyncGetDeviceVersion(final String modelNumber, String value) {
        LogUtils.d( "startToSyncGetDeviceVersion");
        new Handler()
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                getDeviceVersionToDevice(modelNumber, value);
                            }
                        },
                        1000);
    }

    @Override
    public void setGadgetLoggingEnabled(boolean enable) {
        // Asking for the state that is already in effect is a no-op; asking for any other state
        // throws.
        if (isGadgetLoggingEnabled() != enable)
            throw new IllegalStateException("Logging State is not editable");
    }

    @Override
    public boolean isDownloading() {
        return !mDownloadState.equals(DownloadState.IDLE);
    }

    @Override
    public boolean setLoggerInterval(int interval) {
        return true;
    }

    @Override
    public int getLoggerInterval() {
        return mLoggerIntervalMs;
    }

    @Override
    public void requestValueUpdate() {
        LogUtils.d("requestValueUpdate");
    }

    @Override
    public void onFail(String uuid, byte[] value, boolean requestFailed) {
        if (!isUuidSupported(uuid)) return;

        if (isDownloading()) {
            LogUtils.d("onDownloadFailed  onFail");
            onDownloadFailed();
        } else if (requestFailed) {
            LogUtils.d("onDownloadFailed  WRITE FAILED");
        }
    }

    @Override
    protected void handleDataWritten(String uuid) {
    }

    @Override
    protected void handleDataReceived(String uuid, byte[] value) {
        String dataValue = HexUtil.formatHexString(value,false);
        int type = this.mT201Data.ParseT201DataType(dataValue);
        String modelNumber = T201Data.getDeviceTypeString(dataValue);
        switch (type) {
            case ServiceConfig.T201_FEATURES_TYPE_NEWEST_TIME_RESULT: // newest timestamp received
                String timeValue = T201Data.getT201ActualData(dataValue);
                // Drops points left from an earlier attempt before the new data request is sent.
                mDataPointCache.clear();
                this.mT201Data.setT201NewestTime(timeValue);

                // Resets the throttle so the first record of this download starts a fresh 500 ms
                // window.
                mLastProgressTime = 0;
                prepareHistoryData(modelNumber,type_data_get);
                break;
            case ServiceConfig.T201_FEATURES_TYPE_HISTORY_DATA_RESULT: // history data record
                handleDownloadedData(dataValue);
                break;
            case ServiceConfig.T201_FEATURES_TYPE_HISTORY_DATA_RESULT_END: // end of history data
                onDownloadComplete();
                break;
            case ServiceConfig.T201_FEATURES_TYPE_SYNC_WORKING_MODE_RESULT:
            case ServiceConfig.T301_FEATURES_TYPE_SYNC_CALIBRATION_RESULT:
            case ServiceConfig.T201_FEATURES_TYPE_SYNC_DEVICE_VERSION_RESULT:
            case ServiceConfig.T201_FEATURES_TYPE_SYNC_WIFI_DEVICE_SETTINGS: // setting acknowledged by the device
                LogUtils.d("handleDataReceived  data=" + dataValue );
                // Reported only if mIsSyncSetting is still set, that is, if the five-second
                // timeout has not already reported a failure.
                onSetDeviceSettingResult(true, T201Data.getT201ActualData(dataValue));
                break;
            default:
                break;
        }
    }


    /**
     * Schedules the write for one second later, but reports progress 1 immediately. A type other
     * than the two request codes schedules nothing yet still reports that progress.
     */
    private void prepareHistoryData(final String modelNumber, int type) {

        if (type == type_newest_time_get) {
            LogUtils.d("T201 request data  prepareHistoryData  22");
            new Handler()
                    .postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    getNewestTimeStampWriteData(modelNumber);
                                }
                            },
                            1000);
        }
        else if (type == type_data_get) {
            LogUtils.d("TEST GET, prepareHistoryData GET DATA, WRITE CHARISTIC");
            new Handler()
                    .postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    getHistoryDataWriteData( modelNumber);
                                }
                            },
                            1000);

        }

        mServiceListener.onDownloadProgress(this, 1); // initial progress indication
    }

    private void getNewestTimeStampWriteData(String modelNumber) {

        // The time base is set before the request is formatted. The payload carries no time and
        // index 0.
        this.mT201Data.setTimeBase();
        byte[] dataValue =this.mT201Data.formatCommunicationData(modelNumber,type_newest_time_get,mDeviceAddress,
                this.mT201Data.getSendData(type_newest_time_get,null,0L));
        // The write is performed inside this log expression, so removing or editing the log line
        // would also drop the request.
        LogUtils.d( "TESTAAA TEST GET getNewestTimeStampWriteData, WRITE VALUE RET=" +super.writeByteValueToCharacteristic(SYNC_DATA_WRITE_CHARACTERISTIC_UUID,dataValue) + "  ," +
                "data=" + HexUtil.formatHexString(dataValue,true) );

    }

    private void getHistoryDataWriteData(String modelNumber) {
        String timeValue = this.mT201Data.getT201NewestTime();
        // The expected count comes from the start index and later becomes the divisor in
        // onDataDownloading's percentage.
        mNrOfElementsToDownload = this.mT201Data.reCheckDataLength(mDownloadDataStart);
        byte[] dataValue =this.mT201Data.formatCommunicationData(modelNumber,type_data_get,mDeviceAddress,
                this.mT201Data.getSendData(type_data_get,timeValue,this.mDownloadDataStart));
        // As in the newest-time request, the characteristic write happens inside the log argument.
        LogUtils.d( "TEST222 GET getHistoryDataWriteData, WRITE VALUE RET=" +super.writeByteValueToCharacteristic(SYNC_DATA_WRITE_CHARACTERISTIC_UUID,dataValue) + "  ," +
                "data=" + HexUtil.formatHexString(dataValue,true) + " ,mNrOfElementsToDownload="+mNrOfElementsToDownload);
    }

    /**
     * Writes the working mode, then arms a five-second timeout that reports failure unless the
     * device's acknowledgement has already cleared mIsSyncSetting.
     */
    private void setWorkingModeToDevice(String modelNumber, String workingMode) {
        setNotificationOn();
        byte[] dataValue = this.mT201Data.formatCommunicationData(modelNumber,type_sync_working_mode,this.mDeviceAddress,workingMode);
        LogUtils.d( "setWorkingModeToDevice DATA=" + HexUtil.formatHexString(dataValue, true) );
        super.writeByteValueToCharacteristic(SYNC_DATA_WRITE_CHARACTERISTIC_UUID,dataValue);
        mIsSyncSetting = true;
        new Handler()
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                onSetDeviceSettingResult(false,"");
                            }
                        },
                        5000);
    }

    /**
     * Same write-then-timeout pattern as setWorkingModeToDevice, using the calibration command
     * code.
     */
    private void setCalibrationToDevice(String modelNumber, String calibrationValue) {
        setNotificationOn();
        byte[] dataValue = this.mT201Data.formatCommunicationData(modelNumber,type_sync_calibration,this.mDeviceAddress,calibrationValue);
        LogUtils.d( "setCalibrationToDevice DATA=" + HexUtil.formatHexString(dataValue, true) );
        super.writeByteValueToCharacteristic(SYNC_DATA_WRITE_CHARACTERISTIC_UUID,dataValue);
        mIsSyncSetting = true;
        new Handler()
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                onSetDeviceSettingResult(false,"");
                            }
                        },
                        5000);
    }

    /**
     * Same write-then-timeout pattern, using the wifi-setting command code and without logging the
     * frame.
     */
    private void setWifiDeviceSettingsToDevice(String modelNumber, String wifiSetting) {
        setNotificationOn();
        byte[] dataValue = this.mT201Data.formatCommunicationData(modelNumber,type_sync_wifi_device_setting,this.mDeviceAddress,wifiSetting);
        super.writeByteValueToCharacteristic(SYNC_DATA_WRITE_CHARACTERISTIC_UUID,dataValue);
        mIsSyncSetting = true;
        new Handler()
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                onSetDeviceSettingResult(false,"");
                            }
                        },
                        5000);
    }

    /**
     * On timeout, a model matching "T201" in any letter case reports success with the fixed result
     * "010000"; any other model reports failure. If the device's acknowledgement arrives first,
     * that reply is reported instead.
     */
    private void getDeviceVersionToDevice(final String modelNumber, String deviceVersion) {
        setNotificationOn();
        byte[] dataValue = this.mT201Data.formatCommunicationData(modelNumber,type_sync_deviceversion,this.mDeviceAddress,deviceVersion);
        LogUtils.d("getDeviceVersionToDevice DATA=" + HexUtil.formatHexString(dataValue, true) );
        super.writeByteValueToCharacteristic(SYNC_DATA_WRITE_CHARACTERISTIC_UUID,dataValue);
        mIsSyncSetting = true;
        new Handler()
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if(modelNumber.equalsIgnoreCase("T201")){
                                    onSetDeviceSettingResult(true,"010000");
                                } else {
                                    onSetDeviceSettingResult(false,"");
                                }

                            }
                        },
                        5000);
    }


    /**
     * T201Data fills data[0] with temperature and data[1] with humidity and returns the record's
     * timestamp.
     */
    private void handleDownloadedData(String value) {
        String TandHData = T201Data.getT201ActualData(value);
        float[] data = new float[2];
        LogUtils.d("T201UpdateDataProcess handleDownloadedData TEST GET , TandHData=" + TandHData);
        long timestamp = this.mT201Data.getT201ActualDataWithTimestamp(TandHData,data);

        // Records with a non-positive or future timestamp, or with an out-of-range temperature or
        // humidity, are dropped. They still trigger a throttled progress report, but the
        // downloaded count does not change.
        if((timestamp <= 0) || (timestamp > System.currentTimeMillis())) {
            LogUtils.d("T201UpdateDataProcess handleDownloadedData TEST GET , TIMESTAMP IS NOT CORRECT");
            updateDownloadProgress();
        } else if((data[0] < ServiceConfig.MEASURE_TEMP_MIN)||(data[0] > ServiceConfig.MEASURE_TEMP_MAX )) {
            LogUtils.d("T201UpdateDataProcess handleDownloadedData TEMPERATURE IS NOT CORRECT");
            updateDownloadProgress();
        } else if((data[1] < ServiceConfig.MEASURE_HUMIDITY_MIN)||(data[1] > ServiceConfig.MEASURE_HUMIDITY_MAX )) {
            LogUtils.d("T201UpdateDataProcess handleDownloadedData HUMIDITY IS NOT CORRECT");
            updateDownloadProgress();
        } else {
            LogUtils.d("TEST222 handleDownloadedData TEST GET , timeData=" + T201Data.getActualTime(timestamp,true) + " ,TEMP=" + data[0] + " ,HUM=" + data[1] + " ,total="+mDataPointCache.size());


            // Both halves are fed back to back with the same timestamp, so the first call stores
            // its value and the second finds and removes it. No entry outlives a valid record.
            onNewTemperatureData(timestamp,data[0]);
            onNewHumidityData(timestamp,data[1]);

        }
    }

    /**
     * Whichever value is already stored is taken to be the other half of the pair. Here that is
     * the temperature stored by the call just before.
     */
    private void onNewHumidityData(long time, float value) {
        synchronized (mAggregator) {
            if (mAggregator.containsKey(time)) {
                float temperature = mAggregator.get(time);
                mAggregator.remove(time);
                onDataDownloading(time, temperature, value);
            } else {
                mAggregator.put(time, value);
            }
        }
    }
    private void onNewTemperatureData(long time, float value) {
        synchronized (mAggregator) {
            if (mAggregator.containsKey(time)) {
                float humidity = mAggregator.get(time);
                mAggregator.remove(time);
                onDataDownloading(time, value, humidity);
            } else {
                mAggregator.put(time, value);
            }
        }
    }


    /**
     * Wraps the pair as a SensorDataPoint and recomputes progress from the cache size.
     */
    private void onDataDownloading(long timestamp, float temperature, float humidity) {
        SensorDataPoint dataPoint =
                new SmartSensorDataPoint(timestamp, temperature, "°C", humidity, "%");
        synchronized (mDataPointCache) {
            mDataPointCache.add(dataPoint);
            mNrOfElementsDownloaded = mDataPointCache.size();
        }
        // Only the count is cast, but the division is still done in floating point. For example,
        // 30 of 120 gives 25, and 121 of 120 gives ceil(100.83)=101, which is capped to 100. A
        // zero divisor yields infinity, which also ends up as 100.
        final int nrOfElementsChunk =
                (int)
                        Math.ceil(
                                (float) mNrOfElementsDownloaded
                                        / mNrOfElementsToDownload
                                        * 100);
        mDownloadProgress = Math.min(nrOfElementsChunk, 100);
        updateDownloadProgress();
        LogUtils.d("T201UpdateDataProcess onDataDownloading ------------- mDownloadProgress=" + mDownloadProgress);
    }

    /**
     * The first call only starts the window, with a delta of 0, so nothing is reported. After
     * that, a report goes out only when more than 500 ms have passed since the last one.
     * Intermediate values are skipped, and the final 100 is not sent through this path.
     */
    private void updateDownloadProgress() {
        if (mLastProgressTime == 0) mLastProgressTime = System.currentTimeMillis();
        long time = System.currentTimeMillis();

        long delta = time - mLastProgressTime;
        if (delta > 500) {
            mLastProgressTime = time;
            mServiceListener.onDownloadProgress(this, mDownloadProgress);
        } else {
            LogUtils.d("T201UpdateDataProcess NOT ENOUGH TIME");
        }
    }

    private void readLoggerInterval() {
    }

    private void readNewestSampleTime() {
    }

    private void readReadBackToTime() {
    }

    private void onDownloadComplete() {
        mDownloadProgress = 100;
        mDownloadState = DownloadState.IDLE;
        // The array is built before the cache is cleared, so the listener keeps the points. Those
        // same points are passed to both listener calls, the second together with the newest time
        // taken from the device.
        SensorDataPoint[] sensorDataPoints =
                mDataPointCache.toArray(new SensorDataPoint[mDataPointCache.size()]);
        mServiceListener.onDownloadNewDataPoints(this, sensorDataPoints);
        mDataPointCache.clear();
        LogUtils.d("TEST222 onDownloadComplete");
        mServiceListener.onDownloadCompleted(this, this.mT201Data.getT201NewestTimeLong(), sensorDataPoints);
    }

    /**
     * Resets progress to 0 and the state to IDLE before telling the listener there is nothing to
     * download.
     */
    private void onNoDataAvailable() {
        mDownloadProgress = 0;
        mDownloadState = DownloadState.IDLE;

        mServiceListener.onDownloadNoData(this);
    }

    private void onDownloadFailed() {
        mDownloadState = DownloadState.IDLE;
        // A progress of -1 marks the failed download for any later reader of mDownloadProgress.
        mDownloadProgress = -1;
        LogUtils.d("onDownloadFailed");
        mServiceListener.onDownloadFailed(this);
    }

    /**
     * The flag is cleared before notifying, so a later acknowledgement or timeout for the same
     * write reports nothing. Both outcomes go through the listener's logger-interval callbacks,
     * and only success carries the result string.
     */
    private void onSetDeviceSettingResult(boolean isSuccess , String result) {
        if (mIsSyncSetting) {
            mIsSyncSetting = false;
            if (isSuccess) mServiceListener.onSetLoggerIntervalSuccess(result);
            else mServiceListener.onSetLoggerIntervalFailed(this);
        }
    }
    /**
     * This is used both for downloads and for setting writes. A missing read characteristic is
     * reported as a failed download in either case, and each successful enable reports progress 1.
     */
    private void setNotificationOn() {
        final BluetoothGattCharacteristic characteristic =
                mBleConnector.getCharacteristics(mDeviceAddress,Collections.singletonList(SYNC_DATA_READ_CHARACTERISTIC_UUID)).get(SYNC_DATA_READ_CHARACTERISTIC_UUID);
        if (characteristic != null) {
            mBleConnector.setCharacteristicNotification(mDeviceAddress,characteristic,null,true);
            mServiceListener.onDownloadProgress(this, 1); // initial progress indication
        }
        else {
            onDownloadFailed();
        }
    }

}
