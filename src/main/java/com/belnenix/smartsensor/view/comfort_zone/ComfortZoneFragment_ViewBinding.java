/*
 * Connects a ComfortZoneFragment to its layout. The constructor looks up nine views under a source
 * view and stores them in the fragment's fields. It then copies graph axis limits, grid sizes,
 * labels and placeholder strings from resources into the fragment. unbind clears the view fields
 * and this object's fragment reference, so each binding can be released once.
 */
package com.belnenix.smartsensor.view.comfort_zone;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.view.comfort_zone.graph.XyPlotView;

public class ComfortZoneFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind; null means the bindings were already cleared.
   */
  private ComfortZoneFragment target;

  /**
   * Each id must resolve under source to a view of the given type, otherwise
   * findRequiredViewAsType throws; the quoted field name is used in that error message.
   */
  public ComfortZoneFragment_ViewBinding(ComfortZoneFragment target, View source) {
    this.target = target;

    target.mPlotView = Utils.findRequiredViewAsType(source, R.id.plotview, "field 'mPlotView'", XyPlotView.class);
    target.mTextViewLeft = Utils.findRequiredViewAsType(source, R.id.textview_left, "field 'mTextViewLeft'", TextView.class);
    target.mTextViewTop = Utils.findRequiredViewAsType(source, R.id.textview_top, "field 'mTextViewTop'", TextView.class);
    target.mTextViewRight = Utils.findRequiredViewAsType(source, R.id.textview_right, "field 'mTextViewRight'", TextView.class);
    target.mTextViewBottom = Utils.findRequiredViewAsType(source, R.id.textview_bottom, "field 'mTextViewBottom'", TextView.class);
    target.mSensorNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_sensor_name, "field 'mSensorNameTextView'", TextView.class);
    target.mSensorAmbientTemperatureTextView = Utils.findRequiredViewAsType(source, R.id.text_amb_temp, "field 'mSensorAmbientTemperatureTextView'", TextView.class);
    target.mSensorRelativeHumidity = Utils.findRequiredViewAsType(source, R.id.text_rh, "field 'mSensorRelativeHumidity'", TextView.class);
    target.mParentFrame = Utils.findRequiredViewAsType(source, R.id.parentframe, "field 'mParentFrame'", ViewGroup.class);

    // Resources come from the source view's context, so the values below follow that context's
    // configuration, such as locale-specific strings.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.GRAPH_MIN_Y_VALUE = res.getInteger(R.integer.comfort_zone_min_y_axis_value);
    target.GRAPH_MAX_Y_VALUE = res.getInteger(R.integer.comfort_zone_max_y_axis_value);
    target.GRAPH_Y_GRID_SIZE = res.getInteger(R.integer.comfort_zone_y_axis_grid_size);
    target.GRAPH_MIN_X_VALUE = res.getInteger(R.integer.comfort_zone_min_x_axis_value);
    target.GRAPH_MAX_X_VALUE = res.getInteger(R.integer.comfort_zone_max_x_axis_value);
    // Grid sizes and axis labels for both Celsius and Fahrenheit are loaded here; nothing in this
    // class chooses between them.
    target.GRAPH_X_GRID_SIZE_CELSIUS = res.getInteger(R.integer.comfort_zone_x_axis_grid_size_celsius);
    target.GRAPH_X_GRID_SIZE_FAHRENHEIT = res.getInteger(R.integer.comfort_zone_x_axis_grid_size_fahrenheit);
    target.GRAPH_X_LABEL_CELSIUS = res.getString(R.string.graph_label_temperature_celsius);
    target.GRAPH_X_LABEL_FAHRENHEIT = res.getString(R.string.graph_label_temperature_fahrenheit);
    target.DEFAULT_SENSOR_NAME = res.getString(R.string.text_sensor_name_default);
    target.EMPTY_TEMPERATURE_STRING = res.getString(R.string.label_empty_t);
    target.EMPTY_RELATIVE_HUMIDITY_STRING = res.getString(R.string.label_empty_rh);
    target.PERCENTAGE_CHARACTER = res.getString(R.string.char_percent);
  }

  @Override
  public void unbind() {
    ComfortZoneFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are released; the resource-derived values stay set on the fragment.
    target.mPlotView = null;
    target.mTextViewLeft = null;
    target.mTextViewTop = null;
    target.mTextViewRight = null;
    target.mTextViewBottom = null;
    target.mSensorNameTextView = null;
    target.mSensorAmbientTemperatureTextView = null;
    target.mSensorRelativeHumidity = null;
    target.mParentFrame = null;
  }
}
