/*
 * Standalone callback whose readings carry a sensor name and whose connection changes carry a
 * DeviceModel rather than an address.
 */
package com.belnenix.smartsensor.peripheral.belnenixSensor;

import com.belnenix.smartsensor.utils.DeviceModel;

public interface HumiSensorListener {
    void onNewRHTData(float temperature, float humidity, String sensorName);
    void onGadgetConnectionChanged(DeviceModel deviceModel, boolean connected);
}
