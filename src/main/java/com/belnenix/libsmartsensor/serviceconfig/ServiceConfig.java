/*
 * Holds the fixed values that the sensor library's scanning, framing and Bluetooth code share, as
 * static constants with no state and no methods. Protocol pieces are kept as hex-digit strings,
 * and their widths are counted in characters: the "55aa" header is 4 characters, a feature code 2
 * and a device type 4. Each protocol feature pairs a decimal int index with its hex code string
 * and a hex data-length string. Device types pair an int id with a four-digit hex code. Value
 * ranges and GATT UUIDs for the T201 and SHT3x services follow.
 */
package com.belnenix.libsmartsensor.serviceconfig;

/**
 * @Description 服务相关的配置信息
 **/


public class ServiceConfig {

    // device info
    //  add device
    public static final int ADD_DEVICE_SCAN_TIME = 20;

    //  connect
    public static final int CONNECT_TIME = 2000;

    /**
     * Three modes, declared from slowest to fastest, so their ordinals run 0, 1 and 2 in that
     * order; the constant names are used as spelled.
     */
    public enum BleScanWorkingMode {
        SLOWLY,
        NORMAL,
        RAPPIDLY
    }

    public static final int SCAN_TIME = 20000;

    //  for BleManager
    public static final int SCAN_BACKGROUND_TIME = 15000;
    public static final int SCAN_BACKGROUND_TIME_SHORT = 3000;
    public static final int SCAN_FOREGROUND_TIME = 60000;

    /**
     * These three intervals fall from 15000 to 5000 to 500, so each is slower than the next.
     */
    public static final int SLOWEST_BROADCAST_INTERVAL = 15000;
    public static final int SLOWLY_BROADCAST_INTERVAL = 5000;
    public static final int RAPIDLY_BROADCAST_INTERVAL = 500;

    public static final int SCAN_DEVICE_RSSI_LIMIT = 50;

    /// 采样间隔
    public static final int SAMPLE_INTERVAL = 60000;

    // communication protocol
    //  frame head
    public static final String T201_DEBUG_HEAD = "-------T201-------";
    /**
     * The header is lowercase, as are the hex codes "0e" and "0f" below, while
     * Arrays.bytesToHexString emits uppercase digits, so matching a converted frame against these
     * strings needs a case-insensitive comparison.
     */
    public static final String COMMUNICATION_PROTOCOL_HEAD = "55aa";
    /**
     * This width equals the character count of the header string above, so changing the header
     * means changing this value too.
     */
    public static final int COMMUNICATION_PROTOCOL_HEAD_LENGTH = 4;

    //  enum feature types
    public static final int T201_FEATURES_TYPE_INVALID = -1;

    /**
     * The int index starts at 0 and rises by one per feature, while the code string beside it is
     * hex: "01" here, up to "18" for the last feature.
     */
    public static final int T201_FEATURES_TYPE_BROADCAST = 0;
    public static final String CP_T201_FEATURE_TYPE_BROADCAST = "01";
    public static final String CP_T201_FEATURE_TYPE_BROADCAST_DATA_LENGTH = "05";
    /**
     * The newer broadcast layout declares a data length of "07" in place of "05", two more,
     * matching the rise from BROADCAST_DATA_LENGTH 36 to BROADCAST_DATA_LENGTH_NEW 38.
     */
    public static final String CP_T201_FEATURE_TYPE_BROADCAST_DATA_LENGTH_NEW = "07";

    public static final int T201_FEATURES_TYPE_NEWEST_TIME_GET = 1;
    public static final String CP_T201_FEATURE_TYPE_NEWEST_TIME_GET = "02";
    public static final String CP_T201_FEATURE_TYPE_NEWEST_TIME_GET_DATA_LENGTH = "04";

