/*
 * Serializable holder pairing a device address with its temperature and humidity chart points as
 * MPAndroidChart Entry lists.
 */
package com.belnenix.smartsensor.peripheral.belnenixSensor.external;

import com.github.mikephil.charting.data.Entry;

import java.io.Serializable;
import java.util.List;

public class GadgetEntries implements Serializable {

    private String deviceAddress;
    private List<Entry> tempEntries;
    private List<Entry> humidityEntries;

    /**
     * Leaves all three fields null; deviceAddress has no setter, so an instance built this way
     * keeps a null address.
     */
    public GadgetEntries() {
    }

    /**
     * Stores the given lists by reference, so later changes to them show through the getters.
     */
    public GadgetEntries(String deviceAddress, List<Entry> tempEntries, List<Entry> humidityEntries) {
        this.deviceAddress = deviceAddress;
        this.tempEntries = tempEntries;
        this.humidityEntries = humidityEntries;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }


    public List<Entry> getTempEntries() {
        return tempEntries;
    }

    public void setTempEntries(List<Entry> tempEntries) {
        this.tempEntries = tempEntries;
    }

    public List<Entry> getHumidityEntries() {
        return humidityEntries;
    }

    public void setHumidityEntries(List<Entry> humidityEntries) {
        this.humidityEntries = humidityEntries;
    }
}
