/*
 * Saves one device with every field the screens edit, changes thresholds, an alert state and the
 * calibration through the manager, then builds a new manager and checks that every value reads
 * back. It ends by deleting the device and checking it is gone both in the running manager and
 * after another start. start() clears the singleton before init, so each call yields a newly
 * created manager.
 */
package com.belnenix.smartsensor.persistence.device_name_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belnenix.libsmartsensor.smartsensor.T201Data;
import com.belnenix.smartsensor.Singletons;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceNameDatabaseManagerTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * The name holds an apostrophe and double quotes, so the round trip shows that such characters
     * are stored and read back unchanged.
     */
    private static final String NAME = "Bob's \"wine\" cellar";

    @Before
    @After
    public void clear() throws ReflectiveOperationException {
        Singletons.reset(DeviceNameDatabaseManager.class);
    }

    private static DeviceNameDatabaseManager start() throws ReflectiveOperationException {
        // Resetting inside start, not only around the test, lets one test open the store several
        // times.
        Singletons.reset(DeviceNameDatabaseManager.class);
        DeviceNameDatabaseManager.init(RuntimeEnvironment.getApplication(), true);
        return DeviceNameDatabaseManager.getInstance();
    }

    @Test
    public void storedDeviceReadsBackAfterRestart() throws ReflectiveOperationException {
        DeviceNameDatabaseManager manager = start();
        GadgetModel device = new GadgetModel(MAC, "", false, NAME, -70);
        device.setScenes("content://scenes/3");
        device.setDeviceMode(T201Data.DeviceMode.LOGGER);
        device.setTuyaDeviceId("vdevo42");
        device.setShare(true);
        // This string mixes double and single quotes, so it too must come back character for
        // character.
        device.setTuyaSettingString("{\"upload\":'30'}");
        manager.insertNewRecord(MAC, device);
        // The updates below are applied to a device found in the manager's cache, which the lookup
        // fills. The checks after the next start show whether those changes also reached storage.
        manager.getAddedDeviceByAddress(MAC); // the screens change devices found in the cache
        manager.updateDeviceTempMin(MAC, 32.5f);
        manager.updateDeviceTempMax(MAC, 95f);
        manager.updateDeviceHumidityMax(MAC, 80f);
        manager.updateTemperatureAlertState(MAC, true);
        manager.updateDeviceCalibrationTemperature(MAC, -1.8f);

        // A second start discards the cache, so every value below comes from storage.
        GadgetModel back = start().getAddedDeviceByAddress(MAC);
        assertEquals(NAME, back.getName());
        assertEquals("content://scenes/3", back.getScenes());
        assertEquals(32.5f, back.getTempMin(), 0f);
        assertEquals(95f, back.getTempMax(), 0f);
        assertEquals(80f, back.getHumidityMax(), 0f);
        assertTrue(back.getTemperatureAlertState());
        // Only the temperature alert was switched on. The humidity alert must keep its default,
        // false.
        assertFalse(back.getHumidityAlertState());
        assertEquals(-1.8f, back.getTemperatureCali(), 0f);
        // An RSSI of -70 was given only when the device was created, and it must also come back
        // after the restart.
        assertEquals(-70, back.getRssi());
        assertEquals(T201Data.DeviceMode.LOGGER, back.getDeviceMode());
        assertEquals("vdevo42", back.getTuyaDeviceId());
        assertTrue(back.getShare());
        assertEquals("{\"upload\":'30'}", back.getTuyaSettingString());

        DeviceNameDatabaseManager.getInstance().delDeviceName(MAC);
        // readDeviceName returns the given fallback when no row exists, so "gone" shows the
        // deletion took effect in the running manager.
        assertEquals("gone", DeviceNameDatabaseManager.getInstance().readDeviceName(MAC, "gone"));
        // After one more start, the list of added devices must also be empty.
        assertTrue(start().getAddedDevicesList().isEmpty());
    }
}
