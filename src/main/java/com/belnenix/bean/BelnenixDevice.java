/*
 * Holds one device's identifiers and state as plain mutable strings, plus an optional SDK
 * DeviceBean, so it can be passed around as a Serializable value. Every setter stores its argument
 * unchanged and every getter returns the stored field. There is no validation and no derived
 * value, so callers may set fields in any order and read back exactly what they wrote.
 */
package com.belnenix.bean;

import com.tuya.smart.sdk.bean.DeviceBean;

import java.io.Serializable;

public class BelnenixDevice implements Serializable {
    /**
     * These key strings are public static and not final, so any caller can reassign them at
     * runtime. This class never reads them itself; they only give callers shared key names.
     */
    public static String TUYA_KEY_DEVICE_ID_STRING = "devId";
    public static String TUYA_KEY_DPS_STRING = "dps";
    public static String TUYA_KEY_DPS_UPDATE_TIME_STRING = "dpsTime";
    public static String TUYA_KEY_NAME_STRING = "name";
    public static String TUYA_KEY_TIME_ZONE_STRING = "timezoneId";
    public static String TUYA_KEY_PRODUCT_ID_STRING = "productId";
    public static String TUYA_KEY_IP_STRING = "ip";
    public static String TUYA_KEY_MAC_STRING = "mac";
    public static String TUYA_KEY_SHARE_STATE_STRING = "isShare";
    public static String TUYA_KEY_SHARE_INFO_STRING = "shareInfo";

    /**
     * String fields start empty rather than null, so getters return "" until set. No setter checks
     * its argument, so passing null stores null.
     */
    private String tuyaDeviceId = "";
    private String belnenixDeviceId = "";
    /**
     * Stays null until setDeviceBean is called, so callers of getDeviceBean must handle null.
     */
    private DeviceBean deviceBean = null;
    private String activateDeviceUUID = "";
    private String mDpUpdateValue = "";
    private String mTuyaName = "";
    private String mTimeZone = "";
    private String mProductId = "";
    private String mDeviceIp = "";
    private String mDeviceMac = "";
    private String mDeviceDpValue = "";


    public void setTuyaName(String tuyaName){
        mTuyaName = tuyaName;
    }
    public void setTimeZone(String timeZone){
        mTimeZone = timeZone;
    }

    public void setProductId(String productId){
        mProductId = productId;
    }
    public void setDeviceIp(String deviceIp){
        mDeviceIp = deviceIp;
    }

    public void setDeviceMac(String deviceMac){
        mDeviceMac = deviceMac;
    }

    public void  setDeviceDpValue(String deviceDpValue){
        mDeviceDpValue = deviceDpValue;
    }

    public String getTuyaName(){
        return mTuyaName;
    }

    public String getTimeZone(){
        return mTimeZone;
    }

    public String getProductId(){
        return mProductId;
    }

    public String getDeviceIp(){
        return mDeviceIp;
    }
    public String getDeviceMac(){
        return mDeviceMac;
    }
    public String getDeviceDpValue(){
        return mDeviceDpValue;
    }

    public void setBelnenixDeviceId(String belnenixDeviceId) {
        this.belnenixDeviceId = belnenixDeviceId;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    public void setActivateDeviceUUID(String activateDeviceUUID) {
        this.activateDeviceUUID = activateDeviceUUID;
    }

    /**
     * Kept apart from mDeviceDpValue; the two values are set and read independently, and neither
     * setter touches the other field.
     */
    public void setDpUpdateValue(String dpUpdateValue) {
        this.mDpUpdateValue = dpUpdateValue;
    }

    public void setTuyaDeviceId(String tuyaDeviceId) {
        this.tuyaDeviceId = tuyaDeviceId;
    }

    public String getTuyaDeviceId() {
        return tuyaDeviceId;
    }

    public DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public String getBelnenixDeviceId() {
        return belnenixDeviceId;
    }

    public String getActivateDeviceUUID() {
        return activateDeviceUUID;
    }

    public String getDpUpdateValue() {
        return mDpUpdateValue;
    }
}
