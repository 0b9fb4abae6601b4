/* Stand-in for the cloud IoT SDK's device sharing API (no registry serves the SDK): shares between
 * the accounts of CloudState. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.bean.DeviceShareBean;
import com.tuya.smart.home.sdk.bean.ShareReceivedUserDetailBean;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.List;

import static com.tuya.smart.home.sdk.CloudState.*;

public class TuyaDeviceShare {
    TuyaDeviceShare() {
    }

    private static <T> void answer(ITuyaResultCallback<T> callback, T result, String code, String msg) {
        post(() -> {
            if (code == null) {
                callback.onSuccess(result);
            } else {
                callback.onError(code, msg);
            }
        });
    }

    private static void answer(IResultCallback callback, String code, String msg) {
        post(() -> {
            if (code == null) {
                callback.onSuccess();
            } else {
                callback.onError(code, msg);
            }
        });
    }

    /** Shares devices of one of the user's homes with another account. */
    public void addShareWithHomeId(long homeId, String countryCode, String userAccount, List<String> devIds, ITuyaResultCallback<SharedUserInfoBean> callback) {
        synchronized (LOCK) {
            Account to = accounts.get(key(countryCode, userAccount));
            if (!ownsHome(homeId)) {
                answer(callback, null, "HOME_NOT_EXIST", "No such home for the signed-in user");
                return;
            }
            if (to == null || to == current) {
                answer(callback, null, "USER_NOT_EXISTS", "No other account " + userAccount);
                return;
            }
            for (String id : devIds) {
                Device d = devices.get(id);
                if (d == null || d.homeId != homeId) {
                    answer(callback, null, "DEVICE_NOT_EXIST", "No device " + id + " in the home");
                    return;
                }
            }
            for (String id : devIds) {
                boolean exists = false;
                for (Share s : shares) {
                    exists |= s.devId.equals(id) && s.fromId == current.memberId && s.toId == to.memberId;
                }
                if (!exists) {
                    Share s = new Share();
                    s.devId = id;
                    s.fromId = current.memberId;
                    s.toId = to.memberId;
                    shares.add(s);
                }
            }
            answer(callback, toSharedUser(to, homeId), null, null);
        }
    }

    /** The accounts the user shared one device with. */
    public void queryDevShareUserList(String devId, ITuyaResultCallback<List<SharedUserInfoBean>> callback) {
        synchronized (LOCK) {
            Device d = reachable(devId, true);
            if (d == null) {
                answer(callback, null, "DEVICE_NOT_EXIST", "No such device owned by the signed-in user");
                return;
            }
            List<SharedUserInfoBean> list = new ArrayList<>();
            for (Share s : shares) {
                Account a = accountById(s.toId);
                if (s.devId.equals(devId) && s.fromId == current.memberId && a != null) {
                    list.add(toSharedUser(a, d.homeId));
                }
            }
            answer(callback, list, null, null);
        }
    }

    /** Ends every share from the user to one account. */
    public void removeUserShare(long memberId, IResultCallback callback) {
        synchronized (LOCK) {
            long me = current == null ? -1 : current.memberId;
            boolean removed = shares.removeIf(s -> s.fromId == me && s.toId == memberId);
            answer(callback, removed ? null : "SHARE_NOT_EXIST", "No share with that member");
        }
    }

    /** The accounts that shared devices with the user. */
    public void queryShareReceivedUserList(ITuyaResultCallback<List<SharedUserInfoBean>> callback) {
        synchronized (LOCK) {
            if (current == null) {
                answer(callback, null, NOT_SIGNED_IN, "Not signed in");
                return;
            }
            List<SharedUserInfoBean> list = new ArrayList<>();
            List<Long> seen = new ArrayList<>();
            for (Share s : shares) {
                Account a = accountById(s.fromId);
                if (s.toId == current.memberId && a != null && !seen.contains(s.fromId)) {
                    seen.add(s.fromId);
                    list.add(toSharedUser(a, devices.get(s.devId).homeId));
                }
            }
            answer(callback, list, null, null);
        }
    }

    /** The devices one account shared with the user. */
    public void getReceivedShareInfo(long memberId, ITuyaResultCallback<ShareReceivedUserDetailBean> callback) {
        synchronized (LOCK) {
            if (current == null) {
                answer(callback, null, NOT_SIGNED_IN, "Not signed in");
                return;
            }
            List<DeviceShareBean> list = new ArrayList<>();
            for (Share s : shares) {
                if (s.fromId == memberId && s.toId == current.memberId) {
                    Device d = devices.get(s.devId);
                    Home h = homes.get(d.homeId);
                    DeviceShareBean b = new DeviceShareBean();
                    b.setDevId(d.devId);
                    b.setDeviceName(d.name);
                    b.setHomeName(h.name);
                    b.setRoom(h.rooms.isEmpty() ? "" : h.rooms.get(0));
                    list.add(b);
                }
            }
            ShareReceivedUserDetailBean bean = new ShareReceivedUserDetailBean();
            bean.setDevices(list);
            answer(callback, bean, null, null);
        }
    }

    /** The user gives back one device shared with them. */
    public void removeReceivedDevShare(String devId, IResultCallback callback) {
        synchronized (LOCK) {
            long me = current == null ? -1 : current.memberId;
            boolean removed = shares.removeIf(s -> s.toId == me && s.devId.equals(devId));
            answer(callback, removed ? null : "SHARE_NOT_EXIST", "The device is not shared with the user");
        }
    }
}
