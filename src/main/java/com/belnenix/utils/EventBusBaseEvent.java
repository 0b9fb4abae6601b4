/*
 * Generic event object that carries an integer event id from the constants below, an optional
 * extra object and a map of named values. Publishers fill the map with setData and subscribers
 * read it with getData.
 */
package com.belnenix.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class EventBusBaseEvent {
    /**
     * The event ids are distinct values from 0x65 to 0x6D, and the *_TAG strings are keys for
     * dataMap.
     */
    public static final int M_UPDATE_TIME = 0x65;
    public static final int M_BLE_SERVICE_READY = 0x66;
    public static final int M_BLE_NEW_DATA = 0x67;
    public static final String M_BLE_NEW_DATA_TAG = "BleNewData";
    public static final int M_ADD_NEW_DEVICE = 0x68;
    public static final int M_BLE_DEVICE_SETTING_FAILED = 0x69;
    public static final int M_TUYA_LOGIN_SUCCESS = 0x6B;
    public static final int M_SCAN_SERVICE_STOPPED = 0x6C;
    public static final String M_BLE_DEVICE_SETTING_FAILED_TAG = "failedString";
    public static final String M_WIFI_DEVICE_SETTING_SUCCESS_TAG = "settings";
    public static final int M_WIFI_DEVICE_SETTING_SUCCESS = 0x6A;
    public static final String M_TUYA_LOGIN_SUCCESS_TAG = "tuyaLoginData";
    public static final int M_ALARM_SETTING_CHANGED = 0x6D;
    public int eventId;
    public Object extra;
    public Map<String, Object> dataMap;

    public EventBusBaseEvent() {
        dataMap = new HashMap<>();
    }

    /**
     * Null or empty tags are ignored, so the value is dropped silently. A repeated tag overwrites
     * the earlier value.
     */
    public void setData(String tag, Object obj) {
        if (!TextUtils.isEmpty(tag)) {
            dataMap.put(tag, obj);
        }
    }

    /**
     * Returns null both for a missing tag and for a value stored as null.
     */
    public Object getData(String tag) {
        return dataMap.get(tag);
    }



}
