/* Stand-in for the cloud IoT SDK scan listener (no registry serves the SDK): one call per unpaired device found. */
package com.tuya.smart.android.ble.api;

public interface TyBleScanResponse {
    void onResult(ScanDeviceBean bean);
}
