/*
 * Shows the stored history of one sensor as a graph, with one row of tabs for the time interval
 * and one for the value type, and downloads new history records over BLE behind a blocking
 * progress dialog. The device address comes from the fragment arguments. onResume first tries
 * cached or database data through initHistoryData, and if there is none it resets the stored index
 * and starts a download. Connection callbacks become UpdateDataState values, which go through a
 * weak-reference Handler to T201UpdateUi; that method rewrites the dialog text through
 * updateDownloadingDataState. mUpdateDataState is the shared guard: a new download can start only
 * while it is IDLE, and each terminal state sets it back to IDLE and schedules the dialog to
 * close.
 */
package com.belnenix.smartsensor.view.history;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindInt;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnenix.libsmartsensor.SensorDataPoint;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.peripheral.belnenixSensor.BelnenixSensorListener;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.HumiSensorConnectionStateListener;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.BelnenixSmartSensorManager;
import com.belnenix.smartsensor.persistence.DeviceHistoryDataManager;
import com.belnenix.smartsensor.persistence.device_name_database.DeviceNameDatabaseManager;
import com.belnenix.smartsensor.persistence.history_database.HistoryDatabaseManager;
import com.belnenix.smartsensor.service.BroadcastService;
import com.belnenix.smartsensor.utils.LogUtils;
import com.belnenix.smartsensor.utils.Settings;
import com.belnenix.smartsensor.utils.view.ParentFragment;
import com.belnenix.smartsensor.view.HomeActivity;
import com.belnenix.smartsensor.view.history.type.HistoryIntervalType;
import com.belnenix.smartsensor.view.history.type.HistoryUnitType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class HistoryFragment extends ParentFragment implements BelnenixSensorListener,
    HumiSensorConnectionStateListener, SharedPreferences.OnSharedPreferenceChangeListener {

private static final String TAG = "TEST-HISTORY" + HistoryFragment.class.getSimpleName();
/**
 * Bundle key that getNewInstance writes and onCreateView reads to pass the device address.
 */
private static final String ADDRESS_PARAMETER = "deviceAddress";

private static final HistoryUnitType DEFAULT_UNIT_TYPE = HistoryUnitType.TEMPERATURE;
public static final HistoryIntervalType DEFAULT_TIME_INTERVAL = HistoryIntervalType.INTERVAL_OF_10_MINUTES;

/**
 * Non-null only while the dialog is shown. showConnectionInProgressDialog will not create a second
 * one, and the delayed dismiss in updateDownloadingDataState sets it back to null.
 */
private ProgressDialog mBlockingProgressDialog;
private BelnenixSmartSensorManager mSmartDeviceManager;
@BindView(R.id.history_type_of_value_tabs)
LinearLayout mValueTabs;
@BindView(R.id.history_interval_tabs)
LinearLayout mIntervalTabs;
@BindView(R.id.history_plot_container)
LinearLayout mContainer;
@BindInt(R.integer.history_fragment_value_tabs_text_size)
int VALUE_TABS_TEXT_SIZE;
@BindInt(R.integer.history_fragment_interval_tabs_text_size)
int INTERVAL_TABS_TEXT_SIZE;

private HistoryUnitType mUnitTypeSelected = DEFAULT_UNIT_TYPE;
private HistoryIntervalType mIntervalSelected = DEFAULT_TIME_INTERVAL;
/**
 * Indexes into the enum values() arrays. When the tabs are rebuilt, the tab at this index gets the
 * marked layout.
 */
private int mLastIntervalPosition = 0;
private int mLastUnitPosition = 0;


/**
 * Empty until setDeviceInformation runs, then holds only the current address. initHistoryData
 * treats an empty list as no device and returns false.
 */
final List<String> mDevice = new ArrayList<String>() {
};
private HistoryGraph mHistoryGraph;
/**
 * Guards mGetDataTimer, which both the Timer thread (polling) and onDestroy touch.
 */
private final Object mGetDataTimerLock = new Object();
private String mDeviceAddress;
private String mDeviceName;
private Timer mGetDataTimer;
private GadgetModel mGadgetModel;
/**
 * Set on each initHistoryData call; waitHistoryDataProcess reads it to detect a finished update.
 */
GadgetModel mHistoryAddedDevice;
@BindString(R.string.connecting_to_device_prefix)
String CONNECTING_TO_DEVICE_PREFIX;
@BindString(R.string.update_data_title)
String UPDATE_DATA_TITLE;
@BindString(R.string.unit_humidity)
String PROGRESS_PERCENT;
@BindString(R.string.data_update_start)
String DATA_UPDATE_START;
@BindString(R.string.data_update_connected)
String DATA_UPDATE_CONNECTED;
@BindString(R.string.data_update_updating)
String DATA_UPDATE_UPDATING;
@BindString(R.string.data_update_discovery_found)
String DATA_UPDATE_DISCOVERY_FOUND;
@BindString(R.string.data_update_discovery_failed)
String DATA_UPDATE_DISCOVERY_FAILED;
@BindString(R.string.data_update_connecting)
String DATA_UPDATE_CONNECTING;
@BindString(R.string.data_update_connecting_failed)
String DATA_UPDATE_CONNECTING_FAILED;
@BindString(R.string.data_update_finished)
String DATA_UPDATE_FINISHED;
@BindString(R.string.data_update_failed)
String DATA_UPDATE_FAILED;
@BindString(R.string.data_update_discovery)
String DATA_UPDATE_DISCOVERY;
@BindString(R.string.preparing_data)
String PREPARING_DATA;

private Handler mUpdateDataHandler;
/**
 * Every value except IDLE counts as busy in isUpdatingData, the terminal failure and finish states
 * included, until finishedUpdateData resets the state.
 */
private enum UpdateDataState {
    IDLE,
    START,
    CONNECTED,
    UPDATING_DATA,
    UPDATE_FINISHED,
    DISCOVERY_FAILED,
    CONNECT_FAILED,
    UPDATE_NO_DATA,
    UPDATE_FAILED,
    CONNECT_TEST,
}
private UpdateDataState mUpdateDataState = UpdateDataState.IDLE;

@OnClick(R.id.history_fragment_export_data_button)
public void onClick() {
    // The parent is cast to HomeActivity, which opens the export screen for the current address.
    final HomeActivity parent = (HomeActivity) getParent();
    if (parent != null) {
        parent.onExportFileFragmentClick(mDeviceAddress);
    }
}

/**
 * needNotify marks a terminal result that should close the dialog; isShortDelay chooses a 500 ms
 * close instead of 3000 ms. For example, UPDATE_FAILED arrives with needNotify true and
 * isShortDelay false, so the failure text stays visible for 3 s.
 */
private void updateDownloadingDataState(final String message, boolean needNotify, boolean isShortDelay) {
    // With no dialog there is nothing to show or dismiss, but a terminal result still resets the
    // update state.
    if (mBlockingProgressDialog == null) {
        LogUtils.d("mBlockingProgressDialog IS NULL");
        if (needNotify) finishedUpdateData();
        return;
    }
    if (getActivity() != null) {
        // The text is posted to the UI thread because this method is also reached from the Timer
        // thread through waitHistoryDataProcess.
        getActivity().runOnUiThread(() -> mBlockingProgressDialog.setMessage(message));
    } else {
        LogUtils.d("update dialog failed, no activity");
    }
    if (needNotify) {
        int delayMillis = isShortDelay ? 500 : 3000;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // The check is re-done when the callback runs, because the dialog may have been
            // dismissed and cleared in the meantime, or taken over by a new download.
            if (mBlockingProgressDialog != null && !isUpdatingData()) {
                mBlockingProgressDialog.dismiss();
                mBlockingProgressDialog = null;
                // After the dialog closes, the graph is redrawn from the cached history list so
                // that newly stored points appear.
                GadgetModel gadgetModel = DeviceHistoryDataManager.getInstance().getDeviceFromHistoryDataList(mDeviceAddress);
                mHistoryGraph.initData(gadgetModel);
            }
        }, delayMillis);
        // This runs right away, before the delayed dismiss, so the state is back to IDLE while the
        // final message is still on screen. A new download can start during that delay; it keeps
        // the dialog, which the delayed dismiss then leaves to it.
        finishedUpdateData();
    }
}
    /**
     * Puts the state in obj and the progress in arg1; T201UpdateUi reads both back.
     */
    private Message buildMessage(UpdateDataState state, int progress) {
        Message msg = new Message();
        msg.obj = state;
        msg.arg1 = progress;
        return msg;
    }

    /**
     * A repeat of the current state with progress 0 is dropped, so a second CONNECTED is ignored,
     * but UPDATING_DATA with progress 40 is sent every time. The state is stored here on the
     * calling thread before the UI handles the message, so isUpdatingData sees it at once.
     */
    private void sendUpdateDataMessage(final UpdateDataState state, int progress) {
        if ((state != getUpdateState()) || (progress != 0)) {
            setUpdateState(state);
            Message msg = buildMessage(state, progress);
            mUpdateDataHandler.sendMessage(msg);
        }
    }
    public void setDeviceInformation(String address) {
        this.mDeviceAddress = address;
        this.mDeviceName = DeviceNameDatabaseManager.getInstance().readDeviceName(this.mDeviceAddress, null);
        mDevice.clear();
        mDevice.add(mDeviceAddress);
    }

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    final View fragmentView = inflater.inflate(R.layout.fragment_history, container, false);

    unbinder = ButterKnife.bind(this, fragmentView);

    if (getArguments() != null) {
        String address = getArguments().getString(ADDRESS_PARAMETER);
        if (address != null) {
            setDeviceInformation(address);
        }
    }

    // A Handler built with no looper argument binds to the looper of the thread creating it, which
    // is the main thread here, so T201UpdateUi runs on the UI thread.
    mUpdateDataHandler = new UpdateHistoryHandler(this);
    LogUtils.d("onCreateView mDeviceAddress=" + mDeviceAddress);
    // Must run after ButterKnife.bind, because init uses the bound tab layouts and text sizes.
    init(fragmentView);
    mContainer.requestFocus();
    return fragmentView;
}

