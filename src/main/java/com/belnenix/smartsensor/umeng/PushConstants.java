/*
 * Holds the Umeng app key, master secret, message secret and channel name that the push setup code
 * reads.
 */
package com.belnenix.smartsensor.umeng;

public class PushConstants {
    //Push Setting
    public static final String APP_KEY = "YOUR_UMENG_APP_KEY";
    public static final String APP_MASTER_SECRET = "YOUR_UMENG_APP_MASTER_SECRET";
    public static final String MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";
    public static final String CHANNEL = "Umeng";
}
