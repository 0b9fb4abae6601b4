/*
 * Stand-in for the chart library's axis base (the chart library is served by no registry). What an
 * axis draws: its line, grid lines (plain or dashed), labels from its value formatter, optional
 * fixed bounds, the label count (kept between the min and max label counts) and limit lines.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase {

    private boolean enabled = true;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private float[] gridDash;
    private float granularity;
    private Float axisMinimum;
    private Float axisMaximum;
    private int labelCount = 6;
    private boolean forceLabels;
    private int axisMinLabels = 2;
    private int axisMaxLabels = 25;
    private ValueFormatter valueFormatter;
    private final List<LimitLine> limitLines = new ArrayList<>();
    private final int textColor = Color.DKGRAY;
    private final int gridColor = Color.LTGRAY;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public boolean isDrawAxisLine() {
        return drawAxisLine;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public boolean isDrawGridLines() {
        return drawGridLines;
    }

    /** Dashed grid lines: dash length, gap length and phase, in pixels. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new float[]{lineLength, spaceLength, phase};
    }

    public void disableGridDashedLine() {
        gridDash = null;
    }

    /** {dash, gap, phase} or null for solid grid lines. */
    public float[] getGridDash() {
        return gridDash;
    }

    /** Smallest step between two labels. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /** The fixed lower bound, or null to follow the data. */
    public Float getAxisMinimum() {
        return axisMinimum;
    }

    /** The fixed upper bound, or null to follow the data. */
    public Float getAxisMaximum() {
        return axisMaximum;
    }

    /** force: exactly count labels spread evenly from one end to the other. */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public void setAxisMinLabels(int labels) {
        axisMinLabels = labels;
    }

    public void setAxisMaxLabels(int labels) {
        axisMaxLabels = labels;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        if (valueFormatter == null) {
            valueFormatter = new ValueFormatter() {
            };
        }
        return valueFormatter;
    }

    public void addLimitLine(LimitLine limitLine) {
        limitLines.add(limitLine);
    }

    public void removeLimitLine(LimitLine limitLine) {
        limitLines.remove(limitLine);
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    /** The label positions for the shown range [min, max]. */
    public float[] computeLabelValues(float min, float max) {
        int count = Math.max(axisMinLabels, Math.min(axisMaxLabels, labelCount));
        float range = max - min;
        if (count < 2 || range <= 0) {
            return new float[]{min};
        }
        if (forceLabels) {
            float[] labels = new float[count];
            for (int i = 0; i < count; i++) {
                labels[i] = min + range * i / (count - 1);
            }
            return labels;
        }
        // A round step (1, 2 or 5 times a power of ten), at least the granularity.
        double raw = range / (count - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = magnitude;
        if (raw / magnitude > 5) {
            step = 10 * magnitude;
        } else if (raw / magnitude > 2) {
            step = 5 * magnitude;
        } else if (raw / magnitude > 1) {
            step = 2 * magnitude;
        }
        if (granularity > 0 && step < granularity) {
            step = granularity;
        }
        double first = Math.ceil(min / step) * step;
        int n = (int) Math.floor((max - first) / step) + 1;
        float[] labels = new float[Math.max(n, 0)];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = (float) (first + i * step);
        }
        return labels;
    }
}
