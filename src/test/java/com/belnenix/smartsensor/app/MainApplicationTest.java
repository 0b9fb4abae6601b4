/*
 * Checks that a process started with the manifest's application leaves the three databases and
 * Settings ready to read. Each getInstance below is called without any init in the test, and each
 * store must come back empty or at its default for an address it has never seen. The After step
 * clears their static instances so the next test starts from a fresh application init.
 */
package com.belnenix.smartsensor.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belnenix.smartsensor.Singletons;
import com.belnenix.smartsensor.persistence.alert_message_datebase.AlertMessageDatabaseManager;
import com.belnenix.smartsensor.persistence.device_name_database.DeviceNameDatabaseManager;
import com.belnenix.smartsensor.persistence.history_database.HistoryDatabaseManager;
import com.belnenix.smartsensor.utils.Settings;
import com.belnenix.smartsensor.view.history.type.HistoryIntervalType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs with the manifest's application, so MainApplication.onCreate has run before the test.
 */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    @After
    public void clear() throws ReflectiveOperationException {
        // Robolectric keeps statics from test to test, so all four instances that the
        // application's onCreate set are cleared here, Settings included.
        Singletons.reset(DeviceNameDatabaseManager.class, AlertMessageDatabaseManager.class,
                HistoryDatabaseManager.class, Settings.class);
    }

    @Test
    public void processStartsWithDatabasesOpen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertTrue(DeviceNameDatabaseManager.getInstance().getAddedDevicesList().isEmpty());
        assertTrue(AlertMessageDatabaseManager.getInstance().readAlertMessage(MAC).isEmpty());
        // No history has been stored for this address, and the history query answers that with
        // null rather than an empty result.
        assertNull(HistoryDatabaseManager.getInstance().getHistoryPoints(HistoryIntervalType.INTERVAL_OF_10_MINUTES, MAC));
        assertFalse(Settings.getInstance().isTemperatureUnitFahrenheit());
    }
}
