package com.belnenix.libsmartsensor;

/**
 * One value a {@link SensorService} reads from its sensor.
 */
public interface SensorValue {
}
