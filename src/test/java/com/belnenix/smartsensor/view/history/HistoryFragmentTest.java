/*
 * Tests the history page with points written straight into the database, not downloaded.
 * openHistory prepares the app and adds a simulated T201. It then stores points first..last, timed
 * by the simulated sensor, records last as the device's history index, opens HomeActivity and
 * clicks the data button of the first device row. Temperatures follow 20 + i mod 7 and humidities
 * 40 + i mod 5, so the expected value at any index can be worked out. The tests read the two
 * LineCharts, tabs, average line, marker, export screen and share intent through small helpers.
 * Every test must set home, because close calls home.close after each test.
 */
package com.belnenix.smartsensor.view.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.belnenix.libsmartsensor.SensorDataPoint;
import com.belnenix.libsmartsensor.smartsensor.SmartSensorDataPoint;
import com.belnenix.libsmartsensor.smartsensor.T201Data;
import com.belnenix.simulated.SimulatedSensors;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.app.MainApplication;
import com.belnenix.smartsensor.persistence.DeviceHistoryDataManager;
import com.belnenix.smartsensor.persistence.device_name_database.DeviceNameDatabaseManager;
import com.belnenix.smartsensor.persistence.history_database.HistoryDatabaseManager;
import com.belnenix.smartsensor.utils.Converter;
import com.belnenix.smartsensor.utils.Settings;
import com.belnenix.smartsensor.view.HomeActivity;
import com.belnenix.smartsensor.view.HomeScreen;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The history page as the app opens it: HomeActivity with the real MainApplication, the device
 * row opens the history of its sensor.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    /**
     * Address of the simulated T201 that each test adds and opens.
     */
    private static final String T201 = "C1:00:00:00:02:01";

    private HomeScreen home;
    private HomeActivity activity;

    @After
    public void close() throws ReflectiveOperationException {
        home.close();
    }

    /** The sensor added and its history points first..last stored; the app open on its history. */
    private void openHistory(int first, int last) {
        home = HomeScreen.prepare();
        HomeScreen.addSensor("T201", T201);
        // One slot per stored index: 1..100 gives 100 points, and point i goes to slot i − first.
        SensorDataPoint[] points = new SensorDataPoint[last - first + 1];
        for (int i = first; i <= last; i++) {
            // The times come from the simulated sensor's history, so the marker and export texts
            // can be checked against getHistoryTime of the same index.
            points[i - first] = new SmartSensorDataPoint(SimulatedSensors.get(T201).getHistoryTime(i),
                    20f + i % 7, "°C", 40f + i % 5, "%");
        }
        HistoryDatabaseManager.getInstance().insertHistoryPoints(T201, points);
        // Records last as the newest index already held, so a later refresh asks for points after
        // it.
        DeviceNameDatabaseManager.getInstance().updateHistoryIndex(T201, String.valueOf(last));
        activity = home.open();
        RecyclerView list = activity.findViewById(R.id.fragment_scan_RecyclerView);
        // Only one sensor is added, so the first row is the T201.
        list.getChildAt(0).findViewById(R.id.listitem_data).performClick();
        HomeScreen.run(1);
    }

    private LineChart chart(int id) {
        return activity.findViewById(id);
    }

    private static List<Entry> entries(LineChart chart) {
        return ((LineDataSet) chart.getLineData().getDataSetByIndex(0)).getEntries();
    }

    /**
     * Measured in x units, and each point takes one unit (point i sits at x = i − 1). So 60 is an
     * hour of minute points, and 99 spans all 100 points, from x 0 to 99.
     */
    private static float span(LineChart chart) {
        return chart.getHighestVisibleX() - chart.getLowestVisibleX();
    }

    /**
     * Found by its label prefix; if no limit line starts with the average text, the test fails
     * here.
     */
    private LimitLine averageLine(LineChart chart) {
        for (LimitLine line : chart.getAxisLeft().getLimitLines()) {
            if (line.getLabel().startsWith(activity.getString(R.string.average))) {
                return line;
            }
        }
        throw new AssertionError("no average line");
    }

    /**
     * Renders into an off-screen bitmap of the chart's size. The marker's text views are filled
     * while the chart draws, which is why the chart is drawn again after the tap.
     */
    private static void draw(LineChart chart) {
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void showsTheStoredPointsWithTabsMarkerAverageAndUnit() {
        openHistory(1, 100);
        LineChart temperature = chart(R.id.history_temperature_chart);
        LineChart humidity = chart(R.id.history_humidity_chart);
        assertEquals(100, entries(temperature).size());
        // Point 100 is entry 99: 100 mod 7 = 2 gives 22 °C, and 100 mod 5 = 0 gives 40 %.
        assertEquals(20f + 100 % 7, entries(temperature).get(99).getY(), 1e-4);
        assertEquals(40f + 100 % 5, entries(humidity).get(99).getY(), 1e-4);

        // The hour tab shows the newest 60 minutes, the day tab all of them.
        assertEquals(60f, span(temperature), 1f);
        TabLayout tabs = activity.findViewById(R.id.history_range_tabs);
        tabs.getTabAt(1).select();
        HomeScreen.run(1);
        assertEquals(99f, span(temperature), 1f);
        assertEquals(99f, span(humidity), 1f);

        // The average of the visible points, in °C, then in °F after a unit change.
        float sum = 0;
        // Over 1..98 each of 14 runs of seven residues sums to 21, giving 294; 99 and 100 add 1
        // and 2. The total is 2000 + 297 = 2297, an average of 22.97 °C.
        for (int i = 1; i <= 100; i++) {
            sum += 20f + i % 7;
        }
        assertEquals(sum / 100, averageLine(temperature).getLimit(), 0.01);
        assertTrue(averageLine(temperature).getLabel().endsWith(activity.getString(R.string.unit_celsius)));
        String[] units = activity.getResources().getStringArray(R.array.array_temp_unit);
        // units[1] is the Fahrenheit entry, as the label check two lines below shows.
        Settings.getInstance().setSelectedTemperatureUnit(units[1]);
        HomeScreen.run(1);
        assertEquals(Converter.convertToF(sum / 100), averageLine(temperature).getLimit(), 0.01);
        assertTrue(averageLine(temperature).getLabel().endsWith(activity.getString(R.string.unit_fahrenheit)));
        // The plotted points are converted too: 22 °C becomes 22 × 1.8 + 32 = 71.6 °F.
        assertEquals(Converter.convertToF(20f + 100 % 7), entries(temperature).get(99).getY(), 1e-3);

        // A tap on the newest point: the marker tells its time and both values.
        draw(temperature);
        long time = SystemClock.uptimeMillis();
        // x = 99 is the newest point; the down and up events 50 ms apart at the same spot make a
        // tap on it.
        float x = temperature.getPixelForX(99);
        float y = temperature.getPixelForY(entries(temperature).get(99).getY());
        temperature.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        temperature.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        HomeScreen.run(1);
        draw(temperature);
        MarkerView marker = (MarkerView) temperature.getMarker();
        long newest = SimulatedSensors.get(T201).getHistoryTime(100);
        assertEquals(T201Data.getMonthDayString(newest) + ", " + T201Data.getTimeString(activity, newest, false),
                ((TextView) marker.findViewById(R.id.tv_date)).getText().toString());
        // The newest temperature, 22 °C, is shown in the marker as 71.6°F.
        assertEquals("71.6°F", ((TextView) marker.findViewById(R.id.tv_value0)).getText().toString());
    }

    @Test
    public void refreshDownloadsTheNewPointsWithAProgressDialog() {
        openHistory(1, 100); // the sensor holds 120 or more
        activity.findViewById(R.id.toolbar_function_right).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.update_data_title), shadowOf(dialog).getTitle());
        // The connecting message names the sensor by its model.
        assertEquals(activity.getString(R.string.connecting_to_device_prefix, "T201"), shadowOf(dialog).getMessage());
        // Two seconds in, the download is still under way and the dialog must still be up; eight
        // more seconds let it finish.
        HomeScreen.run(2);
        assertTrue(dialog.isShowing());
        HomeScreen.run(8);
        assertFalse(dialog.isShowing());

        // The sensor's history grows with the clock: 120 points, or more past a minute's turn.
        int newest = SimulatedSensors.get(T201).getLastDataRequest()[1];
        List<Entry> temperatures = entries(chart(R.id.history_temperature_chart));
        // Entries cover indices 1..newest: the 100 stored ones plus those downloaded from 101 up.
        assertEquals(newest, temperatures.size());
        // Index newest sits at entry newest − 1; element 0 of the reading is the temperature and
        // element 1 the humidity.
        assertEquals(SimulatedSensors.get(T201).getHistoryReading(newest)[0], temperatures.get(newest - 1).getY(), 0.051);
        assertEquals(SimulatedSensors.get(T201).getHistoryReading(newest)[1],
                entries(chart(R.id.history_humidity_chart)).get(newest - 1).getY(), 0.051);
    }

    @Test
    public void exportsTheChosenSpanAndRateToCsvAndOffersToShareIt() throws IOException {
        openHistory(1, 100);
        activity.findViewById(R.id.history_fragment_export_data_button).performClick();
        HomeScreen.run(1);
        long first = SimulatedSensors.get(T201).getHistoryTime(1);
        // The export screen starts with the span of all stored points, from index 1 to 100.
        assertEquals(dateTime(first), ((TextView) activity.findViewById(R.id.selected_start_time)).getText().toString());
        assertEquals(dateTime(SimulatedSensors.get(T201).getHistoryTime(100)),
                ((TextView) activity.findViewById(R.id.selected_end_time)).getText().toString());

        // An end not after the start disables Export; minute 31 enables it again.
        View export = activity.findViewById(R.id.export_button);
        // An end equal to the start counts as not after it.
        setEnd(first);
        assertFalse(export.isEnabled());
        setEnd(SimulatedSensors.get(T201).getHistoryTime(31));
        assertTrue(export.isEnabled());
        ((Spinner) activity.findViewById(R.id.frequency_spinner)).setSelection(2); // 10 min

        // Storage permissions are granted before the click, so the export goes ahead to write the
        // file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        export.performClick();
        HomeScreen.run(2);
        File csv = new File(MainApplication.getDownloadStorageDir(), "T201.csv");
        List<String> lines = Files.readAllLines(csv.toPath());
        // The header plus one row every 10 minutes from minute 1 to 31, at minutes 1, 11, 21 and
        // 31, makes 5 lines.
        assertEquals(5, lines.size());
        assertEquals("\"Timestamp\",\"Temperature (°C)\",\"Relative humidity (%RH)\"", lines.get(0));
        // Minute 11: 20 + 11 mod 7 = 24.0 and 40 + 11 mod 5 = 41.0.
        assertEquals("\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(
                SimulatedSensors.get(T201).getHistoryTime(11))) + "\",\"24.0\",\"41.0\"", lines.get(2));

        // After writing, the app offers the file through a chooser that wraps an ACTION_SEND
        // carrying it as the stream.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("T201.csv"));
    }

    @Test
    public void aFailedExportClosesItsWaitDialog() {
        openHistory(1, 100);
        activity.findViewById(R.id.history_fragment_export_data_button).performClick();
        HomeScreen.run(1);
        // A folder in the way of T201.csv: the file cannot be written.
        assertTrue(new File(MainApplication.getDownloadStorageDir(), "T201.csv/in the way").mkdirs());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Writing fails on the folder, so an error toast must appear and the wait dialog must not
        // stay open.
        activity.findViewById(R.id.export_button).performClick();
        HomeScreen.run(2);
        assertEquals(activity.getString(R.string.export_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aListenerBuiltFromTheChartsAloneCouplesAPinch() {
        openHistory(1, 100);
        LineChart temperature = chart(R.id.history_temperature_chart);
        LineChart humidity = chart(R.id.history_humidity_chart);
        // Built from the charts and the device's points alone, without the fragment that normally
        // wires it.
        CoupleChartGestureListener listener = new CoupleChartGestureListener(temperature, new LineChart[]{humidity},
                DeviceHistoryDataManager.getInstance().getDeviceFromHistoryDataList(T201).getDeviceDataPoints());
        temperature.getViewPortHandler().setScaleAndTrans(2f, -0.5f); // minutes 25..74 of 0..99
        // A pinch on the temperature chart must move the humidity chart to the same visible
        // window.
        listener.onChartScale(null, 2f, 1f);
        assertEquals(temperature.getLowestVisibleX(), humidity.getLowestVisibleX(), 1e-3);
        assertEquals(temperature.getHighestVisibleX(), humidity.getHighestVisibleX(), 1e-3);
    }

    @Test
    public void theLineMethodsPutEachValueAtItsIndexAndLabelTheYAxis() {
        home = HomeScreen.prepare();
        activity = home.open();
        // A chart never placed on the page, used to test LineChartManager directly.
        LineChart chart = new LineChart(activity);
        LineChartManager manager = new LineChartManager(activity, chart);
        manager.showOneLineChart(Arrays.asList(25f, 20f), "T", Color.RED, true);
        // Values are placed by list position: the second value, 20, has x = 1.
        assertEquals(1f, entries(chart).get(1).getX(), 0);
        manager.showMultiNormalLineChart(Arrays.asList(Arrays.asList(25f, 20f), Arrays.asList(50f, 40f)),
                Arrays.asList("T", "RH"), Arrays.asList(Color.RED, Color.BLUE), false);
        assertEquals(1f, ((LineDataSet) chart.getLineData().getDataSetByIndex(1)).getEntries().get(1).getX(), 0);
        // Kept so the check below can show that setYAxisData leaves the X axis formatter as it
        // was.
        ValueFormatter xLabels = chart.getXAxis().getValueFormatter();
        manager.setYAxisData(Arrays.asList("low", "high"), 2);
        // Y value 1 takes label 1 of the list.
        assertEquals("high", chart.getAxisLeft().getValueFormatter().getFormattedValue(1));
        assertSame(xLabels, chart.getXAxis().getValueFormatter());
    }

    @Test
    public void theHistoryOfASensorNotAddedOpensEmpty() {
        home = HomeScreen.prepare();
        activity = home.open();
        // An address never stored must leave the chart with no data.
        activity.OnHistoryDataFragmentChange(T201); // never added here
        HomeScreen.run(1);
        assertNull(chart(R.id.history_temperature_chart).getLineData());
    }

    /**
     * Builds the same text as the selected time views, with a long date and a short time, for
     * comparison.
     */
    private String dateTime(long time) {
        Date date = new Date(time);
        return activity.getString(R.string.selected_date_time, DateFormat.getDateInstance(DateFormat.LONG).format(date),
                DateFormat.getTimeInstance(DateFormat.SHORT).format(date));
    }

    /** Edit, set the end pickers, OK. */
    private void setEnd(long time) {
        // Uses the default time zone and calendar, as the pickers read them.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        activity.findViewById(R.id.edit_end_time).performClick();
        ((DatePicker) activity.findViewById(R.id.end_date_picker)).updateDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        TimePicker timePicker = activity.findViewById(R.id.end_time_picker);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        activity.findViewById(R.id.edit_end_time).performClick();
    }
}
