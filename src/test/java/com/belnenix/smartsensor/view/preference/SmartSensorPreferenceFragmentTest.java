/*
 * Robolectric tests for the app settings page, opened from the home screen with AppScreens
 * helpers. Each test clicks a row or control and then checks the Settings singleton, the shared
 * preferences, the started intents, notifications or the Tuya SDK's login state. The default
 * locales are captured when each test instance is created and restored after it, because the
 * language test changes them, and cloud accounts are signed out after every test. Helpers find a
 * row's position, collect the seven day check boxes and tap a wheel so that it moves to its next
 * item.
 */
package com.belnenix.smartsensor.view.preference;

import static com.belnenix.smartsensor.AppScreens.click;
import static com.belnenix.smartsensor.AppScreens.openSettings;
import static com.belnenix.smartsensor.AppScreens.row;
import static com.belnenix.smartsensor.AppScreens.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import android.app.NotificationManager;

import com.belnenix.simulated.SimulatedSensors;
import com.belnenix.smartsensor.AppScreens;
import com.belnenix.smartsensor.CloudAccounts;
import com.belnenix.smartsensor.persistence.device_name_database.DeviceNameDatabaseManager;
import com.belnenix.smartsensor.view.HomeScreen;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.ui.AccountInputActivity;
import com.belnenix.smartsensor.utils.Settings;
import com.belnenix.smartsensor.view.HomeActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

