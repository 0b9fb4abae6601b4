package com.belnenix.smartsensor.service.server;

/**
 * Listener a BluetoothServer is given by BleServiceManager.init.
 */
public interface OnBluetoothServerListener {
}
