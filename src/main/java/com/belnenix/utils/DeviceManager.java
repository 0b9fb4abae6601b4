/*
 * Keeps one process-wide list of WitDeviceBean entries and sends data-point commands to devices
 * through the Tuya home SDK. The list is filled by setWitDevices, which replaces its contents, or
 * by init, which appends one bean per DeviceBean. FamilyManager calls init with a home's own and
 * shared devices. Commands go out as a JSON object of data points, and the outcome comes back
 * through an optional callback.
 */
package com.belnenix.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belnenix.bean.WitDeviceBean;
import com.belnenix.smartsensor.utils.LogUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceManager {

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile DeviceManager mDeviceManager;

    /**
     * Shared by every caller, because getWitDevices hands out this same list and not a copy.
     */
    private List<WitDeviceBean> witDeviceList = new ArrayList<>();

    private DeviceManager () {
        initDevicesInfo();
    }

    public static DeviceManager getInstance () {
        if (mDeviceManager == null) {
            synchronized (ITuyaDevice.class) {
                if (mDeviceManager == null) {
                    mDeviceManager = new DeviceManager();
                }
            }
        }
        return mDeviceManager;
    }

    private void initDevicesInfo () {

    }

    /**
     * Clears the list before copying, so afterwards it holds exactly the given entries. A null
     * argument would throw from addAll after the list has already been emptied.
     */
    public void setWitDevices (List<WitDeviceBean> witDeviceBeanList) {
        witDeviceList.clear();
        witDeviceList.addAll(witDeviceBeanList);
    }

    public List<WitDeviceBean> getWitDevices () {
        return witDeviceList;
    }

    public void updateWitDevice (WitDeviceBean bean) {
        for (int i = 0; i < witDeviceList.size(); i++) {
            witDeviceList.set(i, bean);
        }
    }

    public WitDeviceBean getWitDevice (String devId) {
        if (witDeviceList.size() > 0) {
            return witDeviceList.get(0);
        }
        return null;
    }

    public void sendControlCmd (String curDevId, HashMap<String, Object> hashMap) {
        sendControlCmd(curDevId, hashMap, null);
    }

    /**
     * Serializes the map with fastjson, so {"1": true} is sent as the string {"1":true}. A null
     * callback is allowed, and the outcome is then only logged.
     */
    public void sendControlCmd (String curDevId, HashMap<String, Object> hashMap, IResultCallback iResultCallback) {
        LogUtils.w("sendControlCmd --  devId -- " + curDevId + " -----" + hashMap);
        TuyaHomeSdk.newDeviceInstance(curDevId)
                .publishDps(JSONObject.toJSONString(hashMap),new IResultCallback() {
                    @Override
                    public void onSuccess() {
                        LogUtils.w("send comm success -- " + hashMap);
                        if (iResultCallback != null) {
                            iResultCallback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(String code, String error) {
                        LogUtils.w("send comm error -- " + error);
                        if (iResultCallback != null) {
                            iResultCallback.onError(code, error);
                        }
                    }
                });
    }

    /**
     * Appends rather than replaces, so calling it twice with the same devices leaves each device
     * in the list twice.
     */
    public void init(List<DeviceBean> deviceBeans) {
        for (int i = 0; i < deviceBeans.size(); i++) {
            WitDeviceBean witDeviceBean = decodeDps(deviceBeans.get(i).getDevId(), JSON.toJSONString(deviceBeans.get(i).getDps()));
            witDeviceList.add(witDeviceBean);
        }
    }

    private WitDeviceBean decodeDps (String devId, String deviceDps) {
        WitDeviceBean witDeviceBean = new WitDeviceBean();
        return witDeviceBean;
    }
}
