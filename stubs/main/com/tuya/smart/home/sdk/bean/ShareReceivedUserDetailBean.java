/* Stand-in for the cloud IoT SDK share bean (no registry serves the SDK): the devices one user shared with this one. */
package com.tuya.smart.home.sdk.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShareReceivedUserDetailBean implements Serializable {
    private List<DeviceShareBean> devices = new ArrayList<>();

    public List<DeviceShareBean> getDevices() { return devices; }
    public void setDevices(List<DeviceShareBean> devices) { this.devices = devices; }
}
