/* Stand-in for the cloud IoT SDK mesh dp command (no registry serves the SDK), needed by bpbbbpd: one data point to send. */
package com.tuya.sdk.sigmesh.bean;

public class DpCommandBean {
    public String dpId;
    private String dpType;
    private Object dpValue;

    public String getDpType() { return dpType; }
    public Object getDpValue() { return dpValue; }
    public void setDpType(String dpType) { this.dpType = dpType; }
    public void setDpValue(Object dpValue) { this.dpValue = dpValue; }
}
