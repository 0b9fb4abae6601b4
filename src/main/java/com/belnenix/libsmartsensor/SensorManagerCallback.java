package com.belnenix.libsmartsensor;

import com.belnenix.libsmartsensor.smartsensor.SmartSensor;

/**
 * Connection events of a {@link SensorManager}, called on the main thread.
 */
public interface SensorManagerCallback {

    void onSensorConnectionChanged(SmartSensor sensor, boolean connected);

    /**
     * @param success false when the services could not be read
     */
    void onSensorServicesDiscovered(SmartSensor sensor, boolean success);
}
