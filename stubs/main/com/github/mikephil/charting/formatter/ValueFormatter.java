/*
 * Stand-in for the chart library's ValueFormatter (the chart library is served by no registry):
 * turns an axis value into its label. The plain form prints the value with at most one decimal.
 */
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.ENGLISH, "%.1f", value);
    }
}
