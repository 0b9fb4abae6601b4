/* Stand-in for the cloud IoT SDK scan result bean (no registry serves the SDK): a device found while pairing. */
package com.tuya.smart.android.ble.api;

import java.io.Serializable;

public class ScanDeviceBean implements Serializable {
    private String productId;

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
}