    public static final int T201_FEATURES_TYPE_NEWEST_TIME_RESULT = 2;
    public static final String CP_T201_FEATURE_TYPE_NEWEST_TIME_RESULT = "03";
    public static final String CP_T201_FEATURE_TYPE_NEWEST_TIME_RESULT_DATA_LENGTH = "06";

    public static final int T201_FEATURES_TYPE_HISTORY_DATA_GET = 3;
    public static final String CP_T201_FEATURE_TYPE_HISTORY_DATA_GET = "04";
    public static final String CP_T201_FEATURE_TYPE_HISTORY_DATA_GET_DATA_LENGTH = "06";

    public static final int T201_FEATURES_TYPE_HISTORY_DATA_RESULT = 4;
    public static final String CP_T201_FEATURE_TYPE_HISTORY_DATA_RESULT = "05";
    public static final String CP_T201_FEATURE_TYPE_HISTORY_DATA_RESULT_DATA_LENGTH = "08";

    public static final int T201_FEATURES_TYPE_HISTORY_DATA_RESULT_END = 5;
    public static final String CP_T201_FEATURE_TYPE_HISTORY_DATA_RESULT_END = "06";
    /**
     * Eight hex characters, all f, make four bytes with every bit set.
     */
    public static final String CP_T201_FEATURE_TYPE_HISTORY_DATA_RESULT_END_DATA_FLAG = "ffffffff";
    public static final String CP_T201_FEATURE_TYPE_HISTORY_DATA_RESULT_END_DATA_LENGTH = "04";

    public static final int T201_FEATURES_TYPE_SYNC_WORKING_MODE = 6;
    public static final String CP_T201_FEATURE_TYPE_SYNC_WORKING_MODE = "07";
    public static final String CP_T201_FEATURE_TYPE_SYNC_WORKING_MODE_LENGTH = "04";

    public static final int T201_FEATURES_TYPE_SYNC_WORKING_MODE_RESULT = 7;
    public static final String CP_T201_FEATURE_TYPE_SYNC_WORKING_MODE_RESULT = "08";
    public static final String CP_T201_FEATURE_TYPE_SYNC_WORKING_MODE_RESULT_LENGTH = "01";

    /**
     * Codes skip from "08" to "0e", so the int indices stay consecutive while the hex codes do
     * not.
     */
    public static final int T301_FEATURES_TYPE_SYNC_CALIBRATION = 8;
    public static final String CP_T301_FEATURE_TYPE_SYNC_CALIBRATION = "0e";
    public static final String CP_T301_FEATURE_TYPE_SYNC_CALIBRATION_LENGTH = "04";

    public static final int T301_FEATURES_TYPE_SYNC_CALIBRATION_RESULT = 9;
    public static final String CP_T301_FEATURE_TYPE_SYNC_CALIBRATION_RESULT = "0f";
    public static final String CP_T301_FEATURE_TYPE_SYNC_CALIBRATION_RESULT_LENGTH = "01";

    public static final int T201_FEATURES_TYPE_SYNC_DEVICE_VERSION = 10;
    /**
     * "10" is read as hex, byte 0x10 (16), even though the int index beside it is decimal 10;
     * likewise "18" below is 0x18 (24), not the index 12.
     */
    public static final String CP_T201_FEATURE_TYPE_SYNC_DEVICE_VERSION = "10";
    public static final String CP_T201_FEATURE_TYPE_SYNC_DEVICE_VERSION_LENGTH = "01";

    public static final int T201_FEATURES_TYPE_SYNC_DEVICE_VERSION_RESULT = 11;
    public static final String CP_T201_FEATURE_TYPE_SYNC_DEVICE_VERSION_RESULT = "11";
    public static final String CP_T201_FEATURE_TYPE_SYNC_DEVICE_VERSION_RESULT_LENGTH = "03";

    public static final int T201_FEATURES_TYPE_SYNC_WIFI_DEVICE_SETTINGS = 12;
    public static final String CP_T201_FEATURE_TYPE_SYNC_WIFI_DEVICE_SETTINGS = "18";
    public static final String CP_T201_FEATURE_TYPE_SYNC_WIFI_DEVICE_SETTINGS_LENGTH = "08";

