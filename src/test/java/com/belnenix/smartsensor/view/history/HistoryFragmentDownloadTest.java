package com.belnenix.smartsensor.view.history;

import static com.belnenix.smartsensor.SensorScreens.MAC;
import static com.belnenix.smartsensor.SensorScreens.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.belnenix.simulated.SimulatedSensor;
import com.belnenix.simulated.SimulatedSensors;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.SensorScreens;
import com.belnenix.smartsensor.persistence.device_name_database.DeviceNameDatabaseManager;
import com.belnenix.smartsensor.persistence.history_database.HistoryDatabaseManager;
import com.belnenix.smartsensor.view.HomeActivity;
import com.belnenix.smartsensor.view.history.type.HistoryIntervalType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentDownloadTest {
    private static final int NEWEST = SimulatedSensor.DEFAULT_HISTORY_MINUTES;
    private SimulatedSensor mSensor;

    @Before
    public void setUp() {
        mSensor = SensorScreens.addSensor("T201");
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        SimulatedSensors.reset();
        SensorScreens.clearSingletons();
    }

    private static List<?> storedPoints() {
        return HistoryDatabaseManager.getInstance().getHistoryPoints(HistoryIntervalType.INTERVAL_OF_10_MINUTES, MAC)
                .getResults().get(MAC);
    }

    @Test
    public void openingTheHistoryDownloadsAndStoresItAndTheToolbarFetchesOnlyNewerPoints() throws ReflectiveOperationException {
        HomeActivity home = SensorScreens.startHome();
        home.OnHistoryDataFragmentChange(MAC);
        idle(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        idle(10);
        assertFalse(dialog.isShowing());
        assertEquals(NEWEST, storedPoints().size());

        SensorScreens.restartProcess();
        assertEquals(NEWEST, storedPoints().size());
        assertEquals(NEWEST, DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(MAC).getHistoryIndex());

        mSensor.setHistoryMinutes(NEWEST + 5);
        home = SensorScreens.startHome();
        home.OnHistoryDataFragmentChange(MAC);
        idle(2);
        home.findViewById(R.id.toolbar_function_right).performClick();
        idle(10);
        assertArrayEquals(new int[]{NEWEST + 1, NEWEST + 5}, mSensor.getLastDataRequest());
        assertEquals(NEWEST + 5, DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(MAC).getHistoryIndex());
    }

    @Test
    public void aSensorOutOfRangeEndsInDiscoveryFailedAndTheDialogCloses() {
        mSensor.setInRange(false);
        HomeActivity home = SensorScreens.startHome();
        home.OnHistoryDataFragmentChange(MAC);
        idle(2);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        idle(20);
        assertEquals(home.getString(R.string.data_update_discovery_failed), shadowOf(dialog).getMessage().toString());
        idle(3);
        assertFalse(dialog.isShowing());
    }
}
