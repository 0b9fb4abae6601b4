/* Stand-in for the cloud IoT SDK listener (no registry serves the SDK): the end of pairing a Wi-Fi
 * device over Bluetooth; onSuccess hands over the device as it is now in the home. */
package com.tuya.smart.sdk.api;

import com.tuya.smart.sdk.bean.DeviceBean;

public interface IMultiModeActivatorListener {
    void onSuccess(DeviceBean deviceBean);

    void onFailure(int code, String msg, Object handle);
}
