/* Stand-in for the Umeng common SDK's UMConfigure. com.umeng.umsdk:common is on Maven Central, but
 * its classes fail JVM bytecode verification (obfuscated code without stack map frames: VerifyError
 * in every served version, 9.3.8 to 9.8.9), so they cannot load under Robolectric. Keeps the app
 * key and channel; init needs preInit with the same app key first. */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public final class UMConfigure {
    private static final String TAG = "UmengStandIn";
    private static String sAppKey;
    private static String sChannel;
    private static boolean sInit;

    private UMConfigure() {
    }

    public static synchronized void preInit(Context context, String appKey, String channel) {
        sAppKey = appKey;
        sChannel = channel;
    }

    public static synchronized void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        if (sAppKey == null || !sAppKey.equals(appKey)) {
            Log.e(TAG, "init without preInit for app key " + appKey);
            return;
        }
        sChannel = channel;
        sInit = true;
        Log.i(TAG, "initialised, app key " + appKey + ", channel " + sChannel);
    }
}
