/*
 * Callbacks a sensor service uses to tell its listener about live readings and downloads. Readings
 * arrive as a value array, a data point, or a single temperature or humidity with its unit.
 * Download services also report progress, results and failures, plus failures to enable logging
 * and the outcome of setting the logger interval.
 */
package com.belnenix.libsmartsensor.smartsensor;

import com.belnenix.libsmartsensor.SensorDataPoint;
import com.belnenix.libsmartsensor.SensorDownloadService;
import com.belnenix.libsmartsensor.SensorService;
import com.belnenix.libsmartsensor.SensorValue;

/**
 * The ServiceListener is the listener interface for receiving events from
 *      {@link SensorService} and {@link SensorDownloadService} instances.
 *
 */
public interface ServiceListener {

    //////////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////////

    void onGadgetValuesReceived(SensorService service, SensorValue[] values);

    /**
     * Delivers one reading as a data point, where the method above takes an array of values
     * instead.
     */
    void onGadgetNewDataPoint(SensorService service, SensorDataPoint point);

    void onGadgetNewTemperature(SensorService service, float temperature, String unit);

    void onGadgetNewHumidity(SensorService service, float humidity, String unit);

    void onDownloadProgress(SensorDownloadService service, int percentage);

    /**
     * Completion carries the latest timestamp and an array of data points; onDownloadNoData and
     * onDownloadFailed are separate callbacks for the empty and failed outcomes.
     */
    void onDownloadCompleted(SensorDownloadService service, long latestTimestamp,
                             SensorDataPoint[] dataPointsArray);

    void onDownloadNoData(SensorDownloadService service);

    void onDownloadNewDataPoints(SensorDownloadService service, SensorDataPoint[] dataPointsArray);

    void onDownloadFailed(SensorDownloadService service);

    void onSetGadgetLoggingEnabledFailed(SensorDownloadService service);

    /**
     * Unlike the failure callback, success carries only the reply's data (hex), not the service.
     */
    void onSetLoggerIntervalSuccess(String replyData);

    void onSetLoggerIntervalFailed(SensorDownloadService service);

}
