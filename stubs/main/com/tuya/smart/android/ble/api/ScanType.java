/* Stand-in for the cloud IoT SDK scan type (no registry serves the SDK): SINGLE finds single-point
 * devices, Wi-Fi sensors with Bluetooth among them. */
package com.tuya.smart.android.ble.api;

public enum ScanType {
    SINGLE
}
