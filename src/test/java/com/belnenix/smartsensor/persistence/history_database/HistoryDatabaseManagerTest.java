/*
 * Inserts history points for two devices, reopens the manager by clearing its singleton and
 * calling init again, and reads back the 10-minute interval for each address. point turns a minute
 * number into milliseconds, so minute 2 becomes 120000 ms. The test checks that points come back
 * ordered by time with their values kept, and that deleting one device's history leaves the
 * other's.
 */
package com.belnenix.smartsensor.persistence.history_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.belnenix.libsmartsensor.SensorDataPoint;
import com.belnenix.libsmartsensor.smartsensor.SmartSensorDataPoint;
import com.belnenix.smartsensor.Singletons;
import com.belnenix.smartsensor.peripheral.belnenixSensorUtils.RHTDataPoint;
import com.belnenix.smartsensor.view.history.type.HistoryIntervalType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryDatabaseManagerTest {
    private static final String A = "AA:BB:CC:DD:EE:01";
    private static final String B = "AA:BB:CC:DD:EE:02";
    private static final HistoryIntervalType INTERVAL = HistoryIntervalType.INTERVAL_OF_10_MINUTES;

    @Before
    @After
    public void clear() throws ReflectiveOperationException {
        Singletons.reset(HistoryDatabaseManager.class);
    }

    private static SensorDataPoint point(long minute, float temperature, float humidity) {
        return new SmartSensorDataPoint(minute * 60000L, temperature, "°C", humidity, "%");
    }

    @Test
    public void pointsComeBackPerDeviceAndGoWithIt() throws ReflectiveOperationException {
        HistoryDatabaseManager.init(RuntimeEnvironment.getApplication());
        HistoryDatabaseManager.getInstance().insertHistoryPoints(A,
                new SensorDataPoint[]{point(2, 21.5f, 40.5f), point(1, -3.2f, 55f)});
        HistoryDatabaseManager.getInstance().insertHistoryPoints(B, new SensorDataPoint[]{point(1, 30f, 60f)});

        Singletons.reset(HistoryDatabaseManager.class); // restart
        HistoryDatabaseManager.init(RuntimeEnvironment.getApplication());
        HistoryDatabaseManager manager = HistoryDatabaseManager.getInstance();
        // The result maps each address to its points, so A's list is taken by the address that was
        // requested.
        List<RHTDataPoint> points = manager.getHistoryPoints(INTERVAL, A).getResults().get(A);
        assertEquals(2, points.size());
        // The list comes back oldest first. Minute 1 is 60000 ms, so index 0 is the -3.2 °C, 55 %
        // point and index 1 is the 21.5 °C point.
        assertEquals(60000L, points.get(0).getTimestamp());
        assertEquals(-3.2f, points.get(0).getTemperatureCelsius(), 1e-4);
        assertEquals(55f, points.get(0).getRelativeHumidity(), 1e-4);
        assertEquals(21.5f, points.get(1).getTemperatureCelsius(), 1e-4);

        manager.delDeviceHistoryData(A);
        // Once A has no rows, the query returns null rather than an empty result, the same as for
        // an address never stored.
        assertNull(manager.getHistoryPoints(INTERVAL, A));
        assertEquals(1, manager.getHistoryPoints(INTERVAL, B).getResults().get(B).size());
    }
}