public static HistoryFragment getNewInstance(String deviceAddress) {
    HistoryFragment historyFragment = new HistoryFragment();
    Bundle bundle = new Bundle();
    bundle.putString(ADDRESS_PARAMETER, deviceAddress);
    historyFragment.setArguments(bundle);
    return historyFragment;
}

    @Override
    public void onResume() {
        super.onResume();
        Settings.getInstance().registerOnSharedPreferenceChangeListener(this);
        // The preference and connection listeners are registered only while the fragment is
        // resumed; onPause removes both.
        mSmartDeviceManager.setConnectionStateListener(this);
        // false means there is no device, or no cached entries and no database points. For an
        // added device the stored index is then reset to "0" so the BLE download starts from the
        // beginning.
        if (!initHistoryData() && mGadgetModel != null) {
            // The index is written as the string "0".
            DeviceNameDatabaseManager.getInstance().updateHistoryIndex(mGadgetModel.getAddress(),
                String.format(Locale.ENGLISH,"%d", 0));
            updateHistoryDataThroughBleConnection();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Settings.getInstance().unregisterOnSharedPreferenceChangeListener(this);
        mSmartDeviceManager.setConnectionStateListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the polling timer under the same lock that waitHistoryDataProcess holds while it
        // schedules.
        synchronized (mGetDataTimerLock) {
            if (mGetDataTimer != null) {
                mGetDataTimer.cancel();
            }
        }
    }

    /**
     * mGadgetModel has to be loaded by initAddedDevices before HistoryGraph is built, because the
     * model is passed to its constructor.
     */
    public void init(View rootView) {
        mSmartDeviceManager = BelnenixSmartSensorManager.getInstance();
        refreshIntervalTabs();
        refreshTypeValueTabs();
        initAddedDevices();
        mHistoryGraph = new HistoryGraph(rootView, getContext(), mGadgetModel, this);
    }
    /**
     * mGadgetModel is null when the address is not an added device; onResume then does not start a
     * download. The early return only logs.
     */
    private void initAddedDevices() {
        List<String> addedDevices = DeviceNameDatabaseManager.getInstance().getAddedDevicesList();
        mGadgetModel = DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(mDeviceAddress);
        if (addedDevices == null || addedDevices.size() == 0 || mGadgetModel == null) {
            LogUtils.d("initAddedDevices devices is null");
            return;
        }
        LogUtils.d("initAddedDevices");
    }
private void setUpdateState(UpdateDataState updateState) {
    this.mUpdateDataState = updateState;
}
    private UpdateDataState getUpdateState() {
        return mUpdateDataState;
    }
private boolean isUpdatingData() {
    return  getUpdateState() != UpdateDataState.IDLE ;
}
    /**
     * The order is: request the download, show the dialog, then set the state to START, which
     * blocks any further start until the state returns to IDLE.
     */
    public void updateHistoryDataThroughBleConnection() {
        if (isUpdatingData()) {
            LogUtils.d("UPDATING, CAN'T START");
            return;
        }
        mSmartDeviceManager.startToRequestDataThroughBleConnection(mGadgetModel,
            UpdateDataType.UPDATE_DATA_TYPE_HISTORY);
        showConnectionInProgressDialog(mDeviceAddress);
        // Stays pending for the whole download; finishedUpdateData clears it.
        BroadcastService.setBroadcastServicePending(true);
        sendUpdateDataMessage(UpdateDataState.START, 0);
    }

    /**
     * Runs 3 s after a download ends. It resets the manager's download state and reloads the graph
     * data.
     */
    private void onDataDownloadFinished() {
        mSmartDeviceManager.resetDownloadDataState();
        initHistoryData();
    }

    private void finishedUpdateData() {
        LogUtils.d("finishedUpdateData");
        setUpdateState(UpdateDataState.IDLE);
        BroadcastService.setBroadcastServicePending(false);
    }

@Override
public void onGadgetDiscovered(GadgetModel gadget) {
}

@Override
public void onGadgetDiscoveryFinished() {
}

@Override
public void onGadgetDiscoveryFailed() {
}
/**
 * Callbacks for other addresses, and states that have no case below, are ignored.
 */
@Override
public void onUserDefineGadgetConnectionChanged(String address, SensorConnectionState state, int progress) {
    // Check whether the data comes from the current reference device.
    if (TextUtils.equals(address, mDeviceAddress)) {
        switch (state) {
            case DEVICE_NOT_FOUND:
                sendUpdateDataMessage(UpdateDataState.DISCOVERY_FAILED, 0);
                break;
            case DEVICE_CONNECT_FAILED:
                sendUpdateDataMessage(UpdateDataState.CONNECT_FAILED, 0);
                break;
            case DEVICE_UPDATE_DATA_FAILED:
                sendUpdateDataMessage(UpdateDataState.UPDATE_FAILED, 0);
                break;
            case DEVICE_CONNECTED:
                sendUpdateDataMessage(UpdateDataState.CONNECTED, 0);
                break;
            case DEVICE_UPDATE_DATA:
                // Only this state carries a nonzero progress, which also lets repeated
                // UPDATING_DATA messages through the duplicate filter.
                sendUpdateDataMessage(UpdateDataState.UPDATING_DATA, progress);
                break;
            default:
                break;
        }
    }
}
@Override
public void onUserDefineSyncDataEnd(boolean isSuccess, UpdateDataType updateDataType, String address) {
}

private void refreshIntervalTabs() {
    // The row is cleared and rebuilt so that the marked layout follows mLastIntervalPosition.
    mIntervalTabs.removeAllViews();
    for(int i=0; i<HistoryIntervalType.values().length; i++) {
        final String title = HistoryIntervalType.getInterval(i).getDisplayName(Objects.requireNonNull(getContext()));


        final View tab = createTab(mIntervalTabs, null, title, INTERVAL_TABS_TEXT_SIZE, i == mLastIntervalPosition);

        // A final copy of the index, because the click lambda cannot capture the changing loop
        // variable.
        final int finalI = i;
        tab.setOnClickListener(view -> onIntervalTabSelected(finalI));

        mIntervalTabs.addView(tab);
    }
}
private void refreshTypeValueTabs() {
    mValueTabs.removeAllViews();
    for(int i=0; i<HistoryUnitType.values().length; i++) {
        final HistoryUnitType historyUnitType = HistoryUnitType.getUnitType(i);
        final String title = historyUnitType.getDisplayName(Objects.requireNonNull(getContext()));
        final Drawable drawable = historyUnitType.getIcon(getContext());
        final View tab = createTab(mValueTabs, drawable, title, VALUE_TABS_TEXT_SIZE, i == mLastUnitPosition);

        final int finalI = i;
        tab.setOnClickListener(view -> onTypeOfValueTabSelected(finalI));

        mValueTabs.addView(tab);
    }
}
/**
 * isMarked chooses the highlighted layout. Tabs with an icon get zero start padding and
 * start-aligned text, with the icon drawn before the text.
 */
private View createTab(final ViewGroup viewGroup, final Drawable icon, final String title, float textSize, boolean isMarked) {
    Objects.requireNonNull(getActivity());
    final LayoutInflater inflater = getActivity().getLayoutInflater();
    final Button tab;
    if(isMarked) {
        tab = (Button) inflater.inflate(R.layout.history_preference_tab_marked, viewGroup, false);
    } else {
        tab = (Button) inflater.inflate(R.layout.history_preference_tab, viewGroup, false);
    }
    if(icon != null) {
        // Only the start padding is set to zero; the other three keep the values from the layout.
        tab.setPadding(0, tab.getPaddingTop(), tab.getPaddingRight(), tab.getPaddingBottom());
        tab.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        tab.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
    }

    tab.setTextSize(textSize);
    tab.setText(title);
    return tab;
}
/**
 * Stores the position, redraws the graph for the new interval, then rebuilds the tabs so the
 * highlight moves.
 */
private void onIntervalTabSelected(int position) {
    mLastIntervalPosition = position;
    mIntervalSelected = HistoryIntervalType.getInterval(position);
    initHistoryData();
    refreshIntervalTabs();
}

private void onTypeOfValueTabSelected(int position) {
    mLastUnitPosition = position;
    mUnitTypeSelected = HistoryUnitType.getUnitType(position);
    initHistoryData();
    refreshTypeValueTabs();
}

@Override
public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Only a change to the temperature unit redraws the graph; other keys are ignored.
    if(key.equals(Settings.KEY_SELECTED_TEMPERATURE_UNIT)) {
        initHistoryData();
    }
}

