package com.belnenix.libsmartsensor.smartsensor;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * Handle of one Bluetooth sensor for a {@link BleConnector}: the remote device and the context the
 * GATT connection is opened with.
 */
public class SmartSensor {

    private final Context mContext;
    private final BluetoothDevice mDevice;

    public SmartSensor(Context context, BluetoothDevice device) {
        mContext = context;
        mDevice = device;
    }

    public Context getContext() {
        return mContext;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getAddress() {
        return mDevice.getAddress();
    }
}
