/*
 * Callback for temperature and humidity readings tagged with the sender's address, plus the
 * inherited connection-change callback.
 */
package com.belnenix.smartsensor.peripheral.belnenixSensor;

import com.belnenix.smartsensor.peripheral.PeripheralConnectionStateListener;

public interface BelnenixSensorListener extends PeripheralConnectionStateListener {
    void onNewRHTSensorData(float temperature, float humidity, String deviceAddress);

}
