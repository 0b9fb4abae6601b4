/*
 * Shows one device's history as two coupled line charts, temperature and humidity, each driven by
 * its own LineChartManager under a shared root view. initData draws both charts with their alarm
 * limits. It then gives each chart a CoupleChartGestureListener that mirrors its gestures onto the
 * other chart and reports to the range tabs. It also lets the temperature chart report its visible
 * span to the range text. Tab picks call showTabType on both managers, except while a gesture is
 * running. Until initData has had a model with entries and data points, the gesture listeners stay
 * null and tab picks do nothing.
 */
package com.belnenix.smartsensor.view.history;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Utils;
import com.google.android.material.tabs.TabLayout;
import com.belnenix.libsmartsensor.smartsensor.T201Data;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;
import com.belnenix.smartsensor.utils.Converter;
import com.belnenix.smartsensor.view.history.type.HistoryUnitType;

import java.util.List;

/**
 * The history graph of one device: a temperature and a humidity chart whose zoom and pan are
 * coupled, the hour/day/week/month/year tabs (positions 0-4) that set the visible span, and a line
 * that tells the time range in view.
 */
public class HistoryGraph {

    /**
     * Told the first and last timestamp (ms) of the visible points.
     */
    public interface DataChangeCallback {
        void onDataChange(long firstTimestampMs, long lastTimestampMs);
    }

    private final Context mContext;
    private final HistoryFragment mFragment;
    private final TabLayout mTabLayout;
    private final TextView mVisibleRangeText;
    private final LineChartManager mTemperatureManager;
    private final LineChartManager mHumidityManager;
    /**
     * Set only by initData; the null check on the temperature one gates showTabType and
     * isGestureRunning.
     */
    private CoupleChartGestureListener mTemperatureGestureListener;
    private CoupleChartGestureListener mHumidityGestureListener;

    public HistoryGraph(View rootView, Context context, GadgetModel gadgetModel, HistoryFragment fragment) {
        mContext = context;
        mFragment = fragment;
        mTabLayout = rootView.findViewById(R.id.history_range_tabs);
        mVisibleRangeText = rootView.findViewById(R.id.history_visible_range);
        mTemperatureManager = new LineChartManager(context, rootView.findViewById(R.id.history_temperature_chart));
        mHumidityManager = new LineChartManager(context, rootView.findViewById(R.id.history_humidity_chart));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab picked by the gesture listener after a pinch keeps the pinched span.
                if (!isGestureRunning()) {
                    showTabType(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Tapping the tab that is already selected does not fire onTabSelected, so this is how
            // a user snaps both charts back to the tab's span after zooming by hand.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                showTabType(tab.getPosition());
            }
        });
        // Runs last because it needs both managers and the tab layout in place.
        initData(gadgetModel);
    }

    /**
     * Draws the model's points; a model without points leaves the charts as they are.
     */
    public void initData(GadgetModel gadgetModel) {
        // Any missing part skips the whole redraw, leaving the charts and any earlier listeners as
        // they were.
        if (gadgetModel == null || gadgetModel.getEntries() == null || gadgetModel.getDeviceDataPoints() == null) {
            return;
        }
        // Limits are stored in °F; the lines are drawn in the chosen unit. 0..0 means no limits.
        float low = -Float.MAX_VALUE;
        float high = Float.MAX_VALUE;
        // Only both limits at 0 count as unset: min 0 with max 50 passes this test and draws 0 and
        // 50 (converted unless in °F).
        if (gadgetModel.getTempMin() != 0 || gadgetModel.getTempMax() != 0) {
            low = Utils.isFahrenheit() ? gadgetModel.getTempMin() : Converter.convertToC(gadgetModel.getTempMin());
            high = Utils.isFahrenheit() ? gadgetModel.getTempMax() : Converter.convertToC(gadgetModel.getTempMax());
        }
        showChart(mTemperatureManager, gadgetModel.getEntries().getTempEntries(), gadgetModel, HistoryUnitType.TEMPERATURE, low, high);
        // Reset so the temperature limits never carry over to the humidity chart.
        low = -Float.MAX_VALUE;
        high = Float.MAX_VALUE;
        if (gadgetModel.getHumidityMin() != 0 || gadgetModel.getHumidityMax() != 0) {
            // Humidity limits are used as stored, with no unit conversion.
            low = gadgetModel.getHumidityMin();
            high = gadgetModel.getHumidityMax();
        }
        showChart(mHumidityManager, gadgetModel.getEntries().getHumidityEntries(), gadgetModel, HistoryUnitType.HUMIDITY, low, high);

        // Each chart is the source for its own listener and the follower of the other's. Fresh
        // listeners are made on every initData call and replace those already on the charts.
        mTemperatureGestureListener = new CoupleChartGestureListener(mTemperatureManager, new LineChartManager[]{mHumidityManager}, mTabLayout);
        mHumidityGestureListener = new CoupleChartGestureListener(mHumidityManager, new LineChartManager[]{mTemperatureManager}, mTabLayout);
        mTemperatureManager.getLineChart().setOnChartGestureListener(mTemperatureGestureListener);
        mHumidityManager.getLineChart().setOnChartGestureListener(mHumidityGestureListener);
        // Only the temperature chart reports; since the charts are coupled, its span stands for
        // both.
        mTemperatureManager.setDataChangeCallback(this::showVisibleRange);
    }

    private void showChart(LineChartManager manager, List<Entry> entries,
                           GadgetModel gadgetModel, HistoryUnitType type, float low, float high) {
        manager.showLineChart(entries, gadgetModel.getDeviceDataPoints(), type, low, high, gadgetModel);
        manager.setMarkerView(mContext);
    }

    private void showTabType(int position) {
        if (mTemperatureGestureListener == null) {
            return;
        }
        mTemperatureManager.showTabType(position);
        mHumidityManager.showTabType(position);
    }

    private boolean isGestureRunning() {
        // Either chart may be under the finger, so a gesture on either one counts.
        return (mTemperatureGestureListener != null && mTemperatureGestureListener.getGestureRunning())
                || (mHumidityGestureListener != null && mHumidityGestureListener.getGestureRunning());
    }

    private void showVisibleRange(long firstTimestampMs, long lastTimestampMs) {
        // The callback can arrive while the fragment is detached; the text is then left unchanged.
        if (mFragment.isAdded()) {
            mVisibleRangeText.setText(T201Data.getT201TimeStringToMinutes(mContext, firstTimestampMs)
                    + " - " + T201Data.getT201TimeStringToMinutes(mContext, lastTimestampMs));
        }
    }
}
