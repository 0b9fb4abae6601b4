/*
 * Hosts the main screen, swapping one of five fragments into a single container and keeping the
 * toolbar icons in step with the one shown, and links locally added BLE sensors with their Tuya
 * cloud devices. On each resume it checks location permission, then, when a Tuya user is logged
 * in, queries devices shared with that user, loads the current home's device list, deletes local
 * WiFi sensors the cloud no longer lists, and fetches the cloud record of each device. Each record
 * is parsed into a GadgetModel keyed by a BLE address read from a data point, and the cloud id to
 * address link is kept in mAssociateTuyaDeviceList. Later data point pushes and status changes use
 * that map to update the stored model, refresh the scan list, or push pending local settings to
 * the cloud, while EventBus events are forwarded to the scan and device settings fragments.
 */
package com.belnenix.smartsensor.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.henley.permissionhelper.PermissionHelper;
import com.kongzue.dialog.v3.CustomDialog;
import com.belnenix.bean.BelnenixDevice;
import com.belnenix.libsmartsensor.smartsensor.T201Data;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.config.CommonConfig;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.BelnenixSmartSensorManager;
import com.belnenix.smartsensor.persistence.DeviceHistoryDataManager;
import com.belnenix.smartsensor.persistence.device_name_database.DeviceNameDatabaseManager;
import com.belnenix.smartsensor.service.BroadcastService;
import com.belnenix.smartsensor.ui.LoadingActivityDialog;
import com.belnenix.smartsensor.ui.LoginActivity;
import com.belnenix.smartsensor.utils.Converter;
import com.belnenix.smartsensor.utils.LocalManageUtil;
import com.belnenix.smartsensor.utils.LogUtils;
import com.belnenix.smartsensor.utils.PhoneSettingsSetup;
import com.belnenix.smartsensor.utils.SLog;
import com.belnenix.smartsensor.utils.Settings;
import com.belnenix.smartsensor.view.device_management.ScanDeviceFragment;
import com.belnenix.smartsensor.view.history.ExportFragment;
import com.belnenix.smartsensor.view.history.HistoryFragment;
import com.belnenix.smartsensor.view.preference.DeviceSettingFragment;
import com.belnenix.smartsensor.view.preference.SmartSensorPreferenceFragment;
import com.belnenix.utils.EventBusBaseEvent;
import com.belnenix.utils.FamilyManager;
import com.belnenix.utils.IFamilyChangeListener;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.api.ITuyaHomeDeviceStatusListener;
import com.tuya.smart.home.sdk.api.ITuyaHomeStatusListener;
import com.tuya.smart.home.sdk.bean.DeviceShareBean;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.ShareReceivedUserDetailBean;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
This activity is Home ui, it include five fragments class: ScanDeviceFragment, SmartSensorPreferenceFragment,
        DeviceSettingFragment, HistoryFragment and ExportFragment.

        We need location permission for bluetooth and request system permission from user.
 */

public class HomeActivity extends AppCompatActivity implements ITuyaHomeDeviceStatusListener, ITuyaHomeStatusListener, IDevListener, IFamilyChangeListener {

    /**
     * Log tag for the cloud sync and device removal messages; TAG2 marks the threshold traces
     * written in formatT401WifiData.
     */
    public static final String TAG = "-------T201-------"+"sighome";
    public static final String TAG2 = "-------T201--------" + "TuyaDebug";

    /**
     * Texts for the exit confirmation in showClosingAdvice, injected by ButterKnife.bind in
     * onCreate, so they stay null until that call has run.
     */
    @BindString(R.string.quit)
    String DO_YOU_WANT_TO_QUIT_STRING;

    @BindString(R.string.confirmation_to_close_application)
    String CONFIRMATION_TO_CLOSE_APPLICATION_STRING;

    @BindString(R.string.yes)
    String AFFIRMATION_STRING;

    @BindString(R.string.no)
    String NEGATION_STRING;

    /**
     * Toolbar views bound in onCreate; the left and right icons change with the shown fragment,
     * and the state icon shows a spinner while a connection is in progress.
     */
    @BindView(R.id.tv_title)
    TextView mTitleText;
    @BindView(R.id.toolbar_function_right)
    ImageView mToolbarAdd;
    @BindView(R.id.toolbar_function_state)
    ImageView mToolbarRightState;
    @BindView(R.id.toolbar_function_left)
    ImageView mToolbarSettings;
    /**
     * Obtained in initFragment; changeFragment needs it, so initFragment must run before any other
     * fragment change.
     */
    private FragmentManager mFragmentManager;
    /**
     * Transaction built by the latest changeFragment call; the removals from hideFragments and the
     * add of the new fragment all go into it before its single commit.
     */
    private FragmentTransaction mTransaction;
    /**
     * At most one of these is non-null after changeFragment, because hideFragments removes every
     * existing fragment and clears its field before the requested one is created, so a non-null
     * field means that screen is shown.
     */
    private Fragment mAddDeviceFragment, mSettingsFragment, mDeviceSettingsFragment, mDeviceHistoryFragment, mExportFileFragment;
    /**
     * Type last picked in the add-device dialog, handed to
     * ScanDeviceFragment.onAddDeviceButtonClick.
     */
    private int mAddDeviceType = CommonConfig.ADD_DEVICE_TYPE_NONE;
    /**
     * Stored model that the latest pushed data point update was applied to, looked up from the
     * database by BLE address in tuyaDpUpdate.
     */
    private GadgetModel mTuyaUpdateDevice;
    /**
     * Home device list from the latest getHomeDetail reply; unRegisterDevListener walks the old
     * list before registerDevListener replaces it, and checkTuyaDevice then reads the new one.
     */
    private ArrayList<DeviceBean> mTuyaDeviceList = new ArrayList<>();
    /**
     * Maps a cloud device id to a BelnenixDevice whose BelnenixDeviceId holds the BLE address.
     * Filled in onGetDeviceDetails, cleared at the start of checkTuyaDevice and pruned in
     * onRemoved; tuyaDpUpdate and onStatusChanged do nothing for ids missing here, and
     * changeFragment then passes null extendData.
     */
    private Map<String, BelnenixDevice> mAssociateTuyaDeviceList = new HashMap<>();
    /**
     * Share details, one entry per user who shared devices, gathered by getSharedDevices(List) and
     * flattened by getSharedDevices().
     */
    private List<ShareReceivedUserDetailBean> mSharedDevices = new ArrayList<>();
    /**
     * Counts answered share detail requests, successes and failures alike, so initListener runs
     * once the count reaches the number of sharing users.
     */
    private int mGetSharedCount = 0;
    /**
     * Set when the share user query or any share detail request fails;
     * checkLocalDevicesRemovedOrNot then keeps sensors missing from the home list instead of
     * deleting them.
     */
    private boolean mSharedQueryFailed = false;
    /**
     * Set once initTuya has registered listeners for a home; a later login success event calls
     * initTuya only while this is still false.
     */
    private boolean isTuyaInit = false;

    /**
     * Per-device data point push for devices registered in registerDevListener; the id and raw
     * JSON are wrapped in a BelnenixDevice so tuyaDpUpdate can read both from one object.
     */
    @Override
    public void onDpUpdate(String devId, String dpStr)
    {
        BelnenixDevice data = new BelnenixDevice();
        data.setTuyaDeviceId(devId);
        data.setDpUpdateValue(dpStr);
        SLog.d("onGetDeviceDetails", "onDpUpdate dpStr="+dpStr);
        tuyaDpUpdate(data);
    }

