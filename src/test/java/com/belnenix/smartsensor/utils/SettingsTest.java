/*
 * Checks that Settings keeps its values in preferences that outlive the instance. Values set
 * through one instance are read back after Settings.init builds another, and the Fahrenheit choice
 * is also pushed into the chart library's Utils flag. A second test covers the quiet-hours record,
 * saved as four fields and read back one field at a time. After each test the Settings singleton
 * is reset and the chart flag is turned off, so no test sees another's state.
 */
package com.belnenix.smartsensor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.Singletons;
import com.github.mikephil.charting.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsTest {

    @After
    public void clear() throws ReflectiveOperationException {
        Singletons.reset(Settings.class);
        Utils.setFahrenheit(false);
    }

    @Test
    public void settingsPersistAcrossRestart() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.init(context);
        // Defaults on a fresh store: Celsius, and alarms on.
        assertFalse(Settings.getInstance().isTemperatureUnitFahrenheit());
        assertTrue(Settings.getInstance().getAlarmStateSettings());

        // The second entry of the unit array is the Fahrenheit choice; setting it must set the
        // chart flag at once.
        String fahrenheit = context.getResources().getStringArray(R.array.array_temp_unit)[1];
        Settings.getInstance().setSelectedTemperatureUnit(fahrenheit);
        assertTrue(Utils.isFahrenheit());
        Settings.getInstance().setAlarmStateSettings(false);
        Settings.getInstance().setAlarmSettingsInterval(25);
        Settings.getInstance().setTuyaLoginState(true);

        // The flag is cleared by hand, so the check after init proves that init restores it from
        // storage.
        Utils.setFahrenheit(false);
        Settings.init(context); // restart: a fresh instance over the same preferences
        Settings settings = Settings.getInstance();
        assertTrue(settings.isTemperatureUnitFahrenheit());
        assertTrue(Utils.isFahrenheit());
        assertEquals(fahrenheit, settings.getSelectedTemperatureUnit());
        assertFalse(settings.getAlarmStateSettings());
        assertEquals(25, settings.getAlarmSettingsInterval());
        assertTrue(settings.getTuyaLoginState());
    }

    @Test
    public void quietHoursRecordParsesByField() {
        Settings.init(RuntimeEnvironment.getApplication());
        // nothing stored: off, no times, still one flag per week day
        assertFalse(Settings.getAlarmSettingNotDisturbState());
        // Field 1 is the start time, 2 the end time and 3 the week-day flags, as the save call
        // below shows.
        assertEquals("", Settings.parsingAlarmDisturbSettings(1));
        assertEquals(7, Settings.parsingAlarmDisturbSettings(3).length());

        Settings.saveAlarmNotDisturbSettings("1", "23:00", "07:30", "1000001");
        assertTrue(Settings.getAlarmSettingNotDisturbState());
        assertEquals("23:00", Settings.parsingAlarmDisturbSettings(1));
        assertEquals("07:30", Settings.parsingAlarmDisturbSettings(2));
        assertEquals("1000001", Settings.parsingAlarmDisturbSettings(3));

        // Turning quiet hours off changes only the state; the times and day flags survive.
        Settings.changeAlarmNotDisturbState(false);
        assertFalse(Settings.getAlarmSettingNotDisturbState());
        assertEquals("07:30", Settings.parsingAlarmDisturbSettings(2));
        assertEquals("1000001", Settings.parsingAlarmDisturbSettings(3));
    }
}
