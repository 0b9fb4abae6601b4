/*
 * Runs a low-latency Bluetooth LE scan limited to the listed sensor names and one advertised
 * service. startScan and stopScan share the mIsScanning flag, so a second start is refused until
 * stopScan clears it. Each result reaches a LeScanCallback subclass, which parses the
 * advertisement and passes only approved, saved sensors to onLeScan.
 */
package com.belnenix.smartsensor.service;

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
import android.os.ParcelUuid;

import com.belnenix.libsmartsensor.serviceconfig.ServiceConfig;
import com.belnenix.libsmartsensor.smartsensor.T201Data;
import com.belnenix.libsmartsensor.utils.HexUtil;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;
import com.belnenix.smartsensor.persistence.device_name_database.DeviceNameDatabaseManager;
import com.belnenix.smartsensor.utils.BroadcastDataEntity;
import com.belnenix.smartsensor.utils.LogUtils;
import com.belnenix.smartsensor.utils.SLog;

import java.util.ArrayList;
import java.util.List;

public class BroadcastLeScanner {

    private static final String TAG = BroadcastLeScanner.class.getSimpleName();
    private BluetoothManager mBluetoothManager;
    private final Context mContext;
    /**
     * Set only after the platform scanner was handed the callback, and cleared only by stopScan.
     */
    private boolean mIsScanning = false;

    private static final String[] deviceNameFilter = {"T201", "T301", "T306", "T401", "H201"};
    private static final String[] advertisedServiceUuidFilter = {"00001002-0000-1000-8000-00805f9b34fb"};

    /**
     * The filters of the broadcast scan (sensor names or the advertised service), for other scans
     * that look for the same sensors.
     */
    public static List<ScanFilter> getSensorScanFilters() {
        // Builds a new list on each call, so callers may change it without affecting this scanner.
        return getScanFilters(deviceNameFilter, advertisedServiceUuidFilter);
    }

    public BroadcastLeScanner(Context context) {
        this.mContext = context;
    }

    /**
     * Looks the system service up once and caches it; if the lookup gives null, the next call
     * tries again.
     */
    private void getBluetoothManager(Context context) {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        }
    }

    private BluetoothAdapter getBluetoothAdapter(Context context) {
        getBluetoothManager(context);
        if (mBluetoothManager != null) {
            return mBluetoothManager.getAdapter();
        }
        return null;
    }

    /**
     * Start scanning for BLE devices.
     *
     * @param scanCallback The callback object that will be reporting the scan results.
     * @return true if the scan was started
     */
    public boolean startScan(ScanCallback scanCallback) {
        // A missing or switched-off adapter ends the attempt with false before the scanning flag
        // is checked.
        BluetoothAdapter adapter = getBluetoothAdapter(mContext);
        if (adapter == null || !adapter.isEnabled())
            return false;
        if (mIsScanning || scanCallback == null)
            return false;
        // getBluetoothLeScanner can give null, for example while Bluetooth is off; then false is
        // returned and the flag stays unset.
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            ScanSettings scanSettings = new ScanSettings.Builder().
                    setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            // The platform reports a result when it matches any one filter, so a device passes if
            // it has one of the five names or advertises the service.
            scanner.startScan(getScanFilters(deviceNameFilter, advertisedServiceUuidFilter),
                    scanSettings, scanCallback);
            mIsScanning = true;
            onStartScan();
            return true;
        }
        return false;
    }

    /**
     * Stop scanning.
     *
     * @param scanCallback the callback that was used to start the scan
     **/
    public void stopScan(ScanCallback scanCallback) {

        BluetoothAdapter adapter = getBluetoothAdapter(mContext);
        // Also skips when no scan was started here, so a stray stop never reaches the platform or
        // onStopScan.
        if (adapter == null || !mIsScanning) {
            LogUtils.d("Failed to stopScan");
            return;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }

        // Cleared even when the LE scanner is unavailable, so a later startScan is not blocked.
        mIsScanning = false;

        onStopScan();
    }


    /**
     * Empty hooks for subclasses: this one runs after each successful start, and onStopScan after
     * each stop that passes its guard.
     */
    protected void onStartScan() {

    }

    protected void onStopScan() {

    }

    /**
     * Abstract class to implement callback function when there is a entity found.
     */

    public static abstract class LeScanCallback extends BleScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            notifyScanResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult scanResult : results) {
                notifyScanResult(scanResult);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            LogUtils.e("Scanning for BLE devices failed with error code " + errorCode);
        }

        /**
         * Single and batched results both arrive here and hand the raw advertisement bytes, device
         * and signal strength to broadcastDataBuild.
         */
        void notifyScanResult(ScanResult scanResult) {
            ScanRecord record = scanResult.getScanRecord();
            broadcastDataBuild(scanResult.getDevice(), scanResult.getRssi(), record.getBytes());
        }

        private void broadcastDataBuild(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
			// The parsed string feeds both the approval check and the new model.
			final String broadcastData = T201Data.T201DataParseBroadcastData(scanRecord, ServiceConfig.BLE_PARSE_TYPE_DATA);
			GadgetModel savedGadgetModel =
					DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(device.getAddress());
			boolean isDeviceApproved = T201Data.isBelnenixDevice(broadcastData);
			SLog.d(TAG, "onLeScan isWitDevice=" + isDeviceApproved);
			// An advertisement that fails the check, or a device whose address has no saved entry,
			// never reaches onLeScan.
			if (isDeviceApproved && savedGadgetModel != null) {
				// Address and name come from the saved entry, while data and rssi come from this
				// advertisement, so each result carries the latest reading under the saved name.
				GadgetModel gadgetModel =
						new GadgetModel(savedGadgetModel.getAddress(),
								broadcastData,
								false,
								savedGadgetModel.getName(),
								rssi);
				onLeScan(new BroadcastDataEntity(gadgetModel));
			} else {
				// Nothing is delivered on this branch; the record is only formatted as hex.
				HexUtil.formatHexString(scanRecord);
			}
		}

        /**
         * Receives each accepted advertisement; subclasses decide what to do with it.
         */
        public abstract void onLeScan(BroadcastDataEntity entity);
    }

    /**
     * Builds the scan filters from device names and advertised services.
     *
     * @param deviceNameList the device names to filter
     * @param services A string list containing all the service strings to filter
     * @return the scan filters
     **/
    private static List<ScanFilter> getScanFilters(String[] deviceNameList, String[] services) {
        // Name filters come first, then service filters; a null array adds none, so two nulls give
        // an empty list.
        List<ScanFilter> scanFilters = new ArrayList<>();
        if (deviceNameList != null) {
            for (String deviceName : deviceNameList) {
                scanFilters.add(
                        new ScanFilter.Builder().setDeviceName(deviceName).build());
            }
        }
        if (services != null) {
            for (String service : services) {
                // ParcelUuid.fromString throws IllegalArgumentException when a service string is
                // not a valid UUID.
                scanFilters.add(
                        new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(service)).build());
            }
        }
        return scanFilters;
    }
}