/**
 * The settings page's jobs, reached from home's settings button.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartSensorPreferenceFragmentTest {
    /**
     * Captured when JUnit creates the test instance, which is before the test body runs, so
     * tearDown restores the locale as it was before the language change.
     */
    private final Locale mLocale = Locale.getDefault();
    private final android.os.LocaleList mLocales = android.os.LocaleList.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
        android.os.LocaleList.setDefault(mLocales);
        // Leaves no signed-in account for the next test.
        CloudAccounts.signOut();
    }

    @Test
    public void temperatureUnitIsStoredAndShown() {
        SmartSensorPreferenceFragment settings = openSettings(startHome());
        View unitRow = row(settings, R.string.label_temperature_unit);
        click(unitRow);
        // Item 1 of the unit list is Fahrenheit.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();

        String fahrenheit = settings.getResources().getStringArray(R.array.array_temp_unit)[1];
        assertTrue(Settings.getInstance().isTemperatureUnitFahrenheit());
        assertEquals(fahrenheit, ((TextView) unitRow.findViewById(R.id.preference_summary)).getText().toString());
        // The chart library's own flag must follow the setting too.
        assertTrue(com.github.mikephil.charting.utils.Utils.isFahrenheit());
    }

    @Test
    public void languageChoiceIsSavedAndHomeRestarts() {
        HomeActivity home = startHome();
        SmartSensorPreferenceFragment settings = openSettings(home);
        click(row(settings, R.string.label_language));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View wheel = dialog.findViewById(R.id.dialog_language_wheelview);
        // Each tap moves the wheel one item, and the stored index after two taps is 2, which the
        // assertions pair with German.
        tapBelowMiddle(wheel);
        tapBelowMiddle(wheel);
        click(dialog.findViewById(R.id.dialog_language_confirm_tv));

        assertEquals(2, home.getSharedPreferences("smartsensor", Context.MODE_PRIVATE).getInt("Language", 0));
        assertEquals(Locale.GERMAN, settings.getResources().getConfiguration().getLocales().get(0));
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        // Home is restarted with CLEAR_TASK, so the old task does not stay behind in the old
        // language.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aboutShowsVersionAndPrivacyPolicyItsText() {
        SmartSensorPreferenceFragment settings = openSettings(startHome());
        click(row(settings, R.string.label_about));
        TextView about = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_information_text);
        // The about text ends with the app version, 1.0 in this test build.
        assertTrue(about.getText().toString().endsWith(" 1.0"));

        click(row(settings, R.string.label_privacy_policy));
        TextView policy = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_information_text);
        assertEquals(settings.getString(R.string.privacy_policy_text), policy.getText().toString());
    }

    @Test
    public void alarmSwitchQuietHoursAndIntervalAreStoredAndTheServiceFollows() throws ReflectiveOperationException {
        HomeScreen home = HomeScreen.prepare();
        HomeScreen.addSensor("T201", "C1:00:00:00:02:01");
        // A maximum of 77 with a 30.0 reading makes the sensor too warm, so only the switch can
        // explain the absence of an alert.
        DeviceNameDatabaseManager.getInstance().updateDeviceTempMax("C1:00:00:00:02:01", 77f);
        SimulatedSensors.get("C1:00:00:00:02:01").setReading(30.0, 50.0, 90);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            SmartSensorPreferenceFragment settings = openSettings(home.open());
            ((SwitchCompat) row(settings, R.string.enable_push_string).findViewById(R.id.settings_list_item_switch)).setChecked(false);
            // Turning the switch off stores the new state at once.
            assertFalse(Settings.getInstance().getAlarmStateSettings());
            // Clears earlier notifications so the count below reflects only the HomeScreen.run(3)
            // period.
            notifications.cancelAll();
            HomeScreen.run(3);
            // The too warm sensor raises no alert while the switch is off.
            assertEquals(0, shadowOf(notifications).size());
            quietHoursAndInterval(settings);
        } finally {
            home.close();
        }
    }

    private static void quietHoursAndInterval(SmartSensorPreferenceFragment settings) {
        // Quiet hours: confirm needs a day.
        click(row(settings, R.string.alarm_time_set_string));
        // Every check box is cleared first, so the confirm button's state depends only on the days
        // the test picks.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button confirm = dialog.findViewById(R.id.set_confirm_btn);
        CheckBox[] days = days(dialog);
        for (CheckBox day : days) {
            day.setChecked(false);
        }
        assertFalse(confirm.isEnabled());
        // Checking any single day enables confirm.
        days[1].setChecked(true);
        assertTrue(confirm.isEnabled());
        click(confirm);
        // The last seven characters are the day flags, one per check box in days order, so only
        // index 1 is set. The times are the dialog's initial values, since the test changes none.
        assertEquals("1,23:00,07:00,0100000", Settings.getInstance().getAlarmNotDisturbSettings());
        assertTrue(Settings.getAlarmSettingNotDisturbState());

        click(row(settings, R.string.alarm_interval_set_string));
        dialog = ShadowDialog.getLatestDialog();
        // One tap moves the interval picker to its next value, and the test expects 11 to be
        // stored.
        tapBelowMiddle(dialog.findViewById(R.id.number_picker_sensitivity));
        click(dialog.findViewById(R.id.set_confirm_btn));
        assertEquals(11, Settings.getInstance().getAlarmSettingsInterval());
    }

    @Test
    public void alarmRowsBoundToAnotherRowsRecycledViewRunOnlyTheirOwnListeners() {
        SmartSensorPreferenceFragment settings = openSettings(startHome());
        android.widget.ListView list = settings.getListView();
        int push = position(settings, R.string.enable_push_string);
        int quiet = position(settings, R.string.alarm_time_set_string);
        // Each row is bound once with no recycled view, so each has its own view to hand across.
        View pushView = list.getAdapter().getView(push, null, list);
        View quietView = list.getAdapter().getView(quiet, null, list);
        Dialog before = ShadowDialog.getLatestDialog();

        // The list hands each row's view to the other row, as it does when scrolling.
        list.getAdapter().getView(quiet, pushView, list);
        // Binding the quiet hours row into the push row's view must not fire the push switch's
        // listener, so the alarm stays enabled.
        assertTrue(Settings.getInstance().getAlarmStateSettings());
        list.getAdapter().getView(push, quietView, list);
        click(quietView);
        // After rebinding, the view belongs to the push row, so clicking it must not open the
        // quiet hours dialog; the latest dialog stays the one from before.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /**
     * Returns the adapter index of the row whose preference_title matches; rows with no title view
     * are skipped.
     */
    private static int position(SmartSensorPreferenceFragment settings, int titleRes) {
        for (int i = 0; i < settings.getListAdapter().getCount(); i++) {
            TextView title = settings.getListAdapter().getView(i, null, settings.getListView()).findViewById(R.id.preference_title);
            if (title != null && settings.getString(titleRes).equals(title.getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no row");
    }

    @Test
    public void signedInChangePasswordLogOutAndDeleteAccount() {
        // The account is registered before home starts, so the settings page opens signed in.
        AppScreens.registerAccount("owner@example.com", "secret1");
        HomeActivity home = startHome();
        SmartSensorPreferenceFragment settings = openSettings(home);

        click(row(settings, R.string.change_password_string));
        Intent change = shadowOf(home).getNextStartedActivity();
        assertEquals(AccountInputActivity.class.getName(), change.getComponent().getClassName());
        // The password change is opened as mode 3 of the account input screen.
        assertEquals(3, change.getIntExtra("extra_account_input_mode", 0));

        Button login = settings.getView().findViewById(R.id.setting_login_button);
        click(login);
        assertFalse(TuyaHomeSdk.getUserInstance().isLogin());
        // Logging out turns the same button into the login button.
        assertEquals(settings.getString(R.string.login_str), login.getText().toString());

        AppScreens.signIn("owner@example.com", "secret1");
        // onResume is called by hand so the page picks up the new sign-in before the delete row is
        // used.
        settings.onResume();
        click(row(settings, R.string.delete_account_string));
        click(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(TuyaHomeSdk.getUserInstance().isLogin());
        AppScreens.signIn("owner@example.com", "secret1");
        // The deleted account can no longer sign in.
        assertFalse(TuyaHomeSdk.getUserInstance().isLogin());
    }

    @Test
    public void reportEmailOfProAccountIsStored() {
        HomeActivity home = startHome();
        // The pro flag is written to shared preferences before the settings page opens.
        home.getSharedPreferences("smartsensor_settings", Context.MODE_PRIVATE).edit().putBoolean("account_pro", true).commit();
        SmartSensorPreferenceFragment settings = openSettings(home);
        EditText email = settings.getView().findViewById(R.id.input_report_email_edit_text);
        Button confirm = settings.getView().findViewById(R.id.input_email_confirm);

        email.setText("report@");
        // An address with nothing after the @ keeps confirm disabled.
        assertFalse(confirm.isEnabled());
        email.setText(" report@example.com ");
        assertTrue(confirm.isEnabled());
        click(confirm);
        assertTrue(Settings.getInstance().isSendReport());
        // The stored address has the surrounding spaces trimmed.
        assertEquals("report@example.com", home.getSharedPreferences("smartsensor_settings", Context.MODE_PRIVATE)
                .getString("send_report_email", null));
    }

    private static CheckBox[] days(Dialog dialog) {
        // The seven day check boxes are split over two groups; index i takes the first group's
        // children and continues into the second.
        CheckBox[] days = new CheckBox[7];
        android.view.ViewGroup first = dialog.findViewById(R.id.checkBoxes1);
        android.view.ViewGroup second = dialog.findViewById(R.id.checkBoxes2);
        for (int i = 0; i < 7; i++) {
            // For example, if the first group holds 4 boxes, index 5 is child 1 of the second
            // group.
            days[i] = (CheckBox) (i < first.getChildCount() ? first.getChildAt(i) : second.getChildAt(i - first.getChildCount()));
        }
        return days;
    }

    /** One tap on the lower row of a wheel or picker: the next item. */
    private static void tapBelowMiddle(View wheel) {
        // The touch falls on the wheel's last pixel row, which the wheel reads as its lower item.
        float y = wheel.getHeight() - 1;
        long now = SystemClock.uptimeMillis();
        // The down and up events share one position 10 ms apart, so the wheel treats them as a tap
        // and not a fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, y, 0));
        // Idling the main looper lets the wheel's posted selection work run before the caller
        // reads or confirms the value.
        ShadowLooper.idleMainLooper();
    }
}
