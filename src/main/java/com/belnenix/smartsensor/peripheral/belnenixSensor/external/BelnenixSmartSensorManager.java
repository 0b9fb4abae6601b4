/*
 * Each request moves through scan, connect, service check and exchange, and each stage arms one of
 * three timeout runnables on mHandler that, if not cancelled, sends the request to
 * onRequestFailed. mUpdateDataType and mRequestModel mark whether a request is active: NONE and
 * null mean idle. Every ending, whether success, failure or an unknown type, goes through
 * resetDownloadDataState, which cancels the timers, stops scanning, releases the sensor and clears
 * that state. Callbacks from the sensor library are checked against mSensor or mHistoryService, so
 * events from an earlier request are ignored.
 */
package com.belnenix.smartsensor.peripheral.belnenixSensor.external;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.belnenix.libsmartsensor.SensorDataPoint;
import com.belnenix.libsmartsensor.SensorDownloadService;
import com.belnenix.libsmartsensor.SensorManager;
import com.belnenix.libsmartsensor.SensorManagerCallback;
import com.belnenix.libsmartsensor.SensorService;
import com.belnenix.libsmartsensor.SensorValue;
import com.belnenix.libsmartsensor.serviceconfig.ServiceConfig;
import com.belnenix.libsmartsensor.smartsensor.BaseServiceObject;
import com.belnenix.libsmartsensor.smartsensor.SensorManagerFactory;
import com.belnenix.libsmartsensor.smartsensor.ServiceListener;
import com.belnenix.libsmartsensor.smartsensor.SmartSensor;
import com.belnenix.libsmartsensor.smartsensor.T201Data;
import com.belnenix.libsmartsensor.smartsensor.T201HistoryService;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.HumiSensorConnectionStateListener.SensorConnectionState;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.HumiSensorConnectionStateListener.UpdateDataType;
import com.belnenix.smartsensor.persistence.history_database.HistoryDatabaseManager;
import com.belnenix.smartsensor.utils.LogUtils;

import java.util.Collections;

/**
 * Runs one request at a time over a GATT connection to a sensor: find the sensor by address,
 * connect, open its T201HistoryService, download the history or write one setting, disconnect.
 * Progress and results go to the one HumiSensorConnectionStateListener set, on the main thread.
 * Downloaded points are stored in HistoryDatabaseManager before the listener hears of them.
 */
public class BelnenixSmartSensorManager implements SensorManagerCallback, ServiceListener {
    /**
     * Request code passed to startActivityForResult by requestEnableBluetooth, so the calling
     * activity can recognise the reply in onActivityResult.
     */
    public static final int REQUEST_ENABLE_BLUETOOTH = 1001;
    /**
     * A download that gets no record for this long has lost its sensor.
     */
    private static final long DOWNLOAD_TIMEOUT_MS = 10000;
    /**
     * The GATT service a sensor must offer, and the class that talks to it.
     */
    private static final BaseServiceObject HISTORY_SERVICE =
            new BaseServiceObject(T201HistoryService.SERVICE_UUID, T201HistoryService.class);

    /**
     * Created once by init and returned by getInstance.
     */
    private static BelnenixSmartSensorManager mInstance = null;

    private final Context mContext;
    private final SensorManager mSensorManager;
    /**
     * Main-looper handler: every timeout runs here, and discoverDevice and onDeviceFound are
     * posted here.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * May be null; every report checks it first.
     */
    private HumiSensorConnectionStateListener mListener;

    /**
     * The gadget being served. Null while idle, which makes notifyState and onRequestFailed do
     * nothing.
     */
    private GadgetModel mRequestModel;
    /**
     * Any value other than NONE means busy, and a new request fails at once.
     */
    private UpdateDataType mUpdateDataType = UpdateDataType.UPDATE_DATA_TYPE_NONE;
    /**
     * Non-null only while a scan is running; the scan callback compares itself with this field, so
     * results from a stopped scan are dropped.
     */
    private ScanCallback mDiscoveryCallback;
    private SmartSensor mSensor;
    private T201HistoryService mHistoryService;

    /**
     * The three timeouts map each stage to its failure state: scan after ServiceConfig.SCAN_TIME,
     * connect after CONNECT_TIME, download after DOWNLOAD_TIMEOUT_MS without progress. They are
     * fields so removeCallbacks can cancel the same instance that was posted.
     */
    private final Runnable mDiscoveryTimeout = () -> onRequestFailed(SensorConnectionState.DEVICE_NOT_FOUND);
    private final Runnable mConnectTimeout = () -> onRequestFailed(SensorConnectionState.DEVICE_CONNECT_FAILED);
    private final Runnable mDownloadTimeout = () -> onRequestFailed(SensorConnectionState.DEVICE_UPDATE_DATA_FAILED);

