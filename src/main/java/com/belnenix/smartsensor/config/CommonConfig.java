/*
 * Shared constants for the app: intent keys, add-device modes, firmware file names with matching
 * version strings, data point numbers for the T401 sensor grouped into a readings array and a
 * settings array, product IDs and notification channel names; getDeviceName maps a product ID to a
 * model name.
 */
package com.belnenix.smartsensor.config;

public class CommonConfig {
    public static final String INTENT_DEVID = "intent_devid";
    /**
     * -1 stays outside the two real modes 0 and 1.
     */
    public static final int ADD_DEVICE_TYPE_NONE=-1;
    public static final int ADD_DEVICE_TYPE_BLUETOOTH_SENSOR=0;

    public static final int ADD_DEVICE_TYPE_WIFI_SENSOR=1;

    public static final String SENSOR_ROOM_NAME="smart_sensor_room";
    public static final String SENSOR_HOME_NAME="smart_sensor_home";

    /**
     * Each firmware file name embeds the version held in the constant that follows it, so change
     * both together.
     */
    public static final String SENSOR_FIRMWARE_NAME_T201 = "T201_V3.1.7.bin";
    public static final String SENSOR_FIRMWARE_VERSION_T201 = "3.1.7";
    public static final String SENSOR_FIRMWARE_NAME_T301 = "T301_V2.2.9.bin";
    public static final String SENSOR_FIRMWARE_VERSION_T301 = "2.2.9";
    public static final String SENSOR_FIRMWARE_NAME_T306 = "T306_V4.0.2.bin";
    public static final String SENSOR_FIRMWARE_VERSION_T306 = "4.0.2";
    public static final String SENSOR_FIRMWARE_VERSION_DEFAULT = "0.0.0";
    public static final String SENSOR_FIRMWARE_NAME_T401 = "T401_V2.6.5.bin";
    public static final String SENSOR_FIRMWARE_VERSION_T401 = "2.6.5";
    public static final int T401_DP_DEVICE_ID = 101;
    public static final int T401_DP_TEMPERATURE = 1;
    public static final int T401_DP_HUMIDITY = 2;
    public static final int T401_DP_BATTERY = 4;
    /**
     * Holds the reading data points 1, 2 and 4; the device ID point 101 is not in it.
     */
    public static int[] mTuyaDpValue = {
            T401_DP_TEMPERATURE,
            T401_DP_HUMIDITY,
            T401_DP_BATTERY,
    };

    public static final int T401_DP_DEVICE_SETTINGS_ALL=0xff;
    public static final int T401_DP_TEMPERATURE_UNIT = 9;
    public static final int T401_DP_MAX_TEMP = 10;
    public static final int T401_DP_MIN_TEMP = 11;
    public static final int T401_DP_MAX_HUMIDITY = 12;
    public static final int T401_DP_MIN_HUMIDITY = 13;
    public static final int T401_DP_TEMP_ALARM = 14;
    public static final int T401_DP_HUMIDITY_ALARM = 15;
    public static final int T401_DP_UPLOAD_TIME = 17;
    public static final int T401_DP_TEMPERATURE_SENSITIVITY = 19;
    public static final int T401_DP_HUMIDITY_SENSITIVITY = 20;
    /**
     * Holds the ten settings data points in numeric order from 9 to 20; 16 and 18 have no constant
     * here.
     */
    public static int[] mTuyaSettingDpValue = {
            T401_DP_TEMPERATURE_UNIT,
            T401_DP_MAX_TEMP,
            T401_DP_MIN_TEMP,
            T401_DP_MAX_HUMIDITY,
            T401_DP_MIN_HUMIDITY,
            T401_DP_TEMP_ALARM,
            T401_DP_HUMIDITY_ALARM,
            T401_DP_UPLOAD_TIME,
            T401_DP_TEMPERATURE_SENSITIVITY,
            T401_DP_HUMIDITY_SENSITIVITY,
    };
    /**
     * Evaluates to "101".
     */
    public static final String T401_DP_DEVICE_ID_STRING = String.valueOf(T401_DP_DEVICE_ID);

    public static final String T401_PRODUCT_ID = "4aeoja6u8iqs3abs";

    public static final String T401_NEW_PRODUCT_ID = "v7mzmei5rthtiafj";

    public static final String NOTIFICATION_CHANNEL_NAME="SensorPro Notification";
    public static final String NOTIFICATION_CHANNEL_ID="SensorPro Channel Id";

    /**
     * Returns "T401" when productId matches either T401 ID and an empty string for any other; a
     * null productId throws NullPointerException because equals is called on it.
     */
    public static String getDeviceName(String productId){
        String deviceName="";
        if(productId.equals(T401_PRODUCT_ID)||productId.equals(T401_NEW_PRODUCT_ID)){
            deviceName="T401";
        }
        return deviceName;
    }
}
