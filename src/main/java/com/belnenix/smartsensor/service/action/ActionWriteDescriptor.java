package com.belnenix.smartsensor.service.action;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Writes the value already stored on the descriptor; completion is reported through the GATT
 * callback.
 */
public class ActionWriteDescriptor extends GattAction {
    private final BluetoothGattDescriptor mGattDescriptor;

    public ActionWriteDescriptor(BluetoothGatt gatt, BluetoothGattDescriptor gattDescriptor) {
        super(gatt);
        mGattDescriptor = gattDescriptor;
    }

    /**
     * Returns true if gatt pending descriptor write
     * @return true if gatt pending descriptor write
     */
    @Override
    boolean execute() {
        return mGatt.writeDescriptor(mGattDescriptor);
    }

    public BluetoothGattDescriptor getGattDescriptor() {
        return mGattDescriptor;
    }
}