    /**
     * Publishes selected settings of a model to its cloud device. Each id in dpIdList picks one
     * model value, stored under the id's string form, so the JSON sent maps id strings to values.
     * Ids without a case are skipped; if none match, publishDps is not called and the callback
     * receives neither success nor error. onStatusChanged passes the ids found in the model's
     * pending settings string.
     */
    public static void updateDpToCloud(List<Integer> dpIdList, GadgetModel model,IResultCallback callback)
    {
        ITuyaDevice device = TuyaHomeSdk.newDeviceInstance(model.getTuyaDeviceId());
        Map<String, Object> publishMap = new HashMap<>();
        if (device != null)
        {
            for (int dpId : dpIdList)
            {
                switch (dpId)
                {
                    case CommonConfig.T401_DP_TEMPERATURE_SENSITIVITY: //temperature sensitivity
                        int tempSensitivity = model.getTuyaTemperatureSensitivity();
                        publishMap.put(String.valueOf(CommonConfig.T401_DP_TEMPERATURE_SENSITIVITY), tempSensitivity);
                        break;
                    case CommonConfig.T401_DP_HUMIDITY_SENSITIVITY: //humidity sensitivity
                        int humiditySensitivity = model.getTuyaHumiditySensitivity();
                        publishMap.put(String.valueOf(CommonConfig.T401_DP_HUMIDITY_SENSITIVITY), humiditySensitivity);
                        break;
                    case CommonConfig.T401_DP_UPLOAD_TIME: //uploading time
                        // The model keeps the period as a long while the data point takes an int,
                        // so the value is narrowed here.
                        int time = (int) model.getTuyaUploadTimePeriod();
                        publishMap.put(String.valueOf(CommonConfig.T401_DP_UPLOAD_TIME), time);
                        break;
                    case CommonConfig.T401_DP_MAX_TEMP: //max temp
                        // Model limits hold the value formatT401WifiData produced with
                        // Converter.convertToF, so they go back through convertToC; the int cast
                        // truncates, e.g. a converted 25.6 is sent as 25.
                        int tempHigh = (int) Converter.convertToC(model.getTempMax());
                        publishMap.put(String.valueOf(CommonConfig.T401_DP_MAX_TEMP), tempHigh);
                        break;
                    case CommonConfig.T401_DP_MIN_TEMP: //min temp
                        int tempLow = (int) Converter.convertToC(model.getTempMin());
                        publishMap.put(String.valueOf(CommonConfig.T401_DP_MIN_TEMP), tempLow);
                        break;
                    case CommonConfig.T401_DP_MAX_HUMIDITY: //max humidity
                        int humidityHigh = (int) model.getHumidityMax();
                        publishMap.put(String.valueOf(CommonConfig.T401_DP_MAX_HUMIDITY), humidityHigh);
                        break;
                    case CommonConfig.T401_DP_MIN_HUMIDITY: //min humidity
                        int humidityLow = (int) model.getHumidityMin();
                        publishMap.put(String.valueOf(CommonConfig.T401_DP_MIN_HUMIDITY), humidityLow);
                        break;
                    case CommonConfig.T401_DP_TEMPERATURE_UNIT: //temperature unit
                        // The unit comes from the app-wide Settings, not from the model, so every
                        // device receives the unit currently chosen in the app.
                        boolean isTempFahrenheit = Settings.getInstance().isTemperatureUnitFahrenheit();
                        publishMap.put(String.valueOf(CommonConfig.T401_DP_TEMPERATURE_UNIT), isTempFahrenheit ? "f" : "c");
                        break;

                }
            }
            if (publishMap.size() > 0)
            {
                device.publishDps(JSONObject.toJSONString(publishMap), callback);
            }
        }
        else
        {
            callback.onError("No device","Not find the device");
        }
    }

    /**
     * Renames the cloud device; the SDK reports the outcome to the caller's callback, and an error
     * is reported directly when no device instance is returned.
     */
    public static void renameTuyaDevice(String devId, String name, IResultCallback callback)
    {
        ITuyaDevice device = TuyaHomeSdk.newDeviceInstance(devId);
        if (device != null)
        {
            device.renameDevice(name, callback);
        }
        else
        {
            callback.onError("No device","Not find the device");
        }
    }

    /**
     * Fetches one device's full cloud record through the SDK's generic request with the fixed API
     * name and version shown; the reply JSON string goes to the callback, and onGetDeviceDetails
     * and formatGadgetModelFromTuyaDevice parse it.
     */
    public static void getTuyaDeviceDetails(String devId, ITuyaDataCallback<String> callback)
    {
        Map<String, Object> postData = new HashMap<>();
        postData.put("devId", devId);
        TuyaHomeSdk.getRequestInstance().requestWithApiName("tuya.m.device.get", "4.0",
                postData, String.class, callback);
    }

    /**
     * Scans the entries and returns the string form of the value under key, or an empty string
     * when the key is absent; callers treat empty as not found. Nested objects come back as JSON
     * text, which callers parse again.
     */
    private static String getJsonStringByKey(String key, JSONObject json) {

        String jsonStr = "";

        for (Map.Entry<String, Object> item : json.entrySet()) {
            if (item.getKey().equals(key)) {
                jsonStr = item.getValue().toString();
                break;
            }
        }

        return jsonStr;
    }

    /**
     * Turns a 12-character id into colon-separated upper case pairs, e.g. "a1b2c3d4e5f6" becomes
     * "A1:B2:C3:D4:E5:F6". Null or any other length gives an empty string, which callers take as
     * no BLE address.
     */
    private static String formatTuyaDeviceBleDeviceId(String deviceId) {
        String bleDeviceId = "";
        if (deviceId != null && deviceId.length() == 12) {

            bleDeviceId = deviceId.substring(0,2 ) + ":" + deviceId.substring(2,4 ) + ":" + deviceId.substring(4,6 ) + ":" + deviceId.substring(6,8)
                    + ":" + deviceId.substring(8,10 ) + ":" +  deviceId.substring(10,12 );
            bleDeviceId = bleDeviceId.toUpperCase();
        }
        return bleDeviceId;
    }

    /**
     * Parses a dataPointInfo JSON string, takes its dps object, reads the data point named by
     * T401_DP_DEVICE_ID_STRING and formats it as a BLE address. A missing dps object, a missing id
     * or an id not 12 characters long all give an empty string.
     */
    private static String getBleMacAddressFromDeviceDetail(String devicesDetailsStr) {

        String bleDeviceId = "";
        JSONObject devicesDetailsJSON = JSONObject.parseObject(devicesDetailsStr);
        String dp_str = getJsonStringByKey("dps", devicesDetailsJSON);
        if (!TextUtils.isEmpty(dp_str)) {

            JSONObject dps_json = JSONObject.parseObject(dp_str);
            String deviceOfDeviceID = getJsonStringByKey(CommonConfig.T401_DP_DEVICE_ID_STRING, dps_json);
            if (!TextUtils.isEmpty(deviceOfDeviceID)) {

                bleDeviceId = formatTuyaDeviceBleDeviceId(deviceOfDeviceID);
            }
        }

        return bleDeviceId;
    }

    /**
     * Refreshes the scan list with a model: its actual-data text is rebuilt from the current
     * readings and passed to ScanDeviceFragment.updateBroadcastData. Nothing happens while another
     * screen is shown, since the scan fragment field is null then.
     */
    private void updateDataFromCloud(GadgetModel update_device)
    {
        ScanDeviceFragment addDeviceFragment = (ScanDeviceFragment) mAddDeviceFragment;
        if (addDeviceFragment != null && update_device != null)
        {
            String formatData = T201Data.formatActualData(update_device);
            // An empty format result keeps the previous text instead of blanking it.
            if (!TextUtils.isEmpty(formatData) )
                update_device.setActualData(formatData);

            addDeviceFragment.updateBroadcastData(update_device, false);
        }
    }

    /**
     * Applies a pushed data point update to the stored model of the associated BLE sensor. It is
     * synchronized on the activity so two pushes don't interleave their writes to
     * mTuyaUpdateDevice. Each dp entry goes through formatT401WifiData; only a changed measured
     * value stamps the time and refreshes the scan list, while threshold and setting changes are
     * saved there without a refresh.
     */
    private synchronized void tuyaDpUpdate(BelnenixDevice device) {

        String devId = device.getTuyaDeviceId();
        String dp_str = device.getDpUpdateValue();
        if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(dp_str))
            return;

        ScanDeviceFragment addDeviceFragment = (ScanDeviceFragment) mAddDeviceFragment;
        JSONObject dps_json = JSONObject.parseObject(dp_str);

        boolean isDataUpdated = false;

        // the device details may not have been received from the cloud yet
        BelnenixDevice associatedDevice = mAssociateTuyaDeviceList.get(devId);
        if (associatedDevice == null)
            return;

        String identify = associatedDevice.getBelnenixDeviceId();
        if (identify != null && !TextUtils.isEmpty(identify))
        {
            mTuyaUpdateDevice = DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(identify);
        }

