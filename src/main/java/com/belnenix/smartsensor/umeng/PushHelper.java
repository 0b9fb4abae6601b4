/*
 * Sets up Umeng push and registers this device with it. preInit must run first: it gives PushAgent
 * the app key and message secret, then pre-initializes UMConfigure with the key and the channel
 * from PushConstants. init then finishes UMConfigure setup, configures the shared PushAgent
 * instance through pushSetting, and registers it, passing a successful registration on to
 * PushUtils. The message and click handlers that pushSetting installs call the default SDK
 * handling first and then log the raw message, so delivery and click behaviour stay the SDK's own.
 */
package com.belnenix.smartsensor.umeng;

import android.app.Notification;
import android.content.Context;

import com.belnenix.smartsensor.service.UmPushIntentService;
import com.belnenix.smartsensor.utils.SLog;
import com.belnenix.utils.PushUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

public class PushHelper {
    private static final String TAG = "PushNotify";

    /**
     * 预初始化
     * 友盟推送接口调用前，需要先调用预初始化接口
     * @param context
     */
    public static void preInit(Context context) {
        // Both calls use the same APP_KEY, but at this stage only PushAgent receives the message
        // secret; init passes it to UMConfigure later.
        PushAgent.setup(context, PushConstants.APP_KEY, PushConstants.MESSAGE_SECRET);
        UMConfigure.preInit(context, PushConstants.APP_KEY, PushConstants.CHANNEL);
    }

    /**
     *
     * 推送设置，注册
     *
     * @param context
     */
    public static void init(Context context) {
        /**
         * 完成友盟初始化
         */
        UMConfigure.init(context, PushConstants.APP_KEY, PushConstants.CHANNEL, 1, PushConstants.MESSAGE_SECRET);
        //获取消息推送代理示例
        PushAgent pushAgent = PushAgent.getInstance(context);
        // The resource package name is a fixed string and is not taken from the context.
        pushAgent.setResourcePackageName("com.belnenix.smartsensor");
        // Sets the handlers and the intent service on the same PushAgent instance, before register
        // is called below.
        pushSetting(context);
        //注册推送服务，每次调用register方法都会回调该接口
        pushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // The device token is only logged here, because PushUtils.onRegisterUMengPush
                // takes no arguments.
                SLog.i(TAG, "Umeng, deviceToken --> " + deviceToken);
                PushUtils.onRegisterUMengPush();
            }

            @Override
            public void onFailure(String errorCode, String errorDesc) {
                // Failure is only logged and register is not retried.
                SLog.e(TAG, "register failure：--> code:" + errorCode + ",desc:" + errorDesc);
            }
        }); 

        //注册设备渠道
        registerDeviceChannel(context);
    }

    private static void pushSetting(Context context) {
        PushAgent pushAgent = PushAgent.getInstance(context);
        //实现状态栏消息通知数目不进行累加
        pushAgent.setDisplayNotificationNumber(0);

        UmengMessageHandler messageHandler = new UmengMessageHandler() {

            /**
             * 通知的回调方法（通知送达时会回调）
             */
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                // super runs first, so the SDK still shows the notification as usual; this
                // override only adds a log line.
                super.dealWithNotificationMessage(context, msg);
                SLog.i(TAG, "notification receiver:" + msg.getRaw().toString());
            }

            /**
             * 构建通知
             */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // Returns the SDK's default notification unchanged.
                return super.getNotification(context, msg);
            }

            /**
             * 自定义消息的回调方法
             */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                super.dealWithCustomMessage(context, msg);
                SLog.i(TAG, "custom receiver:" + msg.getRaw().toString());
            }
        };
        //使用自定义的NotificationHandler
        pushAgent.setMessageHandler(messageHandler);

        // Each click override keeps the default action through super and then logs which action
        // ran, along with the raw message.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void openActivity(Context context, UMessage uMessage) {
                super.openActivity(context, uMessage);
                SLog.i(TAG, "click openActivity: " + uMessage.getRaw().toString());
            }

            @Override
            public void launchApp(Context context, UMessage uMessage) {
                super.launchApp(context, uMessage);
                SLog.i(TAG, "click launchApp: " + uMessage.getRaw().toString());
            }

            @Override
            public void dismissNotification(Context context, UMessage uMessage) {
                super.dismissNotification(context, uMessage);
                SLog.i(TAG, "click dismissNotification: " + uMessage.getRaw().toString());
            }
        };
        //使用自定义的通知点击处理
        pushAgent.setNotificationClickHandler(notificationClickHandler);
        // Sends push intents to UmPushIntentService on the same agent that holds the handlers
        // above.
        pushAgent.setPushIntentServiceClass(UmPushIntentService.class);
    }

    /**
     * 注册设备渠道
     *
     * @param context
     */
    private static void registerDeviceChannel(Context context) {

    }

}
