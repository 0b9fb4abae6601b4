/*
 * Registers the device for push notifications through Firebase Cloud Messaging or Umeng and binds
 * the resulting identifier to the Tuya push service. isRegisterFcm picks the channel and
 * isRegisterUm is its negation. onRegisterPush therefore calls both registration methods, and each
 * one goes ahead only when its channel is selected. Unregistering always tears down both channels,
 * whichever one was used.
 */
package com.belnenix.utils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belnenix.smartsensor.app.MainApplication;
import com.belnenix.smartsensor.utils.SLog;
import com.tuya.smart.android.common.utils.PhoneUtil;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.umeng.message.PushAgent;

public class PushUtils {
    public final static String TAG = "PushNotify";
    private static boolean onlyFcm = false;
    /**
     * Set only when Tuya answers, so two calls to onRegisterFCMPush made before that answer both
     * fetch a token and register it.
     */
    private static boolean isFcmRegistered = false;

    /**
     * 注册推送
     */
    public static void onRegisterPush() {
        onRegisterFCMPush();
        onRegisterUMengPush();
    }

    /**
     * 注销推送
     */
    public static void unRegisterPush() {
        unRegisterUMengPush();
        unRegisterFCMPush();
    }

    public static boolean isRegisterFcm() {
        boolean isGoogleApiAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MainApplication.getContext()) == ConnectionResult.SUCCESS;
        SLog.d(TAG, "FCM ----- google service check, isGoogleApiAvailable=" + isGoogleApiAvailable);
        // FCM is chosen only when Play services report SUCCESS and either a logged-in user's phone
        // code is anything but "86" or onlyFcm is set. A logged-out user therefore falls to Umeng
        // unless onlyFcm is true.
        if (((TuyaHomeSdk.getUserInstance().isLogin() && !TuyaHomeSdk.getUserInstance().getUser().getPhoneCode().equals("86")) || onlyFcm) && isGoogleApiAvailable) {
            return true;
        }
        return false;
    }

    public static boolean isRegisterUm() {
        return !isRegisterFcm();
    }


    /**
     * 注册 umeng 推送
     */
    public static void onRegisterUMengPush() {
        if (!isRegisterUm()) {
            return;
        }
        SLog.d(TAG, "register UM");

        // The device id from PhoneUtil becomes the Umeng alias under the alias type "TUYA_SMART".
        // The same id is then registered with Tuya as the "umeng" token, and a failed alias call
        // skips the Tuya binding.
        String deviceId = PhoneUtil.getDeviceID(MainApplication.getContext());
        PushAgent.getInstance(MainApplication.getContext()).addAlias(deviceId, "TUYA_SMART", (success, message) -> {
            SLog.d(TAG, "注册友盟 -- " + success + " --- " + message);
            if (success) {
                //绑定涂鸦
                TuyaHomeSdk.getPushInstance().registerDevice(deviceId, "umeng", new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        SLog.d(TAG, "Tuya绑定友盟推送失败 -- " + error);
                    }

                    @Override
                    public void onSuccess() {
                        SLog.d(TAG, "Tuya绑定友盟推送成功 -- ");
                    }
                });
            }
        });
    }

    /**
     * 反注册
     */
    public static void unRegisterUMengPush() {
        // Runs even if the Umeng path was never used. Only a failed alias removal is logged.
        String deviceId = PhoneUtil.getDeviceID(MainApplication.getContext());
        PushAgent.getInstance(MainApplication.getContext()).deleteAlias(deviceId, "TUYA_SMART", (success, message) -> {
            if (!success)
                SLog.d(TAG, "注销友盟推送失败 ---" + message);
        });
    }

    /**
     * 注册 fcm 推送
     */
    public static void onRegisterFCMPush() {
        if (!isRegisterFcm()) {
            return;
        }
        // The flag is process-wide: set after Tuya confirms the token, cleared when it is deleted.
        if (isFcmRegistered) {
            return;
        }
        // The token fetch is asynchronous. An unsuccessful task is logged and dropped, and the
        // failure listener logs the exception as well.
        FirebaseMessaging.getInstance()
                .getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        SLog.d(TAG, "Register FCM Failed ");
                        return;
                    }
                    // Get new FCM registration token
                    String token = task.getResult();
                    SLog.d(TAG, "注册 FCM 推送");
                    registerFcmToTuya(token);
                })
                .addOnFailureListener(e -> {
                    SLog.d(TAG, "register Fcm, failed, e=" + e.toString());
                });
    }

    /**
     * Can also be called with a token obtained elsewhere. A Tuya error is only logged and leaves
     * the flag unset, so the next onRegisterFCMPush tries again.
     */
    public static void registerFcmToTuya(String token) {
        TuyaHomeSdk.getPushInstance().registerDevice(token, "fcm", new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                SLog.d(TAG, "注册 FCM 推送 失败 --- " + error);
            }

            @Override
            public void onSuccess() {
                isFcmRegistered = true;
                SLog.d(TAG, "TUYA 注册 FCM 推送 成功 --- ");
            }
        });
    }

    /**
     * 解绑 FCM推送
     */
    public static void unRegisterFCMPush() {
        // Cleared before deletion starts so that a later onRegisterFCMPush is not skipped. The
        // token is deleted on a new thread, and its result is not observed.
        isFcmRegistered = false;
        new Thread(() -> FirebaseMessaging.getInstance().deleteToken()).start();
    }
}
