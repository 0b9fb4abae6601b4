/*
 * Robolectric tests for the device settings screen. Each test seeds storage and simulated sensors
 * through HomeScreen, SimulatedSensors and the database managers, then calls open, which starts
 * the home activity, clicks the first device row's header and returns the DeviceSettingFragment's
 * view. The tests then click list rows or dialog controls and check the stored GadgetModel, the
 * views, the started intents and the Bluetooth scanner. The home and activity fields are set only
 * by open, so any seeding must come before it, and tearDown depends on it having run.
 */
package com.belnenix.smartsensor.view.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.belnenix.simulated.SimulatedOta;
import com.tuya.smart.home.sdk.SimulatedCloud;
import com.belnenix.simulated.SimulatedSensor;
import com.belnenix.simulated.SimulatedSensors;
import com.belnenix.smartsensor.CloudAccounts;
import com.belnenix.smartsensor.R;
import com.belnenix.libsmartsensor.SensorDataPoint;
import com.belnenix.libsmartsensor.smartsensor.SmartSensorDataPoint;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;
import com.belnenix.smartsensor.persistence.DeviceHistoryDataManager;
import com.belnenix.smartsensor.persistence.history_database.HistoryDatabaseManager;
import com.belnenix.smartsensor.utils.Settings;
import com.belnenix.smartsensor.view.device_management.ScanDeviceFragment;
import com.belnenix.smartsensor.persistence.alert_message_datebase.AlertBean;
import com.belnenix.smartsensor.persistence.alert_message_datebase.AlertMessageDatabaseManager;
import com.belnenix.smartsensor.persistence.device_name_database.DeviceNameDatabaseManager;
import com.belnenix.smartsensor.view.HomeActivity;
import com.belnenix.smartsensor.view.HomeScreen;
import com.belnenix.smartsensor.view.alertmessage.AlertMessageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs of the device settings screen, opened from the settings control of a device row.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingFragmentTest {
    /**
     * The address of the single sensor most tests add, and the address the device row, the
     * database lookups and the alerts are keyed on.
     */
    private static final String MAC = "C1:00:00:00:0A:01";
    /**
     * Set by open and closed in tearDown; each test here calls open exactly once.
     */
    private HomeScreen home;
    /**
     * The activity returned by home.open, used for resources, view lookups and shadowOf(activity)
     * intent checks.
     */
    private HomeActivity activity;

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Fails with a NullPointerException if a test ends before open has assigned home.
        home.close();
    }

    /** Opens the app with one added sensor and taps its row's settings control. */
    private View open(String model) {
        // Uses a no-op hook, so the settings open straight after the home list has loaded.
        return open(model, () -> { });
    }

    /**
     * A null model means the caller has already run HomeScreen.prepare and added the sensor
     * itself, as the tests that edit stored data before opening do. The hook runs after the home
     * list is built but before the row is clicked, so the settings screen reads whatever the hook
     * stored; the upload period test uses it to store 30. Only child 0 of the device list is
     * clicked, so exactly one added device is expected. If no DeviceSettingFragment is attached
     * after HomeScreen.run(1), the AssertionError names the missing screen.
     */
    private View open(String model, Runnable beforeSettings) {
        if (model != null) {
            HomeScreen.prepare();
            HomeScreen.addSensor(model, MAC);
        }
        home = new HomeScreen();
        activity = home.open();
        HomeScreen.run(2);
        beforeSettings.run();
        RecyclerView devices = activity.findViewById(R.id.fragment_scan_RecyclerView);
        devices.getChildAt(0).findViewById(R.id.list_item_header).performClick();
        HomeScreen.run(1);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceSettingFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("device settings not shown");
    }

    /**
     * Finds a settings row by the text of its title string resource.
     */
    private View row(View screen, int title) {
        ListView list = screen.findViewById(android.R.id.list);
        String text = activity.getString(title);
        // Asks the adapter for each row with no recycled view, so rows that are not laid out on
        // screen are found too. Each call binds the row again, which is why tests call row again
        // after a change to read the updated summary.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row matches if any of its texts equals the title, or if its preference_title text
            // does.
            if (HomeScreen.texts(row).contains(text) || text.equals(textOf(row, R.id.preference_title))) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Returns null when the view has no child with that id, so an assertEquals on a missing view
     * fails on the value and does not throw.
     */
    private static String textOf(View view, int id) {
        TextView text = view.findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    private static AlertDialog latestAlert() {
        // Throws ClassCastException if the latest dialog is not an appcompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void renameShowsTheNewNameInTheHeaderAndTheList() {
        View screen = open("T201");
        row(screen, R.string.header_device_name).performClick();
        // The name dialog's input is found as the first EditText anywhere in its window, so the
        // test does not depend on that view's id.
        AlertDialog input = latestAlert();
        ((EditText) findFirst(input.getWindow().getDecorView(), EditText.class)).setText("Cellar");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomeScreen.run(0);

        // One rename must reach three places: the header, the name row's summary and the stored
        // device.
        assertEquals("Cellar", textOf(screen, R.id.listitem_device_name));
        assertEquals("Cellar", textOf(row(screen, R.string.header_device_name), R.id.preference_summary));
        assertEquals("Cellar", DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(MAC).getName());
    }

    @Test
    public void alertMessagesRowOpensThatDevicesAlertsNewestFirst() {
        AlertMessageDatabaseManager alerts = AlertMessageDatabaseManager.getInstance();
        View screen = open("T201");
        // Alert i is stamped at i minutes and carries 30 + i, so the newest (i = 12) shows 42.0
        // and the oldest (i = 1) shows 31.0.
        for (int i = 1; i <= 12; i++) {
            alerts.insertNewAlertMessage(new AlertBean(MAC, i * 60_000L, AlertMessageDatabaseManager.ALERT_TYPE_TEMPERATURE, 30f + i, 50f));
        }
        // Same type of record for another address; the counts below show it is left out of this
        // device's list.
        alerts.insertNewAlertMessage(new AlertBean("C1:00:00:00:0A:02", 900_000L, AlertMessageDatabaseManager.ALERT_TYPE_HUMIDITY, 20f, 90f));
        row(screen, R.string.header_device_alert_message).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // Robolectric records the started intent but does not launch it, so the alert screen is
        // built from that intent.
        AlertMessageActivity alertScreen = Robolectric.buildActivity(AlertMessageActivity.class, started).setup().get();
        ListView list = alertScreen.findViewById(R.id.alert_message_list);
        // Only 10 of the 12 alerts are listed at first.
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(textOf(list.getAdapter().getView(0, null, list), R.id.alert_message_title).contains("42.0"));
        // Selecting position 9, the last loaded row, makes the list grow to all 12.
        list.setSelection(9);
        HomeScreen.run(0);
        assertEquals(12, list.getAdapter().getCount());
        assertTrue(textOf(list.getAdapter().getView(11, null, list), R.id.alert_message_title).contains("31.0"));

        // two new alerts, then the screen again: they come first, newest first, and none twice
        for (int i = 13; i <= 14; i++) {
            // Alerts 13 and 14 carry 43.0 and 44.0 and are newer than all the others.
            alerts.insertNewAlertMessage(new AlertBean(MAC, i * 60_000L, AlertMessageDatabaseManager.ALERT_TYPE_TEMPERATURE, 30f + i, 50f));
        }
        list = Robolectric.buildActivity(AlertMessageActivity.class, started).setup().get().findViewById(R.id.alert_message_list);
        assertTrue(textOf(list.getAdapter().getView(0, null, list), R.id.alert_message_title).contains("44.0"));
        assertTrue(textOf(list.getAdapter().getView(1, null, list), R.id.alert_message_title).contains("43.0"));
        alerts.insertNewAlertMessage(new AlertBean(MAC, 15 * 60_000L, AlertMessageDatabaseManager.ALERT_TYPE_TEMPERATURE, 45f, 50f));
        list = Robolectric.buildActivity(AlertMessageActivity.class, started).setup().get().findViewById(R.id.alert_message_list);
        // 12 + 2 + 1 = 15, one entry for each of this device's alerts.
        assertEquals(15, list.getAdapter().getCount());
    }

    @Test
    public void sceneOffersNineChoicesShowsItsPictureAndTheLastOpensThePicker() {
        // Permissions are granted before opening, because the last scene choice opens the picture
        // picker.
        grantPictureAccess();
        View screen = open("T201");
        String[] scenes = activity.getResources().getStringArray(R.array.array_scenes);
        assertEquals(9, scenes.length);
        row(screen, R.string.header_device_scenes).performClick();
        // Choosing scene index 3 must set the location text, the stored scene and the freezer
        // header picture.
        clickText(ShadowDialog.getLatestDialog(), scenes[3]);

        assertEquals(scenes[3], textOf(screen, R.id.listitem_location_text));
        assertEquals(scenes[3], DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(MAC).getScenes());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.head_bg).getVisibility());
        assertEquals(R.drawable.scenes_freezer, shadowOf(((ImageView) screen.findViewById(R.id.head_bg)).getDrawable()).getCreatedFromResId());

        row(screen, R.string.header_device_scenes).performClick();
        // Index 8, the last of the nine, opens a chooser that offers the gallery and sets no
        // scene.
        clickText(ShadowDialog.getLatestDialog(), scenes[8]);
        HomeScreen.run(0);
        assertTrue(HomeScreen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.label_select_from_gallery)));
    }

    @Test
    public void headerPictureDefaultRestoresThePlainHeader() {
        grantPictureAccess();
        HomeScreen.prepare();
        HomeScreen.addSensor("T201", MAC);
        // Stores a drawable URI made of the app's prefix string and 5, so the screen opens with a
        // picture header.
        DeviceNameDatabaseManager.getInstance().updateDeviceHeaderImageUri(MAC,
                RuntimeEnvironment.getApplication().getString(R.string.image_uri_drawable_string_start) + "5");
        View screen = open(null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.head_bg).getVisibility());

        screen.findViewById(R.id.camera_icon).performClick();
        HomeScreen.run(0);
        // Choosing the default entry clears the stored URI to "" and brings back the plain header
        // icon.
        clickText(ShadowDialog.getLatestDialog(), activity.getString(R.string.default_string));

        assertEquals(View.INVISIBLE, screen.findViewById(R.id.head_bg).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.default_item_icon).getVisibility());
        assertEquals("", DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(MAC).getImageUri());
    }

    @Test
    public void temperatureLimitsOpenOnTheStoredDegreesFahrenheitAndStoreFahrenheit() {
        HomeScreen.prepare();
        HomeScreen.addSensor("T201", MAC);
        // Index 1 of array_temp_unit is the Fahrenheit entry, as SmartSensorPreferenceFragmentTest
        // checks with isTemperatureUnitFahrenheit.
        Settings.getInstance().setSelectedTemperatureUnit(
                RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.array_temp_unit)[1]);
        GadgetModel stored = DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(MAC);
        // 50 and 80 are stored while Fahrenheit is selected, and the pickers below must open on
        // those same numbers, with no conversion.
        stored.setTempMin(50f);
        stored.setTempMax(80f);
        DeviceNameDatabaseManager.getInstance().updateDeviceTempDesiredConditions(stored);
        View screen = open(null);

        row(screen, R.string.temperature_min_max_title).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPickerView min = dialog.findViewById(R.id.number_picker_desired_min);
        NumberPickerView max = dialog.findViewById(R.id.number_picker_desired_max);
        assertEquals(50, min.getValue());
        assertEquals(80, max.getValue());
        // Only the maximum changes, so the stored minimum must stay at 50 and the summary must
        // still start with it.
        max.setValue(90);
        dialog.findViewById(R.id.set_confirm_btn).performClick();
        HomeScreen.run(0);

        stored = DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(MAC);
        assertEquals(50f, stored.getTempMin(), 0.01);
        assertEquals(90f, stored.getTempMax(), 0.01);
        assertTrue(textOf(row(screen, R.string.temperature_min_max_title), R.id.preference_summary).startsWith("50"));
    }

    @Test
    public void calibrationStepsShowTotalsStoreAtOnceAndTheHelpLinkOpensThePrompt() {
        View screen = open("T201");
        row(screen, R.string.device_setting_calibration).performClick();
        AlertDialog dialog = latestAlert();
        TextView total = dialog.findViewById(R.id.calibration_total_tv);
        // Strips everything but digits, the point and the minus sign, so the unit and label text
        // do not break parseFloat and a negative total keeps its sign.
        float before = Float.parseFloat(total.getText().toString().replaceAll("[^0-9.\\-]", ""));
        // Five presses raise the total by 0.5, so each temperature step is 0.1.
        for (int i = 0; i < 5; i++) {
            dialog.findViewById(R.id.calibration_add_btn).performClick();
        }
        // One humidity press stores -1, so a humidity step is 1.
        dialog.findViewById(R.id.calibration_humidity_less_btn).performClick();
        assertEquals(before + 0.5f, Float.parseFloat(total.getText().toString().replaceAll("[^0-9.\\-]", "")), 0.01);
        assertTrue(((TextView) dialog.findViewById(R.id.calibration_modify_tv)).getText().toString().startsWith("+0.5"));

        dialog.findViewById(R.id.calibration_prompt_tv).performClick();
        // The help link starts PromptActivity while the calibration dialog stays open for the
        // confirm below.
        assertEquals(PromptActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomeScreen.run(0);

        GadgetModel stored = DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(MAC);
        // The values are stored as soon as the dialog's positive button is clicked and
        // HomeScreen.run(0) has returned.
        assertEquals(0.9f, stored.getTemperatureCali(), 0.01);
        assertEquals(-1f, stored.getHumidityCali(), 0.01);
        assertTrue(textOf(row(screen, R.string.device_setting_calibration), R.id.preference_summary).startsWith("+0.5"));
    }

    @Test
    public void firmwareNewerThanTheSensorsIsSentAndReadingsResume() {
        HomeScreen.prepare();
        // The simulated sensor reports 3.1.6 and SimulatedOta serves the newer image, which the
        // assertions below show to be 3.1.7.
        SimulatedSensor sensor = SimulatedSensors.add("T201", MAC);
        sensor.setFirmwareVersion("3.1.6");
        SimulatedOta.install(sensor);
        // Adds the device through the scan screen's own database path, using the simulated
        // sensor's current frame.
        ScanDeviceFragment.addBleDeviceToDatabase(RuntimeEnvironment.getApplication(), new GadgetModel(MAC, sensor.getFrameHex(), false, "T201", -60));
        // Storage permissions are granted before the update starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View screen = open(null);

        row(screen, R.string.header_device_updata).performClick();
        HomeScreen.run(3);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.device_version_new_update_title), textOf(offer.getWindow().getDecorView(), R.id.txt_dialog_title1));
        // In this offer dialog, btn_selectNegative1 is the button that starts the update; after it
        // the sensor reports 3.1.7.
        offer.findViewById(R.id.btn_selectNegative1).performClick();
        HomeScreen.run(3);

        // The new version must appear on the sensor, in the success dialog, in storage and in the
        // version row's summary.
        assertEquals("3.1.7", sensor.getFirmwareVersion());
        assertEquals(activity.getString(R.string.device_version_update_succ),
                textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_dialog_title1));
        assertEquals("3.1.7", DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(MAC).getDeviceVersion());
        assertEquals("3.1.7", textOf(row(screen, R.string.header_device_updata), R.id.preference_summary));
        BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        HomeScreen.run(2);
        // After the update the app scans for advertisements again, so readings from the sensor
        // resume.
        assertFalse(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    @Test
    public void deleteWithItsDataRemovesTheDeviceItsAlertsAndReturnsToTheList() {
        HomeScreen.prepare();
        HomeScreen.addSensor("T201", MAC);
        // One stored history point, so the history manager holds the device once the screen opens,
        // as the next assertion confirms.
        HistoryDatabaseManager.getInstance().insertHistoryPoints(MAC,
                new SensorDataPoint[]{new SmartSensorDataPoint(60_000L, 21f, "°C", 45f, "%")});
        View screen = open(null);
        assertNotNull(DeviceHistoryDataManager.getInstance().getDeviceFromHistoryDataList(MAC));
        // The alert is added after opening, so the delete must remove alerts that were stored late
        // as well.
        AlertMessageDatabaseManager.getInstance().insertNewAlertMessage(
                new AlertBean(MAC, 60_000L, AlertMessageDatabaseManager.ALERT_TYPE_TEMPERATURE, 40f, 50f));
        row(screen, R.string.delete_device).performClick();
        // The delete choice that also removes the device's data.
        clickText(ShadowDialog.getLatestDialog(), activity.getString(R.string.delete_device_all));
        HomeScreen.run(1);

        assertFalse(DeviceNameDatabaseManager.getInstance().getAddedDevicesList().contains(MAC));
        assertTrue(AlertMessageDatabaseManager.getInstance().readAlertMessage(MAC).isEmpty());
        RecyclerView devices = activity.findViewById(R.id.fragment_scan_RecyclerView);
        // Deleting leaves the settings screen and shows the home device list again.
        assertTrue(devices.isShown());
        assertFalse(screen.isShown());
        // the history manager forgets it too, so a re-added sensor loads its history afresh
        assertNull(DeviceHistoryDataManager.getInstance().getDeviceFromHistoryDataList(MAC));
    }

    @Test
    public void deleteWhileItsHistoryLoadsKeepsItOutOfTheHistoryManager() {
        View screen = open("T201");
        SensorDataPoint[] points = {new SmartSensorDataPoint(60_000L, 21f, "°C", 45f, "%")};
        // History is stored after the screen has opened.
        HistoryDatabaseManager.getInstance().insertHistoryPoints(MAC, points);
        // Pausing and resuming reloads the stored history, so a load is under way when the delete
        // below runs.
        home.controller.pause().resume(); // back in front, the stored history loads again
        row(screen, R.string.delete_device).performClick();
        // This choice deletes the device but not its data, and the history manager must still
        // forget it.
        clickText(ShadowDialog.getLatestDialog(), activity.getString(R.string.delete_device_only));
        HomeScreen.run(1);
        // Points arriving after the delete must not add the device back to the history manager.
        DeviceHistoryDataManager.getInstance().updateNewHistoryData(MAC, 1, points); // late live points

        assertNull(DeviceHistoryDataManager.getInstance().getDeviceFromHistoryDataList(MAC));
    }

    /** A T401 of the signed-in user's home, also in Bluetooth reach. */
    private String openT401() throws ReflectiveOperationException {
        // Resets the cloud accounts before signing in, then adds the device both as a cloud Wi-Fi
        // sensor and as a Bluetooth T401 at the same address. The returned id is the cloud device
        // id.
        CloudAccounts.reset();
        HomeScreen.prepare();
        CloudAccounts.signIn();
        String devId = SimulatedCloud.addWifiSensor(MAC, "Cellar", 215, 40);
        SimulatedSensors.add("T401", MAC);
        return devId;
    }

    @Test
    public void t401UploadPeriodGoesToTheSensorAndIsStoredWhenAcknowledged() throws ReflectiveOperationException {
        openT401();
        // The hook stores a 30 upload period before the settings screen reads it, so the picker
        // must open on 30.
        View screen = open(null, () -> DeviceNameDatabaseManager.getInstance().uploadTuyaUploadPeriodTime(MAC, 30));
        row(screen, R.string.temperature_upload_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPickerView picker = dialog.findViewById(R.id.number_picker_sensitivity);
        assertEquals(30, picker.getValue());
        picker.setValue(25);
        dialog.findViewById(R.id.set_confirm_btn).performClick();
        // The sensor must acknowledge before the value is stored, so the test runs
        // HomeScreen.run(8) before checking.
        HomeScreen.run(8);

        GadgetModel stored = DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(MAC);
        assertEquals(25, (int) stored.getTuyaUploadTimePeriod());
        // 25 is 0x19, so the settings bytes sent to the sensor begin with the new period.
        assertTrue(SimulatedSensors.get(MAC).getDeviceSettingsHex().startsWith("19"));
        View row = row(screen, R.string.temperature_upload_time);
        // Once acknowledged, the row's tip icon is gone and its summary shows the new period.
        assertEquals(View.GONE, row.findViewById(R.id.icon_tip).getVisibility());
        assertTrue(textOf(row, R.id.preference_summary).startsWith("25"));
        // Resets the cloud accounts so the signed-in state does not carry into the next test.
        CloudAccounts.reset();
    }

    @Test
    public void t401InformationShowsTheCloudDetailsAndCopiesTheId() throws ReflectiveOperationException {
        String devId = openT401();
        View screen = open(null);
        row(screen, R.string.header_device_address).performClick();
        HomeScreen.run(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The information dialog shows the cloud device id returned by openT401 and the device's
        // default time zone id.
        assertTrue(textOf(dialog.getWindow().getDecorView(), R.id.device_information_virtual_id).contains(devId));
        assertTrue(textOf(dialog.getWindow().getDecorView(), R.id.device_information_time_zone).contains(java.util.TimeZone.getDefault().getID()));
        // The copy control puts the cloud id on the clipboard as the first item of the primary
        // clip.
        dialog.findViewById(R.id.virtual_id_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(devId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        CloudAccounts.reset();
    }

    private static void grantPictureAccess() {
        // Covers the permissions the scene and header picture choosers ask for, storage and
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private static void clickText(Dialog dialog, String text) {
        // Searches the dialog's whole window, since the choices may sit in a list inside the decor
        // view.
        View view = findText(dialog.getWindow().getDecorView(), text);
        // Fails with the missing text named, not with a NullPointerException.
        if (view == null) {
            throw new AssertionError("no " + text);
        }
        view.performClick();
    }

    /**
     * Depth-first, parent before children, returning the first TextView whose text equals the
     * given string character for character; null when none matches.
     */
    private static View findText(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so a styled text still
        // matches its plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same depth-first search as findText, but matching by type; isInstance also accepts
     * subclasses, such as the EditText subclasses appcompat inflates.
     */
    private static View findFirst(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findFirst(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