    //  valid data length
    public static final int COMMUNICATION_PROTOCOL_DATA_LENGTH_LENGTH = 2;

    //  MAC address
    public static final int COMMUNICATION_PROTOCOL_MAC_LENGTH = 12;

    //  device type
    public static final int COMMUNICATION_PROTOCOL_DEVICE_TYPE_LENGTH = 4;

    //  features
    public static final int COMMUNICATION_PROTOCOL_FEATURES_LENGTH = 2;




    //  device names
    public static final String H201_HUB_NAME = "H201";

    public static final String T201_SENSOR_NAME = "T201";
    public static final String T301_SENSOR_NAME = "T301";
    public static final String T306_SENSOR_NAME = "T306";
    public static final String T401_SENSOR_NAME = "T401";

    // device type
    public static final int DEVICE_TYPE_INVALID = -1;

    /**
     * Ids run 0 to 4, with -1 above for an unknown type.
     */
    public static final int DEVICE_TYPE_H201 = 0;
    public static final int DEVICE_TYPE_T201 = 1;
    public static final int DEVICE_TYPE_T301 = 2;
    public static final int DEVICE_TYPE_T306 = 3;
    public static final int DEVICE_TYPE_T401 = 4;

    /**
     * Each code is four hex digits, the width of COMMUNICATION_PROTOCOL_DEVICE_TYPE_LENGTH. Sensor
     * codes begin "01" and the hub's begins "02", and the last two digits do not follow the int id
     * order: T401 is "0104" but T301 is "0105".
     */
    public static final String COMMUNICATION_PROTOCOL_H201_DEVICE_TYPE = "0201";
    public static final String COMMUNICATION_PROTOCOL_T201_DEVICE_TYPE = "0101";
    public static final String COMMUNICATION_PROTOCOL_T301_DEVICE_TYPE = "0105";
    public static final String COMMUNICATION_PROTOCOL_T306_DEVICE_TYPE = "0106";
    public static final String COMMUNICATION_PROTOCOL_T401_DEVICE_TYPE = "0104";

    // 设定温度最小值和最大值
    public static final int DESIRED_TEMP_MIN = -30;
    /**
     * The settable range, -30 to 60, lies inside the measured range of -40 to 85 below.
     */
    public static final int DESIRED_TEMP_MAX = 60;

    // 测量的温度最小值和最大值
    public static final int MEASURE_TEMP_MIN = -40;
    public static final int MEASURE_TEMP_MAX = 85;

    // 测量的湿度最小值和最大值
    public static final int MEASURE_HUMIDITY_MIN = 0;
    /**
     * Humidity runs from 0 to 100 inclusive at both ends.
     */
    public static final int MEASURE_HUMIDITY_MAX = 100;

    //  BLE GATT
    public static final String T201HistoryService_SERVICE_UUID = "00001000-0000-1000-8000-00805f9b34fb";
    /**
     * The write and read characteristics differ from the service UUID only in the 16-bit part:
     * 0x1000 for the service, then 0x1001 and 0x1002.
     */
    public static final String T201HistoryService_WRITE_SERVICE_UUID = "00001001-0000-1000-8000-00805f9b34fb";
    public static final String T201HistoryService_READ_SERVICE_UUID = "00001002-0000-1000-8000-00805f9b34fb";
    /**
     * This is the same string as the read characteristic UUID, so notifications and reads use a
     * single characteristic.
     */
    public static final String T201_NOTIFICATIONS_UUID = "00001002-0000-1000-8000-00805f9b34fb";
    /**
     * These are 16-bit short values placed in the Bluetooth base UUID. 0x2902 is the standard
     * Client Characteristic Configuration descriptor, which switches notifications on.
     */
    public static final String T201HistoryService_NOTIFICATION_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";

