/*
 * Checks that the comfort zone fragment shows a stored sensor's name and readings in Fahrenheit
 * and places it correctly on its graph. The test fills the Settings and DeviceNameDatabaseManager
 * singletons directly, gives the stored device a reading, then adds the fragment to a bare
 * FragmentActivity. The plot is laid out at a fixed size and drawn onto a canvas that only records
 * labels, their boxes and dot centres, so positions can be checked as numbers rather than pixels.
 */
package com.belnenix.smartsensor.view.comfort_zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.Singletons;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;
import com.belnenix.smartsensor.persistence.device_name_database.DeviceNameDatabaseManager;
import com.belnenix.smartsensor.utils.Settings;
import com.belnenix.smartsensor.view.comfort_zone.graph.XyPlotView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComfortZoneFragmentTest {
    /**
     * The one address used to store the device, look it up and build the fragment.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:07";

    /** Keeps the texts and dots a view draws. */
    private static class RecordingCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();
        /**
         * The centre of each circle drawn, as {x, y}.
         */
        final List<float[]> dots = new ArrayList<>();
        // the labels' boxes: from the baseline up by the text size, across by the text's width
        final List<RectF> boxes = new ArrayList<>();

        /**
         * Only this drawText overload is recorded; labels drawn through any other overload would
         * be missed by the assertions.
         */
        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            boxes.add(new RectF(x, y - paint.getTextSize(), x + paint.measureText(text), y));
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // Radius and paint are ignored because the test checks only where the dot lands.
            dots.add(new float[]{cx, cy});
        }
    }

    /**
     * Runs both before and after each test, so no test starts with, or leaves behind, a Settings
     * or device database instance.
     */
    @Before
    @After
    public void clear() throws ReflectiveOperationException {
        Singletons.reset(Settings.class, DeviceNameDatabaseManager.class);
    }

    @Test
    public void showsSelectedSensorAndPlotsItInFahrenheit() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.init(app);
        // Index 1 of array_temp_unit is the Fahrenheit choice, as the °F texts checked below show.
        Settings.getInstance().setSelectedTemperatureUnit(app.getResources().getStringArray(R.array.array_temp_unit)[1]);
        DeviceNameDatabaseManager.init(app, true);
        DeviceNameDatabaseManager.getInstance().insertNewRecord(MAC, new GadgetModel(MAC, "", true, "Cellar", -60));
        GadgetModel device = DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(MAC);
        // 20 °C becomes 68 °F on screen: 20 × 9/5 + 32 = 68.
        device.setTemperature(20f);
        device.setHumidity(50f);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ComfortZoneFragment fragment = ComfortZoneFragment.getNewInstance(MAC);
        // commitNow attaches the fragment at once, so its views can be looked up on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertEquals("Cellar", ((TextView) activity.findViewById(R.id.tv_sensor_name)).getText().toString());
        assertEquals("68.0 °F", ((TextView) activity.findViewById(R.id.text_amb_temp)).getText().toString());
        assertEquals("50.0%", ((TextView) activity.findViewById(R.id.text_rh)).getText().toString());
        assertEquals("Temperature (°F)", ((TextView) activity.findViewById(R.id.textview_bottom)).getText().toString());

        XyPlotView plot = activity.findViewById(R.id.plotview);
        // The dot positions below are worked out from this 440 × 340 px size: 40 + 360 + 40
        // across, 24 + 276 + 40 down.
        plot.layout(0, 0, 440, 340);
        RecordingCanvas canvas = new RecordingCanvas();
        plot.draw(canvas);
        // 32..104 °F every 9 °F, 0..100 % every 10 %
        assertTrue(canvas.texts.contains("32") && canvas.texts.contains("68") && canvas.texts.contains("104"));
        assertTrue(canvas.texts.contains("100"));
        // Every label must fit inside the view's bounds, so none is clipped at an edge.
        for (RectF box : canvas.boxes) {
            assertTrue(box.toString(), new RectF(0, 0, 440, 340).contains(box));
        }
        assertEquals(1, canvas.dots.size());
        // 68 °F is half way along the 360 px between the 40 px label spaces; 50 % half way up the
        // 276 px between the 24 px top and the labels below
        assertEquals(220f, canvas.dots.get(0)[0], 0.01f);
        // Screen y grows downward: 50 % is (50 − 0) / 100 = 0.5 of the range, so y = 24 + (1 −
        // 0.5) × 276 = 162. Likewise x = 40 + (68 − 32) / (104 − 32) × 360 = 220.
        assertEquals(162f, canvas.dots.get(0)[1], 0.01f);
    }
}
