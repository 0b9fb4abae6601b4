/*
 * Handles Umeng push messages by parsing the intent's "body" extra as JSON into a UMessage,
 * logging its fields, then converting its custom payload into a Tuya PushBean. The PushBean is
 * passed to MyFirebaseMessagingService.customBelnenixNotification.
 */
package com.belnenix.smartsensor.service;

import android.content.Context;
import android.content.Intent;

import com.belnenix.smartsensor.utils.SLog;
import com.tuya.smart.sdk.bean.PushBean;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class UmPushIntentService extends UmengMessageService {
    private static String TAG = "PushNotify";
    @Override
    public void onMessage(Context context, Intent intent) {
        SLog.d(TAG,"--------------UmengIntentService UMENG GET MESSAGE-----------------");
        String message = intent.getStringExtra("body");
        SLog.d(TAG,message);
        UMessage msg = null;
        try {
            // Malformed JSON is caught below and leaves msg null, so the method returns without
            // showing anything.
            JSONObject object = new JSONObject(message);
            msg = new UMessage(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Body could not be parsed
        if (msg == null)
            return;

        SLog.d(TAG, "message=" + message);
        SLog.d(TAG, "custom=" + msg.custom);
        SLog.d(TAG, "title=" + msg.title);
        SLog.d(TAG, "text=" + msg.text);
        // Only the custom field is used for the notification. A null PushBean means nothing is
        // displayed.
        PushBean pushBean = PushBean.formatMessage(msg.custom);
        if (pushBean != null)
            MyFirebaseMessagingService.customBelnenixNotification(context, pushBean);

    }
}
