/*
 * Posts status-bar notifications on a single app channel and reports whether that channel is
 * enabled. The overloads form a chain: a target class name becomes an explicit Intent, the Intent
 * becomes a PendingIntent, and the last overload builds, posts and returns the notification. On
 * Android 8.0 and later the CHANNEL_ID channel must exist before posting. The class-name overload
 * creates it first, while callers entering at the Intent or PendingIntent overloads rely on an
 * earlier call having done so. Each post gets a new id taken from the clock.
 */
package com.belnenix.smartsensor.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotificationUtil {
    private static final String TAG = "PushNotify";
    /**
     * Id of the most recent post: the current time in milliseconds cast to int, so consecutive
     * posts normally get different ids and stack instead of replacing each other.
     */
    private static int NOTIFICATION_ID;
    /**
     * Shared by channel creation, both channel lookups and the builder; all of them must use the
     * same value.
     */
    private static  String CHANNEL_ID = "SensorPro Channel Id";

    /**
     * className is a class name inside this package. The channel is created first so the lookup in
     * the posting overload finds it.
     */
    public static Notification notification(Context cx,
                                                 String className, Bundle bundle, int notificationIcon,
                                                 String title, String msg, Uri notificationSound) {
        createNotificationChannel(cx,notificationSound);
        Intent intent = new Intent();
        intent.setPackage(cx.getPackageName());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // ComponentName expects the fully qualified class name, and naming the component directly
        // means no intent filter is needed.
        intent.setComponent(new ComponentName(cx.getPackageName(), className));

        return  notification(cx, intent, notificationIcon, title, msg);

    }

    public static Notification notification(Context cx,
                                                 Intent intent, int notificationIcon, String title, String text) {
        // Request code 1 with FLAG_UPDATE_CURRENT makes PendingIntents for equal intents (extras
        // aside) shared. An older notification for the same screen therefore opens with the newest
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(cx, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return notification(cx,pendingIntent, notificationIcon,title, text);
    }

    public static Notification notification(Context cx,
                                            PendingIntent pendingIntent, int notificationIcon, String title, String text) {
        NotificationManager manager = (NotificationManager) cx.getSystemService(Context.NOTIFICATION_SERVICE);
        // 8.0以后：通知渠道被关闭时打开渠道设置页
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = manager.getNotificationChannel(CHANNEL_ID);
                // The post below still goes ahead after the settings page is opened.
                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, cx.getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, channel.getId());
                    cx.startActivity(intent);
                }
            }

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title)
                    .bigText(text);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(cx,CHANNEL_ID);
            builder.setSmallIcon(notificationIcon);
            builder.setStyle(bigTextStyle);
            builder.setTicker(title);
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setWhen(System.currentTimeMillis());
            // Yellow light, 0 ms on and 2000 ms off.
            builder.setLights(Color.YELLOW, 0, 2000);// 设置指示灯的闪烁频率
            // Pattern in milliseconds: wait 0, vibrate 100, pause 300.
            builder.setVibrate(new long[]{0, 100, 300});// 设置振动频率
            builder.setAutoCancel(true);

        builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        builder.setContentIntent(pendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setDefaults(Notification.DEFAULT_ALL);
        PendingIntent fullScreenIntent = PendingIntent.getActivity(cx, 1, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setFullScreenIntent(fullScreenIntent, true);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // From 8.0 on, the channel's own settings decide sound, vibration and lights, not these
        // builder values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }
        Notification notification = builder.build();
        NOTIFICATION_ID = (int) System.currentTimeMillis();
        manager.notify(NOTIFICATION_ID, notification);
        return notification;
    }
    /**
     * Runs before every class-name post. When the channel already exists, the system keeps its
     * importance and sound, so a different notificationSound passed later has no effect.
     */
    public static void createNotificationChannel(Context cx, Uri notificationSound) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            createNotificationChannel(cx, notificationSound, CHANNEL_ID,"SensorPro Notification",NotificationManager.IMPORTANCE_HIGH);

        }
    }
    private static void createNotificationChannel(Context cx, Uri notificationSound, String channelId,
                                                      String name, int importance) {
        // IMPORTANCE_HIGH from the public overload allows notifications to appear as heads-up.
        NotificationChannel channel = new NotificationChannel(channelId,name, importance);
        channel.enableVibration(true);
        channel.enableLights(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setShowBadge(true);
        // A null Uri leaves the channel silent.
        channel.setSound(notificationSound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        NotificationManager notificationManager = (NotificationManager)cx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    public  static boolean isSystemNotificationEnabled(Context context) {
        // Before 8.0 the app-wide switch is checked. From 8.0 only this channel's importance is
        // checked, which requires the channel to have been created earlier.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } else {
            NotificationManager notificationManager = (NotificationManager)  context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL_ID);
           return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
    }

}
