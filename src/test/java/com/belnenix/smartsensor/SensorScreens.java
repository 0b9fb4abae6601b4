package com.belnenix.smartsensor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnenix.smartsensor.peripheral.belnenixSensor.external.BelnenixSmartSensorManager;
import com.belnenix.smartsensor.persistence.DeviceHistoryDataManager;
import com.belnenix.smartsensor.persistence.alert_message_datebase.AlertMessageDatabaseManager;
import com.belnenix.smartsensor.persistence.device_name_database.DeviceNameDatabaseManager;
import com.belnenix.smartsensor.persistence.history_database.HistoryDatabaseManager;
import com.belnenix.smartsensor.utils.Settings;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * For the screens that talk to a sensor over GATT: the device row's areas, a settings row by its
 * title, and a process restart.
 */
public final class SensorScreens {

    private SensorScreens() {
    }

    /** Clicks an area (R.id.listitem_data: history, R.id.list_item_header: settings) of the first device row. */
    public static void clickDeviceRow(Activity home, int areaId) {
        RecyclerView list = home.findViewById(R.id.fragment_scan_RecyclerView);
        list.getChildAt(0).findViewById(areaId).performClick();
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
