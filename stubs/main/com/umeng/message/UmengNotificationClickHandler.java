/* Stand-in for the Umeng push SDK (Maven Central serves only push 6.0.1, which lacks the calls the app makes):
 * what a tap on a push notification does: open the app. */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void launchApp(Context context, UMessage msg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void openActivity(Context context, UMessage msg) {
        launchApp(context, msg);
    }

    public void dismissNotification(Context context, UMessage msg) {
    }
}
