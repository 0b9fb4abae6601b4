/* Stand-in for the cloud IoT SDK scan result bean (no registry serves the SDK): an unpaired device
 * found by TuyaHomeSdk.getBleOperator().startLeScan. */
package com.tuya.smart.android.ble.api;

import java.io.Serializable;

public class ScanDeviceBean implements Serializable {
    private String productId;
    private String uuid;
    private String mac;
    private String address;
    private int deviceType;

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    /** The Bluetooth address the scan saw. */
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public int getDeviceType() { return deviceType; }
    public void setDeviceType(int deviceType) { this.deviceType = deviceType; }
}
