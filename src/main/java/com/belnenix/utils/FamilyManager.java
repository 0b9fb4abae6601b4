/*
 * Tracks which Tuya home is current, persists that choice through FamilySpHelper and relays
 * home-level SDK events. The current home is held in memory and, when absent, reloaded from the
 * helper. setCurrentHome posts EventCurrentHomeChange on the Tuya event bus only when the home id
 * actually changes. On first creation the singleton fetches the stored home's details and hands
 * its own and shared devices to DeviceManager.init. getHomeList and createHome make a home named
 * "smart_sensor_home" current. The listener callbacks arrive only between
 * registerTuyaHomeChangeListener and unRegisterTuyaHomeChangeListener.
 */
package com.belnenix.utils;

import com.google.android.gms.common.util.CollectionUtils;
import com.belnenix.smartsensor.utils.LogUtils;
import com.belnenix.smartsensor.utils.SLog;
import com.tuya.sdk.eventbus.EventBus;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.api.ITuyaHomeChangeListener;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;

public class FamilyManager implements ITuyaHomeChangeListener {
    public static final String TAG = FamilyManager.class.getSimpleName();
    /**
     * Persistent store behind getCurrentHome. It is read when currentHomeBean is null and written
     * on every setCurrentHome.
     */
    private FamilySpHelper mFamilySpHelper = new FamilySpHelper();
    /**
     * Null until a home is set or loaded, and null again after clearHomeBean.
     */
    private HomeBean currentHomeBean;
    private static volatile FamilyManager instance = null;
    /**
     * Holds at most one listener. setFamilyChangeListener replaces it, and null stops forwarding.
     */
    private IFamilyChangeListener iFamilyChangeListener;

    private FamilyManager() {
    }

