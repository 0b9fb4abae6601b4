/* Stand-in for the cloud IoT SDK pairing bean (no registry serves the SDK): what pairing a Wi-Fi
 * device over Bluetooth needs: the scanned device, the Wi-Fi network it joins and the home's token. */
package com.tuya.smart.sdk.bean;

public class MultiModeActivatorBean {
    public int deviceType;
    public String uuid;
    public String address;
    public String mac;
    public String ssid;
    public String pwd;
    public String token;
    public long homeId;
    /** Milliseconds. */
    public long timeout;
}
