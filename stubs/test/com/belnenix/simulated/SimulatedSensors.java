/* Stand-in only (no Bluetooth hardware): the simulated BLE sensors a test run puts in reach of the
 * phone, driven through Robolectric's Bluetooth shadows.
 * install(Context) switches the adapter on and starts a tick on the main looper: every second,
 * each in-range sensor's advertisement goes to every active BluetoothLeScanner scan whose filters
 * match it (the tick keeps running until reset()). Devices are the adapter's remote devices, so
 * the app finds them by address; connectGatt to one of them opens a SimulatedGattLink. */
package com.belnenix.simulated;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public final class SimulatedSensors {
    static final long ADVERTISING_INTERVAL_MS = 1000;

    private static final Map<String, SimulatedSensor> sSensors = new LinkedHashMap<>();
    private static Handler sHandler;
    private static BluetoothAdapter sAdapter;

    private static final Runnable sTick = new Runnable() {
        @Override
        public void run() {
            advertise();
            if (sHandler != null) {
                sHandler.postDelayed(this, ADVERTISING_INTERVAL_MS);
            }
        }
    };

    private SimulatedSensors() {
    }

    public static void install(Context context) {
        reset();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        sAdapter = manager.getAdapter();
        shadowOf(sAdapter).setEnabled(true);
        sHandler = new Handler(Looper.getMainLooper());
        sHandler.postDelayed(sTick, ADVERTISING_INTERVAL_MS);
    }

    /** Removes every sensor and stops the advertising tick. */
    public static void reset() {
        if (sHandler != null) {
            sHandler.removeCallbacksAndMessages(null);
        }
        sHandler = null;
        sSensors.clear();
    }

    public static SimulatedSensor add(String model, String address) {
        SimulatedSensor sensor = new SimulatedSensor(model, address);
        sSensors.put(address, sensor);
        shadowOf(device(address)).setName(model);
        shadowOf(device(address)).setGattConnectionInterceptor(sensor::onNewGattConnection);
        return sensor;
    }

    public static SimulatedSensor get(String address) {
        return sSensors.get(address);
    }

    static BluetoothDevice device(String address) {
        BluetoothAdapter adapter = sAdapter != null ? sAdapter : BluetoothAdapter.getDefaultAdapter();
        return adapter.getRemoteDevice(address);
    }

    /** Delivers one advertisement of each in-range sensor to each matching active scan. */
    public static void advertise() {
        for (SimulatedSensor sensor : sSensors.values()) {
            sensor.catchUpHistory();
        }
        if (sAdapter == null || !sAdapter.isEnabled()) {
            return;
        }
        BluetoothLeScanner scanner = sAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        ShadowBluetoothLeScanner shadowScanner = shadowOf(scanner);
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowScanner.getActiveScans())) {
            ScanCallback callback = scan.scanCallback();
            if (callback == null) {
                continue;
            }
            for (SimulatedSensor sensor : new ArrayList<>(sSensors.values())) {
                if (!sensor.isInRange()) {
                    continue;
                }
                ScanResult result = new ScanResult(device(sensor.getAddress()),
                        ScanRecord.parseFromBytes(sensor.advertisement()), sensor.getRssi(),
                        SystemClock.elapsedRealtimeNanos());
                if (matches(scan.scanFilters(), result)
                        && shadowScanner.getActiveScans().contains(scan)) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format(java.util.Locale.ENGLISH, "%02x", b & 0xff));
        }
        return hex.toString();
    }

    static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
