package com.belnenix.smartsensor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenix.simulated.SimulatedSensor;
import com.belnenix.simulated.SimulatedSensors;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.BelnenixSmartSensorManager;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;
import com.belnenix.smartsensor.persistence.DeviceHistoryDataManager;
import com.belnenix.smartsensor.persistence.alert_message_datebase.AlertMessageDatabaseManager;
import com.belnenix.smartsensor.persistence.device_name_database.DeviceNameDatabaseManager;
import com.belnenix.smartsensor.persistence.history_database.HistoryDatabaseManager;
import com.belnenix.smartsensor.utils.Settings;
import com.belnenix.smartsensor.view.HomeActivity;
import com.belnenix.smartsensor.view.device_management.ScanDeviceFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Set-up of the screens that talk to a simulated sensor over GATT: permissions granted, one
 * simulated sensor in range and added, HomeActivity started.
 */
public final class SensorScreens {
    public static final String MAC = "AA:BB:CC:DD:EE:01";

    private SensorScreens() {
    }

    public static SimulatedSensor addSensor(String model) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        SimulatedSensors.install(app);
        SimulatedSensor sensor = SimulatedSensors.add(model, MAC);
        ScanDeviceFragment.addBleDeviceToDatabase(app, new GadgetModel(MAC, sensor.getFrameHex(), false, "", -60));
        return sensor;
    }

    public static HomeActivity startHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The row of a settings list (ListView of sections) that shows this title. */
    public static View row(Activity activity, String title) {
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (hasText(row, title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Drops what the process keeps in memory, as a restart would, and opens the stores again. */
    public static void restartProcess() throws ReflectiveOperationException {
        clearSingletons();
        RuntimeEnvironment.getApplication().onCreate();
    }

    public static void clearSingletons() throws ReflectiveOperationException {
        Singletons.reset(DeviceNameDatabaseManager.class, AlertMessageDatabaseManager.class,
                HistoryDatabaseManager.class, Settings.class, BelnenixSmartSensorManager.class);
        Field field = DeviceHistoryDataManager.class.getDeclaredField("deviceHistoryDtaManager");
        field.setAccessible(true);
        field.set(null, null);
    }
}
