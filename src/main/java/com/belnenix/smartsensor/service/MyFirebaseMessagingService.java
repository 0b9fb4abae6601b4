/*
 * Handles Firebase Cloud Messaging events. A new token is forwarded to Tuya when FCM registration
 * is enabled, and a data message with a Tuya push link becomes a local notification for the
 * matching added device. onMessageReceived parses the "link" entry into a PushBean,
 * customBelnenixNotification pulls the device id out with getDevIdFromLink and matches it against
 * the added devices, and NotificationUtil shows the alert.
 */
package com.belnenix.smartsensor.service;

import android.content.Context;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;
import com.belnenix.smartsensor.persistence.device_name_database.DeviceNameDatabaseManager;
import com.belnenix.smartsensor.utils.NotificationUtil;
import com.belnenix.smartsensor.utils.SLog;
import com.belnenix.smartsensor.view.HomeActivity;
import com.belnenix.utils.PushUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.bean.PushBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "PushNotify";

    @Override
    public void onCreate() {
        SLog.d(TAG, "MyFirebaseMessagingService created");
        super.onCreate();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        SLog.d(TAG, "FCM onNewToken");
        if (PushUtils.isRegisterFcm()) {
            PushUtils.registerFcmToTuya(token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // A notification is raised only for data messages with a "link" entry that formats to a
        // PushBean and arrives while a Tuya user is logged in.
        if (message.getData().size() > 0) {
            if (TuyaHomeSdk.getUserInstance().isLogin()) {
                Map<String, String> data = message.getData();
                if (data.containsKey("link")) {
                    PushBean pushBean = PushBean.formatMessage(data.get("link"));
                    if (pushBean != null)
                        customBelnenixNotification(getApplicationContext(), pushBean);
                }
            }
        }
    }

    /**
     * Needs both a non-empty message text and a parsed id. Only the first added device with that
     * Tuya id is notified, with the text as title and the device name followed by the text as
     * body, and the id is carried in the bundle under intent_devid. With no match, no notification
     * is shown.
     */
    public static void customBelnenixNotification(Context context, PushBean pushBean) {
        String msgStr = pushBean.getCt();
        String devId = getDevIdFromLink(pushBean.getLink());
        Bundle bundle = new Bundle();
        bundle.putString("intent_devid", devId);
        SLog.d(TAG, "msgStr=" + msgStr + ",devId=" + devId);
        List<GadgetModel> gadgetModels;
        gadgetModels = new ArrayList<GadgetModel>(DeviceNameDatabaseManager.getInstance().getAddedDevicesMap().values());
        if (msgStr != null && !TextUtils.isEmpty(msgStr) //alert info
                && devId != null && !TextUtils.isEmpty(devId)) {
            for (GadgetModel model : gadgetModels) {
                if (model.getTuyaDeviceId().equals(devId)) {
                    String aboutDeviceAlertMsg = model.getName() + " " + msgStr;
                    NotificationUtil.notification(context, HomeActivity.class.getCanonicalName(), bundle, R.mipmap.ic_launcher, msgStr, aboutDeviceAlertMsg, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    break;
                }
            }
        }
    }

    /**
     * Splits on '%' and takes the first piece of 22 or more characters without its first two, so a
     * 24-character piece yields its last 22; it logs and returns null when no piece is that long.
     */
    public static String getDevIdFromLink(String link) {
        String[] parts = link.split("%");
        for (String part : parts) {
            if (part.length() >= 22) {
                return part.substring(2);
            }
        }
        SLog.d(TAG, "获取推送消息  设备id解析失败");
        return null;
    }
}
