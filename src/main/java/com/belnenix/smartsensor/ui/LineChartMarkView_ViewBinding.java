/*
 * Copies the Fahrenheit, Celsius and humidity unit strings from a context's resources into a
 * LineChartMarkView; the other two constructors resolve a context and pass it to this one.
 */
package com.belnenix.smartsensor.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import com.belnenix.smartsensor.R;

public class LineChartMarkView_ViewBinding implements Unbinder {

    public LineChartMarkView_ViewBinding(LineChartMarkView target) {
        this(target, target.getContext());
    }

    @Deprecated
    public LineChartMarkView_ViewBinding(LineChartMarkView target, View source) {
        this(target, source.getContext());
    }

    public LineChartMarkView_ViewBinding(LineChartMarkView target, Context context) {
        Resources res = context.getResources();
        target.FAHRENHEIT_UNIT = res.getString(R.string.unit_fahrenheit);
        target.CELSIUS_UNIT = res.getString(R.string.unit_celsius);
        target.HUMIDITY_UNIT = res.getString(R.string.unit_humidity);
    }

    /**
     * Nothing to release, since binding only assigned strings.
     */
    @Override
    public void unbind() {
    }
}
