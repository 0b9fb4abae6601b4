/*
 * Immutable holder for one reading; Fahrenheit is not stored but computed from the Celsius value.
 */
package com.belnenix.smartsensor.peripheral.belnenixSensorUtils;

import com.belnenix.smartsensor.utils.Converter;

/**
 * A stored history point: temperature in °C, relative humidity in %, timestamp in ms.
 */
public class RHTDataPoint {
    private final float mTemperatureCelsius;
    private final float mRelativeHumidity;
    private final long mTimestamp;

    public RHTDataPoint(float temperatureCelsius, float relativeHumidity, long timestamp) {
        mTemperatureCelsius = temperatureCelsius;
        mRelativeHumidity = relativeHumidity;
        mTimestamp = timestamp;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public float getTemperatureCelsius() {
        return mTemperatureCelsius;
    }

    /**
     * Converted by Converter on every call, so it always follows the stored Celsius value.
     */
    public float getTemperatureFahrenheit() {
        return Converter.convertToF(mTemperatureCelsius);
    }

    public float getRelativeHumidity() {
        return mRelativeHumidity;
    }
}
