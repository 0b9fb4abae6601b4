/* Stand-in for the cloud IoT SDK's home manager (no registry serves the SDK): the signed-in user's
 * homes in CloudState, and listeners for changes to them. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.api.ITuyaHomeChangeListener;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;

import java.util.ArrayList;
import java.util.List;

import static com.tuya.smart.home.sdk.CloudState.*;

public class TuyaHomeManager {
    TuyaHomeManager() {
    }

    public void queryHomeList(ITuyaGetHomeListCallback callback) {
        List<HomeBean> list = null;
        synchronized (LOCK) {
            if (current != null) {
                list = new ArrayList<>();
                for (Home h : homes.values()) {
                    if (h.ownerId == current.memberId) {
                        list.add(toHomeBean(h));
                    }
                }
            }
        }
        List<HomeBean> result = list;
        post(() -> {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onError(NOT_SIGNED_IN, "Not signed in");
            }
        });
    }

    public void createHome(String name, double lon, double lat, String geoName, List<String> rooms, ITuyaHomeResultCallback callback) {
        HomeBean bean = null;
        List<ITuyaHomeChangeListener> ls;
        synchronized (LOCK) {
            ls = new ArrayList<>(homeChangeListeners);
            if (current != null) {
                Home h = new Home();
                h.id = newId();
                h.ownerId = current.memberId;
                h.name = name;
                h.lon = lon;
                h.lat = lat;
                h.geoName = geoName;
                if (rooms != null) {
                    h.rooms.addAll(rooms);
                }
                homes.put(h.id, h);
                bean = toHomeBean(h);
            }
        }
        HomeBean result = bean;
        post(() -> {
            if (result == null) {
                callback.onError(NOT_SIGNED_IN, "Not signed in");
                return;
            }
            callback.onSuccess(result);
            for (ITuyaHomeChangeListener l : ls) {
                l.onHomeAdded(result.getHomeId());
            }
        });
    }

    public void registerTuyaHomeChangeListener(ITuyaHomeChangeListener listener) {
        synchronized (LOCK) {
            addOnce(homeChangeListeners, listener);
        }
    }

    public void unRegisterTuyaHomeChangeListener(ITuyaHomeChangeListener listener) {
        synchronized (LOCK) {
            homeChangeListeners.remove(listener);
        }
    }
}
