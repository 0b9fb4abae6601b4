/*
 * Builds and caches per-device chart data for the temperature and humidity history view.
 * initHistoryData takes the added-device map and starts a background load for each device not yet
 * cached. Each load reads the stored history, sorts it by timestamp and drops repeated timestamps.
 * It then turns each point into a temperature entry and a humidity entry that share one x index,
 * and puts the finished model into mHistoryDevice keyed by address. updateNewHistoryData later
 * appends freshly received sensor points to the cached lists in place. mDevices must be loaded by
 * initHistoryData or onAddedNewSensor before the other public methods run, since they read it
 * directly.
 */
package com.belnenix.smartsensor.persistence;

import com.github.mikephil.charting.data.Entry;
import com.belnenix.libsmartsensor.SensorDataPoint;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetEntries;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;
import com.belnenix.smartsensor.peripheral.belnenixSensorUtils.RHTDataPoint;
import com.belnenix.smartsensor.persistence.device_name_database.DeviceNameDatabaseManager;
import com.belnenix.smartsensor.persistence.history_database.HistoryDatabaseManager;
import com.belnenix.smartsensor.utils.LogUtils;
import com.belnenix.smartsensor.utils.Settings;
import com.belnenix.smartsensor.utils.ThreadUtils;
import com.belnenix.smartsensor.view.history.HistoryFragment;
import com.belnenix.smartsensor.view.history.HistoryResult;
import com.belnenix.smartsensor.view.history.type.HistoryUnitType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceHistoryDataManager {

    /**
     * Lazily created single instance; volatile so the double-checked locking in getInstance hands
     * other threads a fully built object.
     */
    private static volatile DeviceHistoryDataManager deviceHistoryDtaManager = null;

    /**
     * Devices the user has added, keyed by address; null until initHistoryData or onAddedNewSensor
     * runs.
     */
    private Map<String, GadgetModel> mDevices = null;
    /**
     * Models whose chart entries are built, keyed by address. The synchronized wrapper makes each
     * single get, put or remove atomic; the lists inside the models are not guarded by it.
     */
    private Map<String, GadgetModel> mHistoryDevice = Collections.synchronizedMap(new HashMap<String, GadgetModel>());

    public static DeviceHistoryDataManager getInstance() {
        if (deviceHistoryDtaManager == null) {
            synchronized (DeviceHistoryDataManager.class) {
                if (deviceHistoryDtaManager == null) {
                    deviceHistoryDtaManager = new DeviceHistoryDataManager();
                }
            }
        }
        return deviceHistoryDtaManager;
    }


    /**
     * Start of the latest initHistoryData run; onSuccess logs the total elapsed time against it.
     */
    long mInitStartTime = 0;

    /**
     * Stamps each device with its own load start time, which onSuccess subtracts to log how long
     * that device took. Devices already cached with entries are skipped by assembleHistoryData, so
     * calling this again loads only the missing ones.
     */
    public void initHistoryData() {
        mInitStartTime = System.currentTimeMillis();
        mDevices = DeviceNameDatabaseManager.getInstance().getAddedDevicesMap();
        for (GadgetModel gadgetModel : mDevices.values()) {
            gadgetModel.setUpdateHistoryDataTime(System.currentTimeMillis());
            assembleHistoryData(gadgetModel);
        }
    }


    /**
     * A cached model that already has entries returns early. Otherwise a load starts when nothing
     * is cached, or when the cached model is neither updating nor updated (&& binds tighter than
     * ||). The UPDATING state is set on the model passed in, not on the cached one.
     */
    private void assembleHistoryData(GadgetModel gadgetModel) {
        GadgetModel gadgetModelFromList = mHistoryDevice.get(gadgetModel.getAddress());
        if (gadgetModelFromList != null && gadgetModelFromList.getEntries() != null) {
            return;
        }
        if (gadgetModelFromList == null || !gadgetModelFromList.IsUpdatingHistoryData() && !gadgetModelFromList.isUpdatedHistoryData()) {
            gadgetModel.setUpdateHistoryDataState(GadgetModel.updateHistoryState.UPDATING);
            ThreadDevicesHistory(gadgetModel);
        }
    }


    public GadgetModel getDeviceFromHistoryDataList(String address) {
        return mHistoryDevice.get(address);
    }

    public GadgetModel getAddedDevice(String address) {
        return mDevices.get(address);
    }


    /**
     * Builds the entries in doInBackground and stores them in onSuccess. The model is captured by
     * the anonymous task, so its data points are set in doInBackground while its entries and state
     * are set in onSuccess.
     */
    private void ThreadDevicesHistory(GadgetModel gadgetModel) {
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<GadgetEntries>() {

            @Override
            public GadgetEntries doInBackground() {
                Settings.getInstance().isTemperatureUnitFahrenheit();
                String address = gadgetModel.getAddress();
                // The result maps addresses to point lists and only this device's list is used; a
                // null result or an empty list makes the task return null, which onSuccess
                // ignores.
                HistoryResult historyPoints = HistoryDatabaseManager.getInstance().getHistoryPoints(HistoryFragment.DEFAULT_TIME_INTERVAL, address);
                if (historyPoints != null) {
                    GadgetEntries gadgetEntries = new GadgetEntries();
                    List<RHTDataPoint> deviceDataPoints = historyPoints.getResults().get(address);
                    if (deviceDataPoints != null && deviceDataPoints.size() != 0) {
                        LogUtils.d("ThreadDevicesHistory sql data :" + deviceDataPoints.size());
                        // Sorting first keeps the x indexes in time order.
                        sortDataPointListByTimestamp(deviceDataPoints);
                        List<Entry> tempEntries = new ArrayList<>();
                        List<Entry> humidityEntries = new ArrayList<>();
                        List<RHTDataPoint> historyDataPoints = new ArrayList<>();
                        Set<Long> keySets = new HashSet<>();
                        int xIndex = 0;
                        for (int j = 0; j < deviceDataPoints.size(); j++) {
                            RHTDataPoint dataPoint = deviceDataPoints.get(j);
                            // Only the first point for each timestamp is kept, and xIndex advances
                            // only on kept points, so x has no gaps. E.g. sorted timestamps
                            // 10,10,20,30 give three entries at x 0,1,2, and the second 10 is only
                            // logged.
                            if (keySets.add(dataPoint.getTimestamp())) {
                                // Temperature is taken in Celsius here whatever the unit setting.
                                float temp = getRequiredValueFromDataPoint(dataPoint, HistoryUnitType.TEMPERATURE);
                                float hum = getRequiredValueFromDataPoint(dataPoint, HistoryUnitType.HUMIDITY);
                                Entry tempEntry = new Entry(xIndex, temp, true);
                                Entry humEntry = new Entry(xIndex, hum, false);
                                tempEntries.add(tempEntry);
                                humidityEntries.add(humEntry);
                                historyDataPoints.add(dataPoint);
                                xIndex++;
                            } else {
                                LogUtils.d("组装数据 ， 数据重复 Timestamp ；" + dataPoint.getTimestamp());
                            }
                        }
                        // The kept points are stored in the same order as the entries, so point k
                        // matches x = k; updateNewHistoryData continues both lists from their
                        // current end.
                        gadgetModel.setDataPoints(historyDataPoints);
                        if (tempEntries.size() != 0) {
                            return new GadgetEntries(address, tempEntries, humidityEntries);
                        }
                        return gadgetEntries;
                    }
                }
                return null;
            }

            @Override
            public void onSuccess(GadgetEntries gadgetEntries) {

                // A device deleted while its history loaded is not put back.
                if (gadgetEntries == null || gadgetEntries.getTempEntries() == null || !mDevices.containsKey(gadgetModel.getAddress())) {
                    return;
                }
                // Elapsed time since initHistoryData stamped this device, used for the log only.
                long updateTime = System.currentTimeMillis() - gadgetModel.getUpdateHistoryDataTime();
                LogUtils.d("device history success : " + gadgetEntries.getTempEntries().size() + ", address=" + gadgetEntries.getDeviceAddress() + ", UpdateTime=" + updateTime + " ms");
                gadgetModel.setEntries(gadgetEntries);
                gadgetModel.setUpdateHistoryDataState(GadgetModel.updateHistoryState.UPDATED);
                // Entries and the UPDATED state are set before the model is published in
                // mHistoryDevice.
                mHistoryDevice.put(gadgetModel.getAddress(), gadgetModel);
                LogUtils.d("totalUpdateTime=" + (System.currentTimeMillis() - mInitStartTime) + " ms");

                LogUtils.d("onSuccess，device state=" + getAddedDevice(gadgetModel.getAddress()).getUpdateHistoryDataState());
            }


        });

    }

    /**
     * TEMPERATURE selects Celsius temperature; any other unit type, including HUMIDITY, selects
     * relative humidity.
     */
    private float getRequiredValueFromDataPoint(RHTDataPoint dataPoint, HistoryUnitType unitType) {
        if (unitType == HistoryUnitType.TEMPERATURE) {
            return dataPoint.getTemperatureCelsius();
        } else {
            return dataPoint.getRelativeHumidity();
        }
    }


    /**
     * When a model with entries is cached, its own point and entry lists are extended in place and
     * x continues from the current entry count; otherwise fresh lists start at x 0.
     */
    public void updateNewHistoryData(String address, long updateSize, SensorDataPoint[] dataPoints) {
        // A null or empty array changes nothing.
        if (dataPoints == null || dataPoints.length <= 0) {
            return;
        }
        GadgetModel oldGadgetModel = getDeviceFromHistoryDataList(address);

        LogUtils.d("update new data to history size=%s", dataPoints.length);
        GadgetEntries gadgetEntries;
        List<RHTDataPoint> deviceDataPoints;
        List<Entry> tempEntries;
        List<Entry> humidityEntries;
        int xIndex;
        if (oldGadgetModel == null || oldGadgetModel.getEntries() == null) {
            LogUtils.d("new history data......");
            gadgetEntries = new GadgetEntries();
            deviceDataPoints = new ArrayList<>();
            tempEntries = new ArrayList<>();
            humidityEntries = new ArrayList<>();
            xIndex = 0;
        } else {
            gadgetEntries = oldGadgetModel.getEntries();
            deviceDataPoints = oldGadgetModel.getDeviceDataPoints();
            tempEntries = gadgetEntries.getTempEntries();
            humidityEntries = gadgetEntries.getHumidityEntries();
            xIndex = tempEntries.size();
            LogUtils.d("Exsit history data......oldHistory.size=" + humidityEntries.size() + " ,oldDataPointsSize=" + deviceDataPoints.size());
        }

        // Timestamps already stored seed the set, so a point already in history, or repeated
        // within dataPoints, is skipped.
        Set<Long> keySet = new HashSet<>();
        for (int j = 0; j < deviceDataPoints.size(); j++) {
            RHTDataPoint dataPoint = deviceDataPoints.get(j);
            keySet.add(dataPoint.getTimestamp());
        }
        // i counts only accepted points, so x stays contiguous. E.g. with 3 cached entries at
        // timestamps 10,20,30 and new timestamps 30,40,50: 30 is skipped, 40 gets x 3 and 50 gets
        // x 4. New points are appended in array order, not sorted.
        int i = 0;
        for (int j = 0; j < dataPoints.length; j++) {
            SensorDataPoint sensorRhtDataPoint = dataPoints[j];
            if (keySet.add(sensorRhtDataPoint.getTimestamp())) {
                Entry tempEntry = new Entry((float) i + xIndex, sensorRhtDataPoint.getTemperature(), true);
                Entry humEntry = new Entry((float) i + xIndex, sensorRhtDataPoint.getHumidity(), false);
                tempEntries.add(tempEntry);
                humidityEntries.add(humEntry);
                deviceDataPoints.add(new RHTDataPoint(sensorRhtDataPoint.getTemperature(), sensorRhtDataPoint.getHumidity(), sensorRhtDataPoint.getTimestamp()));
                i++;
            } else {
                LogUtils.d("数据重复 -" + sensorRhtDataPoint.getTimestamp());
            }
        }
        // Wraps the extended lists in a new GadgetEntries for this address; when no entry exists
        // at all, the empty one from above stays, and the store step below runs only if its temp
        // entry list is non-null.
        if (tempEntries.size() != 0) {
            gadgetEntries = new GadgetEntries(address, tempEntries, humidityEntries);
        }

        if (gadgetEntries.getTempEntries() != null) {
            // Only a device still in mDevices receives the data, and the model stored is the one
            // from mDevices, replacing any other cached object for that address.
            GadgetModel newHistoryDevice = mDevices.get(address);
            if (newHistoryDevice != null) {
                newHistoryDevice.setDataPoints(deviceDataPoints);
                newHistoryDevice.setEntries(gadgetEntries);
                LogUtils.d(" newHistoryDevice.size=" + newHistoryDevice.getEntries().getTempEntries().size() + " ,newDataPointsSize=" + newHistoryDevice.getDeviceDataPoints().size());
                mHistoryDevice.put(address, newHistoryDevice);
            }

            LogUtils.d("数据组装完成 -- " + gadgetEntries.getTempEntries().size() + " ,mHistoryDevice.size=" + mHistoryDevice.size());
        }
    }

    /**
     * Reloads the added devices, then initHistoryData loads only devices not yet cached with
     * entries.
     */
    public void onAddedNewSensor() {
        mDevices = DeviceNameDatabaseManager.getInstance().getAddedDevicesMap();
        initHistoryData();
    }

    /**
     * Drops the device from both maps, so its cached chart data is gone and any later load for it
     * starts from the database again.
     */
    public void onDelDevice(String deviceAddress) {
        if (mDevices.containsKey(deviceAddress)) {
            mDevices.remove(deviceAddress);
        }
        if (mHistoryDevice.containsKey(deviceAddress)) {
            mHistoryDevice.remove(deviceAddress);
        }

    }

    /**
     * Sorts in place, ascending by timestamp. Comparing rather than subtracting keeps the long
     * difference from overflowing or being cut when turned into an int result.
     */
    private void sortDataPointListByTimestamp(List<RHTDataPoint> points) {
        Collections.sort(points, (first, second) -> {
            if (first.getTimestamp() > second.getTimestamp()) {
                return 1;
            }
            if (first.getTimestamp() < second.getTimestamp()) {
                return -1;
            }
            return 0;
        });
    }


}
