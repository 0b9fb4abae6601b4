/*
 * Stand-in for the chart library's line data set type (the chart library is served by no
 * registry). LineDataSet is the only kind; the chart reads the sets as LineDataSet.
 */
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
