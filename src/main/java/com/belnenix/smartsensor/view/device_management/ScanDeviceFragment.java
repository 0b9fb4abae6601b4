/*
 * Hosts the device list and both add flows by switching mRecyclerView among three adapters:
 * HumiGadgetAdapter for added sensors, FoundDeviceAdapter for new Bluetooth sensors from a
 * platform LE scan, and TuyaDeviceAdapter for Wi-Fi sensors found by the Tuya BLE scan and paired
 * through the Tuya activator. Each flow calls stopDiscovery first, starts its scan and posts
 * mDiscoveryTimeout, which ends the scan and sets the empty text after DISCOVERY_SCAN_TIME_MS.
 * Asynchronous results check which adapter is showing before touching rows, so results from an
 * abandoned flow are dropped. Event-bus messages refresh readings and row states only while the
 * added-device list shows.
 */
package com.belnenix.smartsensor.view.device_management;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belnenix.bean.WitDeviceBean;
import com.belnenix.libsmartsensor.SensorDataPoint;
import com.belnenix.libsmartsensor.smartsensor.T201Data;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.config.CommonConfig;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.HumiSensorConnectionStateListener;
import com.belnenix.smartsensor.persistence.DeviceHistoryDataManager;
import com.belnenix.smartsensor.persistence.device_name_database.DeviceNameDatabaseManager;
import com.belnenix.smartsensor.service.BroadcastLeScanner;
import com.belnenix.smartsensor.utils.SLog;
import com.belnenix.smartsensor.view.HomeActivity;
import com.belnenix.utils.EventBusBaseEvent;
import com.belnenix.utils.FamilyManager;
import com.belnenix.utils.SPUtils;
import com.kongzue.dialog.v3.InputDialog;
import com.tuya.smart.android.ble.api.LeScanSetting;
import com.tuya.smart.android.ble.api.ScanDeviceBean;
import com.tuya.smart.android.ble.api.ScanType;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.ConfigProductInfoBean;
import com.tuya.smart.sdk.api.IMultiModeActivatorListener;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.MultiModeActivatorBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Device list page of HomeActivity. It lists the added sensors with their live readings; a row's
 * header opens the sensor's settings and its data area the sensor's history. The add flow
 * (onAddDeviceButtonClick) lists the sensors in reach that are not added yet.
 */
public class ScanDeviceFragment extends Fragment implements FragmentEventBusInterface, HumiSensorConnectionStateListener {

    private static final String TAG = "-------T201-------" + ScanDeviceFragment.class.getSimpleName();
    /**
     * Length of the discovery scan of the Bluetooth add flow.
     */
    private static final long DISCOVERY_SCAN_TIME_MS = 10 * 1000;
    /**
     * Pairing time a Wi-Fi sensor is given, and how long its done row shows before the device list.
     */
    private static final long WIFI_ACTIVATE_TIME_MS = 120 * 1000;
    private static final long WIFI_DONE_SHOW_TIME_MS = 1500;

    FrameLayout mBackground;
    ScrollView mScanInfoContainer;
    RelativeLayout mScanDeviceView;
    TextView mNoDeviceTitle;
    RecyclerView mRecyclerView;
    TextView mScanListHead;

    boolean IS_TABLET;
    String CONNECTED_STRING;
    String DISCOVERED_STRING;
    String DEVICES_TITLE_STRING;
    String DEFAULT_SENSOR_NAME;
    String DEFAULT_GATEWAY_NAME;
    String DEFAULT_SCENES_STRING;
    String NO_NEW_DEVICES_STRING;
    String NO_DEVICES_STRING;
    String SENSORS_STRING;
    String EMPTY_DEVICE_STRING;
    String GATEWAYS_STRING;
    String DEFAULT_STRING;
    String TYPEFACE_CONDENSED_LOCATION;
    String TYPEFACE_BOLD_LOCATION;
    String PLEASE_WAIT_STRING;
    String CONNECTING_TO_DEVICE_PREFIX;