    private BelnenixSmartSensorManager(Context applicationContext) {
        mContext = applicationContext;
        // Passing this makes the manager the receiver of connection and service-discovery events
        // for every sensor.
        mSensorManager = SensorManagerFactory.create(this);
    }

    /**
     * Later calls return false and keep the first instance. The application context is stored, so
     * no activity is held by the singleton.
     */
    public static synchronized boolean init(Context context) {
        if (mInstance != null) return false;
        mInstance = new BelnenixSmartSensorManager(context.getApplicationContext());
        return true;
    }

    /**
     * init must run first; otherwise this throws.
     */
    public static synchronized BelnenixSmartSensorManager getInstance() {
        if (mInstance == null) {
            throw new IllegalStateException("BelnenixSmartSensorManager has not been initialized yet!");
        }
        return mInstance;
    }

    private BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the system has no Bluetooth service; callers treat null as Bluetooth being
        // unavailable.
        return manager == null ? null : manager.getAdapter();
    }

    /**
     * Asks the user to switch Bluetooth on when it is off.
     */
    public void requestEnableBluetooth(Activity activity) {
        BluetoothAdapter adapter = getBluetoothAdapter();
        // Does nothing when there is no adapter or Bluetooth is already on.
        if (adapter != null && !adapter.isEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
        }
    }

    public void setConnectionStateListener(HumiSensorConnectionStateListener listener) {
        mListener = listener;
    }

    public int getConnectedDevicesCount() {
        return mSensorManager.getConnectedSensorsCount();
    }

    /**
     * Starts the request on the next main-loop turn, so the caller sets up its progress display
     * first. A request while another runs fails at once.
     */
    public void startToRequestDataThroughBleConnection(GadgetModel model, UpdateDataType type) {
        // For example, a sync request arriving during a history download gets
        // DEVICE_CONNECT_FAILED and, because its type is not HISTORY,
        // onUserDefineSyncDataEnd(false). The running request is left untouched.
        if (mUpdateDataType != UpdateDataType.UPDATE_DATA_TYPE_NONE) {
            LogUtils.d("startToRequestDataThroughBleConnection busy with " + mUpdateDataType);
            mHandler.post(() -> reportFailure(model.getAddress(), type, SensorConnectionState.DEVICE_CONNECT_FAILED));
            return;
        }
        mRequestModel = model;
        mUpdateDataType = type;
        mHandler.post(this::discoverDevice);
    }

    /**
     * Ends the request in progress, if any, and drops the connection.
     */
    public void resetDownloadDataState() {
        // Timers are cancelled first, so none can fire after the reset. Every step checks for
        // null, so this is harmless when idle.
        mHandler.removeCallbacks(mDiscoveryTimeout);
        mHandler.removeCallbacks(mConnectTimeout);
        mHandler.removeCallbacks(mDownloadTimeout);
        stopDiscovery();
        if (mSensor != null) {
            // The history service's connector callback is removed for the address before the link
            // is closed.
            mSensorManager.unregisterConnectorCallback(mSensor.getAddress());
            mSensorManager.disconnect(mSensor);
        }
        mSensor = null;
        mHistoryService = null;
        mRequestModel = null;
        mUpdateDataType = UpdateDataType.UPDATE_DATA_TYPE_NONE;
    }

    private void discoverDevice() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        // A scanner is used only when Bluetooth is on. Otherwise the request fails at once as
        // DEVICE_NOT_FOUND.
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            onRequestFailed(SensorConnectionState.DEVICE_NOT_FOUND);
            return;
        }
        mDiscoveryCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // The identity check drops results that arrive after stopDiscovery cleared or
                // replaced the callback. Results are posted to the main handler.
                if (mDiscoveryCallback == this) {
                    mHandler.post(() -> onDeviceFound(result.getDevice()));
                }
            }
        };
        // The filter matches only the requested address, and low-latency mode is used to find it
        // quickly.
        scanner.startScan(Collections.singletonList(new ScanFilter.Builder().setDeviceAddress(mRequestModel.getAddress()).build()),
                new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), mDiscoveryCallback);
        mHandler.postDelayed(mDiscoveryTimeout, ServiceConfig.SCAN_TIME);
    }

    private void stopDiscovery() {
        if (mDiscoveryCallback == null) {
            return;
        }
        BluetoothAdapter adapter = getBluetoothAdapter();
        // stopScan is skipped when Bluetooth has gone off, but the callback is still cleared,
        // which also marks the scan as over for onDeviceFound.
        if (adapter != null && adapter.isEnabled() && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(mDiscoveryCallback);
        }
        mDiscoveryCallback = null;
    }

    private void onDeviceFound(BluetoothDevice device) {
        // A scan can post several results before it stops. The first one clears mDiscoveryCallback
        // through stopDiscovery, so later ones return here.
        if (mDiscoveryCallback == null) {
            return;
        }
        mHandler.removeCallbacks(mDiscoveryTimeout);
        stopDiscovery();
        mSensor = new SmartSensor(mContext, device);
        // The connect timeout is armed before connect and cancelled in onSensorServicesDiscovered.
        // If connect returns false, the reset inside onRequestFailed cancels it.
        mHandler.postDelayed(mConnectTimeout, ServiceConfig.CONNECT_TIME);
        if (!mSensorManager.connect(mSensor)) {
            onRequestFailed(SensorConnectionState.DEVICE_CONNECT_FAILED);
        }
    }

    @Override
    public void onSensorConnectionChanged(SmartSensor sensor, boolean connected) {
        // Only a disconnect of the current sensor counts. A disconnect reported after
        // resetDownloadDataState has set mSensor to null no longer matches and is ignored.
        if (sensor != mSensor || connected) {
            return;
        }
        // A link lost before the history service was created is reported as a connect failure;
        // after it was created, as a data failure.
        onRequestFailed(mHistoryService == null ? SensorConnectionState.DEVICE_CONNECT_FAILED
                : SensorConnectionState.DEVICE_UPDATE_DATA_FAILED);
    }

    @Override
    public void onSensorServicesDiscovered(SmartSensor sensor, boolean success) {
        if (sensor != mSensor) {
            return;
        }
        // Cancelled whether or not discovery succeeded, because the connect stage is over either
        // way.
        mHandler.removeCallbacks(mConnectTimeout);
        boolean hasService = false;
        for (BluetoothGattService service : mSensorManager.getServices(sensor)) {
            // UUID.toString gives lower-case text, so HISTORY_SERVICE's UUID string must match it
            // exactly.
            hasService |= service.getUuid().toString().equals(HISTORY_SERVICE.getUUID());
        }
        if (!success || !hasService) {
            onRequestFailed(SensorConnectionState.DEVICE_CONNECT_FAILED);
            return;
        }
        // DEVICE_CONNECTED is reported with progress 0 before any exchange starts.
        notifyState(SensorConnectionState.DEVICE_CONNECTED, 0);
        mHistoryService = new T201HistoryService(this, mSensorManager, sensor.getAddress());
        // Registering the service for this address lets it receive the GATT events. It reports
        // back with itself as the service, which the service == mHistoryService checks rely on.
        mSensorManager.registerConnectorCallback(sensor.getAddress(), mHistoryService);

        GadgetModel model = mRequestModel;
        String type = model.getDeviceType();
        switch (mUpdateDataType) {
            case UPDATE_DATA_TYPE_HISTORY:
                // Only history downloads get a no-progress timeout. Setting requests end on a
                // reply, a failure report or a disconnect.
                mHandler.postDelayed(mDownloadTimeout, DOWNLOAD_TIMEOUT_MS);
                mHistoryService.startToUpdateHistoryData(type, model.getHistoryIndex());
                break;
            case UPDATE_DATA_TYPE_SYNC_WOKING_MODE:
                mHistoryService.startToSyncWorkingMode(type, T201Data.getWorkingModeTypeData(model.getAddress(), model.getDeviceMode()));
                break;
            case UPDATE_DATA_TYPE_SYNC_CALIBRATION:
                mHistoryService.startToSyncCalibration(type, T201Data.getCalibrationData(model.getTempCaliModify(), model.getHumidityCaliModify()));
                break;
            case UPDATE_DATA_TYPE_SYNC_DEVICE_VERSION:
                mHistoryService.startToSyncGetDeviceVersion(type, "00");
                break;
            case UPDATE_DATA_TYPE_SYNC_DEVICE_SETTING:
                mHistoryService.startToSyncWifiDeviceSetting(type, T201Data.getDeviceSettingString(model));
                break;
            default:
                // NONE or any other type has nothing to do, so the connection is dropped without
                // any report to the listener.
                resetDownloadDataState();
                break;
        }
    }

    private void notifyState(SensorConnectionState state, int progress) {
        // Requires an active request, so progress arriving after a reset is dropped.
        if (mListener != null && mRequestModel != null) {
            mListener.onUserDefineGadgetConnectionChanged(mRequestModel.getAddress(), state, progress);
        }
    }

    /**
     * Reports the failure (a setting request also as a failed sync) and ends the request.
     */
    private void onRequestFailed(SensorConnectionState state) {
        if (mRequestModel == null) {
            return;
        }
        // Address and type are read before resetDownloadDataState clears them. The reset runs
        // before reporting, so a listener that starts a new request from inside the callback finds
        // the manager idle.
        String address = mRequestModel.getAddress();
        UpdateDataType type = mUpdateDataType;
        LogUtils.d("onRequestFailed " + address + " " + type + " " + state);
        resetDownloadDataState();
        reportFailure(address, type, state);
    }

    private void reportFailure(String address, UpdateDataType type, SensorConnectionState state) {
        if (mListener == null) {
            return;
        }
        mListener.onUserDefineGadgetConnectionChanged(address, state, 0);
        // History failures get only the connection state. Every other type also gets a failed sync
        // end with empty data, the same as a rejected busy request.
        if (type != UpdateDataType.UPDATE_DATA_TYPE_HISTORY) {
            mListener.onUserDefineSyncDataEnd(false, type, "");
        }
    }

    @Override
    public void onDownloadProgress(SensorDownloadService service, int percentage) {
        if (service != mHistoryService) {
            return;
        }
        if (mUpdateDataType == UpdateDataType.UPDATE_DATA_TYPE_HISTORY) {
            // Each progress report restarts the 10 s window. Progress at 3 s and at 12 s keeps the
            // download alive, and without further reports the timeout fires at 22 s.
            mHandler.removeCallbacks(mDownloadTimeout);
            mHandler.postDelayed(mDownloadTimeout, DOWNLOAD_TIMEOUT_MS);
        }
        notifyState(SensorConnectionState.DEVICE_UPDATE_DATA, percentage);
    }

    @Override
    public void onDownloadCompleted(SensorDownloadService service, long latestTimestamp, SensorDataPoint[] dataPointsArray) {
        if (service != mHistoryService) {
            return;
        }
        String address = mRequestModel.getAddress();
        // An empty download stores nothing, but the listener still receives the empty array and
        // the timestamp.
        if (dataPointsArray.length > 0) {
            HistoryDatabaseManager.getInstance().insertHistoryPoints(address, dataPointsArray);
        }
        HumiSensorConnectionStateListener listener = mListener;
        // Reset before the listener hears of the result, so it may start the next request at once.
        resetDownloadDataState();
        if (listener != null) {
            listener.onUserDefineDownloadHistoryDataEnd(latestTimestamp, dataPointsArray);
        }
    }

    @Override
    public void onDownloadFailed(SensorDownloadService service) {
        if (service == mHistoryService) {
            onRequestFailed(SensorConnectionState.DEVICE_UPDATE_DATA_FAILED);
        }
    }

    /**
     * A setting request was acknowledged; the reply's data (hex) goes to the listener.
     */
    @Override
    public void onSetLoggerIntervalSuccess(String replyData) {
        // This callback has no service parameter, so it can only check that a history service
        // exists, not which one replied.
        if (mHistoryService == null) {
            return;
        }
        UpdateDataType type = mUpdateDataType;
        HumiSensorConnectionStateListener listener = mListener;
        resetDownloadDataState();
        if (listener != null) {
            listener.onUserDefineSyncDataEnd(true, type, replyData);
        }
    }

    @Override
    public void onSetLoggerIntervalFailed(SensorDownloadService service) {
        if (service != mHistoryService) {
            return;
        }
        UpdateDataType type = mUpdateDataType;
        HumiSensorConnectionStateListener listener = mListener;
        // Ends the request like a failure, but unlike reportFailure it sends no connection-state
        // change.
        resetDownloadDataState();
        if (listener != null) {
            listener.onUserDefineSyncDataEnd(false, type, "");
        }
    }

    @Override
    public void onGadgetValuesReceived(SensorService service, SensorValue[] values) {
    }

    @Override
    public void onGadgetNewDataPoint(SensorService service, SensorDataPoint point) {
    }

    @Override
    public void onGadgetNewTemperature(SensorService service, float temperature, String unit) {
    }

    @Override
    public void onGadgetNewHumidity(SensorService service, float humidity, String unit) {
    }

    @Override
    public void onDownloadNoData(SensorDownloadService service) {
    }

    @Override
    public void onDownloadNewDataPoints(SensorDownloadService service, SensorDataPoint[] dataPointsArray) {
    }

    @Override
    public void onSetGadgetLoggingEnabledFailed(SensorDownloadService service) {
    }
}