    public static final int BROADCAST_DATA_LENGTH = 36;
    public static final int BROADCAST_DATA_LENGTH_NEW = 38;
    public static final int T201_DATA_INDEX_LENGTH = 3;
    /**
     * The timestamp takes 8 hex characters, four bytes. The total index width of 6 is twice
     * T201_DATA_INDEX_LENGTH of 3.
     */
    public static final int T201_DATA_TIMESTAMP_TOTAL_LENGTH = 8;
    public static final int T201_DATA_INDEX_TOTAL_LENGTH = 6;
    public static final int T201_DATA_TEMP_LENGTH = 4;
    public static final int T201_BROADCAST_DATA_HISTORY_INTERVAL_LENGTH = 4;
    /**
     * Temperature, humidity and history interval each take four characters, two bytes.
     */
    public static final int T201_BROADCAST_DATA_TEMPERATURE_LENGTH = 4;
    public static final int T201_BROADCAST_DATA_HUMIDITY_LENGTH = 4;

    /**
     * The parse-type ids run from 1 to 5 with no zero, so each is distinct from an unset int.
     */
    public static final int BLE_PARSE_TYPE_NAME = 1;
    public static final int BLE_PARSE_TYPE_DATA = 2;
    public static final int BLE_PARSE_TYPE_DATA_HEAD = 3;
    public static final int BLE_PARSE_TYPE_SENSOR_TEMPERATURE = 4;
    public static final int BLE_PARSE_TYPE_SENSOR_HUMIDITY = 5 ;

    // witdevice protocol
    public static final int WITDEVICE_TAG_START = 4;
    /**
     * The start and end bounds sit four positions apart.
     */
    public static final int WITDEVICE_TAG_END = 8;

    //  SHT3x sensor services
    public static final String SHT3xTemperatureService_SERVICE_UUID = "00002234-b38d-4985-720e-0f993a68ee41";
    /**
     * Each SHT3x service shares one base, and the first 16 bits pick the role: x234 is the service
     * and x235 its notification characteristic, with x = 2 for temperature and 1 for humidity.
     */
    public static final String SHT3xTemperatureService_NOTIFICATIONS_UUID = "00002235-b38d-4985-720e-0f993a68ee41";

    public static final String SHT3xHumidityService_SERVICE_UUID = "00001234-b38d-4985-720e-0f993a68ee41";
    public static final String SHT3xHumidityService_NOTIFICATIONS_UUID = "00001235-b38d-4985-720e-0f993a68ee41";

    public static final String SHT3xHistoryService_SERVICE_UUID = "0000f234-b38d-4985-720e-0f993a68ee41";
    /**
     * The history characteristics continue the service's 0xf234 in steps of one, from 0xf235 to
     * 0xf239.
     */
    public static final String SHT3xHistoryService_SYNC_TIME_CHARACTERISTIC_UUID = "0000f235-b38d-4985-720e-0f993a68ee41";
    public static final String SHT3xHistoryService_READ_BACK_TO_TIME_MS_CHARACTERISTIC_UUID = "0000f236-b38d-4985-720e-0f993a68ee41";
    public static final String SHT3xHistoryService_NEWEST_SAMPLE_TIME_MS_CHARACTERISTIC_UUID = "0000f237-b38d-4985-720e-0f993a68ee41";
    public static final String SHT3xHistoryService_START_LOGGER_DOWNLOAD_CHARACTERISTIC_UUID = "0000f238-b38d-4985-720e-0f993a68ee41";
    public static final String SHT3xHistoryService_LOGGER_INTERVAL_MS_CHARACTERISTIC_UUID = "0000f239-b38d-4985-720e-0f993a68ee41";
    /**
     * This holds the same 0x2902 descriptor value as the T201 one, so both sensor families switch
     * on notifications through one descriptor UUID.
     */
    public static final String SHT3xHistoryService_NOTIFICATION_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";

}
