/*
 * Callback contract through which the sensor layer reports scan results, connection changes, the
 * end of data syncs and downloaded history to its listener. The two enums classify which sync
 * finished and how a connection attempt progressed.
 */
package com.belnenix.smartsensor.peripheral.belnenixSensor.external;

import com.belnenix.libsmartsensor.SensorDataPoint;

public interface HumiSensorConnectionStateListener {
    /**
     * Passed to onUserDefineSyncDataEnd to identify which kind of sync has ended.
     */
    enum UpdateDataType {
        UPDATE_DATA_TYPE_NONE,
        UPDATE_DATA_TYPE_HISTORY,
        UPDATE_DATA_TYPE_SYNC_WOKING_MODE,
        UPDATE_DATA_TYPE_SYNC_CALIBRATION,
        UPDATE_DATA_TYPE_SYNC_DEVICE_VERSION,
        UPDATE_DATA_TYPE_SYNC_DEVICE_SETTING,
    }

    public enum SensorConnectionState {
        IDLE,
        DEVICE_NOT_FOUND,
        DEVICE_CONNECTED,
        DEVICE_CONNECT_FAILED,
        DEVICE_UPDATE_DATA,
        DEVICE_UPDATE_DATA_FAILED,
        DEVICE_UPDATE_DATA_FINISHED
    }
    void onDataWriteComplete(String address);
    void onGadgetDiscovered(GadgetModel model);
    void onGadgetDiscoveryFinished();
    void onGadgetDiscoveryFailed();
    void onUserDefineGadgetConnectionChanged(String address, SensorConnectionState state, int index);
    void onConnectionStateChanged(GadgetModel model, boolean connected);
    void onUserDefineSyncDataEnd(boolean success, UpdateDataType type, String address);
    void onUserDefineDownloadHistoryDataEnd(long index, SensorDataPoint[] datapoints);
}