/**
 * Returns false when there is no device, or when the cache has no entries and the database query
 * returns null. Otherwise it returns true: it draws from the cache, or it waits for an update that
 * is still running.
 */
private boolean initHistoryData() {
    if(mDevice.isEmpty()) {
        LogUtils.d("updateGraph -> No values to display.");
        return false;
    }
    GadgetModel gadgetModel = DeviceHistoryDataManager.getInstance().getDeviceFromHistoryDataList(mDeviceAddress);
    mHistoryAddedDevice = DeviceHistoryDataManager.getInstance().getAddedDevice(mDeviceAddress);
    if (gadgetModel == null || gadgetModel.getEntries() == null) {
        LogUtils.d("-----gadgetModel is null ");
        // The database result is only checked for null here; it is not passed to the graph.
        if (HistoryDatabaseManager.getInstance().getHistoryPoints(mIntervalSelected, mDeviceAddress) == null) {
            LogUtils.d("-----databaseResults is null ");
            return false;
        }
        if (mHistoryAddedDevice.IsUpdatingHistoryData()) {
            LogUtils.d("--------UPDATING");
            waitHistoryData();
            return true;
        } else {
            LogUtils.d("-----mHistoryAddedDevice.state=" + mHistoryAddedDevice.getUpdateHistoryDataState());
        }
    } else {
        LogUtils.d("-----History device is not null historyDevice.size=" + gadgetModel.getEntries().getTempEntries().size());
        mHistoryGraph.initData(gadgetModel);
    }
    return true;
}
/**
 * Shows the dialog with the preparing text, without closing it (needNotify false), and then starts
 * polling.
 */
