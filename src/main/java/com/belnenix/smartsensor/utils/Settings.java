package com.belnenix.smartsensor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belnenix.smartsensor.R;
import com.github.mikephil.charting.utils.Utils;

/**
 * App settings kept in the SharedPreferences file PREFERENCES_NAME. init must run first
 * (MainApplication.onCreate); each init reads the file anew.
 * Quiet hours are one record "on,start,end,days": on is "1" or "0", start and end are "HH:mm"
 * (may be empty), days holds one '0'/'1' per week day, Sunday first.
 */
public class Settings {
    private static final String TAG = "ABAB" + Settings.class.getSimpleName();

    private static final String PREFERENCES_NAME = "smartsensor_settings";
    public static final String KEY_SELECTED_TEMPERATURE_UNIT = "selected_temperature_unit";
    private static final String KEY_TUYA_LOGIN_STATE = "tuya_login_state";
    private static final String KEY_ACCOUNT_PRO = "account_pro";
    private static final String KEY_SEND_REPORT = "send_report";
    private static final String KEY_SEND_REPORT_EMAIL = "send_report_email";
    private static final String KEY_ALARM_STATE = "alarm_state";
    private static final String KEY_ALARM_INTERVAL = "alarm_interval";
    private static final String KEY_ALARM_NOT_DISTURB = "alarm_not_disturb";

    private static final boolean DEFAULT_ALARM_STATE = true;
    // minutes between two alerts of one kind, 1..60
    private static final int DEFAULT_ALARM_INTERVAL = 10;
    private static final String NOT_DISTURB_SEPARATOR = ",";
    private static final String DEFAULT_NOT_DISTURB = "0,,,1111111";

    private static Settings mInstance = null;

    private final SharedPreferences mPreferences;
    private final String mCelsiusLabel;
    private final String mFahrenheitLabel;

    private Settings(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        CharSequence[] units = context.getResources().getTextArray(R.array.array_temp_unit);
        mCelsiusLabel = units[0].toString();
        mFahrenheitLabel = units[1].toString();
        Utils.setFahrenheit(isTemperatureUnitFahrenheit());
    }

    public static synchronized void init(Context context) {
        mInstance = new Settings(context.getApplicationContext());
    }

    public static synchronized Settings getInstance() {
        if (mInstance == null) {
            throw new IllegalStateException(String.format("%s -> %s has not been initialized yet!", TAG, TAG));
        }
        return mInstance;
    }

    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * One of the labels of R.array.array_temp_unit; Celsius until one is chosen.
     */
    public String getSelectedTemperatureUnit() {
        return mPreferences.getString(KEY_SELECTED_TEMPERATURE_UNIT, mCelsiusLabel);
    }

    public void setSelectedTemperatureUnit(String unit) {
        mPreferences.edit().putString(KEY_SELECTED_TEMPERATURE_UNIT, unit).apply();
        Utils.setFahrenheit(isTemperatureUnitFahrenheit());
    }

    public boolean isTemperatureUnitFahrenheit() {
        return mFahrenheitLabel.equals(getSelectedTemperatureUnit());
    }

    public boolean getTuyaLoginState() {
        return mPreferences.getBoolean(KEY_TUYA_LOGIN_STATE, false);
    }

    public void setTuyaLoginState(boolean login) {
        mPreferences.edit().putBoolean(KEY_TUYA_LOGIN_STATE, login).apply();
    }

    public boolean isAccountPro() {
        return mPreferences.getBoolean(KEY_ACCOUNT_PRO, false);
    }

    /**
     * The report is on once an opt-in time has been stored.
     */
    public boolean isSendReport() {
        return !TextUtils.isEmpty(mPreferences.getString(KEY_SEND_REPORT, ""));
    }

    public void setSendReport(String optInTime) {
        mPreferences.edit().putString(KEY_SEND_REPORT, optInTime).apply();
    }

    public void setSendReportEmail(String email) {
        mPreferences.edit().putString(KEY_SEND_REPORT_EMAIL, email).apply();
    }

    public boolean getAlarmStateSettings() {
        return mPreferences.getBoolean(KEY_ALARM_STATE, DEFAULT_ALARM_STATE);
    }

    public void setAlarmStateSettings(boolean alarmOn) {
        mPreferences.edit().putBoolean(KEY_ALARM_STATE, alarmOn).apply();
    }

    public int getAlarmSettingsInterval() {
        return mPreferences.getInt(KEY_ALARM_INTERVAL, DEFAULT_ALARM_INTERVAL);
    }

    public void setAlarmSettingsInterval(int minutes) {
        mPreferences.edit().putInt(KEY_ALARM_INTERVAL, minutes).apply();
    }

    public String getAlarmNotDisturbSettings() {
        return mPreferences.getString(KEY_ALARM_NOT_DISTURB, DEFAULT_NOT_DISTURB);
    }

    public static boolean getAlarmSettingNotDisturbState() {
        return "1".equals(parsingAlarmDisturbSettings(0));
    }

    /**
     * Changes only the on flag; times and days stay as stored.
     */
    public static void changeAlarmNotDisturbState(boolean on) {
        saveAlarmNotDisturbSettings(on ? "1" : "0", parsingAlarmDisturbSettings(1),
                parsingAlarmDisturbSettings(2), parsingAlarmDisturbSettings(3));
    }

    public static void saveAlarmNotDisturbSettings(String on, String startTime, String endTime, String days) {
        String record = TextUtils.join(NOT_DISTURB_SEPARATOR, new String[]{on, startTime, endTime, days});
        getInstance().mPreferences.edit().putString(KEY_ALARM_NOT_DISTURB, record).apply();
    }

    /**
     * Field 0 is the on flag, 1 the start "HH:mm", 2 the end "HH:mm", 3 the day flags.
     */
    public static String parsingAlarmDisturbSettings(int field) {
        String[] fields = getInstance().getAlarmNotDisturbSettings().split(NOT_DISTURB_SEPARATOR, -1);
        return fields[field];
    }
}
