package com.belnenix.libsmartsensor.smartsensor;

import com.belnenix.libsmartsensor.SensorDataPoint;

import java.io.Serializable;
import java.util.Date;

/**
 * The SmartSensorDataPoint encapsulates data obtained from a given device.
 *
 * @see SensorDataPoint
 */
public class SmartSensorDataPoint
        implements SensorDataPoint, Serializable {

    //////////////////////////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////////////////////////

	private final long mTimestamp;

    /**
     * All fields are final, so a data point cannot change once it has been constructed.
     */
    private final float mTemperature;

    private final float mHumidity;

	private final String mTemperatureUnit;

    private final String mHumidityUnit;

	//////////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Construct a SmartSensorDataPoint.
     *
     * @param timestamp     long, the timestamp of the data point
     * @param temperature   float, the temperature of the data point
     * @param humidity      float, the humidity of the data point
     * @param temperatureUnit    String, the temperature unit of the data point
     * @param humidityUnit       String, the humidity unit of the data point
     */
    public SmartSensorDataPoint(long timestamp,
                                float temperature, String temperatureUnit,
                                float humidity, String humidityUnit) {
        // The constructor order is temperature, unit, humidity, unit, which differs from the field
        // order. Swapping the two floats still compiles.
        mTimestamp = timestamp;

        mTemperature = temperature;
        mHumidity = humidity;

        mTemperatureUnit = temperatureUnit;
        mHumidityUnit = humidityUnit;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public long getTimestamp() {
        return mTimestamp;
    }

    @Override
    public float getTemperature() {
        return mTemperature;
    }

    @Override
    public float getHumidity() {
        return mHumidity;
    }

    @Override
    public String getTemperatureUnit() {
        return mTemperatureUnit;
    }

    @Override
    public String getHumidityUnit() {
        return mHumidityUnit;
    }

    @Override
    public String toString() {
        // Date reads the timestamp as milliseconds since the epoch and prints it in the default
        // time zone. Values and units are joined with no space, so 21.5 with unit "C" prints as
        // "21.5C". A null unit prints as the text "null".
        return "[" +
                new Date(mTimestamp) + ": " +
                mTemperature + mTemperatureUnit + ", " +
                mHumidity + mHumidityUnit +
                "]";
    }

}