        if (mTuyaUpdateDevice != null)
        {
            String key;
            int key_num;
            Object value;
            for (Map.Entry<String, Object> entry : dps_json.entrySet())
            {
                key = entry.getKey();
                // Keys are numeric data point ids in string form; a non-numeric key throws
                // NumberFormatException.
                key_num = Integer.parseInt(key);
                value = entry.getValue();
                // The |= keeps the flag true once any entry reports a change while still visiting
                // every entry, so settings later in the JSON are applied too.
                isDataUpdated |= formatT401WifiData(mTuyaUpdateDevice, key_num, value);
            }

            // The time of the push, not a device timestamp, becomes the last update time.
            if (isDataUpdated)
            {
                mTuyaUpdateDevice.setLastUpdatedTime(System.currentTimeMillis());
                updateDataFromCloud(mTuyaUpdateDevice);
            }
        }
        else
        {
            SLog.d("check-state", "can't update because mTuyaUpdateDevice is null");
        }
    }

    // Applies one data point to the model; returns true only when a measured value (temperature, humidity, battery) changed
    private static boolean formatT401WifiData(GadgetModel update_device, int keyNum, Object value)
    {

        int intValue = 0;
        float highTempOld, lowTempOld;
        float fValue;
        boolean isDataUpdated = false;

        // Threshold and setting data points are applied only while isTuyaSettingsOriginal is true,
        // so settings changed locally and not yet pushed are not overwritten by cloud values;
        // temperature, humidity and battery are always applied.
        boolean isOriginalSettings = update_device.isTuyaSettingsOriginal();
        SLog.d(TAG,"formatT401WifiData,tuyaSettings="+update_device.getTuyaSettingString()+
                ",isOriginalSetting="+isOriginalSettings);

        // these data points don't carry integer values
        if (keyNum != CommonConfig.T401_DP_TEMPERATURE_UNIT &&
                keyNum != CommonConfig.T401_DP_TEMP_ALARM &&
                keyNum != CommonConfig.T401_DP_HUMIDITY_ALARM &&
                keyNum != CommonConfig.T401_DP_DEVICE_ID )
        {
            // Every other data point must arrive as an Integer; any other type makes this cast
            // throw ClassCastException.
            intValue = ((Integer) value).intValue();
        }

        switch (keyNum)
        {
            case CommonConfig.T401_DP_TEMPERATURE://temperature

                // The temperature data point carries tenths of a degree, so 235 becomes 23.5.
                fValue = intValue / 10.0f;
                float oldTempValue = update_device.getTemperature();
                SLog.d("check-state", "T401_DP_TEMPERATURE temp=" + fValue + ",oldTemp=" + oldTempValue);
                if (oldTempValue != fValue)
                {
                    update_device.setTemperature(fValue);
                    isDataUpdated = true;
                }

                break;

            case CommonConfig.T401_DP_HUMIDITY: //Humidity

                float oldHumidityVal = update_device.getHumidity();
                // Humidity arrives as a whole number and is stored as a float, e.g. 56 becomes
                // 56.0.
                float newHumidityVal = intValue;
                if (oldHumidityVal != newHumidityVal)
                {
                    update_device.setHumidity(newHumidityVal);
                    isDataUpdated = true;
                }
                break;

            case CommonConfig.T401_DP_BATTERY: //Battery

                if (update_device.getBattery() != intValue) {
                    update_device.setBattery(intValue);
                    isDataUpdated = true;
                }
                break;

            case CommonConfig.T401_DP_TEMPERATURE_SENSITIVITY: //temperature sensitivity

                int oldTempSensitivityValue = update_device.getTuyaTemperatureSensitivity();
                // A changed sensitivity is saved on the model and, through the database manager,
                // under the model's BLE address; the same pattern holds for the upload period and
                // the limits below.
                if (oldTempSensitivityValue != intValue && isOriginalSettings) {
                    update_device.setTuyaTemperatureSensitivity(intValue);
                    DeviceNameDatabaseManager.getInstance().uploadTuyaTempSensitivity(update_device.getAddress(), intValue);
                }
                break;

            case CommonConfig.T401_DP_HUMIDITY_SENSITIVITY: //humidity sensitivity

                int oldHumiditySensitivityValue = update_device.getTuyaHumiditySensitivity();
                if (oldHumiditySensitivityValue != intValue && isOriginalSettings) {
                    update_device.setTuyaHumiditySensitivity(intValue);
                    DeviceNameDatabaseManager.getInstance().uploadTuyaHumiditySensitivity(update_device.getAddress(), intValue);
                }
                break;

            case CommonConfig.T401_DP_UPLOAD_TIME://uploading time

                long oldUploadTime = update_device.getTuyaUploadTimePeriod();
                long updateUploadTime = intValue;
                if (oldUploadTime != updateUploadTime && isOriginalSettings) {

                    update_device.setTuyaUploadTimePeriod(updateUploadTime);
                    DeviceNameDatabaseManager.getInstance().uploadTuyaUploadPeriodTime(update_device.getAddress(),updateUploadTime);
                }
                break;

            case CommonConfig.T401_DP_MAX_TEMP://max temp

                // The limit is compared after Converter.convertToF, so model and database hold the
                // converted value, and updateDpToCloud converts it back with convertToC.
                fValue = Converter.convertToF(intValue);
                highTempOld = update_device.getTempMax();
                SLog.d(TAG2, "MAX TEMP="+intValue+",old max tempF="+highTempOld+",tempMaxF="+fValue);
                if (highTempOld != fValue && isOriginalSettings) {

                    update_device.setTempMax(fValue);
                    DeviceNameDatabaseManager.getInstance().updateDeviceTempMax(update_device.getAddress(), fValue);
                }
                break;

            case CommonConfig.T401_DP_MIN_TEMP://min temp

                fValue = Converter.convertToF(intValue);
                lowTempOld = update_device.getTempMin();
                SLog.d(TAG2, "MIN TEMP="+intValue+",old min tempF="+lowTempOld+",tempMinF="+fValue);
                if (lowTempOld != fValue && isOriginalSettings) {
                    update_device.setTempMin(fValue);
                    DeviceNameDatabaseManager.getInstance().updateDeviceTempMin(update_device.getAddress(), fValue);
                }
                break;

            case CommonConfig.T401_DP_MAX_HUMIDITY: //max humidity
                SLog.d(TAG2, "MAX HUMIDITY="+intValue+",old max humidity="+update_device.getHumidityMax());
                // Humidity limits are compared and stored without conversion.
                if (update_device.getHumidityMax() != intValue && isOriginalSettings) {
                    update_device.setHumidityMax(intValue);
                    DeviceNameDatabaseManager.getInstance().updateDeviceHumidityMax(update_device.getAddress(), intValue);
                }

                break;

            case CommonConfig.T401_DP_MIN_HUMIDITY://min humidity
                SLog.d(TAG2, "MIN HUMIDITY="+intValue+",old min humidity="+update_device.getHumidityMin());
                if (update_device.getHumidityMin() != intValue && isOriginalSettings) {
                    update_device.setHumidityMin(intValue);
                    DeviceNameDatabaseManager.getInstance().updateDeviceHumidityMin(update_device.getAddress(), intValue);
                }
                break;
        }

        return isDataUpdated;
    }

    /**
     * Home-level data point notice, only logged; updates are handled per device in onDpUpdate.
     */
    @Override
    public void onDeviceDpUpdate(String devId, String dpStr) {
        SLog.d(TAG, "onDeviceDpUpdate DEVICE ID="+devId+",dpStr="+dpStr);
    }

    @Override
    public void onDeviceAdded(String devId) {

    }

    @Override
    public void onDeviceRemoved(String devId) {

    }

    /**
     * Called when a cloud device is removed. The added sensor with that cloud id loses its
     * database entry and its association, and the screen returns to the device list whether or not
     * a match was found.
     */
    @Override
    public void onRemoved(String devId)
    {
        // BroadcastService stays pending for the whole removal and is released only after the
        // switch back to the list.
        BroadcastService.setBroadcastServicePending(true);

        ArrayList<GadgetModel> broadcastedDeviceList = new ArrayList<>(ScanDeviceFragment.getAddedDevices().values());
        String bleId = "";
        for (GadgetModel device : broadcastedDeviceList)
        {
            if (device.getTuyaDeviceId().equals(devId)) {
                bleId = device.getAddress();
                break;
            }
        }
        if (!TextUtils.isEmpty(bleId)) {

            SLog.d(TAG, "onTuyaDeviceRemoved tuya id="+devId+",bleId="+bleId);
            DeviceNameDatabaseManager.getInstance().delDeviceName(bleId);
            mAssociateTuyaDeviceList.remove(devId);
        } else {
            SLog.d(TAG, "NOT FOUND THE REMOVED DEVICE");
        }

        backToHomePage();
        BroadcastService.setBroadcastServicePending(false);
    }

    @Override
    public void onDeviceInfoUpdate(String devId) {

    }

    @Override
    public void onDeviceStatusChanged(String devId, boolean online) {

    }

    @Override
    public void onDevInfoUpdate(String devId) {

    }

    /**
     * Runs for both online and offline changes. When the associated stored model has settings that
     * are not original, the data point ids used as keys in its settings JSON are pushed with
     * updateDpToCloud; on success the stored settings string is reset and an EventBus event
     * carries the pushed JSON. Errors leave the stored settings string unchanged.
     */
    @Override
    public void onStatusChanged(String devId, boolean online)
    {
        List<Integer> dpIdList = new ArrayList<>();

        BelnenixDevice associatedDevice = mAssociateTuyaDeviceList.get(devId);
        // bleAddress is captured by the success callback below, which resets the settings of that
        // database entry.
        String bleAddress = associatedDevice != null ? associatedDevice.getBelnenixDeviceId() : null;
        if (bleAddress != null && !TextUtils.isEmpty(bleAddress))
        {
            GadgetModel model = DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(bleAddress);
            if (model != null && !model.isTuyaSettingsOriginal())
            {
                // push the locally changed settings to the cloud
                String settingChangedString = model.getTuyaSettingString();
                JSONObject settings = JSONObject.parseObject(settingChangedString);
                for (Map.Entry<String, Object> entry : settings.entrySet())
                {
                    // Each key must be a numeric data point id, or parseInt throws.
                    dpIdList.add(Integer.parseInt(entry.getKey()));
                }

                updateDpToCloud(dpIdList, model,new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {

                    }

                    @Override
                    public void onSuccess() {
                        DeviceNameDatabaseManager.getInstance().updateTuyaSettings(bleAddress, "");

                        BroadcastService.sendEventBusEvent(EventBusBaseEvent.M_WIFI_DEVICE_SETTING_SUCCESS,
                                EventBusBaseEvent.M_WIFI_DEVICE_SETTING_SUCCESS_TAG, settingChangedString);
                    }
                });
            }
        }

        SLog.d(TAG, "onStatusChanged, devId=" + devId + ",online=" + online);
    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {
    }

    @Override
    public void onMeshAdded(String meshId)
    {

    }

    @Override
    public void onGroupAdded(long groupId) {

    }
    @Override
    public void onGroupRemoved(long groupId) {

    }

    @Override
    public void onSharedDeviceList(List<DeviceBean> sharedDeviceList) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Receives the country picked on a screen opened with LoginPresenter.REQUEST_COUNTRY_CODE and
     * hands its name and phone code to the device settings fragment when that screen is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LoginPresenter.REQUEST_COUNTRY_CODE && resultCode == RESULT_OK)
        {
            String countryName = data.getStringExtra("COUNTRY_NAME");
            String countryPhoneCode = data.getStringExtra("PHONE_CODE");

            DeviceSettingFragment deviceSettingFragment = (DeviceSettingFragment) mDeviceSettingsFragment;
            if (deviceSettingFragment != null)
            {
                deviceSettingFragment.setCountryInformation(countryName, countryPhoneCode);
            }
        }
    }

    /**
     * Opens the login screen from any context; used when a cloud login is needed.
     */
    public static void loginTuyaAccount(Context context, boolean isNeedJump)
    {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    private CustomDialog mCheckDialog;

    /**
     * Called when the SDK has no logged-in user or asks for a login again. The prompt appears only
     * if an added sensor is a WiFi sensor or the saved login flag is set. mCheckDialog stays set
     * while a prompt is open, so repeated calls don't stack dialogs.
     */
    private void checkLogin() {

        if (mCheckDialog != null) {
            return;
        }

        boolean hasWifiDevice = false;
        // A copy of the map values is iterated, so the database map itself is only read.
        List<GadgetModel> added_device_list = new ArrayList<>(DeviceNameDatabaseManager.getInstance().getAddedDevicesMap().values());
        for (GadgetModel temp_add_device : added_device_list) {
            if (T201Data.isWifiDevice(temp_add_device)) {

                hasWifiDevice = true;
                break;
            }
        }

        boolean isLogin = Settings.getInstance().getTuyaLoginState();
        if (hasWifiDevice || isLogin)
        {
            CustomDialog.show(this, R.layout.dialog_select_ios_new, (dialog, rootView) -> {
                dialog.setCancelable(false);
                mCheckDialog = dialog;
                TextView titleTextView = rootView.findViewById(R.id.txt_dialog_title1);
                TextView messageTextView = rootView.findViewById(R.id.txt_dialog_tip1);
                // The negative-side button is relabelled as login and the positive-side one as
                // cancel; login dismisses and opens LoginActivity, cancel dismisses and clears the
                // saved login flag, after which only an added WiFi sensor brings the prompt back.
                TextView cancelTextView = rootView.findViewById(R.id.btn_selectNegative1);
                TextView loginTextView = rootView.findViewById(R.id.btn_selectPositive1);
                titleTextView.setText(getString(R.string.not_log_in_string));
                messageTextView.setText(getString(R.string.account_not_log_in_tip));
                cancelTextView.setTextColor( getResources().getColor(R.color.colorSelectionText, null));
                cancelTextView.setText(R.string.login_str);
                cancelTextView.setOnClickListener((view) -> {
                    dialog.doDismiss();
                    loginTuyaAccount(HomeActivity.this, false);
                });
                loginTextView.setText(R.string.cancel);
                loginTextView.setTextColor( getResources().getColor(R.color.black, null));
                loginTextView.setOnClickListener((view) -> {
                    dialog.doDismiss();
                    Settings.getInstance().setTuyaLoginState(false);
                });
                // Dismissal frees the guard for the next checkLogin and calls the preference
                // fragment's onResume, when that screen is shown, to refresh it.
                dialog.setOnDismissListener(() -> {
                    mCheckDialog = null;
                    if (mSettingsFragment != null)
                    {
                        SmartSensorPreferenceFragment preferenceFragment = (SmartSensorPreferenceFragment) mSettingsFragment;
                        preferenceFragment.onResume();
                    }
                });
            });
        }
    }

    /**
     * Handles one cloud device record on the UI thread: reads its BLE address, matches it to an
     * added sensor by cloud id, builds or updates the model, links cloud id to address, and
     * refreshes the scan list. Records without a readable BLE address are dropped.
     */
    private void onGetDeviceDetails(String deviceDetails) {

        String broadcastAddress = "";
        GadgetModel addDevice = null;

        // The flag tells whether the record matches an added sensor, which is only refreshed, or
        // is new and must be inserted into the database.
        final int ALREADY_CHECKED_DEVICE_FLAG = 0;
        final int NEW_FOUND_DEVICE_FLAG = 1;
        int discovered_flag = NEW_FOUND_DEVICE_FLAG;

        List<GadgetModel> broadcastedDeviceList = new ArrayList<>(ScanDeviceFragment.getAddedDevices().values());

        JSONObject deviceDetailsJSON = JSONObject.parseObject(deviceDetails);
        if (deviceDetailsJSON.containsKey("dataPointInfo")) {
            Object dataPointInfoObject = deviceDetailsJSON.get("dataPointInfo");
            broadcastAddress = getBleMacAddressFromDeviceDetail(dataPointInfoObject.toString());
        }

        if (!TextUtils.isEmpty(broadcastAddress)) {

            String tuyaDeviceId = "";
            if (deviceDetailsJSON.containsKey(BelnenixDevice.TUYA_KEY_DEVICE_ID_STRING)) {
                Object deviceIdObject = deviceDetailsJSON.get(BelnenixDevice.TUYA_KEY_DEVICE_ID_STRING);
                tuyaDeviceId = deviceIdObject.toString();
            }

            if (tuyaDeviceId != null && !TextUtils.isEmpty(tuyaDeviceId)) {

                // Matching uses the cloud id, not the BLE address, so an added sensor with a
                // different stored cloud id counts as new.
                for (GadgetModel device : broadcastedDeviceList) {
                    if (device.getTuyaDeviceId().equals(tuyaDeviceId)) {
                        addDevice = device;
                        discovered_flag = ALREADY_CHECKED_DEVICE_FLAG;
                        break;
                    }
                }
            }
            // The BelnenixDevice starts with only the BLE address; formatGadgetModelFromTuyaDevice
            // fills its cloud fields, and it then becomes the association entry.
            BelnenixDevice device = new BelnenixDevice();
            device.setBelnenixDeviceId(broadcastAddress);
            GadgetModel cloudDevice = formatGadgetModelFromTuyaDevice(deviceDetails, addDevice, device);

            long time = cloudDevice.getLastUpdatedTimeLong();
            T201Data.getT201TimeStringToSeconds(HomeActivity.this, time);

            // Only a model without actual-data text gets one built here; updateDataFromCloud
            // rebuilds it afterwards in any case.
            if (cloudDevice.getActualData() == null || TextUtils.isEmpty(cloudDevice.getActualData()))
            {
                String actualData = T201Data.formatActualData(cloudDevice);
                cloudDevice.setActualData(actualData);
            }
            // Keyed by the cloud id that formatGadgetModelFromTuyaDevice copied from the record
            // onto the model.
            mAssociateTuyaDeviceList.put(cloudDevice.getTuyaDeviceId(), device);
            if (cloudDevice != null) {

                // A cloud device with no matching added sensor is inserted into the database; a
                // matching one is only refreshed.
                if (discovered_flag == NEW_FOUND_DEVICE_FLAG)
                    ScanDeviceFragment.addBleDeviceToDatabase(this, cloudDevice);
                updateDataFromCloud(cloudDevice);
            }
        }
    }

    /**
     * Builds a GadgetModel from a cloud device record. Returns null when dataPointInfo yields no
     * BLE address. Otherwise fills data with product id, time zone, cloud id, IP, MAC and name
     * where present, reuses addDevice or creates a model for the address, applies every data point
     * through formatT401WifiData, and sets the last update time.
     */
    public static GadgetModel formatGadgetModelFromTuyaDevice(String tuyaMsg, GadgetModel addDevice, BelnenixDevice data)
    {
        GadgetModel device = null;
        JSONObject mqttObj = JSONObject.parseObject(tuyaMsg);
        String mqttStr = "";
        String broadcastAddress = "";
        if (mqttObj.containsKey("dataPointInfo")) {
            Object mqttObject = mqttObj.get("dataPointInfo");
            mqttStr = mqttObject.toString();
            broadcastAddress = getBleMacAddressFromDeviceDetail(mqttStr);
        }
        if (!TextUtils.isEmpty(broadcastAddress))
        {

            if (mqttObj.containsKey(BelnenixDevice.TUYA_KEY_PRODUCT_ID_STRING))
            {
                String productId = mqttObj.get(BelnenixDevice.TUYA_KEY_PRODUCT_ID_STRING).toString();
                data.setProductId(productId);
            }

            if (mqttObj.containsKey(BelnenixDevice.TUYA_KEY_TIME_ZONE_STRING))
            {
                data.setTimeZone(mqttObj.get(BelnenixDevice.TUYA_KEY_TIME_ZONE_STRING).toString());
            }

            if (mqttObj.containsKey(BelnenixDevice.TUYA_KEY_DEVICE_ID_STRING)) {
                data.setTuyaDeviceId(mqttObj.get(BelnenixDevice.TUYA_KEY_DEVICE_ID_STRING).toString());
            }

            if (mqttObj.containsKey(BelnenixDevice.TUYA_KEY_IP_STRING)) {
                data.setDeviceIp(mqttObj.get(BelnenixDevice.TUYA_KEY_IP_STRING).toString());
            }

            if (mqttObj.containsKey(BelnenixDevice.TUYA_KEY_MAC_STRING)) {
                data.setDeviceMac(mqttObj.get(BelnenixDevice.TUYA_KEY_MAC_STRING).toString());
            }

            if (mqttObj.containsKey(BelnenixDevice.TUYA_KEY_NAME_STRING)) {
                data.setTuyaName(mqttObj.get(BelnenixDevice.TUYA_KEY_NAME_STRING).toString());
            }

            device = addDevice;
            if (device == null) {
                // A new model starts with the BLE address and the fixed defaults shown; the data
                // points below fill in its readings.
                device = new GadgetModel(broadcastAddress, "", false, "", 90);
            }
            // The device type is looked up from the product id; without a product id key, the
            // value already held by data is used.
            device.setDeviceType(CommonConfig.getDeviceName(data.getProductId()));
            device.setTuyaDeviceId(data.getTuyaDeviceId());

            // A record without share info leaves the model's share flag as it was.
            if (mqttObj.containsKey(BelnenixDevice.TUYA_KEY_SHARE_INFO_STRING))
            {
                String shareInfoStr = mqttObj.get(BelnenixDevice.TUYA_KEY_SHARE_INFO_STRING).toString();
                JSONObject shareInfoObj = JSONObject.parseObject(shareInfoStr);
                device.setShare(shareInfoObj.getBoolean(BelnenixDevice.TUYA_KEY_SHARE_STATE_STRING));
            }

            // mqttStr is the dataPointInfo text, which is non-empty here because a BLE address was
            // read from it.
            JSONObject mqttObject = JSONObject.parseObject(mqttStr);
            if (mqttObject.containsKey(BelnenixDevice.TUYA_KEY_DPS_STRING)) {

                String dpStr = mqttObject.get(BelnenixDevice.TUYA_KEY_DPS_STRING).toString();
                data.setDeviceDpValue(dpStr);

                String key;
                int key_num;
                Object value;
                JSONObject dps_json = JSONObject.parseObject(data.getDeviceDpValue());
                for (Map.Entry<String, Object> entry : dps_json.entrySet()) {
                    key = entry.getKey();
                    key_num = Integer.parseInt(key);
                    value = entry.getValue();
                    // The return value is ignored because the caller refreshes the model anyway;
                    // for a model already in the database, threshold and setting values are also
                    // written there.
                    if (device != null)
                        formatT401WifiData(device, key_num, value);
                }
            }

            // The last update time becomes the latest of the temperature time, the humidity time
            // and the model's current value; e.g. 1000, 1200 and 900 give 1200. When all three are
            // zero, the current clock time is used.
            if (mqttObject.containsKey(BelnenixDevice.TUYA_KEY_DPS_UPDATE_TIME_STRING)) {

                JSONObject updateTimeJSON;
                long temperatureUpdateTime = 0;
                long humidityUpdateTime = 0;
                long maxUpdateTime = 0;
                long lastUpdateTime;

                String updateTimeStr = mqttObject.get(BelnenixDevice.TUYA_KEY_DPS_UPDATE_TIME_STRING).toString();
                updateTimeJSON = JSONObject.parseObject(updateTimeStr);
                if (updateTimeJSON.containsKey(String.valueOf(CommonConfig.T401_DP_TEMPERATURE)))
                    temperatureUpdateTime = (long) updateTimeJSON.get(String.valueOf(CommonConfig.T401_DP_TEMPERATURE));

                if (updateTimeJSON.containsKey(String.valueOf(CommonConfig.T401_DP_HUMIDITY)))
                    humidityUpdateTime = (long) updateTimeJSON.get(String.valueOf(CommonConfig.T401_DP_HUMIDITY));

                lastUpdateTime = device.getLastUpdatedTimeLong();

                if (temperatureUpdateTime > humidityUpdateTime)
                    maxUpdateTime = temperatureUpdateTime;
                else
                    maxUpdateTime = humidityUpdateTime;

                if (lastUpdateTime > maxUpdateTime)
                    maxUpdateTime = lastUpdateTime;

                if (maxUpdateTime != 0)
                {
                    device.setLastUpdatedTime(maxUpdateTime);
                }
                else
                {
                    device.setLastUpdatedTime(System.currentTimeMillis());
                }
            }

        }

        return device;
    }

    /**
     * A WiFi device is deleted locally only when its cloud id is in neither the home device list
     * nor the shared device list, and the shared device list was fully received. Non-WiFi devices
     * are never touched here. mTuyaDeviceList must already hold the fresh home list.
     */
    private void checkLocalDevicesRemovedOrNot(List<GadgetModel> broadcastedDeviceList,List<DeviceShareBean> sharedDeviceList) {

        boolean isAnyDeviceRemoved = false;
        // E.g. a WiFi sensor whose cloud id is in neither list after a complete share query is
        // deleted; the same sensor after a failed share query is kept.
        for (GadgetModel device : broadcastedDeviceList)
        {
            boolean isDeviceRemoved = false;
            String devId = device.getTuyaDeviceId();
            if (T201Data.isWifiDevice(device))
            {
                //check mTuyaDeviceList
                boolean isOurMaster = true;
                // A match in the home list means the device belongs to the current home and is
                // kept.
                for (DeviceBean dev : mTuyaDeviceList)
                {
                    if (dev.getDevId().equals(devId))
                    {
                        isOurMaster = false;
                        break;
                    }
                }
                if (isOurMaster)
                {
                    //check shared devices, unless the share query failed
                    isDeviceRemoved = !mSharedQueryFailed;
                    for (DeviceShareBean dev : sharedDeviceList)
                    {
                        if (dev.getDevId().equals(devId))
                        {
                            isDeviceRemoved = false;
                            break;
                        }
                    }
                }
            }
            if (isDeviceRemoved) //check if device was removed
            {
                DeviceNameDatabaseManager.getInstance().delDeviceName(device.getAddress());
                isAnyDeviceRemoved = true;
                SLog.d(TAG, "receive-101 device was deleted by cloud, bleId="+device.getAddress()+",tuyaId="+devId);
            }
        }
        // The screen returns to the list once when any sensor was deleted, which also closes a
        // detail screen that showed it.
        if (isAnyDeviceRemoved)
        {
            backToHomePage();
        }
    }

    /**
     * Requests the cloud record of every home device with a T401 product id and of every shared
     * device; home devices with any other product id are removed from the cloud. All replies go
     * through dataCallback, which hands each record to onGetDeviceDetails; failed requests change
     * nothing locally.
     */
    private void initTuyaDevices(List<DeviceShareBean> devList)
    {
        ITuyaDataCallback dataCallback = new ITuyaDataCallback<String>()
        {
            @Override
            public void onSuccess(String deviceDetails) {

                // onGetDeviceDetails touches fragments and the association map, so each reply is
                // posted to the UI thread.
                HomeActivity.this.runOnUiThread(() -> {

                    onGetDeviceDetails(deviceDetails);
                });
            }

            @Override
            public void onError(String errorCode, String errorMessage) {

            }
        };

        String devId;
        for (DeviceBean dev : mTuyaDeviceList)
        {
            devId = dev.getDevId();
            if (T201Data.isT401DeviceProductId(dev.getProductId()))
            {
                getTuyaDeviceDetails(devId, dataCallback);
            }
            else
            {
                ITuyaDevice device = TuyaHomeSdk.newDeviceInstance(devId);
                device.removeDevice(new IResultCallback()
                {
                    @Override
                    public void onError(String code, String error) {

                    }

                    @Override
                    public void onSuccess() {

                    }
                });

            }
        }

        // Shared devices are requested without the product id filter.
        for (DeviceShareBean device : devList)
        {
            devId = device.getDevId();
            getTuyaDeviceDetails(devId, dataCallback);
        }
    }

    /**
     * Rebuilds the cloud link state from a fresh home list: all associations are cleared first, so
     * only devices whose records arrive again are re-linked, then local WiFi sensors missing from
     * the cloud are deleted, then the record requests start.
     */
    private void checkTuyaDevice()
    {
        mAssociateTuyaDeviceList.clear();
        ArrayList<GadgetModel> broadcastedDeviceList = new ArrayList<>(ScanDeviceFragment.getAddedDevices().values());
        List<DeviceShareBean> sharedDeviceList = getSharedDevices();
        checkLocalDevicesRemovedOrNot(broadcastedDeviceList, sharedDeviceList);
        initTuyaDevices(sharedDeviceList);
    }

    /**
     * Flattens the device lists of all received shares into one list and logs each device; the
     * list is empty when nothing was shared or every share query failed.
     */
    public List<DeviceShareBean> getSharedDevices()
    {
        List<DeviceShareBean> recentDevList = new ArrayList<>();
        for (ShareReceivedUserDetailBean tempBean: mSharedDevices)
        {
            recentDevList.addAll(tempBean.getDevices());
            for (DeviceShareBean dev : tempBean.getDevices())
            {
                SLog.d("DeviceShareBean", "getHomeName="+dev.getHomeName()+",getRoom="+dev.getRoom()+",getDeviceName="+dev.getDeviceName()+
                        ",getDevId="+dev.getDevId()+",isShare="+dev.isShare()+",isTempShare="+dev.isTempShare());
            }
        }
        return recentDevList;
    }


    /**
     * Starts the share refresh: the collected shares, the answer counter and the failure flag are
     * reset, then the users who shared devices with this account are queried. Every path ends in
     * initListener(false), which loads the home devices; a failed user query still loads them,
     * with removal checks turned off through mSharedQueryFailed.
     */
    private void getSharedInformation()
    {
        mSharedDevices.clear();
        mGetSharedCount = 0;
        mSharedQueryFailed = false;
        TuyaHomeSdk.getDeviceShareInstance().queryShareReceivedUserList(new ITuyaResultCallback<List<SharedUserInfoBean>>() {
            @Override
            public void onSuccess(List<SharedUserInfoBean> result) {

                SLog.d("DeviceShareBean", "getSharedInformation size="+result.size());
                getSharedDevices(result);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {

                SLog.d("DeviceShareBean", "getSharedInformation error="+errorCode+",errorMsg="+errorMessage);
                // Home devices are still loaded when the share query fails; no device is taken as
                // removed then.
                mSharedQueryFailed = true;
                initListener(false);
            }
        });
    }

    /**
     * Requests share details from each sharing user in parallel. initListener(false) runs once,
     * when the answer count reaches the user count, e.g. after the third answer for three users,
     * or at once for an empty list.
     */
    private void getSharedDevices(List<SharedUserInfoBean> userInfoBeans)
    {
        if (userInfoBeans.size() == 0)
        {
            initListener(false);
        }
        else
        {
            for (SharedUserInfoBean bean : userInfoBeans)
            {
                TuyaHomeSdk.getDeviceShareInstance().getReceivedShareInfo(bean.getMemeberId(), new ITuyaResultCallback<ShareReceivedUserDetailBean>() {
                    @Override
                    public void onSuccess(ShareReceivedUserDetailBean result) {

                        mSharedDevices.add(result);
                        mGetSharedCount++;
                        SLog.d("DeviceShareBean", "getSharedDevices sucess, mGetSharedCount="+mGetSharedCount+",userInfoBeans.size="+userInfoBeans.size());
                        if (mGetSharedCount == userInfoBeans.size())
                        {
                            initListener(false);
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {

                        SLog.d("DeviceShareBean", "getSharedDevices error="+errorCode+",errorMsg="+errorMessage+",UserName="+bean.getUserName()+
                                ",HomeId="+bean.getHomeId()+",MemeberId="+bean.getMemeberId()+",RemarkName="+bean.getRemarkName()+",mobile="+bean.getMobile());
                        // A failed share detail counts as answered, so the home devices still
                        // load, but deletions are turned off for this round.
                        mSharedQueryFailed = true;
                        mGetSharedCount++;
                        if (mGetSharedCount == userInfoBeans.size())
                        {
                            initListener(false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Moves the device listeners to the current home: listeners on the previous home list are
     * removed, then the home detail is fetched and listeners are registered on its devices.
     */
    public void initListener(boolean isInit) {
        long homeId = FamilyManager.getInstance().getCurrentHomeId();
        unRegisterDevListener();
        registerDevListener(homeId, isInit);

    }

    /**
     * Uses mTuyaDeviceList as it stands before the new home detail arrives, so it must run before
     * registerDevListener replaces that list.
     */
    private void unRegisterDevListener() {
        if (mTuyaDeviceList != null && mTuyaDeviceList.size() > 0) {
            for (DeviceBean item : mTuyaDeviceList) {
                ITuyaDevice device = TuyaHomeSdk.newDeviceInstance(item.devId);
                device.unRegisterDevListener();
            }
        }
    }

    /**
     * On success the home list replaces mTuyaDeviceList before checkTuyaDevice, because the
     * removal check and the record requests read that field; then this activity becomes the device
     * listener of each home device. An error changes nothing apart from a log line.
     */
    private void registerDevListener(long homeId, boolean isInit) {
        TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean homeBean) {
                // The cast relies on the SDK returning an ArrayList.
                mTuyaDeviceList = (ArrayList<DeviceBean>) homeBean.getDeviceList();
                checkTuyaDevice();
                if (mTuyaDeviceList != null && mTuyaDeviceList.size() > 0) {
                    for (DeviceBean item : mTuyaDeviceList) {
                        ITuyaDevice device = TuyaHomeSdk.newDeviceInstance(item.devId);
                        device.registerDevListener(HomeActivity.this);
                    }
                }
            }

            @Override
            public void onError(String errorCode, String error) {
                SLog.d(TAG, "registerDevListener ERROR errorCode="+errorCode+",homeId="+homeId);
            }
        });
    }

    /**
     * Views are bound before initFragment and initToolbar, which use them; EventBus registers
     * after the first fragment field is set, so a sticky event delivered at registration can be
     * forwarded to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_home_activity);
        ButterKnife.bind(this);
        if (savedInstanceState != null) {
            LogUtils.d("savedInstanceState IS NOT NULL");
        }
        initFragment();
        initToolbar();
        EventBus.getDefault().register(this);
        LocalManageUtil.setLocal(this);
    }

    /*
       dialog :  check exit APP  yes or no
     */
    @Override
    public void onBackPressed() {
        // Back on the device list asks whether to quit; on any other screen it returns to the
        // list.
        if (mFragmentIndex == FragmentIndex.ADD_DEVICES_FRAGMENT) {
            showClosingAdvice();
        } else
            backToHomePage();
    }

    /**
     * Each resume reloads history data, checks location permission, runs the cloud setup again and
     * tells BroadcastService the app is in the foreground; onPause removes the home listeners and
     * sets the background flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        DeviceHistoryDataManager.getInstance().initHistoryData();
        LocationPermissionDialog();
        initTuya();
        BroadcastService.setAppBackground(getApplicationContext(), false);
    }


    /**
     * Without a logged-in user only the login prompt may appear. With one and a current home id
     * other than -1, the activity registers for home device and home status callbacks, family
     * changes and login-needed notices, then starts the share query that ends in the device
     * listeners.
     */
    private void initTuya()
    {
        SLog.d(TAG, "init tuya");
        if (!TuyaHomeSdk.getUserInstance().isLogin())
        {
            checkLogin();
        }
        else
        {
            long homeId = FamilyManager.getInstance().getCurrentHomeId();
            if (homeId != -1)
            {
                SLog.d(TAG, "create,homeId="+homeId);
                // These registrations are undone in onPause.
                TuyaHomeSdk.newHomeInstance(homeId).registerHomeDeviceStatusListener(this);
                TuyaHomeSdk.newHomeInstance(homeId).registerHomeStatusListener(HomeActivity.this);
                FamilyManager.getInstance().setFamilyChangeListener(this);
                // The SDK calls this when a request needs a new login, which brings up the same
                // prompt as at start.
                TuyaHomeSdk.setOnNeedLoginListener(context -> {
                    checkLogin();
                });
                getSharedInformation();
                isTuyaInit = true;
            }
        }
    }

    /**
     * When any permission of the location group is missing, a non-cancelable dialog appears: OK
     * starts the phone setup flow, cancel closes the activity. With all granted, the sensor
     * manager is asked to enable Bluetooth.
     */
    private void LocationPermissionDialog()
    {
        List<String> FullPermissionsList = Arrays.asList(PhoneSettingsSetup.GROUP_LOCATION);

        if (!PermissionHelper.checkAllPermissionsGranted( this, FullPermissionsList))
        {
            CustomDialog.show(this, R.layout.dialog_select_ios_new, (dialog, rootView) -> {
                dialog.setCancelable(false);
                TextView titleTextView = rootView.findViewById(R.id.txt_dialog_title1);
                TextView messageTextView = rootView.findViewById(R.id.txt_dialog_tip1);
                TextView cancelTextView = rootView.findViewById(R.id.btn_selectNegative1);
                TextView loginTextView = rootView.findViewById(R.id.btn_selectPositive1);
                titleTextView.setText(getString(R.string.access_request_title));
                messageTextView.setText(getString(R.string.access_request_content));
                cancelTextView.setText(R.string.ok);
                cancelTextView.setOnClickListener((view) -> {
                    dialog.doDismiss();
                    PhoneSettingsSetup.lazyRequestPhoneSetup(this);
                });
                loginTextView.setText(R.string.cancel);
                loginTextView.setOnClickListener((view) -> {
                    dialog.doDismiss();
                    finish();
                });
            });
        }
        else
        {
            BelnenixSmartSensorManager.getInstance().requestEnableBluetooth(this);
        }
    }


    /**
     *  Receives EventBus messages and forwards them to the shown fragments
      * @param event
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void mainEvent(EventBusBaseEvent event)
    {
        // The subscription is sticky, so the last posted event of this type also arrives at
        // registration. A login success starts the cloud setup only once, and every event, that
        // one included, is then forwarded to the scan and device settings fragments when they are
        // shown.
        if (event.eventId == EventBusBaseEvent.M_TUYA_LOGIN_SUCCESS)
        {
            if (!isTuyaInit)
                initTuya();
        }

        if (mAddDeviceFragment != null)
        {
            ((ScanDeviceFragment) mAddDeviceFragment).onMainEvent(event);
        }
        if (mDeviceSettingsFragment != null)
        {
            ((DeviceSettingFragment)mDeviceSettingsFragment).onMainEvent(event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // initTuya registers these again on resume.
        long homeId = FamilyManager.getInstance().getCurrentHomeId();
        TuyaHomeSdk.newHomeInstance(homeId).unRegisterHomeDeviceStatusListener(this);
        TuyaHomeSdk.newHomeInstance(homeId).unRegisterHomeStatusListener(this);
        BroadcastService.setAppBackground(getApplicationContext(), true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Identifies the screen in the container; mFragmentIndex holds the shown one and drives back
     * handling, toolbar icons and transition animations.
     */
    private enum FragmentIndex {
        ADD_DEVICES_FRAGMENT,
        SETTINGS_FRAGMENT,
        DEVICE_SETTINGS_FRAGMENT,
        DEVICE_HISTORY_DATA_FRAGMENT, DEVICE_EXPORT_FILE_FRAGMENT
    }

    private FragmentIndex mFragmentIndex = FragmentIndex.ADD_DEVICES_FRAGMENT;

    /**
     * Gets the fragment manager and shows the device list; must run before any other
     * changeFragment call.
     */
    private void initFragment() {
        mFragmentIndex = FragmentIndex.ADD_DEVICES_FRAGMENT;
        mFragmentManager = getSupportFragmentManager();
        changeFragment(mFragmentIndex, null);
    }

    /**
     * Shows the device list; used after back presses, toolbar back and cloud-side device
     * deletions.
     */
    public void backToHomePage() {
        changeFragment(FragmentIndex.ADD_DEVICES_FRAGMENT, null);
    }

    /**
     * One listener serves both toolbar buttons. Left opens settings from the list and otherwise
     * returns to the list. Right opens the add-device picker on the list or refreshes history over
     * BLE on the history screen, and does nothing on other screens.
     */
    private void initToolbar() {

        if (mToolbarSettings != null) {
            View.OnClickListener onClickListener = view -> {
                if (view.getId() == R.id.toolbar_function_left) {
                    if (mFragmentIndex == FragmentIndex.ADD_DEVICES_FRAGMENT) {
                        changeFragment(FragmentIndex.SETTINGS_FRAGMENT, null);

                    } else
                    {
                        backToHomePage();
                    }
                } else if (view.getId() == R.id.toolbar_function_right) {
                    if (mAddDeviceFragment != null && mFragmentIndex == FragmentIndex.ADD_DEVICES_FRAGMENT) {
                        onAddDeviceSelectClick();
                    } else if (mDeviceHistoryFragment != null && mFragmentIndex == FragmentIndex.DEVICE_HISTORY_DATA_FRAGMENT) {
                        HistoryFragment historyFragment = (HistoryFragment) mDeviceHistoryFragment;
                        historyFragment.updateHistoryDataThroughBleConnection();
                    }
                }
            };
            mToolbarSettings.setOnClickListener(onClickListener);
            mToolbarAdd.setOnClickListener(onClickListener);
        }

    }


    /**
     * Opens the history screen for the sensor at this BLE address.
     */
    public void OnHistoryDataFragmentChange(String address) {
        changeFragment(FragmentIndex.DEVICE_HISTORY_DATA_FRAGMENT, address);
    }

    public void onDeviceSettingFragmentClick(String address) {
        changeFragment(FragmentIndex.DEVICE_SETTINGS_FRAGMENT, address);
    }

    /**
     * The id is passed on as the address, so it is used both for the database lookup and for
     * ExportFragment.newInstance.
     */
    public void onExportFileFragmentClick(String devId) {
        changeFragment(FragmentIndex.DEVICE_EXPORT_FILE_FRAGMENT, devId);
    }

    /**
     * Changes the shown screen in one transaction: every existing fragment is removed, an
     * animation is picked from the old and new index, and the requested fragment is created anew
     * with the address, then the index and toolbar are updated.
     */
    private void changeFragment(FragmentIndex fragmentIndex, String address) {
        mTransaction = mFragmentManager.beginTransaction();
        hideFragments(mTransaction);

        // Settings to list slides left, list to settings slides right, and every other change
        // fades, e.g. list to history. setCustomAnimations applies only to operations added after
        // it, so the removals from hideFragments don't use these animations.
        if (fragmentIndex == FragmentIndex.ADD_DEVICES_FRAGMENT && mFragmentIndex == FragmentIndex.SETTINGS_FRAGMENT) {
            mTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        } else if (mFragmentIndex == FragmentIndex.ADD_DEVICES_FRAGMENT && fragmentIndex == FragmentIndex.SETTINGS_FRAGMENT) {
            mTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            mTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        }

        String tuyaID = "";
        // For the device settings screen, extendData carries the cloud association of the sensor
        // at this address.
        GadgetModel device = DeviceNameDatabaseManager.getInstance().getAddedDeviceByAddress(address);
        if (device != null)
            tuyaID = device.getTuyaDeviceId();
        // extendData stays null when a cloud id has no association yet, and is an empty
        // BelnenixDevice when the device has no cloud id.
        BelnenixDevice extendData = null;
        if (tuyaID != null && !TextUtils.isEmpty(tuyaID)) {
            extendData = mAssociateTuyaDeviceList.get(tuyaID);
        } else {
            extendData = new BelnenixDevice();
        }

        switch (fragmentIndex) {
            case ADD_DEVICES_FRAGMENT:
                if (mAddDeviceFragment == null) {
                    mAddDeviceFragment = new ScanDeviceFragment();
                    mTransaction.add(R.id.home_view, mAddDeviceFragment);
                } else {
                    mTransaction.show(mAddDeviceFragment);
                }
                break;
            case SETTINGS_FRAGMENT:
                if (mSettingsFragment == null) {
                    mSettingsFragment = new SmartSensorPreferenceFragment();
                    mTransaction.add(R.id.home_view, mSettingsFragment);
                } else {
                    mTransaction.show(mSettingsFragment);
                }
                break;
            case DEVICE_SETTINGS_FRAGMENT:
                if (mDeviceSettingsFragment == null) {
                    mDeviceSettingsFragment = DeviceSettingFragment.getNewInstance(address, extendData);
                    mTransaction.add(R.id.home_view, mDeviceSettingsFragment);
                } else {
                    mTransaction.show(mDeviceSettingsFragment);
                }
                break;
            case DEVICE_HISTORY_DATA_FRAGMENT:
                if (mDeviceHistoryFragment == null) {
                    mDeviceHistoryFragment = HistoryFragment.getNewInstance(address);
                    mTransaction.add(R.id.home_view, mDeviceHistoryFragment);
                } else {
                    mTransaction.show(mDeviceHistoryFragment);
                }
                break;

            case DEVICE_EXPORT_FILE_FRAGMENT:
                if (mExportFileFragment == null) {
                    mExportFileFragment = ExportFragment.newInstance(address);
                    mTransaction.add(R.id.home_view, mExportFileFragment);
                } else {
                    mTransaction.show(mExportFileFragment);
                }
        }
        // commit schedules the transaction on the main thread, while the fragment field and
        // mFragmentIndex change at once.
        mTransaction.commit();
        mFragmentIndex = fragmentIndex;

        updateToolbar();
    }

    /**
     * Removes every existing fragment in the transaction and clears each field; other code relies
     * on a non-null field meaning that screen is the one shown.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mAddDeviceFragment != null) {
            transaction.remove(mAddDeviceFragment);
            mAddDeviceFragment = null;
        }
        if (mSettingsFragment != null) {
            transaction.remove(mSettingsFragment);
            mSettingsFragment = null;
        }
        if (mDeviceSettingsFragment != null) {
            transaction.remove(mDeviceSettingsFragment);
            mDeviceSettingsFragment = null;
        }
        if (mDeviceHistoryFragment != null) {
            transaction.remove(mDeviceHistoryFragment);
            mDeviceHistoryFragment = null;
        }

        if (mExportFileFragment != null) {
            transaction.remove(mExportFileFragment);
            mExportFileFragment = null;
        }
    }

    private void updateToolbar() {
        updateToolBarLeft();
        updateToolBarAdd();
    }

    /**
     * Settings icon on the list and back arrow elsewhere, matching what the left button does in
     * initToolbar.
     */
    public void updateToolBarLeft() {

        if (mToolbarSettings == null)
            return;
        if (mFragmentIndex == FragmentIndex.ADD_DEVICES_FRAGMENT) {
            mToolbarSettings.setImageResource(R.drawable.icon_toolbar_settings);
        } else {
            mToolbarSettings.setImageResource(R.drawable.back_icon);
        }
    }

    /**
     * Add icon on the list, refresh icon on the history screen, hidden elsewhere.
     */
    public void updateToolBarAdd() {

        if (mToolbarAdd == null)
            return;
        if (mFragmentIndex == HomeActivity.FragmentIndex.ADD_DEVICES_FRAGMENT) {
            mToolbarAdd.setImageResource(R.drawable.icon_toolbar_add);
            mToolbarAdd.setVisibility(View.VISIBLE);
        } else if (mFragmentIndex == HomeActivity.FragmentIndex.DEVICE_HISTORY_DATA_FRAGMENT) {
            mToolbarAdd.setVisibility(View.VISIBLE);
            mToolbarAdd.setImageResource(R.drawable.icon_toolbar_refresh);
        } else {
            mToolbarAdd.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a spinning loading icon while connecting; the linear interpolator keeps the rotation
     * speed constant, and false stops the animation and hides the icon.
     */
    public void updateToolBarRight(boolean isConnect)
    {
        if (mToolbarRightState != null) {

            if (isConnect) {
                mToolbarRightState.setImageResource(R.drawable.ic_loading);
                Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
                LinearInterpolator interpolator = new LinearInterpolator();
                rotateAnimation.setInterpolator(interpolator);
                mToolbarRightState.startAnimation(rotateAnimation);
                mToolbarRightState.setVisibility(View.VISIBLE);
            } else {
                mToolbarRightState.clearAnimation();
                mToolbarRightState.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Bluetooth sensors go straight to the scan fragment; WiFi sensors need a logged-in cloud user
     * first, otherwise the login screen opens and nothing is added. Other types only update
     * mAddDeviceType. The cast relies on the list being shown, which the toolbar checks before
     * opening the picker.
     */
    private void addDevice(int type)
    {
        mAddDeviceType = type;
        if (type == CommonConfig.ADD_DEVICE_TYPE_BLUETOOTH_SENSOR)
        {
            ((ScanDeviceFragment)mAddDeviceFragment).onAddDeviceButtonClick(mAddDeviceType);
        }
        else if (type == CommonConfig.ADD_DEVICE_TYPE_WIFI_SENSOR) { //wifi

            if (TuyaHomeSdk.getUserInstance().isLogin()) {
                ((ScanDeviceFragment)mAddDeviceFragment).onAddDeviceButtonClick(mAddDeviceType);
            } else {
                loginTuyaAccount(this,true);
            }
        }
    }

    /**
      Toolbar add_icon Dialog
     */
    private void onAddDeviceSelectClick() {
        // Dismisses the picker, then adds the chosen type.
        LoadingActivityDialog.createAddDeviceDialog(this, (type, dialog) -> {
            dialog.dismiss();
            addDevice(type);
        }).show();
    }


    // DO_YOU_WANT_TO_QUIT_STRING对话框
    private void showClosingAdvice() {
        // Cancelable dialog: yes closes this activity, while no or cancelling leaves the app open.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(DO_YOU_WANT_TO_QUIT_STRING);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setMessage(CONFIRMATION_TO_CLOSE_APPLICATION_STRING);
        alertDialogBuilder.setPositiveButton(AFFIRMATION_STRING, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                HomeActivity.this.finish();
            }
        });

        alertDialogBuilder.setNegativeButton(NEGATION_STRING, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    /*
      copy the databases to the external storage root
     */
    private void nickDatabaseTest() {
        // Storage Permissions
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Check permission
        if (ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {

            // Request permission
            ActivityCompat.requestPermissions(HomeActivity.this,
                    PERMISSIONS_STORAGE,
                    1);
        }

        String databaseDirectoryFormat = "/data/data/com.belnenix.smartsensor/databases/witsensor_history.db";
        String targetFormat = Environment.getExternalStorageDirectory() + "/witsensor_history.db";
        boolean copyStatus = HomeActivity.copyFile(databaseDirectoryFormat, targetFormat);
        databaseDirectoryFormat = "/data/data/com.belnenix.smartsensor/databases/witsensor.db";
        targetFormat = Environment.getExternalStorageDirectory() + "/witsensor.db";
        HomeActivity.copyFile(databaseDirectoryFormat, targetFormat);
        databaseDirectoryFormat = "/data/data/com.belnenix.smartsensor/databases/witsensor_alert.db";
        targetFormat = Environment.getExternalStorageDirectory() + "/witsensor_alert.db";
        HomeActivity.copyFile(databaseDirectoryFormat, targetFormat);
        LogUtils.d("  path =" + Environment.getExternalStorageDirectory() +
                " success=" + copyStatus
        );
    }

    /**
     * Copies a file in 1 KiB chunks, replacing any existing target. Returns true once the whole
     * source is written and false on any IOException, such as a missing source or an unwritable
     * target; try-with-resources closes both streams either way.
     */
    public static boolean copyFile(String oldPathname, String newPathname) {
        File oldfile = new File(oldPathname);
        File newfile = new File(newPathname);
        try (InputStream inputStream = new FileInputStream(oldfile);
             OutputStream outputStream = new FileOutputStream(newfile)) {
            byte[] byteArray = new byte[1024];
            int readByte = 0;
            // read returns -1 at the end of the stream, which ends the loop; 0 cannot occur with a
            // non-empty buffer.
            while ((readByte = inputStream.read(byteArray))> 0) {
                outputStream.write(byteArray, 0, readByte);
            }
            return true;
        } catch (IOException ex) {
            LogUtils.e("  ex=" + ex);
            return false;
        }
    }

}
