/*
 * Stand-in for the chart library's MPPointF (the chart library is served by no registry): a point,
 * used as the marker's drawing offset.
 */
package com.github.mikephil.charting.utils;

public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
