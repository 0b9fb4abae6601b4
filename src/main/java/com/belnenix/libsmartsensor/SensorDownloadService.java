package com.belnenix.libsmartsensor;

/**
 * A {@link SensorService} that keeps a log on the sensor, downloads it and writes the sensor's
 * settings. Each startTo... call is answered through the service's ServiceListener.
 */
public interface SensorDownloadService extends SensorService {

    boolean isGadgetLoggingStateEditable();

    boolean isGadgetLoggingEnabled();

    void setGadgetLoggingEnabled(boolean enable);

    boolean isDownloading();

    boolean setLoggerInterval(int interval);

    int getLoggerInterval();

    /**
     * Downloads the points after the given history index.
     */
    void startToUpdateHistoryData(String modelNumber, long index);

    void startToSyncWorkingMode(String modelNumber, String workingMode);

    void startToSyncCalibration(String modelNumber, String calibration);

    void startToSyncWifiDeviceSetting(String modelNumber, String wifiSetting);

    void startToSyncGetDeviceVersion(String modelNumber, String value);
}
