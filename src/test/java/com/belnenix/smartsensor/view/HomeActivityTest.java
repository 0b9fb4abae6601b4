/*
 * Drives HomeActivity through the HomeScreen helper, with Bluetooth sensors from SimulatedSensors.
 * It covers the empty list, the location then Bluetooth prompts, scans that cannot start, adding a
 * sensor in reach, live readings, alerts with an interval and quiet hours, and moving between the
 * list, history, settings and preferences. Most tests call HomeScreen.prepare and add sensors
 * before open; the prompt test builds a plain HomeScreen so the prompts appear. HomeScreen.run
 * advances by the given seconds, and close in the After method tears the screen down for the next
 * test.
 */
package com.belnenix.smartsensor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belnenix.simulated.SimulatedSensors;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.persistence.alert_message_datebase.AlertMessageDatabaseManager;
import com.belnenix.smartsensor.persistence.device_name_database.DeviceNameDatabaseManager;
import com.belnenix.smartsensor.utils.Settings;
import com.belnenix.smartsensor.view.device_management.ScanDeviceFragment;
import com.belnenix.smartsensor.view.history.HistoryFragment;
import com.belnenix.smartsensor.view.preference.DeviceSettingFragment;
import com.belnenix.smartsensor.view.preference.SmartSensorPreferenceFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The home screen's jobs, from the launcher intent with the real MainApplication.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Keys of the two simulated sensors, used both in SimulatedSensors and in the device database.
     */
    private static final String T201 = "C1:00:00:00:02:01";
    private static final String T301 = "C1:00:00:00:03:01";

    /**
     * Set by each test; close relies on it, so every test must assign it before anything can fail.
     */
    private HomeScreen home;

    @After
    public void close() throws ReflectiveOperationException {
        home.close();
    }

    @Test
    public void opensOnTheEmptyDeviceList() {
        home = HomeScreen.prepare();
        SimulatedSensors.add("T201", T201);
        HomeActivity activity = home.open();
        // Three seconds give the scan time to run; the sensor is in reach but not added, so the
        // list stays empty.
        HomeScreen.run(3);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.home_view) instanceof ScanDeviceFragment);
        assertTrue(home.screenTexts().contains(activity.getString(R.string.no_devices_tip)));
    }

    @Test
    public void asksForLocationThenForBluetooth() {
        home = new HomeScreen();
        HomeActivity activity = home.open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(HomeScreen.texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.access_request_title)));
        // The negative button of the rationale dialog requests fine location.
        dialog.findViewById(R.id.btn_selectNegative1).performClick();
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]
                .equals(Manifest.permission.ACCESS_FINE_LOCATION));
        // Still without a grant, the dialog shown on the next resume has a positive button that
        // finishes the activity.
        home.controller.pause().resume();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_selectPositive1).performClick();
        assertTrue(activity.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // With both location permissions granted, the resume moves on to asking for Bluetooth to
        // be enabled.
        home.controller.pause().resume();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void scansThatCannotStartLeaveNoThreadBehind() throws InterruptedException {
        // Threads alive before the test; only SendData threads started during it are checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        home = HomeScreen.prepare();
        ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().disable();
        home.open();
        HomeScreen.run(25); // a scan attempt each second, each refused with Bluetooth off
        home.service.destroy();
        home.service = null;
        // The service is destroyed first, then one more second runs, so any thread it started can
        // end before the check.
        HomeScreen.run(1);

        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("SendData") && !before.contains(thread)) {
                // Waits up to one second for each such thread; one still alive after that fails
                // the test.
                thread.join(1000);
                assertFalse(thread.getName() + " still runs", thread.isAlive());
            }
        }
    }

    @Test
    public void addsASensorInReachThatIsNotAddedYet() {
        home = HomeScreen.prepare();
        SimulatedSensors.add("T201", T201);
        SimulatedSensors.add("T301", T301);
        HomeActivity activity = home.open();

        // Both sensors are in reach and neither is added, so both addresses are listed.
        List<String> found = searchBluetoothSensors(activity);
        assertTrue(found.contains(T201) && found.contains(T301));
        RecyclerView list = activity.findViewById(R.id.fragment_scan_RecyclerView);
        View t301Row = rowOf(list, T301);
        // A row for a new device shows a signal icon.
        assertNotNull(((android.widget.ImageView) t301Row.findViewById(R.id.signal_icon)).getDrawable());
        t301Row.findViewById(R.id.new_device_list_item_add_btn).performClick();
        HomeScreen.run(1);

        assertNotNull(DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(T301));
        assertTrue(home.screenTexts().contains("T301"));
        // A second search lists only sensors not yet added, so T301 drops out while T201 stays.
        found = searchBluetoothSensors(activity);
        assertTrue(found.contains(T201));
        assertFalse(found.contains(T301));
    }

    @Test
    public void showsTheLiveReadingOfAnAddedSensor() {
        home = HomeScreen.prepare();
        HomeScreen.addSensor("T201", T201);
        // One reading is set before open and another after; only the later values may show after
        // three seconds.
        SimulatedSensors.get(T201).setReading(21.0, 40.0, 90);
        home.open();
        SimulatedSensors.get(T201).setReading(23.4, 56.7, 55);
        HomeScreen.run(3);

        List<String> texts = home.screenTexts();
        // Temperature shows with one decimal and °C, humidity with one decimal and %, and the
        // third value as a whole percent.
        assertTrue(texts.toString(), texts.contains("23.4 °C"));
        assertTrue(texts.contains("56.7%"));
        assertTrue(texts.contains("55%"));
    }

    @Test
    public void alertsOnceAnIntervalAndOnlyRecordsInQuietHours() {
        home = HomeScreen.prepare();
        HomeScreen.addSensor("T201", T201);
        HomeScreen.addSensor("T301", T301);
        for (String address : new String[]{T201, T301}) {
            // The single alert below depends on a 30.0 °C reading lying above these limits; taken
            // as °F, 77 °F is 25 °C.
            DeviceNameDatabaseManager.getInstance().updateDeviceTempMin(address, 32f);
            DeviceNameDatabaseManager.getInstance().updateDeviceTempMax(address, 77f);
        }
        SimulatedSensors.get(T201).setReading(30.0, 50.0, 90);
        // Out of reach, T301 gives no reading, so it raises no alert in the first rounds.
        SimulatedSensors.get(T301).setInRange(false);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        home.open();
        notifications.cancelAll(); // the service's own foreground notification
        HomeScreen.run(3);
        // One notification and one stored alert, both for T201.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(1, AlertMessageDatabaseManager.getInstance().readAlertMessage(T201).size());

        notifications.cancelAll();
        // Within the alert interval the same out-of-range reading posts nothing and stores nothing
        // new.
        HomeScreen.run(3);
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(1, AlertMessageDatabaseManager.getInstance().readAlertMessage(T201).size());

        // A window across midnight that begins later today and ends a minute from now, so now lies
        // in the part after midnight of the window that began the evening before.
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Start two minutes from now and end one minute from now: at 10:00 the window runs from
        // 10:02 to 10:01, across midnight, and now falls in its part after midnight; seven 1
        // flags, one per week day.
        Settings.saveAlarmNotDisturbSettings("1", hhmm(minute + 2), hhmm(minute + 1), "1111111");
        SimulatedSensors.get(T301).setReading(30.0, 50.0, 90);
        SimulatedSensors.get(T301).setInRange(true);
        HomeScreen.run(3);
        // In quiet hours the alert is only stored: no notification, but one record for T301.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(1, AlertMessageDatabaseManager.getInstance().readAlertMessage(T301).size());
    }

    private static String hhmm(int minuteOfDay) {
        // Wraps past midnight: minute 1439 + 2 = 1441 gives 1441 / 60 % 24 = 0 and 1441 % 60 = 1,
        // so "00:01".
        return String.format(Locale.ENGLISH, "%02d:%02d", minuteOfDay / 60 % 24, minuteOfDay % 60);
    }

    @Test
    public void rowsOpenHistoryAndSettingsAndBackReturnsToTheListOrAsksToQuit() {
        home = HomeScreen.prepare();
        HomeScreen.addSensor("T201", T201);
        HomeActivity activity = home.open();
        RecyclerView list = activity.findViewById(R.id.fragment_scan_RecyclerView);
        // A row's data area opens the history, and its header opens the device settings.
        rowOf(list, "T201").findViewById(R.id.listitem_data).performClick();
        // Runs with zero seconds, so pending fragment transactions are carried out before the
        // check.
        HomeScreen.run(0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.home_view) instanceof HistoryFragment);
        activity.onBackPressed();
        HomeScreen.run(0);
        rowOf(list = activity.findViewById(R.id.fragment_scan_RecyclerView), "T201").findViewById(R.id.list_item_header).performClick();
        HomeScreen.run(0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.home_view) instanceof DeviceSettingFragment);
        activity.onBackPressed();
        HomeScreen.run(0);
        // The toolbar's left button opens the app preferences.
        activity.findViewById(R.id.toolbar_function_left).performClick();
        HomeScreen.run(0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.home_view) instanceof SmartSensorPreferenceFragment);

        activity.onBackPressed();
        HomeScreen.run(0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.home_view) instanceof ScanDeviceFragment);

        // Back on the list asks to quit, and confirming finishes the activity.
        activity.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(quit.isShowing());
        quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HomeScreen.run(0);
        assertTrue(activity.isFinishing());
    }

    /** Toolbar add, the add dialog, Bluetooth: the addresses listed after a few seconds. */
    private static List<String> searchBluetoothSensors(HomeActivity activity) {
        activity.findViewById(R.id.toolbar_function_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_device_bluetooth_layout).performClick();
        HomeScreen.run(3);
        // Returns every text in the list, so a contained address means that sensor was found.
        return HomeScreen.texts(activity.findViewById(R.id.fragment_scan_RecyclerView));
    }

    /**
     * Only laid-out children are searched, so the row must be on screen; it throws when no row
     * shows the text.
     */
    private static View rowOf(RecyclerView list, String address) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (HomeScreen.texts(list.getChildAt(i)).contains(address)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + address);
    }
}
