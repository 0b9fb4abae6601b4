package com.belnenix.smartsensor.view.history;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import com.belnenix.smartsensor.R;

/**
 * Binding for LineChartManager, with the chart as source. It only copies the label and unit
 * strings from resources, so unbind has nothing to release.
 */
public class LineChartManager_ViewBinding implements Unbinder {

  public LineChartManager_ViewBinding(LineChartManager target, View source) {
    // Only the chart's context is used.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.maxString = res.getString(R.string.max_str);
    target.minString = res.getString(R.string.min_str);
    target.averageString = res.getString(R.string.average);
    target.humidityUnit = res.getString(R.string.unit_humidity);
    target.TemperatureUnitC = res.getString(R.string.unit_celsius);
    target.TemperatureUnitF = res.getString(R.string.unit_fahrenheit);
  }

  @Override
  public void unbind() {
  }
}
