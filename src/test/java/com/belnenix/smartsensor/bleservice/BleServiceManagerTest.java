/*
 * Drives the manager's peripheral side on a plain Application. With the shadow adapter switched
 * on, startConfigHub must start exactly one advertisement and open a GATT server, and
 * stopConfigHub must undo both. The server is reached by reflection because the test needs the
 * private GATT server object to ask its shadow whether it has been closed.
 */
package com.belnenix.smartsensor.bleservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.content.Context;
import android.os.ParcelUuid;

import com.belnenix.smartsensor.service.server.utils.BUUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleServiceManagerTest {

    @Test
    public void configHubAdvertisesAndServesUntilStopped() throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // The advertiser and the server are both taken from this adapter, so Bluetooth must be on
        // and multi-advertisement allowed before startConfigHub runs.
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);

        BleServiceManager manager = BleServiceManager.getInstance();
        manager.init(app, null);
        manager.startConfigHub();

        ShadowBluetoothLeAdvertiser advertiser = Shadow.extract(adapter.getBluetoothLeAdvertiser());
        assertEquals(1, advertiser.getAdvertisementRequestCount());
        AdvertiseData data = advertiser.getLastAdvertisingData();
        assertTrue(data.getIncludeDeviceName());
        // The advertisement includes the device name, and that name is read back from the adapter
        // after startConfigHub.
        assertEquals("Tiger", adapter.getName());
        // The service data is keyed by BUUID's service UUID, and its payload must equal the
        // literal's bytes exactly.
        assertArrayEquals("22".getBytes(), data.getServiceData().get(new ParcelUuid(new BUUID().getServiceUuid())));

        // There are two reflective hops: first the manager's private server field, then that
        // object's mGattServer, whose shadow can report whether close was called.
        Field field = BleServiceManager.class.getDeclaredField("server");
        field.setAccessible(true);
        Object server = field.get(manager);
        Field gatt = server.getClass().getDeclaredField("mGattServer");
        gatt.setAccessible(true);
        ShadowBluetoothGattServer gattServer = Shadow.extract(gatt.get(server));
        assertFalse(gattServer.isClosed());

        manager.stopConfigHub();
        // Stopping must take the shadow's request count back down to zero and close the same
        // server that was open above.
        assertEquals(0, advertiser.getAdvertisementRequestCount());
        assertTrue(gattServer.isClosed());
    }
}
