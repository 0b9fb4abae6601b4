/*
 * Tests the history download path with the service and a simulated T201 running. Each test
 * restarts the process, stores the sensor, and then drives time forward with run. It checks the
 * progress dialog, the points in the history database and the history index kept with the device.
 * The first test restarts the process between two openings, to show that the points and the index
 * are still there afterwards and that a toolbar refresh asks only for points past that index. The
 * other tests take the sensor out of range to follow the failure message and how the dialog
 * closes.
 */
package com.belnenix.smartsensor.view.history;

import static com.belnenix.smartsensor.view.HomeScreen.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.belnenix.simulated.SimulatedSensor;
import com.belnenix.simulated.SimulatedSensors;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.SensorScreens;
import com.belnenix.smartsensor.persistence.device_name_database.DeviceNameDatabaseManager;
import com.belnenix.smartsensor.persistence.history_database.HistoryDatabaseManager;
import com.belnenix.smartsensor.view.HomeActivity;
import com.belnenix.smartsensor.view.HomeScreen;
import com.belnenix.smartsensor.view.history.type.HistoryIntervalType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The history download over GATT as the app runs it: the device row opens the history page, which
 * downloads from the simulated sensor when nothing is stored yet.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentDownloadTest {
    /**
     * Both the simulated sensor and the stored device use this address, and storedPoints reads by
     * it.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private HomeScreen mHome;
    private SimulatedSensor mSensor;

    @Before
    public void setUp() throws ReflectiveOperationException {
        SensorScreens.restartProcess();
        mHome = HomeScreen.prepare();
        // addSensor creates the simulated T201 and also stores it as a device, so get(MAC) on the
        // next line finds it.
        HomeScreen.addSensor("T201", MAC);
        mSensor = SimulatedSensors.get(MAC);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        mHome.close();
        SensorScreens.clearSingletons();
    }

    /**
     * The one-second run lets the row click reach the history page, where the download dialog
     * appears.
     */
    private HomeActivity openHistory() {
        HomeActivity home = mHome.open();
        SensorScreens.clickDeviceRow(home, R.id.listitem_data);
        run(1);
        return home;
    }

    private static List<?> storedPoints() {
        // Reads this sensor's list from the history database; its size is compared with the newest
        // index requested from the sensor.
        return HistoryDatabaseManager.getInstance().getHistoryPoints(HistoryIntervalType.INTERVAL_OF_10_MINUTES, MAC)
                .getResults().get(MAC);
    }

    @Test
    public void theDownloadIsStoredAndTheToolbarFetchesOnlyNewerPoints() throws ReflectiveOperationException {
        openHistory();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Ten seconds is enough for the simulated download to finish and for the dialog to close.
        run(10);
        assertFalse(dialog.isShowing());
        // the sensor's history grows each minute, so the newest index is what it was asked for
        int newest = mSensor.getLastDataRequest()[1];
        // Element 1 of the request is the range's upper end and element 0 its lower end; a first
        // download of indices 1..newest, such as 1..120, stores newest points.
        assertEquals(newest, storedPoints().size());

        // Ends the activity and service and restarts, so the following checks see what remains
        // after the app's process is gone.
        mHome.controller.pause().stop().destroy();
        mHome.service.destroy();
        SensorScreens.restartProcess();
        assertEquals(newest, storedPoints().size());
        // The stored index equals the newest index downloaded, and the refresh below starts from
        // it.
        assertEquals(newest, DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(MAC).getHistoryIndex());

        // Gives the sensor five more minutes of history, so the refresh has newer points to fetch.
        mSensor.setHistoryMinutes(newest + 5);
        HomeActivity home = openHistory();
        home.findViewById(R.id.toolbar_function_right).performClick();
        run(10);
        int[] request = mSensor.getLastDataRequest();
        // The refresh asks from one past the stored index: with newest = 120 it requests from 121.
        assertEquals(newest + 1, request[0]);
        // Written as at least, not equal, because the simulated history can grow another minute
        // while the test runs.
        assertTrue(request[1] >= newest + 5);
        assertEquals(request[1], DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(MAC).getHistoryIndex());
    }

    @Test
    public void aSensorOutOfRangeEndsInDiscoveryFailedAndTheDialogCloses() {
        mSensor.setInRange(false);
        HomeActivity home = openHistory();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Twenty seconds covers the discovery attempt that cannot succeed, so its failure message
        // is then on screen.
        run(20);
        assertEquals(home.getString(R.string.data_update_discovery_failed), shadowOf(dialog).getMessage().toString());
        run(3);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aDownloadBegunWhileAFailureIsShownLeavesTheRefreshWorking() {
        mSensor.setInRange(false);
        HomeActivity home = openHistory();
        run(20); // discovery failed, on screen for 3 s
        mHome.controller.pause().resume(); // away and back: the page, still empty, downloads again
        // 23 s = 20 for the second attempt to fail plus 3 for its message to close.
        run(23);
        mSensor.setInRange(true);
        home.findViewById(R.id.toolbar_function_right).performClick();
        run(10);
        // The refreshed download must store every requested point, even after the two earlier
        // overlapping failures.
        assertEquals(mSensor.getLastDataRequest()[1], storedPoints().size());
    }
}
