/*
 * Tracks one BLE scan result during device configuration. It pairs the ScanDeviceBean with its
 * product info and an integer config state that callers set using the DEVICE_STATE constants.
 */
package com.belnenix.bean;

import com.tuya.smart.android.ble.api.ScanDeviceBean;
import com.tuya.smart.home.sdk.bean.ConfigProductInfoBean;

import java.io.Serializable;

public class WitDeviceBean implements Serializable {
    public static final int  DEVICE_STATE_NONE = 0;
    public static final int  DEVICE_STATE_ADD = 1;
    public static final int  DEVICE_STATE_ACTIVATE = 2;
    public static final int  DEVICE_STATE_DONE = 3;
    public static final int  DEVICE_STATE_FAILED = 4;
    private ScanDeviceBean deviceBean;
    private ConfigProductInfoBean productInfoBean;
    /**
     * Starts at DEVICE_STATE_NONE (0). setDeviceConfigState accepts any int, so values outside 0
     * to 4 are stored without checks.
     */
    private int mDeviceConfigState = DEVICE_STATE_NONE;

    public void setProductInfoBean(ConfigProductInfoBean productInfoBean){
        this.productInfoBean = productInfoBean;
    }

    public void setScanDeviceBean(ScanDeviceBean scanDeviceBean){
       this.deviceBean = scanDeviceBean;
   }

    public ConfigProductInfoBean getProductInfoBean() {
        return productInfoBean;
    }

    public ScanDeviceBean getDeviceBean() {
        return deviceBean;
    }

    public void setDeviceConfigState(int state){
        mDeviceConfigState = state;
    }

    public int getDeviceConfigState(){
        return  mDeviceConfigState;
    }

}