    private Unbinder mUnbinder;
    private HumiGadgetAdapter mGadgetAdapter;
    private FoundDeviceAdapter mFoundDeviceAdapter;
    private TuyaDeviceAdapter mTuyaDeviceAdapter;
    /**
     * True from the start of the Tuya scan until stopDiscovery; it tells stopDiscovery whether the
     * Tuya scan still has to be stopped.
     */
    private boolean mWifiScanning;
    /**
     * Main-looper handler: it carries the discovery timeout and the delayed return to the device
     * list, and it receives what the platform scan callback posts, so adapter changes run on the
     * UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a platform discovery scan runs; stopDiscovery stops the scan with it and
     * then clears it, which keeps a second stop from doing anything.
     */
    private BluetoothLeScanner mDiscoveryScanner;

    /**
     * The sensors stored in the device table, keyed by address.
     */
    public static Map<String, GadgetModel> getAddedDevices() {
        return DeviceNameDatabaseManager.getInstance().getAddedDevicesMap();
    }

    /**
     * Stores a new sensor. The device table trims name, scenes, actual data, last update time and
     * cloud id, so empty ones get the defaults first.
     */
    public static void addBleDeviceToDatabase(Context context, GadgetModel model) {
        // TextUtils.isEmpty covers both null and empty, so a sensor that advertises no name gets
        // the localized default name.
        if (TextUtils.isEmpty(model.getName())) {
            model.setUserDeviceName(context.getString(R.string.sensor_name));
        }
        if (TextUtils.isEmpty(model.getScenes())) {
            model.setScenes(context.getString(R.string.scenes_name_living_room));
        }
        // Unlike name and scenes, a null actual data or cloud id becomes an empty string rather
        // than a default, and an empty one is kept.
        if (model.getActualData() == null) {
            model.setActualData("");
        }
        if (model.getTuyaDeviceId() == null) {
            model.setTuyaDeviceId("");
        }
        // The record is keyed by address; the history manager is notified only after the record is
        // stored.
        DeviceNameDatabaseManager.getInstance().insertNewRecord(model.getAddress(), model);
        DeviceHistoryDataManager.getInstance().onAddedNewSensor();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_device, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The added-device list is the starting content each time the view is created.
        showAddedDevices();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops any running scan and removes the pending timeout before the views are unbound.
        stopDiscovery();
        super.onDestroyView();
        mUnbinder.unbind();
    }

