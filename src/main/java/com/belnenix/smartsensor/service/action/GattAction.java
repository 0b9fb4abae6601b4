/*
 * Base for one GATT operation bound to a BluetoothGatt. Subclasses implement execute() and return
 * true when Android accepts the request.
 */
package com.belnenix.smartsensor.service.action;

import android.bluetooth.BluetoothGatt;

public abstract class GattAction {
    BluetoothGatt mGatt;
    public int failsTillDropOut = 10;

    GattAction(BluetoothGatt gatt) {
        mGatt = gatt;
    }

    abstract boolean execute();

    public String getDeviceAddress() {
        return mGatt.getDevice().getAddress();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
