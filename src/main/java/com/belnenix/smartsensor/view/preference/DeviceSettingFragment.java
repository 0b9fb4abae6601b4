/*
 * Shows and edits the settings of one stored sensor, identified by the address passed to
 * getNewInstance. onCreateView binds views and builds a SectionAdapter over three row adapters;
 * each onResume reloads the model from DeviceNameDatabaseManager and refills the rows, whose
 * positions later calls update by fixed index. Edits go through dialogs into the shared mDevice
 * model, then either straight to the database or out over BLE with a wait dialog, and BLE results
 * return through onUserDefineSyncDataEnd and onMainEvent. Firmware updates run through OtaDevice
 * callbacks and a Handler, while renaming, sharing and removal of "T401" and Wi-Fi devices call
 * TuyaHomeSdk first.
 */
package com.belnenix.smartsensor.view.preference;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.henley.permissionhelper.OnPermissionsCallback;
import com.henley.permissionhelper.Permission;
import com.henley.permissionhelper.PermissionHelper;
import com.henley.permissionhelper.Rationale;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.CustomDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.belnenix.bean.BelnenixDevice;
import com.belnenix.libsmartsensor.SensorDataPoint;
import com.belnenix.libsmartsensor.ota.ble.OtaDevice;
import com.belnenix.libsmartsensor.ota.util.BLEUtil;
import com.belnenix.libsmartsensor.smartsensor.T201Data;
import com.belnenix.libsmartsensor.utils.FileUtils;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.app.MainApplication;
import com.belnenix.smartsensor.config.CommonConfig;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.HumiSensorConnectionStateListener;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.BelnenixSmartSensorManager;
import com.belnenix.smartsensor.persistence.DeviceHistoryDataManager;
import com.belnenix.smartsensor.persistence.alert_message_datebase.AlertMessageDatabaseManager;
import com.belnenix.smartsensor.persistence.device_name_database.DeviceNameDatabaseManager;
import com.belnenix.smartsensor.persistence.history_database.HistoryDatabaseManager;
import com.belnenix.smartsensor.service.BroadcastService;
import com.belnenix.smartsensor.ui.CountryListActivity;
import com.belnenix.smartsensor.utils.CalcUtils;
import com.belnenix.smartsensor.utils.Converter;
import com.belnenix.smartsensor.utils.DialogUtil;
import com.belnenix.smartsensor.utils.LogUtils;
import com.belnenix.smartsensor.utils.ProgressUtil;
import com.belnenix.smartsensor.utils.SLog;
import com.belnenix.smartsensor.utils.Settings;
import com.belnenix.smartsensor.utils.ToastUtils;
import com.belnenix.smartsensor.utils.view.ParentListFragment;
import com.belnenix.smartsensor.utils.view.PrivacyPolicyDialog;
import com.belnenix.smartsensor.utils.view.SectionAdapter;
import com.belnenix.smartsensor.view.HomeActivity;
import com.belnenix.smartsensor.view.LoginPresenter;
import com.belnenix.smartsensor.view.alertmessage.AlertMessageActivity;
import com.belnenix.smartsensor.view.device_management.FragmentEventBusInterface;
import com.belnenix.smartsensor.view.device_management.SharedUsersAdapter;
import com.belnenix.smartsensor.view.preference.adapter.DeviceSettingAdapter;
import com.belnenix.smartsensor.view.preference.adapter.DeviceSettingRemoveAdapter;
import com.belnenix.smartsensor.view.preference.adapter.PreferenceAdapter;
import com.belnenix.utils.ActivityUtils;
import com.belnenix.utils.CountryUtils;
import com.belnenix.utils.EventBusBaseEvent;
import com.belnenix.utils.FamilyManager;
import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.wyp.avatarstudio.AvatarStudio;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Registered with the sensor manager as its connection listener only between onResume and onPause.
 * Of its callbacks, the sync-end, OTA and event-bus ones do the work, while the discovery,
 * connection, write and history callbacks are empty.
 */
