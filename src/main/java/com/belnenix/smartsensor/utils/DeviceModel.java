package com.belnenix.smartsensor.utils;

/**
 * The sensor a connection change is about (HumiSensorListener).
 */
public class DeviceModel {
}
