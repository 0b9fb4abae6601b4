/*
 * Stand-in for the chart library's YAxis (the chart library is served by no registry): a y axis
 * (left or right of the content) with its least width for the label column.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private float minWidth;

    /** Least width in dp of the label column. */
    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    public float getMinWidth() {
        return minWidth;
    }
}
