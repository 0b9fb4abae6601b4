/*
 * Callbacks for BLE link events: connection state, raw bytes per characteristic UUID, written
 * characteristics, and failures naming the UUID involved.
 */
package com.belnenix.libsmartsensor.smartsensor;

/**
 * @see SensorManagerCallback
 */
public interface BleConnectorCallback {

    //////////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////////

    void onConnectionStateChanged(boolean isConnected);

    void onDataReceived(String characteristicUUID, byte[] bytes);

    void onDataWritten(String characteristicUUID);

    /**
     * A failure also carries bytes and a running flag.
     */
    void onFail(String characteristicUUID, byte[] bytes, boolean isRunning);

}
