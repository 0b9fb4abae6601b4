/*
 * Pairs one GATT connection with an int connection state; the GATT handle is fixed at
 * construction, while the state can be replaced later through setConnectionState.
 */
package com.belnenix.smartsensor.service;

import android.bluetooth.BluetoothGatt;

public class BleDevice {
    private final BluetoothGatt mBluetoothGatt;
    private int mConnectionState;

    public BleDevice(BluetoothGatt gatt, int connectionState) {
        mBluetoothGatt = gatt;
        mConnectionState = connectionState;
    }

    public BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public void setConnectionState(int connectionState) {
        mConnectionState = connectionState;
    }
}