    /**
     * The added sensors, through HumiGadgetAdapter.
     */
    private void showAddedDevices() {
        // A new adapter each time, so the identity checks elsewhere (getAdapter() !=
        // mGadgetAdapter) tell whether this list is the one showing.
        mGadgetAdapter = new HumiGadgetAdapter(R.layout.listitem_scan_result, getContext());
        mGadgetAdapter.addChildClickViewIds(R.id.list_item_header, R.id.listitem_data);
        mGadgetAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            GadgetModel model = mGadgetAdapter.getData().get(position);
            HomeActivity homeActivity = (HomeActivity) getActivity();
            // Clicks come only from the two registered child ids: the data area opens the history,
            // and any other id, which can only be the header, opens the settings.
            if (view.getId() == R.id.listitem_data) {
                homeActivity.OnHistoryDataFragmentChange(model.getAddress());
            } else {
                homeActivity.onDeviceSettingFragmentClick(model.getAddress());
            }
        });
        // Rows follow the order of the device map's values.
        mGadgetAdapter.setList(getAddedDevices().values());
        mRecyclerView.setAdapter(mGadgetAdapter);
        mScanListHead.setText(DEVICES_TITLE_STRING);
        updateEmptyState(mGadgetAdapter, NO_DEVICES_STRING);
    }

    private void updateEmptyState(RecyclerView.Adapter adapter, String emptyText) {
        mNoDeviceTitle.setText(emptyText);
        mNoDeviceTitle.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Refreshes the row of that sensor; fromBle is false for readings from the cloud.
     */
    public void updateBroadcastData(GadgetModel model, boolean fromBle) {
        // Updates are ignored before the view exists and while an add flow's list is showing, so
        // they never land in the wrong adapter.
        if (mGadgetAdapter == null || mRecyclerView == null || mRecyclerView.getAdapter() != mGadgetAdapter) {
            return;
        }
        List<GadgetModel> rows = mGadgetAdapter.getData();
        for (int i = 0; i < rows.size(); i++) {
            // Rows match by address, and the matching row is replaced with the whole new model.
            if (rows.get(i).getAddress().equals(model.getAddress())) {
                mGadgetAdapter.setData(i, model);
                return;
            }
        }
        // a sensor added since the list was built
        if (getAddedDevices().containsKey(model.getAddress())) {
            // The whole list is rebuilt from the table rather than one row inserted, so the new
            // sensor takes its place in map order.
            mGadgetAdapter.setList(getAddedDevices().values());
            updateEmptyState(mGadgetAdapter, NO_DEVICES_STRING);
        }
    }

    @Override
    public void onMainEvent(EventBusBaseEvent event) {
        if (event.eventId == EventBusBaseEvent.M_BLE_NEW_DATA) {
            Object model = event.getData(EventBusBaseEvent.M_BLE_NEW_DATA_TAG);
            if (model instanceof GadgetModel) {
                updateBroadcastData((GadgetModel) model, true);
            }
        } else if (event.eventId == EventBusBaseEvent.M_UPDATE_TIME) {
            // readings age: recolour rows whose update state changed
            if (mGadgetAdapter == null || mRecyclerView == null || mRecyclerView.getAdapter() != mGadgetAdapter) {
                return;
            }
            List<GadgetModel> rows = mGadgetAdapter.getData();
            for (int i = 0; i < rows.size(); i++) {
                GadgetModel model = rows.get(i);
                // The state is recomputed for each row and compared with the stored one; only rows
                // whose state changed are updated and redrawn, so an unchanged list is not
                // rebound.
                T201Data.DeviceState state = model.getUpdateStateByTime();
                if (state != model.getUpdateState()) {
                    model.setDeviceUpdateState(state);
                    mGadgetAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * type 0: Bluetooth sensors in reach; type 1: Wi-Fi sensors through the cloud account.
     */
    public void onAddDeviceButtonClick(int type) {
        // Any other type value does nothing.
        if (type == CommonConfig.ADD_DEVICE_TYPE_BLUETOOTH_SENSOR) {
            startBleDiscovery();
        } else if (type == CommonConfig.ADD_DEVICE_TYPE_WIFI_SENSOR) {
            startWifiDeviceDiscovery();
        }
    }

    /**
     * Adding a Wi-Fi sensor through the cloud account (type 1): lists the unpaired Wi-Fi sensors in
     * Bluetooth reach through TuyaDeviceAdapter. Add asks the password of the phone's Wi-Fi network
     * and pairs the sensor into the current home, its row walking add, activating, done or failed;
     * once done the home's devices are reloaded and the device list comes back.
     */
    private void startWifiDeviceDiscovery() {
        // A scan or pending timeout left from either flow is stopped first, so only one scan runs
        // at a time.
        stopDiscovery();
        mTuyaDeviceAdapter = new TuyaDeviceAdapter(R.layout.listitem_tuya_device, getContext());
        mTuyaDeviceAdapter.setAddDeviceType(CommonConfig.ADD_DEVICE_TYPE_WIFI_SENSOR);
        mTuyaDeviceAdapter.addChildClickViewIds(R.id.tuya_device_item_add_btn);
        mTuyaDeviceAdapter.setOnItemChildClickListener((adapter, view, position) ->
                askWifiPassword(mTuyaDeviceAdapter.getData().get(position)));
        mRecyclerView.setAdapter(mTuyaDeviceAdapter);
        mScanListHead.setText(SENSORS_STRING);
        mNoDeviceTitle.setVisibility(View.GONE);

        // One scan of type SINGLE with the same timeout as the Bluetooth flow; each scanned device
        // is looked up for its product info before it is listed.
        LeScanSetting setting = new LeScanSetting.Builder().setTimeout(DISCOVERY_SCAN_TIME_MS).addScanType(ScanType.SINGLE).build();
        TuyaHomeSdk.getBleOperator().startLeScan(setting, bean -> TuyaHomeSdk.getActivatorInstance().getActivatorDeviceInfo(
                bean.getProductId(), bean.getUuid(), bean.getMac(), new ITuyaDataCallback<ConfigProductInfoBean>() {
                    @Override
                    public void onSuccess(ConfigProductInfoBean info) {
                        // The lookup can answer after the user has left this list; the result is
                        // then dropped instead of being added to a hidden adapter.
                        if (mRecyclerView == null || mRecyclerView.getAdapter() != mTuyaDeviceAdapter) {
                            return;
                        }
                        WitDeviceBean device = new WitDeviceBean();
                        device.setScanDeviceBean(bean);
                        device.setProductInfoBean(info);
                        // A row appears only once its product info arrives; a failed lookup leaves
                        // the device out and is only logged.
                        mTuyaDeviceAdapter.addData(Collections.singletonList(device));
                        mNoDeviceTitle.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        SLog.d(TAG, "product info failed, productId=" + bean.getProductId() + ", error=" + errorMessage);
                    }
                }));
        // Set right after the scan starts, so any later stopDiscovery stops this scan.
        mWifiScanning = true;
        ((HomeActivity) getActivity()).updateToolBarRight(true);
        // When it fires, the timeout stops the Tuya scan and, if no row arrived, shows the
        // no-new-devices text.
        mHandler.postDelayed(mDiscoveryTimeout, DISCOVERY_SCAN_TIME_MS);
    }

    /**
     * The sensor joins the phone's Wi-Fi network; its password is asked, offering the one saved for
     * that network.
     */
    private void askWifiPassword(WitDeviceBean device) {
        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The platform returns the network name in double quotes, which are stripped; the
        // platform's unknown-network marker becomes an empty name.
        String ssid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
        if (WifiManager.UNKNOWN_SSID.equals(ssid)) {
            ssid = "";
        }
        // A copy the dialog's lambda can capture, since ssid was reassigned above and is not
        // effectively final.
        String network = ssid;
        // The input is prefilled with the password saved under this network name; confirming saves
        // the entered password under that name before pairing, so the next pairing offers it.
        InputDialog.build((AppCompatActivity) getActivity())
                .setTitle(R.string.wifi_password_title).setMessage(getString(R.string.wifi_password_message, network))
                .setInputText(SPUtils.getWifiPwd(network))
                .setOkButton(R.string.confirm, (baseDialog, v, password) -> {
                    SPUtils.setWifiInfo(network, password);
                    pairWifiDevice(device, network, password);
                    return false;
                })
                .setCancelButton(R.string.cancel)
                .show();
    }

    private void pairWifiDevice(WitDeviceBean device, String ssid, String password) {
        // Scanning ends before pairing starts.
        stopDiscovery();
        // The row moves to ADD now, to ACTIVATE once a token arrives, then to DONE or FAILED; each
        // step redraws only that row.
        setWifiDeviceState(device, WitDeviceBean.DEVICE_STATE_ADD);
        // The token request and the activator get the same current home id.
        long homeId = FamilyManager.getInstance().getCurrentHomeId();
        TuyaHomeSdk.getActivatorInstance().getActivatorToken(homeId, new ITuyaActivatorGetToken() {
            @Override
            public void onSuccess(String token) {
                setWifiDeviceState(device, WitDeviceBean.DEVICE_STATE_ACTIVATE);
                ScanDeviceBean scanned = device.getDeviceBean();
                MultiModeActivatorBean activatorBean = new MultiModeActivatorBean();
                activatorBean.deviceType = scanned.getDeviceType();
                activatorBean.uuid = scanned.getUuid();
                activatorBean.address = scanned.getAddress();
                activatorBean.mac = scanned.getMac();
                activatorBean.ssid = ssid;
                activatorBean.pwd = password;
                activatorBean.token = token;
                activatorBean.homeId = homeId;
                // Pairing has its own longer timeout, separate from the scan's.
                activatorBean.timeout = WIFI_ACTIVATE_TIME_MS;
                TuyaHomeSdk.getActivator().newMultiModeActivator().startActivator(activatorBean, new IMultiModeActivatorListener() {
                    @Override
                    public void onSuccess(DeviceBean deviceBean) {
                        setWifiDeviceState(device, WitDeviceBean.DEVICE_STATE_DONE);
                        // If the activity is gone when pairing ends, only the row state changes.
                        if (getActivity() != null) {
                            ((HomeActivity) getActivity()).initListener(false);
                            mHandler.postDelayed(() -> {
                                // The view may be destroyed during the delay; the check skips the
                                // rebuild then.
                                if (mRecyclerView != null) {
                                    showAddedDevices();
                                }
                            }, WIFI_DONE_SHOW_TIME_MS);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg, Object handle) {
                        SLog.d(TAG, "pairing failed, code=" + code + ", msg=" + msg);
                        setWifiDeviceState(device, WitDeviceBean.DEVICE_STATE_FAILED);
                    }
                });
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                SLog.d(TAG, "pairing token failed, error=" + errorMsg);
                setWifiDeviceState(device, WitDeviceBean.DEVICE_STATE_FAILED);
            }
        });
    }

    private void setWifiDeviceState(WitDeviceBean device, int state) {
        device.setDeviceConfigState(state);
        // The row is found with indexOf on the adapter currently held; if the bean is not in it,
        // the state is still stored on the bean but nothing is redrawn.
        int index = mTuyaDeviceAdapter.getData().indexOf(device);
        if (index >= 0) {
            mTuyaDeviceAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Lists the sensors in reach that are not added yet, through FoundDeviceAdapter; Add stores
     * the chosen one and goes back to the device list.
     */
    private void startBleDiscovery() {
        stopDiscovery();
        mFoundDeviceAdapter = new FoundDeviceAdapter(R.layout.listitem_found_device, getContext());
        mFoundDeviceAdapter.setAddDeviceType(CommonConfig.ADD_DEVICE_TYPE_BLUETOOTH_SENSOR);
        mFoundDeviceAdapter.addChildClickViewIds(R.id.new_device_list_item_add_btn);
        // Adding stops the scan, stores the model with its defaults filled in and returns home;
        // this list itself is not updated.
        mFoundDeviceAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            GadgetModel model = mFoundDeviceAdapter.getData().get(position);
            stopDiscovery();
            addBleDeviceToDatabase(getActivity(), model);
            ((HomeActivity) getActivity()).backToHomePage();
        });
        mRecyclerView.setAdapter(mFoundDeviceAdapter);
        mScanListHead.setText(SENSORS_STRING);
        mNoDeviceTitle.setVisibility(View.GONE);

        BluetoothManager manager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // A missing manager, no adapter, Bluetooth turned off or no LE scanner all take the
        // failure path, which shows the no-new-devices text.
        mDiscoveryScanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (mDiscoveryScanner == null) {
            onGadgetDiscoveryFailed();
            return;
        }
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // Low-latency mode, filtered by the sensor filters from BroadcastLeScanner.
        mDiscoveryScanner.startScan(BroadcastLeScanner.getSensorScanFilters(), settings, mDiscoveryCallback);
        ((HomeActivity) getActivity()).updateToolBarRight(true);
        mHandler.postDelayed(mDiscoveryTimeout, DISCOVERY_SCAN_TIME_MS);
    }

    /**
     * Runs on mHandler after the scan time; the scan stops before the empty text is set, so no
     * late row is added after that point.
     */
    private final Runnable mDiscoveryTimeout = () -> {
        stopDiscovery();
        onGadgetDiscoveryFinished();
    };

    private void stopDiscovery() {
        // Each part acts only if its scan is running, so with nothing running this call only
        // removes the timeout.
        mHandler.removeCallbacks(mDiscoveryTimeout);
        if (mWifiScanning) {
            TuyaHomeSdk.getBleOperator().stopLeScan();
            mWifiScanning = false;
            if (getActivity() != null) {
                ((HomeActivity) getActivity()).updateToolBarRight(false);
            }
        }
        if (mDiscoveryScanner != null) {
            mDiscoveryScanner.stopScan(mDiscoveryCallback);
            mDiscoveryScanner = null;
            if (getActivity() != null) {
                ((HomeActivity) getActivity()).updateToolBarRight(false);
            }
        }
    }

    /**
     * Turns an advertisement into a model (type and readings from its frame) and reports it, unless
     * the sensor is added already.
     */
    private final ScanCallback mDiscoveryCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            // With no scan record the frame is null and goes to isBelnenixDevice as is.
            String frame = record == null ? null : T201Data.T201DataParseBroadcastData(record.getBytes(), 2);
            String address = result.getDevice().getAddress();
            // Non-matching frames and addresses already added are skipped; the check runs on every
            // advertisement, so a sensor added meanwhile stops appearing.
            if (!T201Data.isBelnenixDevice(frame) || getAddedDevices().containsKey(address)) {
                return;
            }
            String name = record.getDeviceName();
            GadgetModel model = new GadgetModel(address, frame, false, name, result.getRssi());
            // Posted to the main-looper handler, so the adapter changes in onGadgetDiscovered run
            // on the UI thread.
            mHandler.post(() -> onGadgetDiscovered(model));
        }

        @Override
        public void onScanFailed(int errorCode) {
            SLog.d(TAG, "discovery scan failed, error=" + errorCode);
            // Posted too, so stopping and the empty text run on the main thread like the timeout
            // does.
            mHandler.post(() -> {
                stopDiscovery();
                onGadgetDiscoveryFailed();
            });
        }
    };

    @Override
    public void onGadgetDiscovered(GadgetModel model) {
        // Results that arrive after the user has left this list are dropped.
        if (mFoundDeviceAdapter == null || mRecyclerView == null || mRecyclerView.getAdapter() != mFoundDeviceAdapter) {
            return;
        }
        List<GadgetModel> found = mFoundDeviceAdapter.getData();
        // When a listed model equals this one, that row is replaced with the newer model;
        // otherwise a row is appended.
        int index = found.indexOf(model);
        if (index >= 0) {
            mFoundDeviceAdapter.setData(index, model);
        } else {
            List<GadgetModel> newDevice = new ArrayList<>();
            newDevice.add(model);
            mFoundDeviceAdapter.addData(newDevice);
        }
        mNoDeviceTitle.setVisibility(View.GONE);
    }

    @Override
    public void onGadgetDiscoveryFinished() {
        RecyclerView.Adapter shown = mRecyclerView == null ? null : mRecyclerView.getAdapter();
        // The no-new-devices text applies only to an add-flow list; the added-device list keeps
        // its own empty text.
        if (shown != null && shown != mGadgetAdapter) {
            updateEmptyState(shown, NO_NEW_DEVICES_STRING);
        }
    }

    @Override
    public void onGadgetDiscoveryFailed() {
        // A failure shows the same result as a scan that ended with nothing found.
        onGadgetDiscoveryFinished();
    }

    @Override
    public void onDataWriteComplete(String address) {
    }

    @Override
    public void onUserDefineGadgetConnectionChanged(String address, SensorConnectionState state, int index) {
    }

    @Override
    public void onConnectionStateChanged(GadgetModel model, boolean connected) {
    }

    @Override
    public void onUserDefineSyncDataEnd(boolean success, UpdateDataType type, String address) {
    }

    @Override
    public void onUserDefineDownloadHistoryDataEnd(long index, SensorDataPoint[] datapoints) {
    }
}
