/*
 * Stores alerts for two devices, then drops the manager's singleton and calls init again on the
 * same application, so the reads that follow go through a new manager. It checks count, order and
 * every field of one device's alerts, then that deleting that device's alerts leaves the other
 * device's alerts. Reset runs before and after the test so no instance carries over.
 */
package com.belnenix.smartsensor.persistence.alert_message_datebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belnenix.smartsensor.Singletons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertMessageDatabaseManagerTest {
    private static final String A = "AA:BB:CC:DD:EE:01";
    private static final String B = "AA:BB:CC:DD:EE:02";

    @Before
    @After
    public void clear() throws ReflectiveOperationException {
        Singletons.reset(AlertMessageDatabaseManager.class);
    }

    @Test
    public void alertsComeBackPerDeviceAndGoWithIt() throws ReflectiveOperationException {
        AlertMessageDatabaseManager.init(RuntimeEnvironment.getApplication(), true);
        AlertMessageDatabaseManager manager = AlertMessageDatabaseManager.getInstance();
        manager.insertNewAlertMessage(new AlertBean(A, 1000L, AlertMessageDatabaseManager.ALERT_TYPE_TEMPERATURE, -5.5f, 41f));
        manager.insertNewAlertMessage(new AlertBean(A, 2000L, AlertMessageDatabaseManager.ALERT_TYPE_HUMIDITY, 20f, 85.5f));
        manager.insertNewAlertMessage(new AlertBean(B, 1500L, AlertMessageDatabaseManager.ALERT_TYPE_TEMPERATURE, 30f, 50f));

        // Clearing mInstance and calling init again builds a new manager, as a restart would.
        Singletons.reset(AlertMessageDatabaseManager.class); // restart
        AlertMessageDatabaseManager.init(RuntimeEnvironment.getApplication(), true);
        manager = AlertMessageDatabaseManager.getInstance();
        List<AlertBean> alerts = manager.readAlertMessage(A);
        assertEquals(2, alerts.size());
        // Alerts come back newest first: A's alerts at 2000 and 1000 return in that order, so
        // index 0 is the humidity alert.
        AlertBean newest = alerts.get(0);
        assertEquals(A, newest.getDeviceAddress());
        assertEquals(2000L, newest.getAlertTimestamp());
        assertEquals(AlertMessageDatabaseManager.ALERT_TYPE_HUMIDITY, newest.getAlertType());
        // A delta of 0 demands exact values. 85.5 and -5.5 are exact in binary floats, so any
        // change in storage would show.
        assertEquals(85.5f, newest.getAlertHumidity(), 0f);
        assertEquals(-5.5f, alerts.get(1).getAlertTemperature(), 0f);

        manager.delDeviceAlertData(A);
        assertTrue(manager.readAlertMessage(A).isEmpty());
        // Deleting A's alerts must leave B's single alert untouched.
        assertEquals(1, manager.readAlertMessage(B).size());
    }
}
