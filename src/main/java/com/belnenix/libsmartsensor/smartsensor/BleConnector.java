package com.belnenix.libsmartsensor.smartsensor;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.Map;

/**
 * @see SensorManager
 */
public interface BleConnector {

    //////////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Enables or disables notifications for the given characteristic.
     *
     * @param address the Bluetooth device's MAC address
     * @param characteristic the characteristic
     * @param descriptor the GATT descriptor
     * @param enable whether to enable or disable notifications
     */
    void setCharacteristicNotification(String address, BluetoothGattCharacteristic characteristic,
                                       BluetoothGattDescriptor descriptor, boolean enable);

    /**
     * Takes the characteristic object itself, while readCharacteristic takes only a UUID string to
     * locate it.
     */
    void writeCharacteristic(String address, BluetoothGattCharacteristic characteristic);

    /**
     * Returns nothing, so the value read must reach the caller by some other path than this
     * method.
     */
    void readCharacteristic(String address, String uuidCharStr);

    /**
     * Connect to a GATT server hosted by a Bluetooth LE device.
     *
     * @param sensor the sensor to connect to
     *
     * @return The method returns a Boolean to indicate the success of the operation.
     */
    boolean connect(SmartSensor sensor);

    /**
     * Disconnects an existing connection or cancel a pending connection.
     *
     * @param sensor the sensor to disconnect from
     *
     */
    void disconnect(SmartSensor sensor);

    /**
     * Get the GATT services offered by a Bluetooth LE device.
     *
     * @param sensor the sensor
     *
     * @return the list of GATT services
     */
    List<BluetoothGattService> getServices(SmartSensor sensor);

    /**
     * Resolves a batch of characteristic UUID strings on one device in a single call, with results
     * keyed by string. Which keys appear depends on the implementation.
     */
    Map<String, BluetoothGattCharacteristic> getCharacteristics(String address, List<String> uuidCharStrs);

}
