package com.belnenix.smartsensor.service.action;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Queued read; the value arrives later through the GATT callback, not from execute().
 */
public class ActionReadCharacteristic extends GattAction {
    private final BluetoothGattCharacteristic mCharacteristic;

    public ActionReadCharacteristic(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
        super(bluetoothGatt);
        mCharacteristic = characteristic;
    }

    /**
     * Returns true if characteristic read is pending
     *
     * @return true if characteristic is pending for read
     */
    @Override
    boolean execute() {
        // False means the read was not started, for example while another GATT request is
        // outstanding.
        return mGatt.readCharacteristic(mCharacteristic);
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return mCharacteristic;
    }
}
