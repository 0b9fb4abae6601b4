/*
 * Serializable holder for a single GadgetModel. The no-argument constructor leaves the device null
 * until setDevice is called.
 */
package com.belnenix.smartsensor.utils;

import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;

import java.io.Serializable;

public class BroadcastDataEntity implements Serializable {

    private GadgetModel mDevice;

    public BroadcastDataEntity() {
    }

    public BroadcastDataEntity(GadgetModel device) {
        mDevice = device;
    }

    public GadgetModel getDevice() {
        return mDevice;
    }

    public void setDevice(GadgetModel device) {
        this.mDevice = device;
    }
}
