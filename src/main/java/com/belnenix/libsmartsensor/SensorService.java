package com.belnenix.libsmartsensor;

/**
 * A GATT service of one sensor, reached through the device's address.
 */
public interface SensorService {

    /**
     * The UUID of the GATT service this object handles.
     */
    String getUUIDs();

    String getDeviceAddress();

    boolean isUuidSupported(String uuid);

    void requestValueUpdate();
}