private void waitHistoryData() {
    LogUtils.d("--------show dialog");
    showConnectionInProgressDialog(mDeviceAddress);
    updateDownloadingDataState(PREPARING_DATA, false, false);
    waitHistoryDataProcess();
}
// Polls every 500 ms until the device has finished updating its history data.
private void waitHistoryDataProcess() {
    // Each pass cancels the earlier Timer. While the gadget is still updating, it schedules one
    // new one-shot timer 500 ms later, so at most one timer is waiting.
    synchronized (mGetDataTimerLock) {
        if(mGetDataTimer != null) {
            mGetDataTimer.cancel();
        }
        if (mGadgetModel.IsUpdatingHistoryData()) {
            mGetDataTimer = new Timer();
            mGetDataTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    waitHistoryDataProcess();
                }
            }, 500);
        } else if (mHistoryAddedDevice.isUpdatedHistoryData()) {
            LogUtils.d("UPDATING SUCCESS");
            // On success the dialog closes after the short 500 ms delay, and the state goes back
            // to IDLE.
            updateDownloadingDataState(PREPARING_DATA, true, true);
        }
    }
}

@Override
public void onDataWriteComplete(String address) {
}

@Override
public void onConnectionStateChanged(GadgetModel gadget, boolean connected) {
}

@Override
public void onGadgetConnectionChanged(String address, boolean connected) {
}

