package com.belnenix.utils;

import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;

/**
 * Receives the shared-device list that FamilyManager forwards from the SDK.
 */
public interface IFamilyChangeListener {
    void onSharedDeviceList(List<DeviceBean> list);
}
