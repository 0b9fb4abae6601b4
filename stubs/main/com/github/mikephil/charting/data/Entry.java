/*
 * Stand-in for the chart library's Entry (the chart library is served by no registry). One point
 * (x, y). Entries of temperature hold degrees Celsius; an entry flagged as temperature (by its
 * constructor or by belonging to a temperature LineDataSet) yields its y in Fahrenheit while
 * Utils.isFahrenheit() is true.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.Utils;

public class Entry {

    private final float x;
    private final float y;
    private boolean temperature;

    public Entry(float x, float y) {
        this(x, y, false);
    }

    public Entry(float x, float y, boolean temperature) {
        this.x = x;
        this.y = y;
        this.temperature = temperature;
    }

    public float getX() {
        return x;
    }

    /** The value as shown: Fahrenheit for a temperature entry when the unit is Fahrenheit. */
    public float getY() {
        return temperature && Utils.isFahrenheit() ? y * 9f / 5f + 32f : y;
    }

    void markTemperature() {
        temperature = true;
    }
}
