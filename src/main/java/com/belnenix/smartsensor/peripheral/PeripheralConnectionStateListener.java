/*
 * Callback reporting that a device, keyed by its address, connected or disconnected.
 */
package com.belnenix.smartsensor.peripheral;

public interface PeripheralConnectionStateListener {
    void onGadgetConnectionChanged(final String deviceAddress, boolean connected);
}
