package com.belnenix.libsmartsensor;

import com.belnenix.libsmartsensor.smartsensor.BleConnector;
import com.belnenix.libsmartsensor.smartsensor.BleConnectorCallback;

/**
 * Keeps the GATT connections to the sensors. Connection changes go to the
 * {@link SensorManagerCallback} it was created with; the data of one device goes to the
 * {@link BleConnectorCallback} registered for its address (a service of that device).
 */
public interface SensorManager extends BleConnector {

    void registerConnectorCallback(String address, BleConnectorCallback callback);

    void unregisterConnectorCallback(String address);

    int getConnectedSensorsCount();
}
