/*
 * Holds one recorded alert: the device address, when it fired, its type, and the temperature and
 * humidity at that moment. AlertMessageDatabaseManager builds these from table rows and caches
 * them per device.
 */
package com.belnenix.smartsensor.persistence.alert_message_datebase;

import com.belnenix.libsmartsensor.smartsensor.T201Data;

import java.io.Serializable;

public class AlertBean implements Serializable {
    private String deviceAddress;
    private long alertTimestamp;
    /**
     * AlertMessageDatabaseManager defines 0 for temperature and 1 for humidity; the bean stores
     * any int without checking it.
     */
    private int alertType;
    private float alertTemperature;
    private float alertHumidity;

    /**
     * Takes every field at once and has no empty constructor, so all five values must be known
     * when the alert is created.
     */
    public AlertBean(String deviceAddress, long alertTimestamp, int alertType, float alertTemperature, float alertHumidity) {
        this.deviceAddress = deviceAddress;
        this.alertTimestamp = alertTimestamp;
        this.alertType = alertType;
        this.alertTemperature = alertTemperature;
        this.alertHumidity = alertHumidity;
    }
    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public long getAlertTimestamp() {
        return alertTimestamp;
    }

    public void setAlertTimestamp(long alertTimestamp) {
        this.alertTimestamp = alertTimestamp;
    }

    public int getAlertType() {
        return alertType;
    }

    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }

    public float getAlertTemperature() {
        return alertTemperature;
    }

    public void setAlertTemperature(float alertTemperature) {
        this.alertTemperature = alertTemperature;
    }

    public float getAlertHumidity() {
        return alertHumidity;
    }

    public void setAlertHumidity(float alertHumidity) {
        this.alertHumidity = alertHumidity;
    }

    @Override
    public String toString() {
        // The timestamp is printed through T201Data.getActualTime(…, true) rather than as the raw
        // number; the other fields appear as stored.
        return "AlertBean{" +
                "deviceAddress='" + deviceAddress + '\'' +
                ", alertTimestamp=" + T201Data.getActualTime(alertTimestamp,true) +
                ", alertType=" + alertType +
                ", alertTemperature=" + alertTemperature +
                ", alertHumidity=" + alertHumidity +
                '}';
    }
}
