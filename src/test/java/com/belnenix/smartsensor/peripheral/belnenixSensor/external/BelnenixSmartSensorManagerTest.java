/*
 * Runs the sensor manager against one simulated T201, with a recording listener in place of the
 * screens. Each test restarts the process state, installs the simulator and puts the sensor in
 * reach. It then sends a request and advances the main looper's clock so the BLE exchange and its
 * timeouts play out. Connection states, sync results and the download end are appended to mEvents
 * as strings, and the download's index and points go into fields. Assertions read the first or
 * last event once the idle returns.
 */
package com.belnenix.smartsensor.peripheral.belnenixSensor.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import com.belnenix.libsmartsensor.SensorDataPoint;
import com.belnenix.libsmartsensor.smartsensor.T201Data;
import com.belnenix.simulated.SimulatedSensor;
import com.belnenix.simulated.SimulatedSensors;
import com.belnenix.smartsensor.SensorScreens;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.HumiSensorConnectionStateListener.SensorConnectionState;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.HumiSensorConnectionStateListener.UpdateDataType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The manager's rules against a simulated T201, with a listener in the place of the screens:
 * each request type, the index a download starts from, and how requests fail.
 */
@RunWith(RobolectricTestRunner.class)
public class BelnenixSmartSensorManagerTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * request clears this list before each new request, so get(0) and lastEvent refer only to that
     * request.
     */
    private final List<String> mEvents = new ArrayList<>();
    /**
     * This field and mNewestIndex are set only by the download-end callback. After a failed
     * download they keep whatever the last successful one left.
     */
    private SensorDataPoint[] mPoints;
    private long mNewestIndex;
    private SimulatedSensor mSensor;
    private BelnenixSmartSensorManager mManager;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // This clears the singletons and runs the application's onCreate again, so the manager and
        // the stores start empty in every test.
        SensorScreens.restartProcess();
        // The simulator is installed and the sensor added before the manager is fetched, so the
        // sensor is in reach before any request is made.
        SimulatedSensors.install(RuntimeEnvironment.getApplication());
        mSensor = SimulatedSensors.add("T201", MAC);
        mManager = BelnenixSmartSensorManager.getInstance();
        mManager.setConnectionStateListener(new HumiSensorConnectionStateListener() {
            @Override public void onDataWriteComplete(String address) { }
            @Override public void onGadgetDiscovered(GadgetModel model) { }
            @Override public void onGadgetDiscoveryFinished() { }
            @Override public void onGadgetDiscoveryFailed() { }
            @Override public void onConnectionStateChanged(GadgetModel model, boolean connected) { }

            @Override
            public void onUserDefineGadgetConnectionChanged(String address, SensorConnectionState state, int progress) {
                assertEquals(MAC, address);
                mEvents.add(state.name());
            }

            @Override
            public void onUserDefineSyncDataEnd(boolean success, UpdateDataType type, String payload) {
                mEvents.add(type.name() + " " + success + " " + payload);
            }

            @Override
            public void onUserDefineDownloadHistoryDataEnd(long index, SensorDataPoint[] points) {
                // The download end must be delivered on the main looper. The assertion fails the
                // test if the manager calls back from another thread.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                mNewestIndex = index;
                mPoints = points;
                mEvents.add("END");
            }
        });
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        SimulatedSensors.reset();
        SensorScreens.clearSingletons();
    }

    private GadgetModel model() {
        // Builds a new model on each call from the simulator's current advertising frame, with
        // RSSI -60.
        return new GadgetModel(MAC, mSensor.getFrameHex(), false, "T201", -60);
    }

    private void request(GadgetModel model, UpdateDataType type, int seconds) {
        mEvents.clear();
        mManager.startToRequestDataThroughBleConnection(model, type);
        // Idling the main looper for this many seconds runs every task due within that window,
        // delayed timeouts included. The events are therefore settled when request returns.
        idle(seconds);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String lastEvent() {
        return mEvents.isEmpty() ? null : mEvents.get(mEvents.size() - 1);
    }

    @Test
    public void downloadedPointsCarryTheRecordsTimesAndReadings() {
        request(model(), UpdateDataType.UPDATE_DATA_TYPE_HISTORY, 10);
        assertEquals("DEVICE_CONNECTED", mEvents.get(0));
        assertEquals("END", lastEvent());
        // The second element of the sensor's last data request is the newest record index. Because
        // the history grows each minute, the test reads this value back instead of fixing a
        // number.
        int newest = mSensor.getLastDataRequest()[1]; // the history grows each minute
        assertEquals(newest, mNewestIndex);
        // Records are counted from 1. With newest = N there are N points, and record N sits at
        // mPoints[N - 1].
        assertEquals(newest, mPoints.length);
        assertEquals(mSensor.getHistoryTime(newest), mPoints[newest - 1].getTimestamp());
        // A tolerance just over 0.05 accepts a difference of half a tenth, as from rounding to one
        // decimal. For example, 21.34 against 21.3 passes.
        assertEquals(mSensor.getHistoryReading(newest)[0], mPoints[newest - 1].getTemperature(), 0.051);
        assertEquals(mSensor.getHistoryReading(newest)[1], mPoints[newest - 1].getHumidity(), 0.051);
    }

    @Test
    public void workingModeAndWifiSettingsReachTheSensor() {
        GadgetModel model = model();
        model.setDeviceMode(T201Data.DeviceMode.LOGGER);
        request(model, UpdateDataType.UPDATE_DATA_TYPE_SYNC_WOKING_MODE, 3);
        // A LOGGER mode on the model must reach the sensor as working mode 10. A successful sync
        // reports true with payload 00.
        assertEquals(10, mSensor.getWorkingMode());
        assertEquals("UPDATE_DATA_TYPE_SYNC_WOKING_MODE true 00", lastEvent());

        request(model, UpdateDataType.UPDATE_DATA_TYPE_SYNC_DEVICE_SETTING, 3);
        assertEquals(T201Data.getDeviceSettingString(model), mSensor.getDeviceSettingsHex());
        // The settings are written as 16 hex characters, which is 8 bytes, and they must equal
        // what T201Data builds from the same model.
        assertEquals(16, mSensor.getDeviceSettingsHex().length());
        assertEquals("UPDATE_DATA_TYPE_SYNC_DEVICE_SETTING true 00", lastEvent());
    }

    @Test
    public void failuresEndTheRequest() {
        // Silent: a setting fails after the service's 5 s.
        mSensor.setSilent(true);
        // After 6 s the last event is still the update state. The failure result arrives only
        // within the next 2 s, so both checks are needed to place it.
        request(model(), UpdateDataType.UPDATE_DATA_TYPE_SYNC_CALIBRATION, 6);
        assertEquals("DEVICE_UPDATE_DATA", lastEvent());
        idle(2);
        // A failed sync reports false with an empty payload, which is why the expected string ends
        // in a space.
        assertEquals("UPDATE_DATA_TYPE_SYNC_CALIBRATION false ", lastEvent());

        // The link drops in the middle of a download.
        mSensor.setSilent(false);
        request(model(), UpdateDataType.UPDATE_DATA_TYPE_HISTORY, 3);
        // The sensor goes out of range mid-download. Within one second this must end as a failed
        // update, leaving no device counted as connected.
        mSensor.setInRange(false);
        idle(1);
        assertEquals("DEVICE_UPDATE_DATA_FAILED", lastEvent());
        assertEquals(0, mManager.getConnectedDevicesCount());

        // The sensor refuses the download's request: the download fails at once.
        mSensor.setInRange(true);
        // Replaces the sensor's service with the one taken from the first link's GATT, now with a
        // write handler that answers GATT_FAILURE. The download's request is therefore refused.
        mSensor.addGattService(mSensor.getLinks().get(0).getGatt().getService(SimulatedSensor.SERVICE_UUID),
                (link, characteristic, value) -> BluetoothGatt.GATT_FAILURE);
        request(model(), UpdateDataType.UPDATE_DATA_TYPE_HISTORY, 3);
        // The failure is already the last event within the 3 s idle, well short of the 5 s timeout
        // seen above.
        assertEquals("DEVICE_UPDATE_DATA_FAILED", lastEvent());
    }
}
