/*
 * Fills the comfort-zone screen for one sensor whose address arrives through the arguments set in
 * getNewInstance. Each onResume re-reads the temperature unit setting, sets the plot axes and the
 * edge labels from limits kept in Celsius, then looks the sensor up in DeviceNameDatabaseManager.
 * It writes the sensor's name, calibrated temperature and humidity, and hands the same two values
 * to XyPlotView as the point to mark. Because all of this runs on every resume, a unit change made
 * on another screen shows as soon as this one returns.
 */
package com.belnenix.smartsensor.view.comfort_zone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;
import com.belnenix.smartsensor.persistence.device_name_database.DeviceNameDatabaseManager;
import com.belnenix.smartsensor.utils.Converter;
import com.belnenix.smartsensor.utils.Settings;
import com.belnenix.smartsensor.utils.view.ParentFragment;
import com.belnenix.smartsensor.view.comfort_zone.graph.XyPlotView;

import java.util.Locale;

import butterknife.ButterKnife;

/**
 * Shows the selected sensor's name and latest temperature and humidity, and marks that reading on
 * the comfort-zone plot in the selected temperature unit.
 */
public class ComfortZoneFragment extends ParentFragment {

    private static final String ADDRESS_PARAMETER = "deviceAddress";

    XyPlotView mPlotView;
    TextView mTextViewLeft;
    TextView mTextViewTop;
    TextView mTextViewRight;
    TextView mTextViewBottom;
    TextView mSensorNameTextView;
    TextView mSensorAmbientTemperatureTextView;
    TextView mSensorRelativeHumidity;
    ViewGroup mParentFrame;

    int GRAPH_MIN_Y_VALUE;
    int GRAPH_MAX_Y_VALUE;
    int GRAPH_Y_GRID_SIZE;
    int GRAPH_MIN_X_VALUE;
    int GRAPH_MAX_X_VALUE;
    int GRAPH_X_GRID_SIZE_CELSIUS;
    int GRAPH_X_GRID_SIZE_FAHRENHEIT;
    String GRAPH_X_LABEL_CELSIUS;
    String GRAPH_X_LABEL_FAHRENHEIT;
    String DEFAULT_SENSOR_NAME;
    String EMPTY_TEMPERATURE_STRING;
    String EMPTY_RELATIVE_HUMIDITY_STRING;
    String PERCENTAGE_CHARACTER;

    /**
     * The address travels in the arguments bundle, which the framework keeps when it re-creates
     * the fragment, rather than in a field that would be lost.
     */
    public static ComfortZoneFragment getNewInstance(String deviceAddress) {
        ComfortZoneFragment fragment = new ComfortZoneFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ADDRESS_PARAMETER, deviceAddress);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comfort_zone, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean fahrenheit = Settings.getInstance().isTemperatureUnitFahrenheit();
        // The axis limits are kept in Celsius.
        if (fahrenheit) {
            // Only the limits go through convertToF; the grid step comes as is from its own
            // Fahrenheit field, not from converting the Celsius step.
            mPlotView.setXAxis(Converter.convertToF(GRAPH_MIN_X_VALUE), Converter.convertToF(GRAPH_MAX_X_VALUE), GRAPH_X_GRID_SIZE_FAHRENHEIT);
        } else {
            mPlotView.setXAxis(GRAPH_MIN_X_VALUE, GRAPH_MAX_X_VALUE, GRAPH_X_GRID_SIZE_CELSIUS);
        }
        // The humidity axis is the same in both units.
        mPlotView.setYAxis(GRAPH_MIN_Y_VALUE, GRAPH_MAX_Y_VALUE, GRAPH_Y_GRID_SIZE);
        mTextViewTop.setText(PERCENTAGE_CHARACTER);
        mTextViewBottom.setText(fahrenheit ? GRAPH_X_LABEL_FAHRENHEIT : GRAPH_X_LABEL_CELSIUS);
        // The edge labels repeat the X limits as whole numbers in the displayed unit; for example,
        // a converted limit of 64.4 shows as 64.
        mTextViewLeft.setText(String.format(Locale.ENGLISH, "%.0f", fahrenheit ? Converter.convertToF(GRAPH_MIN_X_VALUE) : GRAPH_MIN_X_VALUE));
        mTextViewRight.setText(String.format(Locale.ENGLISH, "%.0f", fahrenheit ? Converter.convertToF(GRAPH_MAX_X_VALUE) : GRAPH_MAX_X_VALUE));

        // A missing argument and an address not in the device table both end in the placeholder
        // texts and a NaN point, which XyPlotView takes as no reading and draws no dot.
        String address = getArguments() == null ? null : getArguments().getString(ADDRESS_PARAMETER);
        GadgetModel device = address == null ? null : DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(address);
        if (device == null) {
            mSensorNameTextView.setText(DEFAULT_SENSOR_NAME);
            mSensorAmbientTemperatureTextView.setText(EMPTY_TEMPERATURE_STRING);
            mSensorRelativeHumidity.setText(EMPTY_RELATIVE_HUMIDITY_STRING);
            mPlotView.setPoint(Float.NaN, Float.NaN);
            return;
        }
        // Calibration is added as the device list adds it.
        float temperature = fahrenheit ? Converter.convertToF(device.getTemperature()) + device.getTemperatureCali()
                : device.getTemperature() + Converter.convertToCUnit(device.getTemperatureCali());
        float humidity = device.getHumidity() + device.getHumidityCali();
        mSensorNameTextView.setText(device.getName());
        mSensorAmbientTemperatureTextView.setText(String.format(Locale.ENGLISH, "%.1f %s", temperature,
                getString(fahrenheit ? R.string.unit_fahrenheit : R.string.unit_celsius)));
        mSensorRelativeHumidity.setText(String.format(Locale.ENGLISH, "%.1f%s", humidity, PERCENTAGE_CHARACTER));
        // The point is in the displayed unit, matching the X axis set above; XyPlotView draws a
        // value outside the axes at the nearest edge.
        mPlotView.setPoint(temperature, humidity);
    }
}
