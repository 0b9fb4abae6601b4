/*
 * Checks Celsius and Fahrenheit conversion for readings, which carry the 32-degree shift, and for
 * offsets, which only scale by 9/5, plus dew point and heat index within given tolerances.
 */
package com.belnenix.smartsensor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConverterTest {

    @Test
    public void readingsAndOffsetsConvert() {
        assertEquals(212f, Converter.convertToF(100f), 1e-4);
        assertEquals(-40f, Converter.convertToF(-40f), 1e-4);
        assertEquals(25f, Converter.convertToC(77f), 1e-4);
        // offsets carry no 32
        assertEquals(9f, Converter.convertToFUnit(5f), 1e-4);
        assertEquals(5f, Converter.convertToCUnit(9f), 1e-4);
    }

    @Test
    public void dewPointAndHeatIndex() {
        assertEquals(9.3f, Converter.calcDewPoint(20f, 50f), 0.1);
        // At 100 % humidity the dew point equals the air temperature.
        assertEquals(20f, Converter.calcDewPoint(20f, 100f), 0.01);
        // NOAA table: 90 °F at 70 % feels like 106 °F
        assertEquals(106f, Converter.calculateHeatIndexFahrenheit(90f, 70f), 0.5);
        assertEquals(Converter.convertToC(Converter.calculateHeatIndexFahrenheit(90f, 70f)),
                Converter.calculateHeatIndexCelsius(Converter.convertToC(90f), 70f), 0.01);
        // A mild 20 °C at 50 % gives NaN instead of a number, so callers of the Celsius heat index
        // must check for it.
        assertTrue(Float.isNaN(Converter.calculateHeatIndexCelsius(20f, 50f)));
    }
}
