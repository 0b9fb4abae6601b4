package com.belnenix.libsmartsensor;

/**
 * One reading of a sensor: timestamp in ms, temperature in °C, relative humidity in %.
 */
public interface SensorDataPoint {

    long getTimestamp();

    float getTemperature();

    float getHumidity();

    String getTemperatureUnit();

    String getHumidityUnit();
}
