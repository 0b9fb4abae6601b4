/* Stand-in for the cloud IoT SDK's device API (no registry serves the SDK): commands to one device
 * of CloudState. Published data points are stored and passed to the device's listeners; an offline
 * device takes none. Its listeners hear of it going offline or online (SimulatedCloud.setOnline). */
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.home.sdk.api.ITuyaHomeDeviceStatusListener;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.tuya.smart.home.sdk.CloudState.*;

class TuyaDevice implements ITuyaDevice {
    private final String devId;

    TuyaDevice(String devId) {
        this.devId = devId;
    }

    private static void fail(IResultCallback callback, String code, String msg) {
        post(() -> callback.onError(code, msg));
    }

    @Override
    public void publishDps(String dps, IResultCallback callback) {
        JSONObject values;
        try {
            values = JSON.parseObject(dps);
        } catch (RuntimeException e) {
            values = null;
        }
        if (values == null || values.isEmpty()) {
            fail(callback, "DPS_ILLEGAL", "Not a JSON object of data points: " + dps);
            return;
        }
        List<IDevListener> ls;
        List<ITuyaHomeDeviceStatusListener> hs;
        synchronized (LOCK) {
            Device d = reachable(devId, false);
            if (d == null) {
                fail(callback, "DEVICE_NOT_EXIST", "No such device for the signed-in user");
                return;
            }
            if (!d.online) {
                fail(callback, "DEVICE_OFFLINE", "The device is offline");
                return;
            }
            long now = System.currentTimeMillis();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                d.dps.put(e.getKey(), e.getValue());
                d.dpsTime.put(e.getKey(), now);
            }
            ls = new ArrayList<>(listeners(devListeners, devId));
            hs = new ArrayList<>(listeners(homeDeviceListeners, d.homeId));
        }
        String json = values.toJSONString();
        post(() -> {
            if (callback != null) {
                callback.onSuccess();
            }
            for (IDevListener l : ls) {
                l.onDpUpdate(devId, json);
            }
            for (ITuyaHomeDeviceStatusListener l : hs) {
                l.onDeviceDpUpdate(devId, json);
            }
        });
    }

    @Override
    public void renameDevice(String name, IResultCallback callback) {
        List<IDevListener> ls;
        List<ITuyaHomeDeviceStatusListener> hs;
        synchronized (LOCK) {
            Device d = reachable(devId, true);
            if (d == null) {
                fail(callback, "DEVICE_NOT_EXIST", "No such device owned by the signed-in user");
                return;
            }
            d.name = name;
            ls = new ArrayList<>(listeners(devListeners, devId));
            hs = new ArrayList<>(listeners(homeDeviceListeners, d.homeId));
        }
        post(() -> {
            callback.onSuccess();
            for (IDevListener l : ls) {
                l.onDevInfoUpdate(devId);
            }
            for (ITuyaHomeDeviceStatusListener l : hs) {
                l.onDeviceInfoUpdate(devId);
            }
        });
    }

    @Override
    public void removeDevice(IResultCallback callback) {
        synchronized (LOCK) {
            Device d = reachable(devId, true);
            if (d == null) {
                fail(callback, "DEVICE_NOT_EXIST", "No such device owned by the signed-in user");
                return;
            }
            post(callback::onSuccess);
            deleteDevice(d);
        }
    }

    @Override
    public void registerDevListener(IDevListener listener) {
        synchronized (LOCK) {
            addOnce(listeners(devListeners, devId), listener);
        }
    }

    @Override
    public void unRegisterDevListener() {
        synchronized (LOCK) {
            devListeners.remove(devId);
        }
    }
}
