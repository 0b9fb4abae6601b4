/* Stand-in for the cloud IoT SDK share bean (no registry serves the SDK): one device another user shared with this one. */
package com.tuya.smart.home.sdk.bean;

import java.io.Serializable;

public class DeviceShareBean implements Serializable {
    private String devId;
    private String deviceName;
    private String homeName;
    private String room;
    private boolean share = true;
    private boolean tempShare;

    public String getDevId() { return devId; }
    public void setDevId(String devId) { this.devId = devId; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getHomeName() { return homeName; }
    public void setHomeName(String homeName) { this.homeName = homeName; }
    public String getRoom() { return room; }
    public void setRoom(String room) { this.room = room; }
    public boolean isShare() { return share; }
    public void setShare(boolean share) { this.share = share; }
    public boolean isTempShare() { return tempShare; }
}