public class DeviceSettingFragment extends ParentListFragment implements
        HumiSensorConnectionStateListener, OtaDevice.DeviceStateCallback, FragmentEventBusInterface{
    static final String TAG = "-------T201-------"+ DeviceSettingFragment.class.getSimpleName();
    /**
     * Argument keys shared by getNewInstance, which writes them, and onActivityCreated, which
     * reads them back into mDeviceAddress and mTuyaDevice.
     */
    public static final String ADDRESS_PARAMETER = "deviceAddress";
    public static final String TUYA_DETAILS_PARAMETER = "tuyaDetails";
    /** Default min and max desired humidity */
    private static final int MAX_DESIRED_HUMIDITY = 100;
    private static final int MIN_DESIRED_HUMIDITY = 0;

    /**
     * Numbered like the row positions that updateDeviceSettingsSummary, updateCalibrationMode and
     * updateWorkingMode pass as literals: 2 desired temperature, 3 desired humidity, 4 upload
     * period, 5 and 6 the sensitivities, 7 the "T401" calibration row and 8 working mode.
     */
    private static final int DESIRED_SETTING_TEMP_TYPE = 2;
    private static final int DESIRED_SETTING_HUMIDITY_TYPE = 3;
    private static final int TEMPERATURE_UPLOAD_TIME_TYPE = 4;
    private static final int TEMPERATURE_SENSITIVITY_TYPE = 5;
    private static final int HUMIDITY_SENSITIVITY_TYPE = 6;
    private static final int CALIBRATION_SETTING_TYPE = 7;
    private static final int WORKING_MODE_SETTING_TYPE = 8;

    /** Default min and max temperature */
    private static int MIN_DESIRED_TEMPERATURE = -30;
    /**
     * Both bounds are static and initViewData overwrites them with the Celsius range -30 to 60 or
     * its Fahrenheit conversion, so they hold whichever unit the last shown fragment used.
     */
    private static int MAX_DESIRED_TEMPERATURE = 60;
    /**
     * Gives at least one integer digit and exactly one decimal, so 2 becomes "2.0" and -0.5 stays
     * "-0.5"; used for calibration offsets and corrected temperatures.
     */
    private static DecimalFormat FLOAT_FORMAT = new DecimalFormat("######0.0");
    /**
     * Upload period picker range 1 to 60, giving 60 rows; configUploadTimeNumberPickerView builds
     * one label per value.
     */
    private static final int max_upload_time_period = 60;
    private static final int min_upload_time_period = 1;
    /**
     * Temperature sensitivity is picked and stored as whole Celsius steps 1 to 20; in Fahrenheit
     * mode only the labels are converted.
     */
    private static final int max_sensitivity_temperature = 20;
    private static final int min_sensitivity_temperature = 1;
    /**
     * Humidity sensitivity picker range, 1 to 100 with 100 rows.
     */
    private static final int max_sensitivity_humidity = 100;
    private static final int min_sensitivity_humidity = 1;
    /** String resources */
    @BindString(R.string.desired_temperature)
    String DESIRED_TEMPERATURE;
    @BindString(R.string.desired_temperature_value)
    String DESIRED_TEMPERATURE_VALUE;
    @BindString(R.string.desired_humidity_value)
    String DESIRED_HUMIDITY_VALUE;

    @BindString(R.string.header_device_information)
    String APP_INFORMATION_HEADER;
    @BindString(R.string.header_device_alarm)
    String APP_ALARM_SETTING_HEADER;
    @BindString(R.string.header_connections)
    String CONNECTION_HEADER;
    @BindString(R.string.update_setting_string)
    String UPDATE_SETTING;

    /** Preference labels */
    @BindString(R.string.label_smart_gadgets)
    String DEVICES_PREFERENCE_LABEL;
    @BindString(R.string.label_temperature_unit)
    String TEMPERATURE_PREFERENCE_LABEL;
    @BindString(R.string.label_glossary)
    String GLOSSARY_PREFERENCE_LABEL;
    @BindString(R.string.header_device_setting)
    String USER_PREFERENCES_HEADER;
    /**
     * Prefix marking an image URI that names a built-in scene picture by index instead of a file
     * or web image; setHeaderBackground strips it and parses the rest as an integer.
     */
    @BindString(R.string.image_uri_drawable_string_start)
    String DRAWABLE_STRING;

    @BindString(R.string.alert_type_title_humidity)
    String ALARM_HUMIDITY_TITLE;
    @BindString(R.string.alert_type_title_temperature)
    String ALARM_TEMPERATURE_TITLE;

    /** Strings */
    @BindString(R.string.typeface_condensed)
    String CONDENSED_TYPEFACE;
    @BindString(R.string.typeface_bold)
    String BOLD_TYPEFACE;
    @BindString(R.string.unit_fahrenheit)
    String FAHRENHEIT_UNIT;
    @BindString(R.string.unit_celsius)
    String CELSIUS_UNIT;
    @BindString(R.string.unit_humidity)
    String HUMIDITY_UNIT;
    @BindString(R.string.header_device_name)
    String DEVICE_NAME;
    @BindString(R.string.header_device_scenes)
    String DEVICE_SCENES;
    @BindString(R.string.header_device_signal)
    String DEVICE_SIGNAL;
    @BindString(R.string.header_device_alert_message)
    String DEVICE_ALERT_MESSAGES;
    @BindString(R.string.header_device_desired_temp)
    String DEVICE_DESIRED_TEMP;
    @BindString(R.string.temperature_min_max_title)
    String TEMP_DESIRED_SETTINGS_TITLE;
    @BindString(R.string.humidity_min_max_title)
    String HUMIDITY_DESIRED_SETTINGS_TITLE;
    @BindString(R.string.header_device_desired_humidity)
    String DEVICE_DESIRED_HUMIDITY;
    @BindString(R.string.header_device_temp_cali)
    String DEVICE_TEMP_CALI;
    @BindString(R.string.header_device_humidity_cali)
    String DEVICE_HUMIDITY_CALI;
    @BindString(R.string.header_device_updata)
    String DEVICE_UPDATA;
    @BindString(R.string.header_device_address)
    String DEVICE_ADDRESS;
    @BindString(R.string.header_device_mode)
    String DEVICE_MODE;
    @BindString(R.string.delete_device)
    String DELETE_DEVICE;
    @BindString(R.string.delete_device_all)
    String DELETE_DEVICE_ALL;
    @BindString(R.string.delete_device_only)
    String DELETE_DEVICE_ONLY;
    @BindString(R.string.desired_temperature_title)
    String DEVICE_SETTING_DESIRED_TEMPERATURE_TITLE;
    @BindString(R.string.not_set)
    String NOT_SET_STRING;
    /**
     * Used as the fourth option text of the picture picker; saveImageInformation turns a returned
     * DEFAULT_STRING into an empty URI, which shows the default header.
     */
    @BindString(R.string.default_string)
    String DEFAULT_STRING;
    @BindString(R.string.device_setting_calibration)
    String DEVICE_SETTING_CALI;
    @BindString(R.string.device_setting_desired_conditions)
    String DEVICE_SETTING_DESIRED_CONDITIONS;
    @BindString(R.string.device_version_setting)
    String SETTING_DEVICE_VERSION_STR;
    @BindString(R.string.device_version_setting_failed)
    String SETTING_DEVICE_VERSION_FAILED_STR;
    @BindString(R.string.calibration_setting)
    String SETTING_CALIBRATION_STR;
    @BindString(R.string.calibration_setting_failed)
    String SETTING_CALIBRATION_FAILED_STR;
    @BindString(R.string.calibration_setting_success)
    String SETTING_CALIBRATION_SUCCESS_STR;
    @BindString(R.string.device_setting_by_ble_failed)
    String SETTING_DEVICE_BLE_FAILED_STR;
    @BindString(R.string.device_version_update_waiting)
    String SETTING_DEVICE_VERSION_UPDATE_WAITING_STR;
    /** Device Mode */
    @BindString(R.string.header_device_mode_sensitive)
    String MODE_SENSITIVE;
    @BindString(R.string.header_device_mode_normal)
    String MODE_NORMAL;
    @BindString(R.string.header_device_mode_save_power)
    String MODE_SAVE_POWER;
    @BindString(R.string.header_device_mode_logger)
    String MODE_LOGGER;
    @BindString(R.string.working_mode_setting)
    String SETTING_WORKING_MODE;
    @BindString(R.string.working_mode_setting_failed)
    String SETTING_WORKING_MODE_FAILED;
    @BindString(R.string.working_mode_setting_success)
    String SETTING_WORKING_MODE_SUCCESS;
    /** T401 ADDED**/
    @BindString(R.string.temperature_upload_time_unit)
    String TEMPERATURE_UPLOAD_TIME_UNIT;
    @BindString(R.string.temperature_upload_time)
    String TEMPERATURE_UPLOAD_TIME_STRING;
    @BindString(R.string.temperature_sensitivity_string)
    String TEMPERATURE_SENSITIVITY_STRING;
    @BindString(R.string.humidity_sensitivity_string)
    String HUMIDITY_SENSITIVITY_STRING;
    @BindString(R.string.share_device_title)
    String SHARE_DEVICE_TITLE;
    @BindString(R.string.share_device_information)
    String SHARE_DEVICE_INFORMATION;

    @BindString(R.string.shared_users_tip)
    String SHARE_DEVICE_TIP;
    @BindString(R.string.unshare_device_button)
    String UNSHARE_STRING;
    @BindView(R.id.default_item_icon)
    LinearLayout mHeaderDefaultIcon;
    @BindView(R.id.camera_icon)
    ImageView mCameraIcon;
    @BindView(R.id.battery_text)
    TextView mBattery;
    @BindView(R.id.battery_icon)
    ImageView mBatteryIcon;
    @BindView(R.id.head_bg)
    ImageView mHeadBgImg;
    @BindView(R.id.listitem_device_name)
    TextView mDeviceName;
    @BindView(R.id.listitem_location_text)
    TextView mLocationText;
    @BindView(R.id.item_header_device_information)
    RelativeLayout mHeadInformation;
    @BindView(R.id.listitem_icon)
    ImageView mDeviceIcon;
    @BindView(R.id.device_shared_state)
    TextView mShareState;

    /** Adapters */
    private PreferenceAdapter mDeviceInformationAdapter;
    /**
     * Editable rows in the order refreshUserPreferenceAdapter adds them: 0 name, 1 scenes, 2
     * desired temperature, 3 desired humidity, then for "T401" devices 4 upload period, 5 and 6
     * sensitivities, 7 calibration and 8 alert messages, otherwise 4 calibration and 5 alert
     * messages. Later updates address rows by these positions, so adding or reordering rows means
     * changing those indexes too.
     */
    private DeviceSettingAdapter mDeviceSettingAdapter;
    /**
     * Holds the single bottom row, labelled unshare for devices received from another user and
     * delete for owned ones.
     */
    private DeviceSettingRemoveAdapter mDeviceRemoveDeviceAdapter;
    /**
     * Stacks the three row adapters under section headers; it is set as the list adapter again on
     * every onResume.
     */
    private SectionAdapter mSectionAdapter;
    /**
     * Device model loaded from the database by address. Dialogs change it in place and then
     * persist it or send it over BLE, so it is the state shared by the views, the database writes
     * and the async callbacks.
     */
    private GadgetModel mDevice;
    /**
     * Cloud-side details from the fragment arguments; supply the ID, IP, MAC and time zone for the
     * information dialog and the ID for the shared-user query.
     */
    private BelnenixDevice mTuyaDevice;

    /** Private variables */
    private BelnenixSmartSensorManager mSmartDeviceManager;
    /**
     * Key for every database lookup and update, and the Bluetooth address used for the firmware
     * upgrade.
     */
    private String mDeviceAddress;
    /**
     * Re-read from Settings on each onResume. Temperatures are kept on the Fahrenheit scale:
     * Celsius picks are converted with convertToF before storing and stored values with convertToC
     * for display, and this flag selects whether those conversions run.
     */
    private boolean mIsFahrenheit;
    private float mDesiredTemperatureMin;
    private float mDesiredTemperatureMax;
    private float mDesiredHumidityMin;
    private float mDesiredHumidityMax;
    /**
     * Alert switches copied from the stored device in initAddedDevices; written back onto the
     * model whenever a desired range bound changes.
     */
    private boolean mDesiredTemperatureAlertState = false;
    private boolean mDesiredHumidityAlertState = false;
    private String mTemperatureUnit;
    /**
     * Mode picked in the mode dialog but not yet confirmed by the device; updateWorkingMode copies
     * it onto mDevice after a successful sync and the cancel button restores it from mDevice.
     */
    private T201Data.DeviceMode mDeviceMode = T201Data.DeviceMode.NORMAL;

    /**
     * Display strings set by getActualTemperatureAndHumidityData with an English number format, so
     * the calibration dialog can parse them back with Float.parseFloat.
     */
    private String mActualTemperature;
    private String mActualHumidity;
    /**
     * Calibration offsets in the display unit while the calibration dialog is open; the stored
     * temperature offset stays on the Fahrenheit scale.
     */
    private float mCalibrationTempModify = 0.0f;
    private float mCalibrationHumidityModify = 0.0f;
    private MessageDialog mCalibrationDialog = null;
    /**
     * Last wait dialog shown; onUserDefineSyncDataEnd handles a result only when this is non-null.
     */
    private TipDialog mWaitingDialog = null;
    /** OTA connection state: 0 disconnected, 1 connecting, 2 upgrading */
    private int mConnectState = 0;
    /**
     * Version last read from the sensor; passed to the new OtaDevice and written to the version
     * row.
     */
    private String mDeviceVersion;
    /**
     * Bundled firmware version and asset file name, chosen in onResume by device type;
     * firmwareName keeps its earlier value for other types.
     */
    private String firmwareVersion;
    private String firmwareName = "";
    private OtaDevice otaDevice;
    /**
     * Setting option of the dialog opened last. Async results use it to pick the database update
     * and the row summary to refresh, so it must be set before a sync starts.
     */
    private int mTuyaSettingOption;
    /**
     * Copied from mTuyaDevice each time the address row is tapped, just before the information
     * dialog opens.
     */
    private String mTuyaDeviceMacString = "";
    private String mTuyaDeviceIdString = "";
    private String mTuyaDeviceIpString = "";
    private String mTuyaDeviceTimeZoneString = "";
    /**
     * Users this device is shared with; filled by getSharedUsers and changed in place by the share
     * sheet's add and remove callbacks.
     */
    List<SharedUserInfoBean> mSharedUsers = new ArrayList<>();
    /**
     * Country used for sharing, set by initCountryInfo or setCountryInformation; the code is sent
     * with the share request, and "86" also lets isInputReady accept 11-digit numeric account
     * names.
     */
    private String mCountryName = "";
    String mCountryCode = "";


    /**
     * Refreshes everything on each return to the foreground. The unit flag and the device model
     * are loaded before the three refresh calls because every row reads mIsFahrenheit and mDevice.
     * The listener registered here is removed in onPause. The version and asset name picked by
     * type are what updateDeviceVersionMode compares against and checkOTAFirmware copies.
     */
    @Override
    public void onResume() {
        super.onResume();
        mIsFahrenheit = Settings.getInstance().isTemperatureUnitFahrenheit();
        initAddedDevices();
        refreshUserPreferenceAdapter();
        refreshPreferenceAdapter();
        refreshPreferenceRemoveAdapter();
        setListAdapter(mSectionAdapter);
        mSmartDeviceManager.setConnectionStateListener(this);
        String type = mDevice.getDeviceType();
        // Matching ignores case but the asset name uses the upper-case literal, built from the
        // type, "_V", the bundled version and ".bin"; unknown types get the default version and no
        // new asset name.
        if (type != null) {
            if (type.equalsIgnoreCase("T201")){
                firmwareVersion = CommonConfig.SENSOR_FIRMWARE_VERSION_T201;
                firmwareName = "T201_"+"V"+firmwareVersion+".bin";
            }else if (type.equalsIgnoreCase("T301")){
                firmwareVersion = CommonConfig.SENSOR_FIRMWARE_VERSION_T301;
                firmwareName = "T301_"+"V"+firmwareVersion+".bin";
            }else if (type.equalsIgnoreCase("T401")){
                firmwareVersion = CommonConfig.SENSOR_FIRMWARE_VERSION_T401;
                firmwareName = "T401_"+"V"+firmwareVersion+".bin";
            }else if (type.equalsIgnoreCase("T306")){
                firmwareVersion = CommonConfig.SENSOR_FIRMWARE_VERSION_T306;
                firmwareName = "T306_"+"V"+firmwareVersion+".bin";
            }else {
                firmwareVersion = CommonConfig.SENSOR_FIRMWARE_VERSION_DEFAULT;
            }
        }
    }

    /**
     * Flushes real-time data for all stored devices, then detaches the OTA callback so no state
     * events reach a destroyed fragment. Only an upgrade in progress, state 2, is disconnected; a
     * connection still in state 1 is left as it is.
     */
    @Override
    public void onDestroy() {
        LogUtils.d("onDestroy()");
        DeviceNameDatabaseManager.getInstance().updateAllDevicesRealTimeData();
        if(otaDevice != null){
            otaDevice.setDeviceStateCallback(null);
            if(mConnectState == 2) {
                otaDevice.disconnect();
            }
        }
        super.onDestroy();
    }

    /**
     * Builds the SectionAdapter and three empty row adapters; rows are added later by the refresh
     * methods in onResume. Section order is device settings, device information and the removal
     * row under an empty caption. It reads the bound header strings, so ButterKnife.bind must run
     * first.
     */
    private void initPreferencesList() {
        mSectionAdapter = new SectionAdapter() {
            @Override
            protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                // Reuses a recycled header view when the list hands one back and inflates only the
                // first time.
                if (convertView == null) {
                    convertView= View.inflate(getParent(), R.layout.listitem_scan_header, null);
                }
                TextView view = convertView.findViewById(R.id.scan_list_head);
                view.setText(caption);
                return convertView;
            }
        };
        initUserPreferenceAdapter();
        initDeviceInformationAdapter();
        initRemoveDeviceAdapter();

        if(mDeviceSettingAdapter == null){
            LogUtils.e("initPreferencesList -> User preferences adapter can't be null");
            return;
        }
        // add sections to adapter
        mSectionAdapter.addSectionToAdapter(USER_PREFERENCES_HEADER, mDeviceSettingAdapter);
        mSectionAdapter.addSectionToAdapter(APP_INFORMATION_HEADER, mDeviceInformationAdapter);
        mSectionAdapter.addSectionToAdapter("", mDeviceRemoveDeviceAdapter);

    }

    /**
     * Creates the fragment with the address and the cloud device stored in its arguments, so both
     * survive recreation by the framework; the device object goes into the Bundle through
     * Serializable.
     */
    public static DeviceSettingFragment getNewInstance(String deviceAddress, BelnenixDevice tuyaDevice) {
        DeviceSettingFragment f = new DeviceSettingFragment();
        Bundle args = new Bundle();
        // Add arguments to the bundle
        args.putString(ADDRESS_PARAMETER, deviceAddress);
        args.putSerializable(TUYA_DETAILS_PARAMETER, tuyaDevice);
        f.setArguments(args);
        return f;
    }
    /**
     * Loads the device from the added devices list
     **/
    private void initAddedDevices(){
        // Looks up the device only when at least one device is stored, otherwise mDevice keeps its
        // earlier value. The lookup result is dereferenced at once, so the address must belong to
        // a stored device.
        List<String> addedDevices = DeviceNameDatabaseManager.getInstance().getAddedDevicesList();
        if(addedDevices!= null && addedDevices.size() != 0){
            // get is added devices list
            mDevice = DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(mDeviceAddress);
            mDesiredTemperatureAlertState = mDevice.getTemperatureAlertState();
            mDesiredHumidityAlertState = mDevice.getHumidityAlertState();
            // Runs after mDevice is set because it fills the header from the model.
            initViewData();
        }
    }

    /**
     * Reads the arguments before onResume runs, so initAddedDevices already has the address.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            mDeviceAddress = getArguments().getString(ADDRESS_PARAMETER);
            mTuyaDevice = (BelnenixDevice) getArguments().getSerializable(TUYA_DETAILS_PARAMETER);
        }
    }

    /**
     * Counterpart of the registration in onResume, so sync results are delivered here only while
     * the fragment is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        mSmartDeviceManager.setConnectionStateListener(null);
    }

    /**
     * Binding must precede initPreferencesList because the section captions are bound strings. The
     * manager is fetched here, before the first onResume uses it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_device_setting_list, container, false);
        ButterKnife.bind(this, view);
        initPreferencesList();
        mSmartDeviceManager = BelnenixSmartSensorManager.getInstance();

        return view;
    }

    @Override
    public void onGadgetDiscovered(GadgetModel gadget) {

    }

    /**
     * Copies the RSSI and raw broadcast data from a scan result onto the model when the address
     * matches, loading the model first if needed. No view is changed, so the new data shows on the
     * next initViewData.
     */
    public void updateBroadcastData(GadgetModel gadget) {
        if(mDeviceAddress != null && mDeviceAddress.equals(gadget.getAddress())){
            if(mDevice == null){
                mDevice = DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(mDeviceAddress);
            }
            mDevice.setRssi(gadget.getRssi());
            mDevice.setActualData(gadget.getActualData());
        }
    }

    @Override
    public void onConnectionStateChanged(GadgetModel gadget, boolean connectionState) {

    }

    @Override
    public void onUserDefineGadgetConnectionChanged(String deviceAddress, SensorConnectionState connectionState, int errorCode) {
        // Only the address is compared; the switch has no cases, so nothing changes for any state.
        if(deviceAddress.equals(mDeviceAddress)){
            switch (connectionState){
                default:
                    break;
            }

        }
    }
    /**
     * Treats only the type "T401", in any case, as a cloud device; a null type gives false. The
     * answer decides the extra rows and their positions, whether desired-range changes are synced
     * to the device or only saved, and whether renaming goes through the cloud first.
     */
    public static boolean isTuyaDevice(GadgetModel gadget){
        String type = gadget.getDeviceType();
        if(type != null && type.equalsIgnoreCase("T401")){
            return true;
        }
        return false;
    }

    /**
     * Decodes the stored broadcast into Celsius temperature, humidity and battery, and returns
     * null when T201Data.getBroadCastData rejects the data. As side effects it reloads the
     * calibration offsets in the display unit and stores the two display strings for the
     * calibration dialog. For example, Celsius mode with decoded values 21.46, 55.25 and 87.9
     * gives "21.5", "55.25" and "87".
     */
    private String[] getActualTemperatureAndHumidityData(){
        if(mIsFahrenheit){
            mCalibrationTempModify = mDevice.getTemperatureCali();
        }else{
            mCalibrationTempModify = Converter.convertToCUnit(mDevice.getTemperatureCali());
        }

        mCalibrationHumidityModify = mDevice.getHumidityCali();

        // Filled by the decoder with temperature in Celsius, humidity and battery percentage, in
        // that order.
        float[] allData = new float[3];
        LogUtils.d("mDevice.getActualData()="+mDevice.getActualData());

        if(!T201Data.getBroadCastData(mDevice.getActualData(), allData)) {
            return null;
        }

        float temperatureC = allData[0];
        float humidity = allData[1];

        // English locale keeps a dot as decimal mark whatever the phone's language, which the
        // later Float.parseFloat needs.
        NumberFormat format = NumberFormat.getNumberInstance(Locale.ENGLISH);
        format.setMaximumFractionDigits(1);
        format.setMinimumFractionDigits(1);
        float tempToShow = mIsFahrenheit ? Converter.convertToF(temperatureC) : temperatureC;
        String temperatureString = format.format(tempToShow);

        // The same formatter is reused, so humidity gets one or two decimals while temperature got
        // exactly one.
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(1);
        String humidityString = format.format(humidity);


        // The cast truncates the battery value to a whole number before formatting.
        String[] data = new String[]{temperatureString, humidityString, String.format(Locale.ENGLISH, "%d",(int)allData[2])};
        mActualTemperature = temperatureString;
        mActualHumidity = humidityString;
        return data;
    }
    /**
     * Init a view with actual and desired data and fill it
     */
    private void initViewData() {
        // Unit and the static picker bounds are set before the null check, so they follow the
        // current unit even when no device is loaded. The casts truncate the converted Fahrenheit
        // bounds toward zero.
        mTemperatureUnit = mIsFahrenheit ? FAHRENHEIT_UNIT : CELSIUS_UNIT;
        MIN_DESIRED_TEMPERATURE = (int) (mIsFahrenheit ? Converter.convertToF(-30.0f) : -30.0f);
        MAX_DESIRED_TEMPERATURE = (int) (mIsFahrenheit ? Converter.convertToF(60.0f) : 60.0f);

        if (mDevice == null) {
            LogUtils.d("initViewData MDEVICE = NULL");
            return;
        }

        // The location line shows the scene label and is hidden when the model has none.
        if (mDevice.getScenes() != null) {
            mLocationText.setVisibility(View.VISIBLE);
            mLocationText.setText(mDevice.getScenes());
        } else {
            mLocationText.setVisibility(View.GONE);
        }

        mDeviceName.setVisibility(View.VISIBLE);
        mDeviceName.setText(mDevice.getName());
        // The shared badge is visible only for devices received from another user.
        mShareState.setVisibility(mDevice.getShare() ? View.VISIBLE : View.GONE);

        // Only the four known type strings change the icon; other types keep the layout's icon.
        if (mDevice.getDeviceType().equalsIgnoreCase("T201")) {
            mDeviceIcon.setImageResource(R.drawable.sensor_t201_icon);
        } else if (mDevice.getDeviceType().equalsIgnoreCase("T301")){
            mDeviceIcon.setImageResource(R.drawable.sensor_t301_icon);
        } else if (mDevice.getDeviceType().equalsIgnoreCase("T306")){
            mDeviceIcon.setImageResource(R.drawable.sensor_t306_icon);

        } else if (mDevice.getDeviceType().equalsIgnoreCase("T401")){
            mDeviceIcon.setImageResource(R.drawable.sensor_t401_icon);
        }

        String[] actualData = getActualTemperatureAndHumidityData();
        // Battery and header background change only when the broadcast decodes; a failed decode
        // leaves the previous header in place.
        if (actualData != null && actualData.length != 0) {
            String battery = actualData[2];
            int batteryRes;
            int b = Integer.parseInt(battery);
            String batteryShow = battery+ String.format(Locale.ENGLISH, "%s","%");

            // Five levels in 20-point steps with exclusive bounds: 87 gives level 5, exactly 80
            // gives level 4, and 20 or less gives level 1.
            if(b > 80){
                batteryRes = R.drawable.icon_battery_5;
            }else if(b > 60){
                batteryRes = R.drawable.icon_battery_4;
            }else if(b > 40){
                batteryRes = R.drawable.icon_battery_3;
            }else if(b > 20){
                batteryRes = R.drawable.icon_battery_2;
            }else{
                batteryRes = R.drawable.icon_battery_1;
            }
            mBattery.setText(batteryShow);
            mBatteryIcon.setImageResource(batteryRes);
            setHeaderBackground();
        }

    }
    /**
     * Three cases: an empty URI shows the default icon on a transparent header, a URI starting
     * with DRAWABLE_STRING names a built-in scene picture by index, and anything else is loaded by
     * Glide. For example, DRAWABLE_STRING followed by "3" shows the freezer scene.
     */
    private void setHeaderBackground() {
        String uri = mDevice.getImageUri();
        if (uri == null || TextUtils.isEmpty(uri)) {
            mHeadBgImg.setVisibility(View.INVISIBLE);
            mHeaderDefaultIcon.setVisibility(View.VISIBLE);
            mHeadInformation.setBackgroundResource(android.R.color.transparent);
        } else {
            mHeaderDefaultIcon.setVisibility(View.INVISIBLE);
            mHeadBgImg.setVisibility(View.VISIBLE);
            if (uri.startsWith(DRAWABLE_STRING)) {
                int resId = getScenesResourceById(uri.substring(DRAWABLE_STRING.length()));
                mHeadBgImg.setImageResource(resId);
                LogUtils.d("setHeaderBackground , drawable="+resId);
            } else {
                updateHeaderBgImage(uri, mHeadBgImg);
            }
            mHeadInformation.setBackgroundResource(R.color.header_information_background_color);
        }
    }
    /**
     * Maps scene indexes 0 to 7 to built-in pictures; any other number falls back to the
     * living-room picture, and a non-numeric suffix makes parseInt throw NumberFormatException.
     */
    private int getScenesResourceById(String scenesId){
        int id = Integer.parseInt(scenesId);
        int resultId = R.drawable.scenes_livingroom;
        switch (id){
            case 0:
                resultId = R.drawable.scenes_livingroom;
                break;
            case 1:
                resultId = R.drawable.scenes_outside;
                break;
            case 2:
                resultId = R.drawable.scenes_childrenroom;
                break;
            case 3:
                resultId = R.drawable.scenes_freezer;
                break;
            case 4:
                resultId = R.drawable.scenes_cigar;
                break;
            case 5:
                resultId = R.drawable.scenes_wine;
                break;
            case 6:
                resultId = R.drawable.scenes_pethouse;
                break;
            case 7:
                resultId = R.drawable.scenes_music;
                break;
            default:
                break;
        }
        return resultId;
    }

    /**
     * Loads the picture center-cropped, showing the default header picture while loading and on
     * error. Both listener methods only log and return false, so Glide still applies the result or
     * the error drawable itself.
     */
    private void updateHeaderBgImage(String uri, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.listitem_head_bg)
                .error(R.drawable.listitem_head_bg)
                .centerCrop();
        Glide.with(imageView).load(uri).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                LogUtils.d("Load fail, E=" + e + " ,isFirstResource=" + isFirstResource);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                LogUtils.d("Load sucess,");
                return false;
            }
        }).into(imageView);
    }

    /**
     * Asks for the storage and camera permission groups before the picker opens. Granting leads to
     * selectAvatar; denial shows a dialog whose positive button opens the app's system settings
     * page; the rationale callback only logs.
     */
    private  void jumpAvatar(){
        PermissionHelper.with(getActivity())
                .debugMode(true)
                .permissions(Permission.GROUP_STORAGE, Permission.GROUP_CAMERA)
                .requestCode(100)
                .callback(new OnPermissionsCallback() {
                    @Override
                    public void onPermissionsGranted(int requestCode, List<String> permissions, int requestType) {
                        LogUtils.d("SUCCESS");
                        DeviceSettingFragment.this.selectAvatar();
                    }

                    @Override
                    public void onPermissionsDenied(int requestCode, List<String> permissions) {
                        String message_title = getResources().getString(R.string.permission_fail_tip_title);
                        String message_message = getResources().getString(R.string.permission_fail_tip_message);
                        String message_setting = getResources().getString(R.string.permission_fail_tip_setting);
                        String message_cancel = getResources().getString(R.string.permission_fail_tip_cancel);
                        new AlertDialog.Builder(getActivity()).setTitle(message_title)
                                .setMessage(message_message).setNegativeButton(message_cancel, null)
                                .setPositiveButton(message_setting, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PermissionHelper.startPackageSettings(Objects.requireNonNull(DeviceSettingFragment.this
                                                .getActivity()));
                                    }
                                }).create().show();
                    }

                    @Override
                    public void onShowRequestPermissionRationale(int requestCode, List<String> permissions, Rationale rationale) {
                        LogUtils.d("onShowRequestPermissionRationale");
                    }
                })
                .request();
    }
    /**
     * Sizes the crop to the screen width minus twice the y40 margin and to the y250 height, using
     * the same size for aspect ratio and output. For example, a 1080-pixel screen with a 40-pixel
     * margin gives a crop 1000 pixels wide.
     */
    public void selectAvatar() {
        DisplayMetrics dm = new DisplayMetrics();
        float cropWidth;
        float cropHeight;
        if (getParent() != null && getParent().getWindowManager() != null) {
            getParent().getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        cropWidth = dm.widthPixels;
        int supportHeight = getResources().getDimensionPixelSize(R.dimen.y250);
        cropHeight = supportHeight;
        cropWidth = cropWidth - (getResources().getDimensionPixelSize(R.dimen.y40) * 2);
        String take_from_gallery_string = getResources().getString(R.string.label_select_from_gallery);
        String take_from_camera_string = getResources().getString(R.string.label_select_from_camera);
        String cancel = getResources().getString(R.string.label_select_from_cancel);
        AvatarStudio.Builder builder = new AvatarStudio.Builder(getActivity())
                .needCrop(true)
                .setTextColor(Color.BLUE)
                .dimEnabled(true)
                .setAspect((int) cropWidth, (int) cropHeight)
                .setOutput((int) cropWidth, (int) cropHeight)
                .setText(take_from_camera_string, take_from_gallery_string, DEFAULT_STRING, cancel);

        // The chosen URI, or DEFAULT_STRING when the default option is picked, is stored for this
        // device.
        builder.show(new AvatarStudio.CallBack() {

            @Override
            public void callback(String uri) {
                saveImageInformation(uri, mDeviceAddress);
            }
        });
    }
    /**
     * Stores the header picture in the model and the database, then redraws the header;
     * DEFAULT_STRING becomes an empty URI so setHeaderBackground shows the default icon.
     */
    private void saveImageInformation(String uri, String mac){
        LogUtils.d("setHeaderBackground count mac=" + mac + " ,headPicUrl=" + uri);
        uri = uri.equals(DEFAULT_STRING) ? "" : uri;
        mDevice.setImageUri(uri);
        DeviceNameDatabaseManager.getInstance().updateDeviceHeaderImageUri(mac, uri);
        setHeaderBackground();
    }
    /**
     * Bound by ButterKnife to the camera icon; a tap starts the permission check before the
     * picture picker.
     */
    @OnClick(R.id.camera_icon)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.camera_icon:
                jumpAvatar();
                break;
            default:
                break;
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

    }

    /**
     * Fills the information section. For "T401" devices this user owns the rows are share, address
     * and version at positions 0 to 2; for the rest they are address and version at 0 and 1.
     * updateDeviceVersionMode and the OTA handler rely on this order. The shared-user query only
     * starts the async load, whose result the share sheet reads later.
     */
    private void refreshPreferenceAdapter() {
        if(mDeviceInformationAdapter == null) {
            LogUtils.e("refreshUserPreferenceAdapter -> mUserPreferenceAdapter can't be null");
            return;
        }
        mDeviceInformationAdapter.clear();

        if (isTuyaDevice(mDevice)) {
            initCountryInfo();
            if(!mDevice.getShare()){
                getSharedUsers();
                deviceSettingShareDeviceAdapter();
            }
        }
        deviceSettingMacAdapter();
        deviceSettingVersionAdapter();
    }

    /**
     * Helper method to return the devices label with the number of connected devices
     */
    private String getConnectedDevicesTitle() {
        int count = BelnenixSmartSensorManager.getInstance().getConnectedDevicesCount();
        if (count == 0) {
            return DEVICES_PREFERENCE_LABEL;
        } else {
            return String.format(Locale.ENGLISH, "%s (%d)", DEVICES_PREFERENCE_LABEL, count);
        }
    }

    /**
     * Adds preference to share the device
     */
    private void deviceSettingShareDeviceAdapter() {
        // Adds the share row with an empty summary; a tap opens the share sheet.
        View.OnClickListener shareDeviceOnClick = view -> showShareDeviceDialog();
        if (mDevice == null || mDeviceAddress == null) {
            return;
        } else {
            mDeviceInformationAdapter.addPreference(SHARE_DEVICE_TITLE, "", shareDeviceOnClick);
        }
    }

    /**
     * Uses the saved country key when there is one and the default key otherwise; both paths read
     * the title and dialing number from that one key.
     */
    private void initCountryInfo() {
        String countryKey = CountryUtils.getCountryKey(MainApplication.getContext());
        if (!TextUtils.isEmpty(countryKey)) {
            mCountryName = CountryUtils.getCountryTitle(countryKey);
            mCountryCode = CountryUtils.getCountryNum(countryKey);
        } else {
            countryKey = CountryUtils.getCountryDefault(MainApplication.getContext());
            mCountryName = CountryUtils.getCountryTitle(countryKey);
            mCountryCode = CountryUtils.getCountryNum(countryKey);
        }
    }

    /**
     * Overrides the country from outside this fragment. refreshPreferenceAdapter calls
     * initCountryInfo again for "T401" devices on every onResume, so a value set here lasts only
     * until then.
     */
    public void setCountryInformation(String countryName, String countryNumber) {
        mCountryCode = countryNumber;
        mCountryName = countryName;
    }

    private void deviceSettingVersionAdapter() {
        // The row shows the stored version; a tap reads the current version from the sensor over
        // BLE.
        View.OnClickListener versionListener = view -> getDeviceVersion();
        if (mDevice == null || mDeviceAddress == null) {
            return;
        } else {
            mDeviceInformationAdapter.addPreference(DEVICE_UPDATA, mDevice.getDeviceVersion(), versionListener);
        }
    }

    /**
     * Starts the BLE version read and shows a wait dialog; the result arrives in
     * onUserDefineSyncDataEnd, which hands the parsed version to updateDeviceVersionMode. The old
     * dialog reference is dropped, not dismissed.
     */
    private void getDeviceVersion(){
        mSmartDeviceManager.startToRequestDataThroughBleConnection(mDevice, HumiSensorConnectionStateListener.UpdateDataType.UPDATE_DATA_TYPE_SYNC_DEVICE_VERSION);
        if (mWaitingDialog != null) {
            mWaitingDialog = null;
        }
        mWaitingDialog =  WaitDialog.show((AppCompatActivity) getActivity(), SETTING_DEVICE_VERSION_STR).setTheme(DialogSettings.THEME.LIGHT);
    }
    /**
     * Records the version read from the sensor and offers an update when FileUtils.compareVersion,
     * given the bundled version first and the device version second, returns true; otherwise it
     * reports that no update is needed. Either way the model, the database and the version row are
     * updated afterwards.
     */
    private void updateDeviceVersionMode(String version){
        mDeviceVersion = version;
        if (FileUtils.compareVersion(firmwareVersion, version)){
            CustomDialog.show((AppCompatActivity) getActivity(), R.layout.dialog_select_ios_new, (dialog, v) -> {
                TextView dialog_title = v.findViewById(R.id.txt_dialog_title1);
                TextView dialog_content = v.findViewById(R.id.txt_dialog_tip1);
                TextView dialog_ok = v.findViewById(R.id.btn_selectNegative1);
                TextView dialog_cancel = v.findViewById(R.id.btn_selectPositive1);

                dialog_title.setText(getString(R.string.device_version_new_update_title));
                dialog_content.setText(String.format(Locale.ENGLISH, getString(R.string.device_version_new_update_content), firmwareVersion));
                dialog_ok.setText(R.string.device_version_update_str);
                // Confirming leads to the storage permission check, then the firmware copy and the
                // OTA connection.
                dialog_ok.setOnClickListener(v1 -> {
                    dialog.doDismiss();
                    checkPermissionsOnOTA();
                });
                dialog_cancel.setText(R.string.cancel);
                dialog_cancel.setOnClickListener(v1 -> dialog.doDismiss());
            });
        }else {
           CustomDialog.show((AppCompatActivity) getActivity(), R.layout.dialog_select_ios_new, (dialog, v) -> {
               TextView dialog_title = v.findViewById(R.id.txt_dialog_title1);
               TextView dialog_content = v.findViewById(R.id.txt_dialog_tip1);
               TextView dialog_ok = v.findViewById(R.id.btn_selectNegative1);
               TextView dialog_cancel = v.findViewById(R.id.btn_selectPositive1);

               dialog_title.setText(getString(R.string.device_version_not_update_title));
               dialog_content.setText(String.format(getString(R.string.device_version_not_update_content), mDeviceVersion));
               dialog_ok.setVisibility(View.GONE);
               dialog_cancel.setText(R.string.confirm);
               dialog_cancel.setOnClickListener(v1 -> dialog.doDismiss());
           });
        }
        mDevice.setDeviceVersion(mDeviceVersion);
        DeviceNameDatabaseManager.getInstance().updateDeviceVersion(mDeviceAddress, mDeviceVersion);
        // Version is row 2 for T401 devices this user owns, after the share and address rows, and row 1
        // otherwise. This matches the order in refreshPreferenceAdapter.
        if (isTuyaDevice(mDevice) && !mDevice.getShare()) {
            mDeviceInformationAdapter.changeItemSummary(2,mDevice.getDeviceVersion());
        }else{
            mDeviceInformationAdapter.changeItemSummary(1,mDevice.getDeviceVersion());
        }
    }

    /**
     * Asks for storage permission because the firmware file is copied to and read from
     * FileUtils.FIRMWARE_PATH. Granting continues with checkOTAFirmware, denial offers the
     * settings page, and nothing happens when the fragment has no activity.
     */
    private void checkPermissionsOnOTA() {
        String message_title = getResources().getString(R.string.permission_fail_tip_title);
        String message_message = getResources().getString(R.string.permission_fail_tip_message);
        String message_setting = getResources().getString(R.string.permission_fail_tip_setting);
        String message_cancel = getResources().getString(R.string.permission_fail_tip_cancel);
        if (getActivity() != null) {
            //申请权限
            PermissionHelper.with(getActivity())
                    .debugMode(true)
                    .permissions(Permission.GROUP_STORAGE)
                    .requestCode(100)
                    .callback(new OnPermissionsCallback() {
                        //申请权限成功
                        @Override
                        public void onPermissionsGranted(int requestCode, List<String> permissions, int requestType) {
                            SLog.d("OtaDevice-SIG", "checkPermissionsOnOTA SUCCESS");
                            checkOTAFirmware();
                        }

                        //申请权限失败
                        @Override
                        public void onPermissionsDenied(int requestCode, List<String> permissions) {
                            new android.app.AlertDialog.Builder(getActivity()).setTitle(message_title)
                                    .setMessage(message_message).setNegativeButton(message_cancel, null)
                                    .setPositiveButton(message_setting, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            PermissionHelper.startPackageSettings(Objects.requireNonNull(DeviceSettingFragment.this
                                                    .getActivity()));
                                        }
                                    }).create().show();
                        }

                        //权限申请被拒绝
                        @Override
                        public void onShowRequestPermissionRationale(int requestCode, List<String> permissions, Rationale rationale) {
                            SLog.d("OtaDevice-SIG", "onShowRequestPermissionRationale");
                        }
                    })
                    .request();
        }

    }

    /**
     * Copies the bundled firmware asset to the firmware path only when no file of that name is
     * there yet, so an earlier copy is reused, then starts the upgrade. An IOException, such as an
     * asset name with no matching file, is logged and the upgrade doesn't start.
     */
    private void checkOTAFirmware() {
        try {
            String path = FileUtils.FIRMWARE_PATH + firmwareName;
            boolean exist = FileUtils.isFileExists(path);
            if (!exist && getContext()!=null) {
                InputStream inputStream = getContext().getAssets().open(firmwareName);
                FileUtils.writeFile(inputStream, path);
            }
            SLog.d("OtaDevice-SIG", "checkOTAFirmware : " + firmwareName + ",fileExists=" + exist);
            startDeviceOTA();
        } catch (IOException e) {
            SLog.d("OtaDevice-SIG", "checkOTAFirmware failed : " + e);
            e.printStackTrace();
        }
    }

    /**
     * Pauses the broadcast service, which onDisconnected resumes, builds a new OtaDevice for the
     * sensor's address and connects only when no OTA connection exists. The rest runs in
     * callbacks: onServicesDiscovered finds the write service and calls startOta, and
     * onOtaStateChanged forwards progress and the end result to OtaHandle.
     */
    private void startDeviceOTA() {
        SLog.d("OtaDevice-SIG", "startDeviceOTA, path=" + FileUtils.LOG_PATH);
        BroadcastService.setBroadcastServicePending(true);
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mDeviceAddress);
        if (device != null) {
            SLog.d("OtaDevice-SIG", "find device, address=" + mDeviceAddress);
            otaDevice = new OtaDevice(device, new byte[0], mDevice.getRssi(), mDeviceVersion);
            otaDevice.setDeviceStateCallback(this);
            // State 0 means idle; moving to 1 here keeps a second tap from opening another
            // connection while this one is being set up.
            if (mConnectState == 0) {
                otaDevice.connect(getContext());
                mConnectState = 1;
                mWaitingDialog = WaitDialog.show((AppCompatActivity) getActivity(), SETTING_DEVICE_VERSION_UPDATE_WAITING_STR).setTheme(DialogSettings.THEME.LIGHT);
            }
        }

    }

    @Override
    public void onConnected(OtaDevice device) {
        SLog.d("OtaDevice-SIG", "device onConnected");
    }

    /**
     * Any disconnect, after success, failure or a dropped link, returns to state 0, resumes the
     * broadcast service and closes the wait dialog.
     */
    @Override
    public void onDisconnected(OtaDevice device) {
        SLog.d("OtaDevice-SIG", "device onDisconnected");
        mConnectState = 0;
        BroadcastService.setBroadcastServicePending(false);
        if (mWaitingDialog != null && mWaitingDialog.isShow){
            mWaitingDialog.doDismiss();
        }
    }

    /**
     * Takes the UUID of the service holding the OTA write characteristic; with several matches the
     * last wins, and with none the field keeps its earlier value. The upgrade starts right after
     * either way.
     */
    @Override
    public void onServicesDiscovered(OtaDevice device, List<BluetoothGattService> list) {
        SLog.d("OtaDevice-SIG", "device onServicesDiscovered");
        for (BluetoothGattService service : list) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if (characteristic.getUuid().equals(OtaDevice.CHARACTERISTIC_UUID_WRITE)) {
                    device.SERVICE_UUID = service.getUuid();
                }
            }
        }
        startOta();
    }

    /**
     * Posts each state to OtaHandle instead of touching views here, so the dialogs run on the
     * handler's thread whatever thread the OTA library calls from. Progress messages carry the
     * percentage, the end states a text.
     */
    @Override
    public void onOtaStateChanged(OtaDevice device, int state) {
        SLog.d("OtaDevice-SIG", "device onOtaStateChanged");
        // 0 failure, 1 complete, 2 upgrading
        switch (state) {
            case OtaDevice.OTA_STATE_UPGRADING:
                SLog.d("OtaDevice.TAG", "ota progress : " + device.getOtaProgress() + " -- " + Thread.currentThread().getName());
                OtaHandle.obtainMessage(state, device.getOtaProgress()).sendToTarget();
                break;
            case OtaDevice.OTA_STATE_COMPLETE:
                SLog.d("OtaDevice-SIG", "ota success : ");
                OtaHandle.obtainMessage(state, "ota complete").sendToTarget();
                break;
            case OtaDevice.OTA_STATE_FAILURE:
                SLog.d("OtaDevice-SIG", "ota failure : ");
                OtaHandle.obtainMessage(state, "ota failure").sendToTarget();
                break;
        }
    }

    /**
     * Moves to state 2, which onDestroy checks before disconnecting, reads the whole firmware file
     * into memory and hands it to the OTA device; a null read is logged and nothing is sent.
     */
    private void startOta() {
        mConnectState = 2;
        String path = FileUtils.FIRMWARE_PATH + firmwareName;
        SLog.d("OtaDevice-SIG", "connect sensor ble, start Ota firmware :%s" + path);
        byte[] firmware = BLEUtil.readFirmware(path);
        if (firmware == null) {
            SLog.d("OtaDevice-SIG", "firmware null");
            return;
        }
        otaDevice.startOta(firmware);
    }
    /**
     * Built with the looper of the thread that constructs the fragment, and handles OTA results
     * there. Progress is ignored. Completion closes the wait dialog, shows success and records the
     * bundled version as the device version in the model, database and version row, using the same
     * row rule as updateDeviceVersionMode. Failure offers a retry that restarts from the
     * permission check.
     */
    private Handler OtaHandle = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 0 failure, 1 complete, 2 upgrading
            switch (msg.what) {
                case OtaDevice.OTA_STATE_UPGRADING:
                    break;
                case OtaDevice.OTA_STATE_COMPLETE:
                    if (mWaitingDialog != null && mWaitingDialog.isShow){
                        mWaitingDialog.doDismiss();
                    }
                    CustomDialog.show((AppCompatActivity)getActivity(), R.layout.dialog_select_ios_new, (dialog, v) -> {
                        TextView dialog_title = v.findViewById(R.id.txt_dialog_title1);
                        TextView dialog_content = v.findViewById(R.id.txt_dialog_tip1);
                        TextView dialog_ok = v.findViewById(R.id.btn_selectNegative1);
                        TextView dialog_cancel = v.findViewById(R.id.btn_selectPositive1);

                        dialog_title.setText(getString(R.string.device_version_update_succ));
                        dialog_content.setVisibility(View.GONE);
                        dialog_ok.setVisibility(View.GONE);
                        dialog_cancel.setText(R.string.ok);
                        dialog_cancel.setOnClickListener(v1 -> dialog.doDismiss());
                    });
                    mDevice.setDeviceVersion(firmwareVersion);
                    DeviceNameDatabaseManager.getInstance().updateDeviceVersion(mDeviceAddress, firmwareVersion);
                    if (isTuyaDevice(mDevice) && !mDevice.getShare()) {
                        mDeviceInformationAdapter.changeItemSummary(2,mDevice.getDeviceVersion());
                    }else{
                        mDeviceInformationAdapter.changeItemSummary(1,mDevice.getDeviceVersion());
                    }
                    SLog.d("OtaDevice-SIG", "ota success");
                    break;
                case OtaDevice.OTA_STATE_FAILURE:
                    SLog.d("OtaDevice-SIG", "ota failed");
                    if (mWaitingDialog != null && mWaitingDialog.isShow){
                        mWaitingDialog.doDismiss();
                    }
                    CustomDialog.show((AppCompatActivity)getActivity(), R.layout.dialog_select_ios_new, (dialog, v) -> {
                        TextView dialog_title = v.findViewById(R.id.txt_dialog_title1);
                        TextView dialog_content = v.findViewById(R.id.txt_dialog_tip1);
                        TextView dialog_ok = v.findViewById(R.id.btn_selectNegative1);
                        TextView dialog_cancel = v.findViewById(R.id.btn_selectPositive1);

                        dialog_title.setText(getString(R.string.device_version_update_fail));
                        dialog_content.setVisibility(View.GONE);
                        dialog_ok.setText(R.string.device_version_update_retry);
                        dialog_ok.setOnClickListener(v1 -> {
                            DeviceSettingFragment.this.checkPermissionsOnOTA();
                            dialog.doDismiss();
                        });
                        dialog_cancel.setText(R.string.cancel);
                        dialog_cancel.setOnClickListener(v1 -> dialog.doDismiss());
                    });
            }
            return false;
        }
    });

    /**
     * Init user preferences adapter and it's click listeners
     */
    private void initUserPreferenceAdapter() {
        // Only creates the adapter; refreshUserPreferenceAdapter adds the rows.
        mDeviceSettingAdapter = new DeviceSettingAdapter();
    }

    /**
     * Refresh user preferences adapter and fill it with preference items
     */
    private void refreshUserPreferenceAdapter() {

        // Rebuilds the settings rows from scratch so each onResume shows the current model; the
        // add order sets the row positions listed at mDeviceSettingAdapter.
        if(mDeviceSettingAdapter == null) {
            LogUtils.e("refreshUserPreferenceAdapter -> mUserPreferenceAdapter can't be null");
            return;
        }
        // clear existing data
        mDeviceSettingAdapter.clear();
        // Set preferences adapter data
        deviceSettingNameAdapter();
        deviceSettingScenesAdapter();
        deviceSettingDesiredTempAdapter();
        deviceSettingDesiredHumidityAdapter();
        // The three extra "T401" rows push calibration from position 4 to 7, which
        // updateCalibrationMode mirrors.
        if(isTuyaDevice(mDevice)){
            deviceSettingUploadTimePeriodAdapter();
            deviceSettingTemperatureSensitivityAdapter();
            deviceSettingHumiditySensitivityAdapter();
        }
        deviceSettingCalibrationAdapter();
        deviceAlertMessageAdapter();

    }
    /**
     * Adds device alert message adapter
     */
    private void deviceAlertMessageAdapter() {
        // Adds the alert-message row only when a device is loaded; a tap opens the alert list for
        // the device's address.
        if (mDeviceSettingAdapter == null) {
            LogUtils.e("addTemperatureUnitPreferenceAdapter -> mUserPreferenceAdapter can't be null");
            return;
        }
        View.OnClickListener alertMessageClickListener = view -> {
            Intent intent = new Intent(getContext(), AlertMessageActivity.class);
            intent.putExtra(AlertMessageActivity.ADDRESS_PARAMETER, mDevice.getAddress());
            getContext().startActivity(intent);
        };

        if (mDevice == null) {
            LogUtils.d("DEVICE NAME IS NULL");
        } else {
            mDeviceSettingAdapter.addPreference(DEVICE_ALERT_MESSAGES, "", alertMessageClickListener);
        }
    }
    /**
     * Adds device setting name adapter
     */
    private void deviceSettingNameAdapter() {
        // Shows the name row and, on tap, a rename dialog prefilled with the current name whose
        // confirmed text goes to RenameDevice.
        if (mDeviceSettingAdapter == null || mDevice == null) {
            LogUtils.e("addTemperatureUnitPreferenceAdapter -> mUserPreferenceAdapter can't be null");
            return;
        }
        View.OnClickListener nameClickListener = view -> {
            if (getActivity() == null) {
                return;
            }

            InputDialog.build((AppCompatActivity) getActivity())
                    .setTitle(R.string.rename).setMessage(null).setInputText(mDevice.getName())
                    .setOkButton(R.string.confirm, (baseDialog, v, inputStr) -> {
                                RenameDevice(inputStr);
                        return false;
                    })
                    .setCancelButton(R.string.cancel)
                    .setHintText(R.string.header_device_name)
                    .setCancelable(false)
                    .show();
        };
        mDeviceSettingAdapter.addPreference(DEVICE_NAME, mDevice.getName(), nameClickListener);
    }

    /**
     * Saves a setting option: 10/11 desired temperature, 12/13 desired humidity,
     * 17 upload period, 19 temperature sensitivity, 20 humidity sensitivity, 255 pending settings string
     */
    private void saveDeviceSettings(GadgetModel gadgetModel, int settingOption){
        // Min and max options of one range share one database call that receives the whole model.
        // The pending-settings option stores the JSON string of options the device hasn't
        // confirmed. Unknown options do nothing.
        switch (settingOption){
            case CommonConfig.T401_DP_MAX_TEMP:
            case CommonConfig.T401_DP_MIN_TEMP:
                DeviceNameDatabaseManager.getInstance().updateDeviceTempDesiredConditions(gadgetModel);
                break;
            case CommonConfig.T401_DP_MAX_HUMIDITY:
            case CommonConfig.T401_DP_MIN_HUMIDITY:
                DeviceNameDatabaseManager.getInstance().updateDeviceHumidityDesiredConditions(gadgetModel);
                break;
            case CommonConfig.T401_DP_UPLOAD_TIME:
                DeviceNameDatabaseManager.getInstance().uploadTuyaUploadPeriodTime(gadgetModel.getAddress(), gadgetModel.getTuyaUploadTimePeriod());
                break;
            case CommonConfig.T401_DP_DEVICE_SETTINGS_ALL:
                DeviceNameDatabaseManager.getInstance().updateTuyaSettings(gadgetModel.getAddress(), gadgetModel.getTuyaSettingString());
                break;
            case CommonConfig.T401_DP_TEMPERATURE_SENSITIVITY:
                DeviceNameDatabaseManager.getInstance().uploadTuyaTempSensitivity(gadgetModel.getAddress(), gadgetModel.getTuyaTemperatureSensitivity());
                break;
            case CommonConfig.T401_DP_HUMIDITY_SENSITIVITY:
                DeviceNameDatabaseManager.getInstance().uploadTuyaHumiditySensitivity(gadgetModel.getAddress(), gadgetModel.getTuyaHumiditySensitivity());
                break;
            default:
                break;
        }
    }

    /**
     * Reports whether an option is confirmed: false while its number is a key in the
     * pending-settings JSON, true otherwise, including when the string is empty. For example, with
     * keys "10" and "17" pending, option 17 gives false and option 12 gives true.
     */
    public static boolean getTuyaSettingsState(GadgetModel gadgetModel, int settingOption){
        String settingString = gadgetModel.getTuyaSettingString();
        boolean isSetSuccess = true;
        if (settingString == null || TextUtils.isEmpty(settingString)) {
            return true;
        }
        JSONObject jsonObject = JSONObject.parseObject(settingString);
        Iterator iterator = jsonObject.entrySet().iterator();
        Map.Entry entry;
        while (iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            if(key.equals(String.valueOf(settingOption))){
                isSetSuccess = false;
                break;
            }
        }
        return isSetSuccess;
    }

    /**
     * Maps an option to its row and refreshed summary text, then passes the confirmed flag so the
     * row can show pending state. Options outside the table, including the pending-settings
     * option, change nothing. Rows 4 to 6 exist only for "T401" devices, the only ones that send
     * those options.
     */
    private void updateDeviceSettingsSummary(GadgetModel gadgetModel, int settingOption){
        if (this.mDeviceSettingAdapter == null) {
            return;

        }
        String summary = "";
        int dataIndex = -1;
        boolean isSetSuccess =  getTuyaSettingsState(gadgetModel, settingOption);
        switch (settingOption){
            case CommonConfig.T401_DP_MAX_TEMP:
            case CommonConfig.T401_DP_MIN_TEMP:
                summary = getDesiredTempValueString();
                dataIndex = 2;
                break;
            case CommonConfig.T401_DP_MAX_HUMIDITY:
            case CommonConfig.T401_DP_MIN_HUMIDITY:
                summary = getDesiredHumidityValueString();
                dataIndex = 3;
                break;
            case CommonConfig.T401_DP_UPLOAD_TIME:
                summary = getTemperatureUploadTimeString();
                dataIndex = 4;
                break;
            case CommonConfig.T401_DP_TEMPERATURE_SENSITIVITY:
                summary = getTemperatureSensitivityString();
                dataIndex = 5;
                break;
            case CommonConfig.T401_DP_HUMIDITY_SENSITIVITY:
                summary = getHumiditySensitivityString();
                dataIndex = 6;
                break;
            default:
                break;
        }
        if(dataIndex != -1){
            SLog.d(TAG,"isSetSuccess="+isSetSuccess);
            this.mDeviceSettingAdapter.changeItemSummary(dataIndex, summary, isSetSuccess);
        }

    }

    /**
     * Runs after a successful settings sync: stores the changed option, clears the pending string
     * and stores that too, and only then refreshes the row, so getTuyaSettingsState finds no
     * pending key and marks it confirmed.
     */
    private void updateTuyaDeviceSettingSuccess(){
        saveDeviceSettings(mDevice, mTuyaSettingOption);
        mDevice.setTuyaSettingString("");
        saveDeviceSettings(mDevice,CommonConfig.T401_DP_DEVICE_SETTINGS_ALL);
        updateDeviceSettingsSummary(mDevice,mTuyaSettingOption);
    }
    /**
     * Adds the changed option numbers to the pending JSON and saves it before sending, so the rows
     * show them as unconfirmed, then starts the BLE settings sync with a wait dialog;
     * onUserDefineSyncDataEnd clears the pending state on success.
     */
    private void setDeviceSetting(List<Integer> optionsList) {
        String formattedString = T201Data.formatTuyaSettings(mDevice.getTuyaSettingString(), optionsList);
        mDevice.setTuyaSettingString(formattedString);
        saveDeviceSettings(mDevice,CommonConfig.T401_DP_DEVICE_SETTINGS_ALL);
        mSmartDeviceManager.startToRequestDataThroughBleConnection(mDevice, HumiSensorConnectionStateListener.UpdateDataType.UPDATE_DATA_TYPE_SYNC_DEVICE_SETTING);
        mWaitingDialog = WaitDialog.show((AppCompatActivity)getActivity(), UPDATE_SETTING).setTheme(DialogSettings.THEME.LIGHT);

    }

    /**
     * Devices other than "T401" are renamed locally at once; for "T401" a cloud error shows its
     * message as a toast and the local name stays.
     */
    private void RenameDevice(String deviceName) {
        if (isTuyaDevice(mDevice)) {
            /**
             * Renames the Tuya device first and the local name only on success.
             */
            ProgressUtil.showLoading(getContext(), R.string.loading);
            IResultCallback callback = new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    ProgressUtil.hideLoading();
                    ToastUtils.showShort(getContext(), error);
                }
                @Override
                public void onSuccess() {
                    ProgressUtil.hideLoading();
                    RenameLocalName(deviceName);
                }
            };
            HomeActivity.renameTuyaDevice(mDevice.getTuyaDeviceId(), deviceName, callback);
        }else{
            RenameLocalName(deviceName);
        }
    }
    /**
     * Updates row 0, the header name and the database entry for this address.
     */
    private void RenameLocalName(String deviceName){
        mDeviceSettingAdapter.changeItemSummary(0, deviceName, true);
        mDeviceName.setText(deviceName);
        DeviceNameDatabaseManager.getInstance().updateDeviceName(mDeviceAddress, deviceName);
    }
    /**
     * Adds scenes preference adapter
     */
    private void deviceSettingScenesAdapter() {
        // The scenes row is added only when the model has a scene label; a tap opens a bottom menu
        // of the labels in R.array.array_scenes, which calls setScenes with the chosen one.
        if (mDeviceSettingAdapter == null) {
            LogUtils.e("addSeasonPreferenceAdapter -> mUserPreferenceAdapter can't be null");
            return;
        }

        View.OnClickListener scenesClickListener = view -> {
            String[] items = getResources().getStringArray(R.array.array_scenes);
            if(getActivity() == null)
                return;
            BottomMenu.show((AppCompatActivity) DeviceSettingFragment.this.getActivity(),
                    items, DeviceSettingFragment.this::setScenes);
        };
        if( mDevice == null ||mDevice.getScenes() == null){
            LogUtils.d("DEVICE SCENES IS NULL");
        }else{
            mDeviceSettingAdapter.addPreference(DEVICE_SCENES,mDevice.getScenes(), scenesClickListener);
        }
    }

    /**
     * Saves the label, updates row 1 and the header line, then finds the label's position in the
     * scene array and builds DRAWABLE_STRING plus that position as the header picture. This
     * happens unless the stored image URI equals DEFAULT_STRING, and position 8 opens the photo
     * picker instead of a built-in picture. For example, the third label gives position 2 and the
     * children's-room picture.
     */
    private void setScenes(String text, int index) {
        mDevice.setScenes(text);
        DeviceNameDatabaseManager.getInstance().updateDeviceScenes(mDeviceAddress, text);
        if (mDeviceSettingAdapter != null) {
            mDeviceSettingAdapter.changeItemSummary(1, text, true);
        }
        mLocationText.setText(mDevice.getScenes());
        int drawableId = getScenesResourceId(getContext(), text);
        String resultUri = String.format(Locale.ENGLISH, "%s%d", DRAWABLE_STRING, drawableId);
        if (!mDevice.getImageUri().equals(DEFAULT_STRING)) {
            LogUtils.d("setScenes URI=" + resultUri + " ,drawableId=" + drawableId);
            if (drawableId == 8) {
                jumpAvatar();
            } else {
                saveImageInformation(resultUri, mDeviceAddress);
            }
        }

    }
    /**
     * Returns the label's position in the scene array, not a drawable ID, and 0 when no label
     * matches.
     */
    private int getScenesResourceId(Context context, String text){
        int index = 0;
        String[] items = context.getResources().getStringArray(R.array.array_scenes);
        for (int i = 0; i<items.length; i++){
            if (text.equals(items[i])) {
                index = i;
                return index;
            }
        }
        return index;
    }

    /**
     * Picker values are the real numbers, not indices. For example, a range of -30..60 gives 91
     * rows. The labels come from pickerDisplayedValues, whose length is max - min + 1. Humidity
     * stored as 0/0 means unset and opens as 0..100. For temperature, a stored 0/0 opens as 0 up
     * to the maximum. Otherwise the stored Fahrenheit bounds, converted with convertToC in Celsius, are
     * rounded.
     */
    private void configDesiredConditionNumberPickerView(NumberPickerView numberPickerMin, NumberPickerView numberPickerMax){
        // Stored humidity bounds are rounded to whole values for the picker.
        int currentMinValue = Math.round(mDevice.getHumidityMin());
        int currentMaxValue = Math.round(mDevice.getHumidityMax());
        String unit = HUMIDITY_UNIT;
        int minValue = 0;
        int maxValue = 100;
        if (currentMinValue == 0 && currentMaxValue == currentMinValue){
            currentMaxValue = 100;
        }
        // Only the temperature option switches range and unit; in Fahrenheit mode the stored
        // bounds are used as they are.
        if (mTuyaSettingOption == CommonConfig.T401_DP_MAX_TEMP){
            minValue = MIN_DESIRED_TEMPERATURE;
            maxValue = MAX_DESIRED_TEMPERATURE;
            unit = CELSIUS_UNIT;
            if (mDevice.getTempMin() == 0 && (mDevice.getTempMin() == mDevice.getTempMax())) {
                currentMinValue = 0;
                currentMaxValue = maxValue;
            }else{
                currentMinValue = Math.round(mIsFahrenheit ? mDevice.getTempMin() : Converter.convertToC(mDevice.getTempMin()));
                currentMaxValue = Math.round(mIsFahrenheit ? mDevice.getTempMax() : Converter.convertToC(mDevice.getTempMax()));
            }
            if(mIsFahrenheit){
                unit = FAHRENHEIT_UNIT;
            }
        }
        // An out-of-range minimum resets to the lowest value and an out-of-range maximum to the
        // highest, whichever side they overflow; in Celsius a minimum of -40 opens at -30 and a
        // maximum of 75 at 60.
        if (currentMinValue < minValue || currentMinValue > maxValue){
            currentMinValue = minValue;
        }
        if (currentMaxValue < minValue || currentMaxValue > maxValue){
            currentMaxValue = maxValue;
        }
        // One label per whole value, so the humidity range 0 to 100 gives 101 labels.
        int resultCount = maxValue - minValue + 1;
        String[] pickerDisplayedValues = new String[resultCount];
        for (int i = 0; i< resultCount; i++){
            if (mIsFahrenheit && mTuyaSettingOption == MAX_DESIRED_TEMPERATURE){
                pickerDisplayedValues[i] = String.valueOf(Math.round(Converter.convertToFUnit(i+minValue)));
            } else{
                pickerDisplayedValues[i] = String.valueOf(i+minValue);
            }

        }
        SLog.d(TAG,"currentMinValue="+currentMinValue+",currentMaxValue="+currentMaxValue);
        // Wrapping is off so the wheel stops at each end instead of cycling round.
        numberPickerMin.setWrapSelectorWheel(false);
        numberPickerMin.setDisplayedValues(pickerDisplayedValues);
        numberPickerMin.setMinValue(minValue);
        numberPickerMin.setMaxValue(maxValue);
        numberPickerMin.setValue(currentMinValue);
        numberPickerMin.setHintText(unit);
        numberPickerMin.setHintTextColor(getResources().getColor(R.color.colorSelectionText, null));
        numberPickerMin.setDividerColor(getResources().getColor(R.color.light_gray, null));
        numberPickerMin.setSelectedTextColor(getResources().getColor(R.color.colorSelectionText, null));

        numberPickerMax.setWrapSelectorWheel(false);
        numberPickerMax.setDisplayedValues(pickerDisplayedValues);
        numberPickerMax.setMinValue(minValue);
        numberPickerMax.setMaxValue(maxValue);
        numberPickerMax.setValue(currentMaxValue);
        numberPickerMax.setHintText(unit);
        numberPickerMax.setHintTextColor(getResources().getColor(R.color.colorSelectionText, null));
        numberPickerMax.setDividerColor(getResources().getColor(R.color.light_gray, null));
        numberPickerMax.setSelectedTextColor(getResources().getColor(R.color.colorSelectionText, null));
    }

    /**
     * Builds the range summary from the stored Fahrenheit bounds, converting to Celsius when
     * needed. A stored 0 is kept as 0 rather than converted, so 0 and 0 still reads as unset. Both
     * sides show "--" when the pair is 0 and 0 or spans the whole picker range. For example,
     * bounds converting to 18 and 26 give "18", the unit, "-", "26" and the unit.
     */
    private String getDesiredTempValueString(){
        int currentMinValue =0;
        int currentMaxValue = 0;
        if (mIsFahrenheit){
            currentMinValue =  Math.round(mDevice.getTempMin());
            currentMaxValue =  Math.round(mDevice.getTempMax());
        }else{
            if(mDevice.getTempMin() != 0){
                currentMinValue = Math.round(Converter.convertToC(mDevice.getTempMin()));
            }else {
                currentMinValue = Math.round(mDevice.getTempMin());
            }
            if(mDevice.getTempMax() != 0){
                currentMaxValue = Math.round(Converter.convertToC(mDevice.getTempMax()));
            }else {
                currentMaxValue = Math.round(mDevice.getTempMax());
            }
        }
        SLog.d(TAG,"getDesiredTempValueString, currentMinValue="+currentMinValue+",currentMaxValue="+currentMaxValue);
        String minString = currentMinValue == 0 && currentMaxValue == 0 || currentMinValue == MIN_DESIRED_TEMPERATURE && currentMaxValue == MAX_DESIRED_TEMPERATURE ? "--" : String.valueOf(currentMinValue);
        String maxString = currentMinValue == 0 && currentMaxValue == 0 || currentMinValue == MIN_DESIRED_TEMPERATURE&& currentMaxValue == MAX_DESIRED_TEMPERATURE ? "--" : String.valueOf(currentMaxValue);
        minString = minString + mTemperatureUnit;
        maxString = maxString + mTemperatureUnit;
        return String.format(Locale.ENGLISH,  "%s-%s",  minString, maxString);
    }
    /**
     * Truncates the stored bounds and shows "--" on both sides for 0 and 0 or for 0 and 100; for
     * example 40.9 and 70 give "40", the unit, "-", "70" and the unit.
     */
    private String getDesiredHumidityValueString(){
        int currentMinValue =(int)mDevice.getHumidityMin();
        int currentMaxValue =(int)mDevice.getHumidityMax();
        String minString = currentMinValue == 0 && currentMaxValue == 0 || currentMinValue == 0 && currentMaxValue == 100 ? "--" : String.valueOf(currentMinValue);
        String maxString = currentMinValue == 0 && currentMaxValue == 0 || currentMinValue ==0 && currentMaxValue == 100 ? "--" : String.valueOf(currentMaxValue);
        minString = minString + HUMIDITY_UNIT;
        maxString = maxString + HUMIDITY_UNIT;
        return String.format(Locale.ENGLISH,  "%s-%s",  minString, maxString);
    }
    /**
     * Adds desired temperature preference adapter
     */
    private void deviceSettingDesiredTempAdapter() {
        // One row covers both bounds; a tap opens the range dialog with the maximum-temperature
        // option, and the confirmed flag comes from that option's pending key.
        if (mDeviceSettingAdapter == null) {
            LogUtils.e("addSeasonPreferenceAdapter -> mUserPreferenceAdapter can't be null");
            return;
        }
        View.OnClickListener desiredCondition = view -> showDesiredDialog(CommonConfig.T401_DP_MAX_TEMP);

        if (mDevice != null) {
            String valueString =  getDesiredTempValueString();
            boolean isSetSuccess = getTuyaSettingsState(mDevice, CommonConfig.T401_DP_MAX_TEMP);
            mDeviceSettingAdapter.addPreference(TEMP_DESIRED_SETTINGS_TITLE, valueString, desiredCondition, isSetSuccess);
        }
    }

    /**
     * Adds desired humidity preference adapter
     */
    private void deviceSettingDesiredHumidityAdapter() {
        // Same pattern as the temperature row, keyed on the maximum-humidity option.
        if (mDeviceSettingAdapter == null) {
            LogUtils.e("addSeasonPreferenceAdapter -> mUserPreferenceAdapter can't be null");
            return;
        }
        View.OnClickListener humidityClickListener = view -> showDesiredDialog(CommonConfig.T401_DP_MAX_HUMIDITY);

        if (mDevice != null) {
            String valueString = getDesiredHumidityValueString();
            boolean isSetSuccess = getTuyaSettingsState(mDevice, CommonConfig.T401_DP_MAX_HUMIDITY);
            mDeviceSettingAdapter.addPreference(HUMIDITY_DESIRED_SETTINGS_TITLE, valueString, humidityClickListener, isSetSuccess);
        }
    }

    /**
     * Opens the two-picker range dialog. The option goes into mTuyaSettingOption first because the
     * picker setup and later sync results read it. On confirm only bounds that differ from the
     * model are written, each resetting the alert state and last push time; "T401" devices then
     * sync the changed options over BLE, while others are saved and their row refreshed at once.
     */
    private void showDesiredDialog(int settingOption){
        CustomDialog.show((AppCompatActivity)getActivity(), R.layout.desired_condition_set_dialog, true, true, BaseDialog.ALIGN.BOTTOM, (dialog, v) -> {
                    NumberPickerView minPicker = v.findViewById(R.id.number_picker_desired_min);
                    NumberPickerView maxPicker =  v.findViewById(R.id.number_picker_desired_max);
                    TextView title = v.findViewById(R.id.text_title);
                    TextView description = v.findViewById(R.id.set_description);
                    Button cancel = v.findViewById(R.id.set_cancel_btn);
                    Button positiveBtn = v.findViewById(R.id.set_confirm_btn);
                    mTuyaSettingOption = settingOption;
                    // Only humidity overrides the layout's title and description; temperature
                    // keeps the layout's own text.
                    if (settingOption == CommonConfig.T401_DP_MAX_HUMIDITY){
                        title.setText(HUMIDITY_DESIRED_SETTINGS_TITLE);
                        description.setText(R.string.humidity_min_max_description);
                    }
                    cancel.setOnClickListener(v1 -> dialog.doDismiss());
                    positiveBtn.setOnClickListener(view1 -> {
                        dialog.doDismiss();
                        if (mDevice != null) {
                            List<Integer> optionsList = new ArrayList<>();
                            int minValue = minPicker.getValue();
                            int maxValue = maxPicker.getValue();

                            if (settingOption == CommonConfig.T401_DP_MAX_TEMP) {
                                SLog.d("TuyaDebug", "minSetValue="+minValue+",old value="+mDevice.getTempMin());
                                // Picker values are in the display unit; Celsius picks are
                                // converted to Fahrenheit before comparing and storing, matching
                                // how the model keeps temperatures.
                                float setTempMin = mIsFahrenheit ? minValue : Converter.convertToF(minValue);
                                float setTempMax = mIsFahrenheit ? maxValue : Converter.convertToF(maxValue);
                                // Exact float comparison: picking the same whole value again
                                // converts to the same float and adds no option.
                                if(mDevice.getTempMin() != setTempMin){
                                    mDevice.setTempMin(setTempMin);
                                    mDevice.setTemperatureAlertState(this.mDesiredTemperatureAlertState);
                                    mDevice.setLastPushTempTime(0);
                                    optionsList.add(CommonConfig.T401_DP_MIN_TEMP);
                                }
                                if(mDevice.getTempMax() != setTempMax){
                                    mDevice.setTempMax(setTempMax);
                                    mDevice.setTemperatureAlertState(this.mDesiredTemperatureAlertState);
                                    mDevice.setLastPushTempTime(0);
                                    optionsList.add(CommonConfig.T401_DP_MAX_TEMP);
                                }
                            } else if (settingOption == CommonConfig.T401_DP_MAX_HUMIDITY) {
                                if(mDevice.getHumidityMin() != minValue){
                                    mDevice.setHumidityMin(minValue);
                                    mDevice.setHumidityAlertState(this.mDesiredHumidityAlertState);
                                    mDevice.setLastPushHumidityTime(0);
                                    optionsList.add(CommonConfig.T401_DP_MIN_HUMIDITY);
                                }

                                if(mDevice.getHumidityMax() != maxValue){
                                    mDevice.setHumidityMax(maxValue);
                                    mDevice.setHumidityAlertState(this.mDesiredHumidityAlertState);
                                    mDevice.setLastPushHumidityTime(0);
                                    optionsList.add(CommonConfig.T401_DP_MAX_HUMIDITY);
                                }
                            }
                            // With nothing changed, no sync or save happens.
                            if (optionsList.size()>0){
                                if (isTuyaDevice(mDevice)) {
                                    setDeviceSetting(optionsList);
                                }else {
                                    saveDeviceSettings(mDevice, settingOption);
                                    updateDeviceSettingsSummary(mDevice, settingOption);
                                }
                            }
                        }
                    });

                    // Confirm is enabled only while max is above min; this is checked on each
                    // picker change, not when the dialog opens.
                    NumberPickerView.OnValueChangeListener valueChangeListener = (picker, oldVal, newVal) -> {
                        if (maxPicker.getValue() > minPicker.getValue()){
                            positiveBtn.setEnabled(true);
                        }else {
                            positiveBtn.setEnabled(false);
                        }
                    };
                    minPicker.setOnValueChangedListener(valueChangeListener);
                    maxPicker.setOnValueChangedListener(valueChangeListener);
                    configDesiredConditionNumberPickerView(minPicker, maxPicker);
                }
        );
    }

    /**
     * Formats a calibration offset: 0 gives "--" with no unit, positive values get "+", negatives
     * keep the formatter's minus. For example 0.5 gives "+0.5" with the unit and -1.2 gives "-1.2"
     * with the unit.
     */
    private String getCaliModifyString(float modify, boolean isTemp){
        String sign = modify > 0 ? "+" : "";
        sign = modify == 0f ? "" : sign;

        return   modify == 0f ? "--" : (isTemp ? String.format(Locale.ENGLISH,"%s%s%s", sign,FLOAT_FORMAT.format(modify),mTemperatureUnit): String.format(Locale.ENGLISH,"%s%s%s",sign,FLOAT_FORMAT.format(modify),HUMIDITY_UNIT));
    }


    /**
     * Shows the current reading, the offset and the corrected total for temperature and humidity.
     * The minus and plus buttons step the temperature offset by 0.1 and the humidity offset by 1
     * through CalcUtils and redraw both texts. On confirm "T201" and "T401" devices store the
     * offsets at once, while "T301" and "T306" send them over BLE and store them after the sync
     * succeeds; this type match is case-sensitive.
     */
    private void showCalibrationDialog() {
        if (getActivity() == null) {
            return;
        }
        mCalibrationDialog = MessageDialog.build((AppCompatActivity) getActivity());
        // Called before the dialog so mActualTemperature, mActualHumidity and the offsets are
        // current.
        this.getActualTemperatureAndHumidityData();
        MessageDialog.show((AppCompatActivity) getActivity(), DEVICE_SETTING_CALI, null,
                getString(R.string.confirm), getString(R.string.cancel))
                .setCustomView(R.layout.dialog_calibration_layout, (dialog, view) -> {
                    LogUtils.d("mActualTemperature=" + mActualTemperature + ",mTemperatureUnit=" + mTemperatureUnit+" ,mCalibrationModify="+mCalibrationTempModify);
                    // For example, a reading of "21.5" with offset -0.3 shows a total of "21.2"
                    // and an offset of "-0.3", each with the unit.
                    String desiredTempValue = String.format("%s%s"
                            , FLOAT_FORMAT.format(CalcUtils.add(Float.parseFloat(mActualTemperature), mCalibrationTempModify))
                            , mTemperatureUnit);
                    View lessButton = view.findViewById(R.id.calibration_less_btn);
                    View addButton = view.findViewById(R.id.calibration_add_btn);
                    TextView total = view.findViewById(R.id.calibration_total_tv);
                    TextView modify = view.findViewById(R.id.calibration_modify_tv);
                    TextView prompt = view.findViewById(R.id.calibration_prompt_tv);
                    prompt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    total.setText(desiredTempValue);
                    modify.setText(getCaliModifyString(mCalibrationTempModify, true));

                    // Three presses on plus from 0 reach an offset shown as "+0.3" with the unit.
                    lessButton.setOnClickListener(v -> {
                        mCalibrationTempModify = CalcUtils.subtract(mCalibrationTempModify, 0.1f);
                        String modifyValueString = getCaliModifyString(mCalibrationTempModify, true);
                        modify.setText(modifyValueString);
                        float total_num = CalcUtils.add(Float.parseFloat(mActualTemperature), mCalibrationTempModify);
                        total.setText(String.format("%s%s", FLOAT_FORMAT.format(total_num), mTemperatureUnit));
                    });
                    addButton.setOnClickListener(v -> {
                        mCalibrationTempModify = CalcUtils.add(mCalibrationTempModify, 0.1f);
                        String modifyValueString = getCaliModifyString(mCalibrationTempModify, true);
                        modify.setText(modifyValueString);
                        float total_num = CalcUtils.add(Float.parseFloat(mActualTemperature), mCalibrationTempModify);
                        total.setText(String.format("%s%s", FLOAT_FORMAT.format(total_num), mTemperatureUnit));
                    });

                    prompt.setOnClickListener(v -> {
                        Intent intent = new Intent(getContext(), PromptActivity.class);
                        getContext().startActivity(intent);
                    });


                    // The humidity total uses Java's default float text, not FLOAT_FORMAT, so
                    // 55.25 plus 2 shows as "57.25".
                    String desiredHumidityValue = String.format(
                            "%s%s"
                            , CalcUtils.add(Float.parseFloat(mActualHumidity), mCalibrationHumidityModify)
                            , HUMIDITY_UNIT);

                    View lessHumidityButton = view.findViewById(R.id.calibration_humidity_less_btn);
                    View addHumidityButton = view.findViewById(R.id.calibration_humidity_add_btn);
                    TextView totalHumidity = view.findViewById(R.id.calibration_humidity_total_tv);
                    TextView modifyHumidity = view.findViewById(R.id.calibration_humidity_modify_tv);

                    totalHumidity.setText(desiredHumidityValue);
                    modifyHumidity.setText(getCaliModifyString(mCalibrationHumidityModify, false));
                    LogUtils.d("mCalibrationHumidityModify="+mCalibrationHumidityModify);
                    lessHumidityButton.setOnClickListener(v -> {
                        mCalibrationHumidityModify = CalcUtils.subtract(mCalibrationHumidityModify, 1.0f);
                        String modifyValueString = getCaliModifyString(mCalibrationHumidityModify, false);
                        modifyHumidity.setText(modifyValueString);
                        float total_num = CalcUtils.add(Float.parseFloat(mActualHumidity), mCalibrationHumidityModify);
                        totalHumidity.setText(String.format("%s%s", total_num, HUMIDITY_UNIT));
                    });
                    addHumidityButton.setOnClickListener(v -> {
                        mCalibrationHumidityModify = CalcUtils.add(mCalibrationHumidityModify, 1.0f);
                        String modifyValueString = getCaliModifyString(mCalibrationHumidityModify, false);
                        modifyHumidity.setText(modifyValueString);
                        float total_num = CalcUtils.add(Float.parseFloat(mActualHumidity), mCalibrationHumidityModify);
                        totalHumidity.setText(String.format("%s%s", total_num, HUMIDITY_UNIT));
                    });
                }).setOnOkButtonClickListener((dialog, view) -> {
                    if (mDeviceSettingAdapter != null) {
                        if (mDevice.getDeviceType().equals("T201") || mDevice.getDeviceType().equals("T401")) {
                            this.updateCalibrationMode();
                        }else if (mDevice.getDeviceType().equals("T301")|| mDevice.getDeviceType().equals("T306")){
                            // The BLE path writes the offsets into separate modify fields, Celsius
                            // converted back to the Fahrenheit scale, and setDeviceCalibration
                            // then sends them.
                            mDevice.setHumidityCaliModify(mCalibrationHumidityModify);
                            mDevice.setTempCaliModify(mIsFahrenheit?mCalibrationTempModify:Converter.convertToFUnit(mCalibrationTempModify));
                            this.setDeviceCalibration();
                        }
                    }
                    return false;
                });

        mCalibrationDialog.setOnDismissListener(() -> {
            LogUtils.d("ON DISMISS");
            mCalibrationHumidityModify = mDevice.getHumidityCali();
            mCalibrationTempModify = mDevice.getTemperatureCali();
            mCalibrationDialog = null;
        });
        mCalibrationDialog.setBackgroundResId(R.color.white);
    }

    /**
     * Row summary for both offsets, temperature in the display unit first; for example +0.5 and 0
     * give "+0.5" with the unit, then ", --".
     */
    private String getCalibrationString(){
        float tempCali = mIsFahrenheit?mDevice.getTemperatureCali():Converter.convertToCUnit(mDevice.getTemperatureCali());
        String tempCaliString = getCaliModifyString(tempCali, true);
        String humidityCaliString = getCaliModifyString(mDevice.getHumidityCali(), false);
        return String.format(Locale.ENGLISH, "%s, %s", tempCaliString, humidityCaliString);
    }


    /**
     * Calibration dialog adapter
     */
    private void deviceSettingCalibrationAdapter() {
        // Adds the calibration row with both offsets as summary; a tap opens the calibration
        // dialog.
        if (mDeviceSettingAdapter == null) {
            LogUtils.e("addSeasonPreferenceAdapter -> mUserPreferenceAdapter can't be null");
            return;
        }
        View.OnClickListener deviceCalibrationClickListener = view -> showCalibrationDialog();

        if (mDevice == null) {
            LogUtils.d("DEVICE SCENES IS NULL");
        } else {
            String value = this.getCalibrationString();
            mDeviceSettingAdapter.addPreference(DEVICE_SETTING_CALI, value, deviceCalibrationClickListener);
        }
    }

    /**
     * Sends the calibration over BLE with a wait dialog; success reaches updateCalibrationMode
     * through onUserDefineSyncDataEnd, failure the failed-setting event.
     */
    private void setDeviceCalibration(){
        mSmartDeviceManager.startToRequestDataThroughBleConnection(mDevice, HumiSensorConnectionStateListener.UpdateDataType.UPDATE_DATA_TYPE_SYNC_CALIBRATION);
        if (mWaitingDialog != null) {
            mWaitingDialog = null;
        }
        mWaitingDialog =  WaitDialog.show((AppCompatActivity) getActivity(), SETTING_CALIBRATION_STR).setTheme(DialogSettings.THEME.LIGHT);
    }

    /**
     * A Celsius offset is converted back to the Fahrenheit scale before storing. Calibration is
     * row 7 for T401 devices and row 4 otherwise, matching the row order in
     * refreshUserPreferenceAdapter.
     */
    private void updateCalibrationMode(){
        // The success tip shows for 3000 ms on both the direct path and the BLE path.
        TipDialog.show((AppCompatActivity)getActivity(), SETTING_CALIBRATION_SUCCESS_STR, TipDialog.TYPE.SUCCESS).setTheme(DialogSettings.THEME.LIGHT).setTipTime(3000);
        mDevice.setHumidityCali(mCalibrationHumidityModify);
        mDevice.setTemperatureCali(mIsFahrenheit ? mCalibrationTempModify : Converter.convertToFUnit(mCalibrationTempModify));
        LogUtils.d("CALIBRATION ,mCalibrationHumidityModify=" + mCalibrationHumidityModify + " ,mCalibrationModify=" + mCalibrationTempModify);
        DeviceNameDatabaseManager.getInstance().updateCalibrationValue(mDevice);
        if (isTuyaDevice(mDevice)) {
            mDeviceSettingAdapter.changeItemSummary(7, getCalibrationString(), true);
        }else{
            mDeviceSettingAdapter.changeItemSummary(4, getCalibrationString(), true);
        }
    }

    /**
     * Opens a one-picker dialog for the upload period or one of the two sensitivities; humidity
     * sensitivity keeps the layout's default title and description. On confirm only a value that
     * differs from the model is written and synced over BLE through setDeviceSetting; these rows
     * exist only for "T401" devices.
     */
    private void showSingleNumberPickerDialog(int settingOption){
        CustomDialog.show((AppCompatActivity)getActivity(), R.layout.sensitivity_set_dialog, true, true, BaseDialog.ALIGN.BOTTOM, (dialog, v) -> {
                    NumberPickerView picker = v.findViewById(R.id.number_picker_sensitivity);
                    TextView title = v.findViewById(R.id.text_title);
                    TextView description = v.findViewById(R.id.set_description);
                    Button cancel = v.findViewById(R.id.set_cancel_btn);
                    Button positiveBtn = v.findViewById(R.id.set_confirm_btn);
                    mTuyaSettingOption = settingOption;
                    if (settingOption == CommonConfig.T401_DP_TEMPERATURE_SENSITIVITY){
                        title.setText(TEMPERATURE_SENSITIVITY_STRING);
                        description.setText(R.string.temperature_sensitivity_description);
                    }else if (settingOption == CommonConfig.T401_DP_UPLOAD_TIME){
                        title.setText(TEMPERATURE_UPLOAD_TIME_STRING);
                        description.setText(R.string.temperature_report_description);
                    }
                    cancel.setOnClickListener(v1 -> dialog.doDismiss());
                    positiveBtn.setOnClickListener(view1 -> {
                        dialog.doDismiss();
                        if (mDevice != null) {
                            List<Integer> optionsList = new ArrayList<>();
                            int value = picker.getValue();
                            if (settingOption == CommonConfig.T401_DP_TEMPERATURE_SENSITIVITY) {
                                if(mDevice.getTuyaTemperatureSensitivity() != value){
                                    mDevice.setTuyaTemperatureSensitivity(value);
                                    optionsList.add(CommonConfig.T401_DP_TEMPERATURE_SENSITIVITY);
                                }
                            } else if (settingOption == CommonConfig.T401_DP_HUMIDITY_SENSITIVITY) {
                                if(mDevice.getTuyaHumiditySensitivity() != value){
                                    mDevice.setTuyaHumiditySensitivity(value);
                                    optionsList.add(CommonConfig.T401_DP_HUMIDITY_SENSITIVITY);
                                }
                            } else if (settingOption == CommonConfig.T401_DP_UPLOAD_TIME) {
                                // The stored period is cast to int before comparing, so only the
                                // whole part decides whether it changed.
                                if((int)mDevice.getTuyaUploadTimePeriod() != value){
                                    mDevice.setTuyaUploadTimePeriod(value);
                                    optionsList.add(CommonConfig.T401_DP_UPLOAD_TIME);
                                }
                            }
                            if (optionsList.size()>0){
                                setDeviceSetting(optionsList);
                            }
                        }
                    });
                    if (settingOption == CommonConfig.T401_DP_TEMPERATURE_SENSITIVITY){
                        configTemperatureSensitivityNumberPickerView(picker);
                    }else if (settingOption == CommonConfig.T401_DP_HUMIDITY_SENSITIVITY){
                        configHumiditySensitivityNumberPickerView(picker);
                    } else if (settingOption == CommonConfig.T401_DP_UPLOAD_TIME) {
                        configUploadTimeNumberPickerView(picker);
                    }
                }
        );
    }
    /**
     * Truncates the stored period; 15.0 gives "15", a space and the unit.
     */
    private String getTemperatureUploadTimeString(){
        int value = (int)mDevice.getTuyaUploadTimePeriod();
        return String.format(Locale.ENGLISH,  "%d %s",   value, TEMPERATURE_UPLOAD_TIME_UNIT);
    }

    /**
     * Upload period row with its pending flag; a tap opens the single picker.
     */
    private void deviceSettingUploadTimePeriodAdapter(){
        if (mDeviceSettingAdapter == null) {
            LogUtils.e("addSeasonPreferenceAdapter -> mUserPreferenceAdapter can't be null");
            return;
        }
        View.OnClickListener uploadTimeListener = view -> showSingleNumberPickerDialog(CommonConfig.T401_DP_UPLOAD_TIME);

        if (mDevice != null) {
            boolean isSetSuccess = getTuyaSettingsState(mDevice, CommonConfig.T401_DP_UPLOAD_TIME);
            mDeviceSettingAdapter.addPreference(TEMPERATURE_UPLOAD_TIME_STRING, getTemperatureUploadTimeString(), uploadTimeListener, isSetSuccess);
        }
    }

    /**
     * Sets up the 1 to 60 picker starting at the stored period; unlike the range picker, the start
     * value is not clamped into range.
     */
    private void configUploadTimeNumberPickerView(NumberPickerView picker){

        String unit = TEMPERATURE_UPLOAD_TIME_UNIT;
        int minValue = min_upload_time_period;
        int maxValue = max_upload_time_period;
        int value = (int)mDevice.getTuyaUploadTimePeriod();
        int resultCount = maxValue - minValue + 1;
        String[] pickerDisplayedValues = new String[resultCount];
        for (int i = 0; i< resultCount; i++){
            pickerDisplayedValues[i] = String.valueOf(i+minValue);
        }
        picker.setWrapSelectorWheel(false);
        picker.setDisplayedValues(pickerDisplayedValues);
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
        picker.setHintText(unit);
        picker.setHintTextColor(getResources().getColor(R.color.colorSelectionText, null));
        picker.setDividerColor(getResources().getColor(R.color.light_gray, null));
        picker.setSelectedTextColor(getResources().getColor(R.color.colorSelectionText, null));
    }

    /**
     * Sets up the 1 to 100 picker starting at the stored humidity sensitivity.
     */
    private void configHumiditySensitivityNumberPickerView(NumberPickerView picker){
        String unit = HUMIDITY_UNIT;
        int minValue = min_sensitivity_humidity;
        int maxValue = max_sensitivity_humidity;
        int value = mDevice.getTuyaHumiditySensitivity();
        int resultCount = maxValue - minValue + 1;
        String[] pickerDisplayedValues = new String[resultCount];
        for (int i = 0; i< resultCount; i++){
            pickerDisplayedValues[i] = String.valueOf(i+minValue);
        }
        picker.setWrapSelectorWheel(false);
        picker.setDisplayedValues(pickerDisplayedValues);
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
        picker.setHintText(unit);
        picker.setHintTextColor(getResources().getColor(R.color.colorSelectionText, null));
        picker.setDividerColor(getResources().getColor(R.color.light_gray, null));
        picker.setSelectedTextColor(getResources().getColor(R.color.colorSelectionText, null));
    }
    /**
     * The picker works in whole Celsius steps 1 to 20 and returns that number; in Fahrenheit mode
     * each label shows convertToFUnit of the step, rounded, while the value stays in Celsius.
     */
    private void configTemperatureSensitivityNumberPickerView(NumberPickerView picker){
        int value = mDevice.getTuyaTemperatureSensitivity();
        String unit = CELSIUS_UNIT;
        int minValue = min_sensitivity_temperature;
        int maxValue = max_sensitivity_temperature;

        int resultCount = maxValue - minValue + 1;
        String[] pickerDisplayedValues = new String[resultCount];
        for (int i = 0; i< resultCount; i++){
            if(mIsFahrenheit){
                pickerDisplayedValues[i] = String.valueOf(Math.round(Converter.convertToFUnit(i+minValue)));
            } else {
                pickerDisplayedValues[i] = String.valueOf(i+minValue);
            }
        }

        if(mIsFahrenheit){
            unit = FAHRENHEIT_UNIT;
        }
        picker.setWrapSelectorWheel(false);
        picker.setDisplayedValues(pickerDisplayedValues);
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
        picker.setHintText(unit);
        picker.setHintTextColor(getResources().getColor(R.color.colorSelectionText, null));
        picker.setDividerColor(getResources().getColor(R.color.light_gray, null));
        picker.setSelectedTextColor(getResources().getColor(R.color.colorSelectionText, null));
    }
    /**
     * Stored sensitivity is in Celsius; Fahrenheit mode converts it with convertToFUnit and
     * rounds. In Celsius, 3 gives "3" followed by the unit.
     */
    private String getTemperatureSensitivityString(){
        int temperature = mDevice.getTuyaTemperatureSensitivity();
        String unit = CELSIUS_UNIT;
        if(mIsFahrenheit){
            temperature = Math.round(Converter.convertToFUnit(temperature));
            unit = FAHRENHEIT_UNIT;
        }
        LogUtils.d("TEMP Sens ,temperature="+temperature);
        return  String.format(Locale.ENGLISH, "%d%s",temperature, unit);
    }
    /**
     * Whole-number humidity sensitivity followed by the humidity unit.
     */
    private String getHumiditySensitivityString(){
        int humiditySens = mDevice.getTuyaHumiditySensitivity();
        String unit = HUMIDITY_UNIT;
        LogUtils.d("Humidity Sens ,humiditySens="+humiditySens);
        return String.format(Locale.ENGLISH, "%d%s", humiditySens, unit);
    }
    private void deviceSettingTemperatureSensitivityAdapter(){
        if (mDeviceSettingAdapter == null) {
            LogUtils.e("addSeasonPreferenceAdapter -> mUserPreferenceAdapter can't be null");
            return;
        }
        View.OnClickListener temperatureSensListener = view -> showSingleNumberPickerDialog(CommonConfig.T401_DP_TEMPERATURE_SENSITIVITY);

        if (mDevice != null) {
            boolean isSetSuccess = getTuyaSettingsState(mDevice, CommonConfig.T401_DP_TEMPERATURE_SENSITIVITY);
            mDeviceSettingAdapter.addPreference(TEMPERATURE_SENSITIVITY_STRING, getTemperatureSensitivityString(), temperatureSensListener, isSetSuccess);
        }
    }

    private void deviceSettingHumiditySensitivityAdapter(){
        if (mDeviceSettingAdapter == null) {
            LogUtils.e("addSeasonPreferenceAdapter -> mUserPreferenceAdapter can't be null");
            return;
        }
        View.OnClickListener humiditySensListener = view -> showSingleNumberPickerDialog(CommonConfig.T401_DP_HUMIDITY_SENSITIVITY);

        if (mDevice != null) {
            boolean isSetSuccess = getTuyaSettingsState(mDevice, CommonConfig.T401_DP_HUMIDITY_SENSITIVITY);
            mDeviceSettingAdapter.addPreference(HUMIDITY_SENSITIVITY_STRING, getHumiditySensitivityString(), humiditySensListener, isSetSuccess);
        }
    }

    /**
     * Init the preferenceRemoveAdapter
     */
    private void initRemoveDeviceAdapter() {
        mDeviceRemoveDeviceAdapter = new DeviceSettingRemoveAdapter();
    }

    /**
     * Refresh remove preference adapter and fill it with preference items
     */
    private void refreshPreferenceRemoveAdapter() {
        // Clears the removal section and adds its one row again.
        if(mDeviceInformationAdapter == null) {
            LogUtils.e("refreshUserPreferenceAdapter -> mUserPreferenceAdapter can't be null");
            return;
        }
        // clear existing data
        mDeviceRemoveDeviceAdapter.clear();
        // Set preferences adapter data
       deviceSettingRemoveDeviceAdapter();
    }

    /**
     * Adds remove preference adapter
     */
    private void deviceSettingRemoveDeviceAdapter() {
        // The label depends on whether the device was received from another user; both labels lead
        // to delDevice.
        View.OnClickListener deleteDeviceClickListener = view -> delDevice();

        if (mDeviceAddress != null) {
            if (mDevice.getShare()) {
                mDeviceRemoveDeviceAdapter.addPreference(UNSHARE_STRING, deleteDeviceClickListener);
            } else {
                mDeviceRemoveDeviceAdapter.addPreference(DELETE_DEVICE, deleteDeviceClickListener);
            }

        }
    }

    /**
     * Removes the local device record and notifies DeviceHistoryDataManager. type is the
     * bottom-menu position: 0 keeps the history and alert records, 1 also deletes them, and
     * unsharing always passes 1. Wi-Fi devices show a tip first and return to the home page when
     * it closes; others return at once. The host must be HomeActivity because of the cast.
     */
    private void deleteLocalDevice(int type) {
        DeviceNameDatabaseManager.getInstance().delDeviceName(mDeviceAddress);
        DeviceHistoryDataManager.getInstance().onDelDevice(mDeviceAddress);
        if(type == 1) {
            HistoryDatabaseManager.getInstance().delDeviceHistoryData(mDeviceAddress);
            AlertMessageDatabaseManager.getInstance().delDeviceAlertData(mDeviceAddress);
        }
        if (T201Data.isWifiDevice(mDevice)) {
            DialogUtil.simpleTipDialog(getActivity(), MainApplication.getContext().getString(R.string.delete_wifi_device_tip), (di, which) -> {
                di.dismiss();
                if (getActivity() != null) {
                    ((HomeActivity) getActivity()).backToHomePage();
                }
            });
        }else{
            if(getActivity() != null)
                ((HomeActivity) getActivity()).backToHomePage();
        }
    }
    /**
     * Wi-Fi devices are first removed through TuyaHomeSdk and local data is deleted only on
     * success; an error shows the SDK's message. Other devices are deleted locally at once.
     * position comes from the bottom menu and is passed on as the delete type.
     */
    private void removeDevice(String text, int position) {
        if (T201Data.isWifiDevice(mDevice)) {
            IResultCallback  callback = new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    SLog.d(TAG, "REMOVE TUYA DEVICE, errorCode="+code+",errorMsg="+error);
                    Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                }
                @Override
                public void onSuccess() {
                    deleteLocalDevice(position);
                }
            };
            TuyaHomeSdk.newDeviceInstance(mDevice.getTuyaDeviceId()).removeDevice(callback);
        } else {
            deleteLocalDevice(position);
        }
    }
    /**
     * Drops the share this user received through TuyaHomeSdk, then deletes the device and all its
     * local records; an error only shows a toast.
     */
    private void unshareDeviceBySharedUser(){
        IResultCallback callback = new IResultCallback(){
            @Override
            public void onError(String code, String errorMsg) {
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess() {
                deleteLocalDevice(1);
            }
        };
        TuyaHomeSdk.getDeviceShareInstance().removeReceivedDevShare(mDevice.getTuyaDeviceId(), callback);
    }
    /**
     * Shared devices get a confirmation before unsharing. Owned devices get a bottom menu whose
     * item order, delete only then delete all, gives removeDevice positions 0 and 1. The broadcast
     * service is paused while the menu is open and resumed when it closes.
     */
    private void delDevice() {
        if(getActivity() == null){
            return;
        }
        if(mDevice.getShare()){
            DialogUtil.simpleConfirmDialog(getActivity(), "", MainApplication.getContext().getString(R.string.unshare_device_tip), (di, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    di.dismiss();
                    unshareDeviceBySharedUser();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    di.dismiss();
                }
            });
        }else {
            String[] items = new String[]{DELETE_DEVICE_ONLY, DELETE_DEVICE_ALL};
            BroadcastService.setBroadcastServicePending(true);
            BottomMenu.show((AppCompatActivity)getActivity(), items, this::removeDevice).setOnDismissListener(() -> BroadcastService.setBroadcastServicePending(false));
        }
    }
    /**
     * Init device information adapter and it's click listeners
     */
    private void initDeviceInformationAdapter() {
         mDeviceInformationAdapter = new PreferenceAdapter();
    }

    /**
     * Adds the address row. A tap copies the cloud ID, IP, MAC and time zone from mTuyaDevice into
     * fields and shows the information dialog, only for "T401" devices.
     */
    private void deviceSettingMacAdapter() {
        View.OnClickListener macAddressListener = view -> {
            mTuyaDeviceMacString = mTuyaDevice.getDeviceMac();
            mTuyaDeviceIdString = mTuyaDevice.getTuyaDeviceId();
            mTuyaDeviceIpString = mTuyaDevice.getDeviceIp();
            mTuyaDeviceTimeZoneString = mTuyaDevice.getTimeZone();

            if (isTuyaDevice(mDevice)) {

                showDeviceInformationDialog(mTuyaDeviceIdString, mTuyaDeviceIpString, mTuyaDeviceMacString, mTuyaDeviceTimeZoneString);
            }
        };
        if (mDeviceAddress == null) {
            LogUtils.d("mDeviceAddress IS NULL");
        } else {
            LogUtils.d("MAC ADDRESS mDeviceAddress="+mDeviceAddress);
            mDeviceInformationAdapter.addPreference(DEVICE_ADDRESS, mDeviceAddress, macAddressListener);
        }
    }

    /**
     * Signal strength adapter
     */
    private void deviceSettingSignalAdapter() {
        View.OnClickListener privacyPolicyListener = view ->{
                if (getActivity() != null) {
                    (new PrivacyPolicyDialog(getActivity())).show();
                }
        };
        if (mDevice == null || mDeviceAddress == null) {
            return;
        } else {
            mDeviceInformationAdapter.addPreference(DEVICE_SIGNAL,
                    String.format(Locale.ENGLISH, "%d %s", mDevice.getRssi(), "db"), privacyPolicyListener);
        }

    }

    /**
     * Each string resource is a format string taking one value.
     */
    private void showDeviceInformationDialog(String deviceId, String deviceIp, String macAddress, String timeZone){
        Context context = getActivity();
        CustomDialog.show((AppCompatActivity)context, R.layout.device_information_dialog, true, true, BaseDialog.ALIGN.BOTTOM, (dialog, v) -> {
                    Button okBtn = v.findViewById(R.id.set_cancel_btn);
                    okBtn.setOnClickListener(view -> dialog.doDismiss());

                    TextView deviceIdTextView = v.findViewById(R.id.device_information_virtual_id);
                    TextView deviceIpTextView = v.findViewById(R.id.device_information_ip);
                    TextView macAddressTextView = v.findViewById(R.id.device_information_mac);
                    TextView timeZoneTextView = v.findViewById(R.id.device_information_time_zone);
                    TextView copyDeviceId = v.findViewById(R.id.virtual_id_copy);

                    // Copies the device ID to the clipboard with a success toast; any exception is
                    // caught and nothing is shown.
                    copyDeviceId.setOnClickListener(view -> {
                        try {
                            ClipboardManager cmb = (ClipboardManager) context.getSystemService(
                                    Context.CLIPBOARD_SERVICE);
                            cmb.setPrimaryClip(ClipData.newPlainText("Label", deviceId));
                            Toast.makeText(getActivity(), R.string.success_string, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    });
                    // Each value is put into its format string and the result parsed as HTML, so
                    // markup in the string resources is rendered.
                    deviceIdTextView.setText(Html.fromHtml(String.format(getString(R.string.device_information_virtual_id), deviceId), Html.FROM_HTML_MODE_LEGACY));
                    deviceIpTextView.setText(Html.fromHtml(String.format(getString(R.string.device_information_ip_address), deviceIp), Html.FROM_HTML_MODE_LEGACY));
                    macAddressTextView.setText(Html.fromHtml(String.format(getString(R.string.device_information_mac_address), macAddress), Html.FROM_HTML_MODE_LEGACY));
                    timeZoneTextView.setText(Html.fromHtml(String.format(getString(R.string.device_information_time_zone), timeZone), Html.FROM_HTML_MODE_LEGACY));
                }
        );
    }

    /**
     * Replaces mSharedUsers with the users returned by the query. An empty or failed query leaves
     * the list unchanged.
     */
    private void getSharedUsers(){
        ITuyaResultCallback<List<SharedUserInfoBean>> getSharedCallback = new ITuyaResultCallback<List<SharedUserInfoBean>>() {
            @Override
            public void onSuccess(List<SharedUserInfoBean> result) {
                if(result != null && result.size() > 0){
                    mSharedUsers.clear();
                    mSharedUsers.addAll(result);
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {

            }
        };
        // The query is asynchronous, so the share sheet shows whatever the list holds when it
        // opens.
        TuyaHomeSdk.getDeviceShareInstance().queryDevShareUserList(mTuyaDevice.getTuyaDeviceId(), getSharedCallback);
    }

    /**
     * Shares this one device to an account in the current home with the selected country code; the
     * outcome goes to callback.
     */
    private void shareDeviceToUsers(String username, ITuyaResultCallback<SharedUserInfoBean> callback){
        List<String> deviceIdList = new ArrayList<>();
        deviceIdList.add(mDevice.getTuyaDeviceId());
        TuyaHomeSdk.getDeviceShareInstance().addShareWithHomeId(FamilyManager.getInstance().getCurrentHomeId(), mCountryCode, username, deviceIdList, callback);

    }
    /**
     * Accepts any email address. Only when the country code is "86" is an 11-character value that
     * parses as a long also accepted, such as "12345678901"; for other codes only emails pass.
     */
    final boolean isInputReady(String userName){
        boolean result = false;
        if(ValidatorUtil.isEmail(userName)){
            result = true;
        }else if(mCountryCode.equals("86")){
            if(userName.length() == 11){
                try{
                    Long.valueOf(userName);
                    result = true;
                } catch (Exception e){

                }
            }
        }

        return result;
    }
    /**
     * Opens the add-sharing sheet. Confirm is enabled only with a country code and valid input,
     * checked again on every text change. Confirm shows the progress bar and sends the share;
     * success closes the sheet and passes the new user to callback, while an error is passed on
     * with the sheet and progress bar left open. The country row starts CountryListActivity with
     * LoginPresenter.REQUEST_COUNTRY_CODE from the host activity.
     */
    private void showAddSharing(ITuyaResultCallback<SharedUserInfoBean> callback){
        CustomDialog.show((AppCompatActivity)getActivity(), R.layout.share_add_sharing_dialog, true, true, BaseDialog.ALIGN.BOTTOM, (dialog, v) -> {
                    ImageView cancel = v.findViewById(R.id.cancel_icon);
                    RelativeLayout countryManagerLayout = v.findViewById(R.id.add_sharing_input_country_layout);
                    TextView countryName = v.findViewById(R.id.add_sharing_select_country_region_text);
                    TextView deviceName = v.findViewById(R.id.device_name);
                    EditText userName = v.findViewById(R.id.add_sharing_input_account_edit);

                    RelativeLayout confirm = v.findViewById(R.id.adding_sharing_confirm);
                    ProgressBar progressBar = v.findViewById(R.id.adding_sharing_confirm_progress);
                    confirm.setEnabled(!TextUtils.isEmpty(mCountryCode) && isInputReady(userName.getText().toString()));

                    deviceName.setText(mDevice.getName());
                    if (!TextUtils.isEmpty(mCountryName)) {
                        countryName.setText(mCountryName);
                    }
                    userName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            confirm.setEnabled(!TextUtils.isEmpty(mCountryCode) && isInputReady(s.toString()));
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    ITuyaResultCallback innerCallback = new ITuyaResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            dialog.doDismiss();
                            callback.onSuccess((SharedUserInfoBean) result);
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            callback.onError(errorCode, errorMessage);
                        }
                    };
                    confirm.setOnClickListener(view -> {
                        progressBar.setVisibility(View.VISIBLE);
                        shareDeviceToUsers(userName.getText().toString(), innerCallback);
                    });
                    countryManagerLayout.setOnClickListener(view -> {
                        ActivityUtils.skipActivityForResult(getActivity(), CountryListActivity.class, LoginPresenter.REQUEST_COUNTRY_CODE);
                    });
                    cancel.setOnClickListener(view -> {
                        dialog.doDismiss();
                    });
                }
        );
    }

    /**
     * Redraws the share sheet from mSharedUsers: a fresh adapter over the list when there are
     * users, otherwise the empty view. The result line uses the neutral color on first draw and
     * the accent color after an action; a delete message wins over an update message, and with
     * neither the line is hidden.
     */
    final void updateSharedUsersList(Context context, View v, boolean init, String updateResult, String deleteResult){
        RecyclerView usersRecycler = v.findViewById(R.id.shared_users);
        RelativeLayout noneSharing = v.findViewById(R.id.none_shared_users);
        TextView userRecyclerTitle = v.findViewById(R.id.shared_users_text);
        TextView addSharingResult = v.findViewById(R.id.shared_users_result);
        if(mSharedUsers.size()>0) {
            usersRecycler.setVisibility(View.VISIBLE);
            noneSharing.setVisibility(View.GONE);
            SharedUsersAdapter adapter = new SharedUsersAdapter(R.layout.shared_users_item, context);
            usersRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter.setOnItemClickListener((adapter1, view, position) -> {

            });
            adapter.addData(mSharedUsers);
            usersRecycler.setAdapter(adapter);
            userRecyclerTitle.setText(String.format(getString(R.string.shared_users), mDevice.getName()));
            adapter.addChildClickViewIds(R.id.cancel_shared_user);
            // Removes the tapped user by member ID; position indexes mSharedUsers directly because
            // the adapter was filled from that list in the same order. Success removes the entry
            // and redraws with a message; failure redraws with the error text.
            adapter.setOnItemChildClickListener((adapter1, view, position) -> {
                if(view.getId() == R.id.cancel_shared_user){
                    long id = mSharedUsers.get(position).getMemeberId();
                    IResultCallback callback = new IResultCallback() {
                        @Override
                        public void onSuccess() {
                            mSharedUsers.remove(position);
                            updateSharedUsersList(context, v, false, null, "It is success to unshare device!");
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            updateSharedUsersList(context, v, false, null, MainApplication.getContext().getString(R.string.unshare_failed));
                        }
                    };
                    TuyaHomeSdk.getDeviceShareInstance().removeUserShare(id, callback);
                }
            });
        }else{
            usersRecycler.setVisibility(View.GONE);
            noneSharing.setVisibility(View.VISIBLE);
            userRecyclerTitle.setText(String.format(getString(R.string.shared_users_none), mDevice.getName()));
        }

        if(init){
            addSharingResult.setTextColor(context.getResources().getColor(R.color.colorSelectionText, null));
        } else {
            addSharingResult.setTextColor(context.getResources().getColor(R.color.colorAccent, null));
        }

        if(deleteResult != null){
            addSharingResult.setVisibility(View.VISIBLE);
            addSharingResult.setText(deleteResult);
        } else if(updateResult!=null){
            addSharingResult.setVisibility(View.VISIBLE);
            addSharingResult.setText(updateResult);
        } else {
            addSharingResult.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the share sheet, drawn first from the current list. A successful add appends the
     * returned user and redraws with the description text; an add error redraws with the error
     * message.
     */
    private void showShareDeviceDialog(){
        Context context =  getActivity();
        CustomDialog.show((AppCompatActivity)context, R.layout.share_device_dialog, true, true, BaseDialog.ALIGN.BOTTOM, (dialog, v) -> {

                    Button addSharing = v.findViewById(R.id.add_sharing_btn);
                    ImageView cancel = v.findViewById(R.id.cancel_icon);

                    updateSharedUsersList(context, v, true, null, null);

                    ITuyaResultCallback callback = new ITuyaResultCallback<SharedUserInfoBean>() {

                        @Override
                        public void onSuccess(SharedUserInfoBean result) {
                            mSharedUsers.add(result);
                            updateSharedUsersList(context, v, false, getString(R.string.add_sharing_description), null);
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            updateSharedUsersList(context, v, false, null, errorMessage);
                        }
                    };
                    addSharing.setOnClickListener(view -> showAddSharing(callback));
                    cancel.setOnClickListener(view -> dialog.doDismiss());
                }
        );
    }


    @Override
    public void onGadgetDiscoveryFailed() {

    }

    @Override
    public void onUserDefineDownloadHistoryDataEnd(long time, SensorDataPoint[] dataArray) {

    }

    @Override
    public void onGadgetDiscoveryFinished() {

    }

    @Override
    public void onDataWriteComplete(String deviceAddress) {

    }

    /**
     * Handles two events. A BLE setting failure refreshes the row of the last opened option, which
     * is still pending, and shows the error text. A Wi-Fi setting success carries JSON whose keys
     * are option numbers; each is parsed and its row refreshed, so a key equal to
     * T401_DP_UPLOAD_TIME refreshes row 4.
     */
    @Override
    public void onMainEvent(EventBusBaseEvent event) {
        if(event.eventId == EventBusBaseEvent.M_BLE_DEVICE_SETTING_FAILED){
            String errorString = (String) event.getData(EventBusBaseEvent.M_BLE_DEVICE_SETTING_FAILED_TAG);
            SLog.d(TAG ,"M_BLE_DEVICE_SETTING_FAILED");
            updateDeviceSettingsSummary(mDevice, mTuyaSettingOption);
            DialogUtil.simpleConfirmDialogDual(getActivity(), "", errorString, getString(R.string.confirm), null, (di, which) -> di.dismiss());
        } else if(event.eventId == EventBusBaseEvent.M_WIFI_DEVICE_SETTING_SUCCESS){
            String devicesSettingJson = (String) event.getData(EventBusBaseEvent.M_WIFI_DEVICE_SETTING_SUCCESS_TAG);
            JSONObject jsonObject = JSONObject.parseObject(devicesSettingJson);
            Iterator iterator = jsonObject.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                int keyInt = Integer.parseInt(key);
                updateDeviceSettingsSummary(this.mDevice, keyInt);

            }
        }
    }

    /**
     * Ends a BLE sync started here; only a sync with a recorded wait dialog is handled, and the
     * dialog is closed first. Success dispatches by data type to the matching update method, and
     * for the version read the returned text is parsed by T201Data.getDeviceVersion. Failure picks
     * a message by type and posts it as a failed-setting event, which onMainEvent turns into a
     * dialog.
     */
    @Override
    public void onUserDefineSyncDataEnd(boolean isSuccess, HumiSensorConnectionStateListener.UpdateDataType dataType, String failedString) {
        if (this.mWaitingDialog != null) {
            TipDialog.dismiss();
            if (isSuccess) {
                SLog.d(TAG, "onUserDefineSyncDataEnd data="+failedString);
                if (dataType == HumiSensorConnectionStateListener.UpdateDataType.UPDATE_DATA_TYPE_SYNC_WOKING_MODE) {
                    updateWorkingMode();
                } else if (dataType == HumiSensorConnectionStateListener.UpdateDataType.UPDATE_DATA_TYPE_SYNC_CALIBRATION) {
                    updateCalibrationMode();
                } else if (dataType == HumiSensorConnectionStateListener.UpdateDataType.UPDATE_DATA_TYPE_SYNC_DEVICE_VERSION) {
                    updateDeviceVersionMode(T201Data.getDeviceVersion(failedString));
                } else if (dataType == HumiSensorConnectionStateListener.UpdateDataType.UPDATE_DATA_TYPE_SYNC_DEVICE_SETTING) {
                    updateTuyaDeviceSettingSuccess();
                }
            }else {
                String errorString = "";
                if (dataType == HumiSensorConnectionStateListener.UpdateDataType.UPDATE_DATA_TYPE_SYNC_WOKING_MODE) {
                    errorString = SETTING_WORKING_MODE_FAILED;
                } else if (dataType == HumiSensorConnectionStateListener.UpdateDataType.UPDATE_DATA_TYPE_SYNC_CALIBRATION) {
                    errorString = SETTING_CALIBRATION_FAILED_STR;
                } else if (dataType == HumiSensorConnectionStateListener.UpdateDataType.UPDATE_DATA_TYPE_SYNC_DEVICE_VERSION) {
                    errorString = SETTING_DEVICE_VERSION_FAILED_STR;
                } else if (dataType == HumiSensorConnectionStateListener.UpdateDataType.UPDATE_DATA_TYPE_SYNC_DEVICE_SETTING) {
                    errorString = SETTING_DEVICE_BLE_FAILED_STR;
                    // The model already holds the new value, so it is stored even on failure; the
                    // pending JSON stays as it was, so the row shows as unconfirmed.
                    saveDeviceSettings(mDevice, mTuyaSettingOption);
                }
                SLog.d(TAG,"onUserDefineSyncDataEnd faild");
                BroadcastService.sendEventBusEvent(EventBusBaseEvent.M_BLE_DEVICE_SETTING_FAILED, EventBusBaseEvent.M_BLE_DEVICE_SETTING_FAILED_TAG, errorString);
            }
        }
    }

    /**
     * Adds the working-mode row with the stored mode as summary; a tap opens the mode dialog.
     */
    private void deviceSettingDeviceModeAdapter() {
        if (mDeviceSettingAdapter == null) {
            LogUtils.e("addSeasonPreferenceAdapter -> mUserPreferenceAdapter can't be null");
            return;
        }
        View.OnClickListener deviceModeClickListener = view -> {
                showDeviceModeDialog();
        };
        mDeviceMode = mDevice.getDeviceMode();
        if (mDevice == null ) {
            LogUtils.d("DEVICE SCENES IS NULL");
        } else {
            String value = getDeviceModeString(mDeviceMode);
            mDeviceSettingAdapter.addPreference(DEVICE_MODE, value, deviceModeClickListener);
        }
    }

    /**
     * Maps a mode to its label, falling back to the normal label.
     */
    private  String getDeviceModeString(T201Data.DeviceMode deviceMode){
        String modeString = MODE_NORMAL;
        switch (deviceMode){
            case SENSITIVE:
                modeString = MODE_SENSITIVE;
                break;
            case NORMAL:
                modeString = MODE_NORMAL;
                break;
            case POWER_SAVING:
                modeString = MODE_SAVE_POWER;
                break;
            case LOGGER:
                modeString = MODE_LOGGER;
                break;
            default:
                break;
        }
        return modeString;
    }
    /**
     * Returns the radio button ID of the stored mode, or 0 when the mode has no button.
     */
    private int getDeviceModeRadioButtonId(){
        T201Data.DeviceMode mode = mDevice.getDeviceMode();
        int resId = 0;
        switch (mode){
            case SENSITIVE:
                resId = R.id.sensitive;
                break;
            case NORMAL:
                resId = R.id.normal;
                break;
            case POWER_SAVING:
                resId = R.id.saving_power;
                break;
            case LOGGER:
                resId = R.id.logger;
                break;
            default:
                break;
        }
        return resId;
    }
    /**
     * Reverse of getDeviceModeRadioButtonId; unknown IDs give NORMAL.
     */
    private T201Data.DeviceMode getDeviceModeByViewId(int viewId){
        T201Data.DeviceMode mode = T201Data.DeviceMode.NORMAL;
        switch (viewId){
            case R.id.sensitive:
                mode = T201Data.DeviceMode.SENSITIVE;
                break;
            case R.id.normal:
                mode = T201Data.DeviceMode.NORMAL;
                break;
            case R.id.saving_power:
                mode = T201Data.DeviceMode.POWER_SAVING;
                break;
            case R.id.logger:
                mode = T201Data.DeviceMode.LOGGER;
            default:
                break;
        }
        return mode;
    }

    /**
     * Acts as a radio group over the map: checks the button with resourceId, unchecks the rest and
     * records its mode in mDeviceMode, attaching listener first when one is given. The change
     * listener calls back into this method with a null listener, and setChecked notifies only on a
     * real change, so the nested calls stop once the states settle.
     */
    private void setRadioButtonGroupState(Map<Integer, RadioButton> map, int resourceId, CompoundButton.OnCheckedChangeListener listener){
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry entry = (Map.Entry) iterator.next();
            if (listener != null){
                ((RadioButton)entry.getValue()).setOnCheckedChangeListener(listener);
            }
            int buttonResId = (int)entry.getKey();
            if (buttonResId == resourceId){
                ((RadioButton)entry.getValue()).setChecked(true);
                mDeviceMode = getDeviceModeByViewId(resourceId);
                LogUtils.d("setRadioButtonGroupState mDeviceMode="+mDeviceMode);
            }else {
                ((RadioButton)entry.getValue()).setChecked(false);
            }
        }
    }

    /**
     * Sends a new model built from the address, data, connection flag and name with the picked
     * mode, so mDevice keeps its old mode until updateWorkingMode runs after a successful sync.
     */
    private void setDeviceWorkingMode(){
        GadgetModel sendModel = new GadgetModel(mDevice.getAddress(), mDevice.getActualData(), mDevice.isConnected(), mDevice.getName());
        LogUtils.d("setDeviceWorkingMode mDeviceMode="+mDeviceMode);
        sendModel.setDeviceMode(mDeviceMode);
        mSmartDeviceManager.startToRequestDataThroughBleConnection(sendModel, HumiSensorConnectionStateListener.UpdateDataType.UPDATE_DATA_TYPE_SYNC_WOKING_MODE);
        if (mWaitingDialog != null) {
            mWaitingDialog = null;
        }
        mWaitingDialog =  WaitDialog.show((AppCompatActivity) getActivity(), SETTING_WORKING_MODE).setTheme(DialogSettings.THEME.LIGHT);
    }

    /**
     * Applies the confirmed mode to the model and database and updates row 8 of the settings
     * adapter.
     */
    private void updateWorkingMode(){
        LogUtils.d("updateDeviceMode-- MODE="+mDeviceMode);
        TipDialog.show((AppCompatActivity)getActivity(), SETTING_WORKING_MODE_SUCCESS, TipDialog.TYPE.SUCCESS).setTheme(DialogSettings.THEME.LIGHT).setTipTime(3000);
        mDevice.setDeviceMode(mDeviceMode);
        DeviceNameDatabaseManager.getInstance().updateDeviceMode(mDevice);
        if (mDeviceSettingAdapter != null) {
            mDeviceSettingAdapter.changeItemSummary(8, getDeviceModeString(mDeviceMode),true);
        }
    }

    /**
     * Shows the four mode buttons with the stored mode checked. OK sends the picked mode over BLE;
     * cancel restores mDeviceMode from the model so the next open starts from the stored mode.
     */
    private void showDeviceModeDialog() {
        if (getActivity() == null) {
            return;
        }
        MessageDialog.show((AppCompatActivity) getActivity(), DEVICE_MODE, null,
                getString(R.string.confirm), getString(R.string.cancel))
                .setCustomView(R.layout.dialog_mode_setting_layout, (dialog, v) -> {
                    RadioButton sensitive = v.findViewById(R.id.sensitive);
                    RadioButton normal = v.findViewById(R.id.normal);
                    RadioButton savingPower = v.findViewById(R.id.saving_power);
                    RadioButton logger = v.findViewById(R.id.logger);

                    Map<Integer, RadioButton> layoutRadioButtonViewHashMap = new HashMap<>();
                    layoutRadioButtonViewHashMap.put(R.id.sensitive, sensitive);
                    layoutRadioButtonViewHashMap.put(R.id.normal, normal);
                    layoutRadioButtonViewHashMap.put(R.id.saving_power, savingPower);
                    layoutRadioButtonViewHashMap.put(R.id.logger, logger);

                    CompoundButton.OnCheckedChangeListener changeListener = (buttonView, isChecked) -> {
                        if (isChecked){
                            setRadioButtonGroupState(layoutRadioButtonViewHashMap, buttonView.getId(), null);
                        }
                    };
                    int radioButtonId = getDeviceModeRadioButtonId();
                    setRadioButtonGroupState(layoutRadioButtonViewHashMap, radioButtonId, changeListener);
                    sensitive.setOnCheckedChangeListener(changeListener);


                }).setOnOkButtonClickListener((dialog, view) -> {
                    setDeviceWorkingMode();
                    return false;
        }).setOnCancelButtonClickListener((dialog, v) -> {
            mDeviceMode = mDevice.getDeviceMode();
            return false;
        });
    }
}
