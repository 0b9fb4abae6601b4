/* Stand-in for the cloud IoT SDK's home API (no registry serves the SDK): one home of CloudState. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.api.ITuyaHomeChangeListener;
import com.tuya.smart.home.sdk.api.ITuyaHomeDeviceStatusListener;
import com.tuya.smart.home.sdk.api.ITuyaHomeStatusListener;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.List;

import static com.tuya.smart.home.sdk.CloudState.*;

public class TuyaHome {
    private final long homeId;

    TuyaHome(long homeId) {
        this.homeId = homeId;
    }

    /** The home with its devices and the devices shared with the user. */
    public void getHomeDetail(ITuyaHomeResultCallback callback) {
        HomeBean bean;
        synchronized (LOCK) {
            bean = ownsHome(homeId) ? toHomeBean(homes.get(homeId)) : null;
        }
        post(() -> {
            if (bean != null) {
                callback.onSuccess(bean);
            } else {
                callback.onError("HOME_NOT_EXIST", "No such home for the signed-in user");
            }
        });
    }

    /** The stand-in has no separate cache: same answer as getHomeDetail. */
    public void getHomeLocalCache(ITuyaHomeResultCallback callback) {
        getHomeDetail(callback);
    }

    public void updateHome(String name, double lon, double lat, String geoName, IResultCallback callback) {
        boolean ok;
        List<ITuyaHomeChangeListener> ls;
        synchronized (LOCK) {
            ok = ownsHome(homeId);
            if (ok) {
                Home h = homes.get(homeId);
                h.name = name;
                h.lon = lon;
                h.lat = lat;
                h.geoName = geoName;
            }
            ls = new ArrayList<>(homeChangeListeners);
        }
        post(() -> {
            if (!ok) {
                callback.onError("HOME_NOT_EXIST", "No such home for the signed-in user");
                return;
            }
            callback.onSuccess();
            for (ITuyaHomeChangeListener l : ls) {
                l.onHomeInfoChanged(homeId);
            }
        });
    }

    public void registerHomeDeviceStatusListener(ITuyaHomeDeviceStatusListener listener) {
        synchronized (LOCK) {
            addOnce(listeners(homeDeviceListeners, homeId), listener);
        }
    }

    public void registerHomeStatusListener(ITuyaHomeStatusListener listener) {
        synchronized (LOCK) {
            addOnce(listeners(homeStatusListeners, homeId), listener);
        }
    }

    public void unRegisterHomeDeviceStatusListener(ITuyaHomeDeviceStatusListener listener) {
        synchronized (LOCK) {
            listeners(homeDeviceListeners, homeId).remove(listener);
        }
    }

    public void unRegisterHomeStatusListener(ITuyaHomeStatusListener listener) {
        synchronized (LOCK) {
            listeners(homeStatusListeners, homeId).remove(listener);
        }
    }
}