    /**
     * @return 一个家庭管理对象
     */
    public static FamilyManager getInstance() {
        if (instance == null) {
            synchronized (FamilyManager.class) {
                if (instance == null) {
                    instance = new FamilyManager();
                    // getCurrentHomeId runs inside the lock and may load the stored home. Because
                    // no home is held yet, that load also posts EventCurrentHomeChange. A result
                    // of -1 means nothing is stored, and the device sync is skipped.
                    if (instance.getCurrentHomeId() != -1) {
                        //把当前家庭的设备同步到 DeviceManager
                        TuyaHomeSdk.newHomeInstance(instance.getCurrentHomeId()).getHomeDetail(new ITuyaHomeResultCallback() {
                            @Override
                            public void onSuccess(HomeBean homeBean) {
                                // Own devices come first, then shared ones. A null home still
                                // calls init, with an empty list.
                                List<DeviceBean> deviceBeans = new ArrayList<>();
                                if (homeBean != null) {
                                    deviceBeans.addAll(homeBean.getDeviceList());
                                    deviceBeans.addAll(homeBean.getSharedDeviceList());
                                }
                                DeviceManager.getInstance().init(deviceBeans);
                            }

                            @Override
                            public void onError(String code, String error) {
                                SLog.d("-------T201-------sighome", "INIT FamilyManager, s=" + code + ",s1=" + error);
                            }
                        });
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 设置使用的家庭对象
     *
     * @param homeBean
     */
    public void setCurrentHome(HomeBean homeBean) {
        if (homeBean == null) {
            return;
        }
        // Example: with home 5 current, setting home 5 again stores the new bean but posts
        // nothing. Setting home 7 stores it and posts the event.
        boolean changed = false;
        if (currentHomeBean == null || currentHomeBean.getHomeId() != homeBean.getHomeId()) {
            changed = true;
        }
        currentHomeBean = homeBean;
        // Persisted even when the id is unchanged, so the stored bean follows the newest one
        // passed in.
        mFamilySpHelper.putCurrentHome(currentHomeBean);
        if (changed) {
            EventBus.getDefault().post(new EventCurrentHomeChange(currentHomeBean));
        }
    }

    public void clearHomeBean () {
        // Drops only the in-memory copy. The next getCurrentHome reloads the stored home and,
        // since none is held, posts a change event.
        currentHomeBean = null;
    }

    public void registerTuyaHomeChangeListener() {
        TuyaHomeSdk.getHomeManagerInstance().registerTuyaHomeChangeListener(this);
    }


    public void unRegisterTuyaHomeChangeListener() {
        TuyaHomeSdk.getHomeManagerInstance().unRegisterTuyaHomeChangeListener(this);
    }

    public HomeBean getCurrentHome() {
        if (currentHomeBean == null) {
            setCurrentHome(mFamilySpHelper.getCurrentHome());
        }

        return currentHomeBean;
    }

    public long getCurrentHomeId() {
        HomeBean homeBean = getCurrentHome();
        if (homeBean == null) {
            return -1;
        }
        return homeBean.getHomeId();
    }

    /**
     * 获取家庭组列表
     *
     * @param callback
     */
    public void getHomeList(ITuyaGetHomeListCallback callback) {
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                // A null or empty list skips home selection but is still passed on to the caller.
                if (!CollectionUtils.isEmpty(homeBeans)) {
                    boolean isFindHome = false;
                    for (int i = 0; i < homeBeans.size(); i++) {
                        // The loop does not stop at a match, so if several homes carry this name,
                        // the last one stays current.
                        if (homeBeans.get(i).getName().equals("smart_sensor_home")) {
                            setCurrentHome(homeBeans.get(i));
                            isFindHome = true;
                        }
                    }
                    if (!isFindHome) {
                        // When no home has the name, the first home becomes current at once and is
                        // then renamed to the expected name with zero coordinates and an empty
                        // location name. On success it is set current again, and a failed rename
                        // is ignored.
                        setCurrentHome(homeBeans.get(0));
                        TuyaHomeSdk.newHomeInstance(homeBeans.get(0).getHomeId()).updateHome("smart_sensor_home", 0, 0, "", new IResultCallback() {
                            @Override
                            public void onSuccess() {
                                setCurrentHome(homeBeans.get(0));
                            }

                            @Override
                            public void onError(String code, String error) {
                            }
                        });
                    }
                }
                // Called right away with the queried list, before any rename started above has
                // finished.
                callback.onSuccess(homeBeans);
            }

            @Override
            public void onError(String errorCode, String error) {
                callback.onError(errorCode, error);
            }
        });
    }

    public List<DeviceBean> getLocalHomeDeviceList() {
        List<DeviceBean> deviceBeans = new ArrayList<DeviceBean>();
        // With no current home, -1 is passed as the home id. A null result yields an empty list.
        HomeBean homeBean = TuyaHomeSdk.getDataInstance().getHomeBean(getCurrentHomeId());
        if (homeBean != null) {
            deviceBeans.addAll(homeBean.getDeviceList());
            deviceBeans.addAll(homeBean.getSharedDeviceList());
        }
        return sort(deviceBeans);
    }

    /**
     * Bubble sort in place by getTime, oldest first. Equal times keep their order because only a
     * strictly greater time swaps. Example: times 30, 10, 20 become 10, 20, 30. The same list
     * object is returned.
     */
    private List<DeviceBean> sort(List<DeviceBean> deviceBeans) {
        if (deviceBeans.size() <= 1) {
            return deviceBeans;
        }
        for (int i = 0; i < deviceBeans.size() - 1; i++) {
            for (int j = 0; j < deviceBeans.size() - 1 - i; j++) {
                if (deviceBeans.get(j).getTime() > deviceBeans.get(j + 1).getTime()) {
                    DeviceBean later = deviceBeans.get(j);
                    deviceBeans.set(j, deviceBeans.get(j + 1));
                    deviceBeans.set(j + 1, later);
                }
            }
        }
        return deviceBeans;
    }

    /**
     * 创建家
     *
     * @param callback
     */
    public void createHome(ITuyaHomeResultCallback callback) {
        // The new home gets one room and zero coordinates. On success it is made current before
        // the caller's callback runs, so the caller already sees it through getCurrentHome.
        List<String> rooms = new ArrayList<>();
        rooms.add("smart_sensor_room");
        TuyaHomeSdk.getHomeManagerInstance().createHome("smart_sensor_home", 0, 0, "", rooms, new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean homeBean) {
                setCurrentHome(homeBean);
                callback.onSuccess(homeBean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * 监听分享设备列表发生变化
     *
     * @param iFamilyChangeListener
     */
    public void setFamilyChangeListener(IFamilyChangeListener iFamilyChangeListener) {
        this.iFamilyChangeListener = iFamilyChangeListener;
    }


    @Override
    public void onHomeAdded(long homeId) {
        // Added, removed and changed home events and shared group changes are only logged, and
        // invitations are ignored.
        LogUtils.w("GD810 添加家庭成功  --- " + homeId);
    }

    @Override
    public void onHomeInvite(long homeId, String homeName) {

    }

    @Override
    public void onHomeRemoved(long homeId) {
        LogUtils.w("家庭删除成功  --- " + homeId);
    }

    @Override
    public void onHomeInfoChanged(long homeId) {
        LogUtils.w("家庭信息变更  --- " + homeId);
    }

    @Override
    public void onSharedDeviceList(List<DeviceBean> list) {
        LogUtils.w("分享设备列表变更  --- " + list);
        if (iFamilyChangeListener != null) {
            iFamilyChangeListener.onSharedDeviceList(list);
        }
    }

    @Override
    public void onSharedGroupList(List<GroupBean> list) {
        LogUtils.w("分享分组列表变更  --- " + list);
    }

    @Override
    public void onServerConnectSuccess() {
        LogUtils.w("GD810 连接服务器成功 ---");
        // On each server connection the home list is queried. If it is non-empty, the current
        // home's local cache is loaded, and both outcomes are only logged.
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> list) {
                LogUtils.w("GD810 查询房间列表 --- 成功");
                if (list.size() > 0) {
                    // Uses the singleton accessor, which returns this same instance, so the id
                    // comes from getCurrentHomeId and may be -1.
                    TuyaHomeSdk
                            .newHomeInstance(FamilyManager.getInstance().getCurrentHomeId())
                            .getHomeLocalCache(new ITuyaHomeResultCallback() {
                                @Override
                                public void onSuccess(HomeBean cacheBean) {
                                    LogUtils.w("GD810 本地数据同步成功");
                                }

                                @Override
                                public void onError(String code, String error) {
                                    LogUtils.w("GD810 本地数据同步失败 -- " + error);
                                }
                            });
                }
            }

            @Override
            public void onError(String code, String error) {
                LogUtils.w("GD810 查询房间列表 --- 失败 -- " + error);
            }
        });
    }
}
