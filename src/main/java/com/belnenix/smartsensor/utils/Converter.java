package com.belnenix.smartsensor.utils;

/**
 * Temperature conversions and derived values. convertToF/convertToC convert readings;
 * convertToFUnit/convertToCUnit convert differences (offsets, steps) and add no 32.
 */
public class Converter {

    public static float convertToF(float celsius) {
        return celsius * 9f / 5f + 32f;
    }

    public static float convertToC(float fahrenheit) {
        return (fahrenheit - 32f) * 5f / 9f;
    }

    public static float convertToFUnit(float celsiusDelta) {
        return celsiusDelta * 9f / 5f;
    }

    public static float convertToCUnit(float fahrenheitDelta) {
        return fahrenheitDelta * 5f / 9f;
    }

    /**
     * Magnus formula over water; temperature in °C, relative humidity in %. Returns °C.
     */
    public static float calcDewPoint(float temperature, float humidity) {
        double a = 17.62;
        double b = 243.12;
        double gamma = Math.log(humidity / 100.0) + a * temperature / (b + temperature);
        return (float) (b * gamma / (a - gamma));
    }

    /**
     * NOAA (Rothfusz) heat index from °F and % RH. NaN below 80 °F or 40 % RH, where the
     * regression does not apply.
     */
    public static float calculateHeatIndexFahrenheit(float temperature, float humidity) {
        if (temperature < 80f || humidity < 40f) {
            return Float.NaN;
        }
        double t = temperature;
        double rh = humidity;
        double hi = -42.379 + 2.04901523 * t + 10.14333127 * rh - 0.22475541 * t * rh
                - 0.00683783 * t * t - 0.05481717 * rh * rh + 0.00122874 * t * t * rh
                + 0.00085282 * t * rh * rh - 0.00000199 * t * t * rh * rh;
        return (float) hi;
    }

    /**
     * Same as calculateHeatIndexFahrenheit with the temperature and result in °C.
     */
    public static float calculateHeatIndexCelsius(float temperature, float humidity) {
        float heatIndex = calculateHeatIndexFahrenheit(convertToF(temperature), humidity);
        return Float.isNaN(heatIndex) ? Float.NaN : convertToC(heatIndex);
    }
}