/**
 * Reports the finish, stores any new points, posts the reload for 3 s later, and moves the stored
 * index only forward. For example, with a stored 120, an end index of 150 is saved as "150"; an
 * end index of 100 changes nothing.
 */
@Override
public void onUserDefineDownloadHistoryDataEnd(long historyIndex, SensorDataPoint[] result) {
    // UPDATE_FINISHED is terminal, so T201UpdateUi closes the dialog after 3000 ms. That is the
    // same delay as the reload posted below.
    sendUpdateDataMessage(UpdateDataState.UPDATE_FINISHED, 0);
    if (result != null && result.length > 0) {
        LogUtils.d("Get new history data, dataSize=" + result.length);
        DeviceHistoryDataManager.getInstance().updateNewHistoryData(mDeviceAddress, historyIndex, result);
    } else {
        LogUtils.d("onDownloadCompleted DATA IS NULL");
    }
    // Uses the calling thread's looper.
    new Handler().postDelayed(()-> onDataDownloadFinished(), 3000);
    if (historyIndex > mGadgetModel.getHistoryIndex()) {
        mGadgetModel.setHistoryIndex(historyIndex);
        DeviceNameDatabaseManager.getInstance().updateHistoryIndex(mGadgetModel.getAddress(),
                String.format(Locale.ENGLISH,"%d", historyIndex));
    }
    LogUtils.d("onDownloadCompleted historyIndex=" + historyIndex + ",mGadgetModel.getHistoryIndex()="+mGadgetModel.getHistoryIndex());
}
@Override
public void onNewRHTSensorData(float temperature, float humidity, String address) {
}
/**
 * The dialog cannot be cancelled, so it stays until the delayed dismiss in
 * updateDownloadingDataState closes it.
 */
