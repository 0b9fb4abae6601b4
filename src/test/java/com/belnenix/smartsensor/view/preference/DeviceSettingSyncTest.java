/*
 * Drives one simulated T301 through its settings page to check the exchanges over GATT. The
 * version row reads the sensor's firmware into storage and opens the update offer, and the
 * calibration dialog sends offsets that are checked as the sensor's calibration bytes and the
 * stored humidity value. restartProcess and prepare must run before the sensor is added and the
 * home activity is opened. tearDown closes the home screen and clears the app singletons so that
 * state does not reach other tests.
 */
package com.belnenix.smartsensor.view.preference;

import static com.belnenix.smartsensor.SensorScreens.row;
import static com.belnenix.smartsensor.view.HomeScreen.run;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belnenix.simulated.SimulatedSensor;
import com.belnenix.simulated.SimulatedSensors;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.SensorScreens;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;
import com.belnenix.smartsensor.persistence.device_name_database.DeviceNameDatabaseManager;
import com.belnenix.smartsensor.view.HomeActivity;
import com.belnenix.smartsensor.view.HomeScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings syncs over GATT as the app runs them: the device row's header opens the settings
 * page of a simulated T301, whose version and calibration rows write to the sensor.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingSyncTest {
    /**
     * The simulated T301's address, which is also the key for the stored device.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:03";
    /**
     * The HomeScreen returned by prepare, which tearDown closes.
     */
    private HomeScreen mHome;

    @After
    public void tearDown() throws ReflectiveOperationException {
        mHome.close();
        // Runs after close, so no live screen is left holding the singletons that are cleared.
        SensorScreens.clearSingletons();
    }

    private static GadgetModel stored() {
        // Reads the stored device again on each call, so it reflects writes the app made after
        // earlier steps.
        return DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(MAC);
    }

    @Test
    public void versionAndCalibrationGoOverGattAndTheRepliesReachTheScreen() throws ReflectiveOperationException {
        SensorScreens.restartProcess();
        mHome = HomeScreen.prepare();
        HomeScreen.addSensor("T301", MAC);
        SimulatedSensor sensor = SimulatedSensors.get(MAC);
        sensor.setFirmwareVersion("2.2.8");
        HomeActivity home = mHome.open();
        SensorScreens.clickDeviceRow(home, R.id.list_item_header);
        run(1);

        row(home, home.getString(R.string.header_device_updata)).performClick();
        run(5);
        // The version read over GATT is stored even though the update offer appears.
        assertEquals("2.2.8", stored().getDeviceVersion());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.device_version_new_update_title),
                ((TextView) offer.findViewById(R.id.txt_dialog_title1)).getText().toString());
        // The offer is dismissed so that the next latest dialog is the calibration dialog.
        offer.dismiss();

        row(home, home.getString(R.string.device_setting_calibration)).performClick();
        run(1);
        AlertDialog calibration = (AlertDialog) ShadowDialog.getLatestDialog();
        // Six temperature steps of 0.1 give -0.6 °C.
        for (int i = 0; i < 6; i++) {
            calibration.findViewById(R.id.calibration_less_btn).performClick();
        }
        calibration.findViewById(R.id.calibration_humidity_less_btn).performClick();
        calibration.findViewById(R.id.calibration_humidity_less_btn).performClick();
        calibration.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(5);
        // -0.6 °C goes out as -1.08 on the Fahrenheit scale: rounded hundredths -108 (ff94), -200 (ff38)
        assertEquals("ff94ff38", sensor.getCalibrationHex());
        // Two humidity presses of 1 each store -2.
        assertEquals(-2f, stored().getHumidityCali(), 0.01);
    }
}
