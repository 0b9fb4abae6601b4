/* Stand-in for the Umeng push SDK (Maven Central serves only push 6.0.1, which lacks the calls the app makes):
 * the app's service for incoming messages; PushAgent hands each message to onMessage with the
 * message JSON in the intent extra "body". */
package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class UmengMessageService extends Service {
    public abstract void onMessage(Context context, Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessage(this, intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