private void showConnectionInProgressDialog(final String gadgetMacAddress) {
    Activity parent = getParent();
    if(parent == null) {
        LogUtils.e("showConnectionInProgressDialog -> Received a null parent.");
        return;
    }

    if(mBlockingProgressDialog != null) {
        LogUtils.w("Connecting ProgressDialog already in use... will not create a new one");
        return;
    }

    final String gadgetName = DeviceNameDatabaseManager.getInstance().readDeviceName(gadgetMacAddress, null);

    mBlockingProgressDialog = new ProgressDialog(parent);
    mBlockingProgressDialog.setTitle(UPDATE_DATA_TITLE);
    // The saved device name is inserted into the connecting text.
    mBlockingProgressDialog.setMessage(String.format(CONNECTING_TO_DEVICE_PREFIX, gadgetName));
    mBlockingProgressDialog.setCancelable(false);
    mBlockingProgressDialog.show();
}
/**
 * Maps each state to a dialog text and decides whether the dialog should close. With progress 42,
 * UPDATING_DATA shows DATA_UPDATE_UPDATING + " 42" + PROGRESS_PERCENT and keeps the dialog open.
 * IDLE and CONNECT_TEST fall to default: empty text, no close.
 */
private void T201UpdateUi(Message msg) {
    UpdateDataState state = (UpdateDataState) msg.obj;
    String message;
    boolean needDismiss = true;
    switch (state) {
        case START:
            message = DATA_UPDATE_START;
            needDismiss = false;
            break;
        case CONNECTED:
            message = DATA_UPDATE_CONNECTED;
            needDismiss = false;
            break;
        case UPDATING_DATA:
            int progress = msg.arg1;
            message = DATA_UPDATE_UPDATING + String.format(Locale.ENGLISH, " %d", progress) + PROGRESS_PERCENT;
            needDismiss = false;
            break;
        case UPDATE_FINISHED:
        // UPDATE_NO_DATA shares the finished text and also closes the dialog.
        case UPDATE_NO_DATA:
            message = DATA_UPDATE_FINISHED;
            break;
        case DISCOVERY_FAILED:
            message = DATA_UPDATE_DISCOVERY_FAILED;
            break;
        case CONNECT_FAILED:
            message = DATA_UPDATE_CONNECTING_FAILED;
            break;
        case UPDATE_FAILED:
            message = DATA_UPDATE_FAILED;
            break;
        default:
            message = "";
            needDismiss = false;
            break;
    }
    updateDownloadingDataState(message, needDismiss, false);
}
/**
 * A weak reference means queued messages do not keep the fragment alive; a message that arrives
 * after the fragment is collected is dropped.
 */
private static class UpdateHistoryHandler extends Handler {
    private final WeakReference<HistoryFragment> mFragment;

    private UpdateHistoryHandler(HistoryFragment fragment) {
        mFragment = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        HistoryFragment fragment = mFragment.get();
        if (fragment != null) {
            fragment.T201UpdateUi(msg);
        }
    }
}

}
