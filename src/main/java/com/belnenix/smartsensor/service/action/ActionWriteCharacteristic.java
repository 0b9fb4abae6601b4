/*
 * Wraps a single characteristic write on a BluetoothGatt as a GattAction. The characteristic is
 * fixed at construction, and execute() starts the write, logs the outcome and returns whether
 * Android accepted it.
 */
package com.belnenix.smartsensor.service.action;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.belnenix.smartsensor.utils.LogUtils;

public class ActionWriteCharacteristic extends GattAction {
    private final BluetoothGattCharacteristic mCharacteristic;

    public ActionWriteCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super(gatt);
        mCharacteristic = characteristic;
    }

    /**
     * Returns true if characteristic write is pending
     * @return true if characteristic is pending to write
     */
    @Override
    boolean execute() {
        // Sends whatever value the characteristic already holds, so the caller must set it before
        // execute().
        boolean ret = mGatt.writeCharacteristic(mCharacteristic);
        LogUtils.d("ActionWriteCharacteristic execute ret=" + ret);
        return ret;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return mCharacteristic;
    }
}
