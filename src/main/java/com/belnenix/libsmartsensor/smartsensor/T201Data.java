/*
 * Reads and builds the hex-text frames used by a family of sensor devices: each frame is "55aa", a
 * four-character device type code, a twelve-character MAC, a two-character feature code, a
 * two-character length and then the payload, all at the fixed offsets declared below. Instances
 * hold the sensor's stored record window (set by setT201NewestTime) and a base time (set by
 * setTimeBase), which getSendData and reCheckDataLength read, so those setters must run before
 * history or newest-time requests are built. Static helpers pull name or manufacturer bytes out of
 * raw advertising data, check and decode broadcast readings, map type codes to model names, build
 * calibration, mode and settings payloads, and format timestamps for display and chart axes. A
 * small file writer appends text lines under LOG_PATH.
 */
package com.belnenix.libsmartsensor.smartsensor;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.alibaba.fastjson.JSONObject;
import com.belnenix.libsmartsensor.serviceconfig.ServiceConfig;
import com.belnenix.libsmartsensor.utils.HexUtil;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;
import com.belnenix.smartsensor.service.server.utils.ByteBus;
import com.belnenix.smartsensor.utils.Converter;
import com.belnenix.smartsensor.utils.LogUtils;
import com.belnenix.smartsensor.utils.SLog;
import com.belnenix.smartsensor.utils.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Instance state is only the record window and base time; every other member is static and works
 * on strings, models or byte arrays passed in.
 */
public class T201Data implements Serializable {


    /*
     distinct data constants
     */
    private static final int head_start = 0;
    /**
     * Offsets count hex characters, two per byte, so the header takes 0–4, the type 4–8, the MAC
     * 8–20, the feature code 20–22, the length 22–24 and the payload starts at 24.
     */
    private static final int head_end = 4;
    private static final int device_type_start = 4;
    private static final int device_type_end = 8;
    private static final int mac_start = 8;
    private static final int mac_end = 20;
    private static final int feature_type_start = 20;
    private static final int feature_type_end = 22;
    private static final int data_length_start = 22;
    private static final int data_length_end = 24;
    private static final int data_start = 24;

    private static final int DataIndexStringLength = 6;
    private static final int timeStampStringLength = 8;
    /**
     * Raw hex text last passed to setT201NewestTime, kept as given.
     */
    private String mNewestTime;

    /**
     * Stays 0 until setT201NewestTime has parsed a window.
     */
    public long getT201NewestTimeLong() {
        return mNewestTimeInt;
    }

    public String getT201NewestTime() {
        return mNewestTime;
    }

    /**
     * The first six hex characters give the oldest index and the rest give the newest: "000064"
     * followed by "0000a0" gives 100 and 160. Non-hex text throws NumberFormatException and text
     * shorter than six characters throws StringIndexOutOfBoundsException, leaving the earlier
     * window in place.
     */
    public void setT201NewestTime(String newestTime) {
        mNewestTime = newestTime;
        mOldestTimeInt = Long.parseLong(newestTime.substring(0, 6), 16);
        mNewestTimeInt = Long.parseLong(newestTime.substring(6, newestTime.length()), 16);
        LogUtils.d("mOldestTimeInt :" + mOldestTimeInt + " -- mNewestTimeInt : " + mNewestTimeInt);
    }

    private String checkSum = "ff";

    private static String TAG = "-------T201-------" + T201Data.class.getSimpleName();

    public enum DeviceState {UPDATED, SHORT_UPDATED, LONG_UPDATED}
    public enum DeviceMode {SENSITIVE, NORMAL, POWER_SAVING, LOGGER}

    /**
     * Epoch seconds less one minute, sent by getSendData for the newest-time request; 0 until
     * setTimeBase runs.
     */
    private long mBaseTime = 0;
    private long mOldestTimeInt = 0; // the valid start time of the data saved in the sensor
    /**
     * Newest record index from setT201NewestTime; also the end of every history request.
     */
    private long mNewestTimeInt = 0;


    /**
     * Whole seconds since the epoch, minus 60.
     */
    public void setTimeBase() {
        mBaseTime = System.currentTimeMillis() / 1000 - 60;
    }


    /**
     * Builds an outbound frame: T201 and any unknown model map to "0101", and the match ignores
     * case. The index must lie in 0–12 because it picks from both tables below; content is not
     * checked against the fixed length field. For "T301", index 1 and MAC "AA:BB:CC:DD:EE:FF", the
     * text is "55aa0105AABBCCDDEEFF0204" plus content before HexUtil.hexStringToBytes converts it.
     */
    public byte[] formatCommunicationData(String deviceType, int index, String mac, String content) {
        mac = mac.replaceAll(":", "");
        String tmpDeviceType = "0101";
        if (!deviceType.equalsIgnoreCase("T201")) {
            if (deviceType.equalsIgnoreCase("T301")) {
                tmpDeviceType = "0105";
            } else if (deviceType.equalsIgnoreCase("T306")) {
                tmpDeviceType = "0106";
            } else if (deviceType.equalsIgnoreCase("T401")) {
                tmpDeviceType = "0104";
            }
        }
        return HexUtil.hexStringToBytes("55aa" + tmpDeviceType + mac + DataTypeString[index] + DataLengthString[index] + content);
    }

    /**
     * The two arrays are parallel: entry i pairs a feature code with its payload byte count in
     * hex. getT201FeaturesType returns i and formatCommunicationData takes i back, so both must
     * keep the same order and length.
     */
    private String[] DataTypeString = {"01", "02", "03", "04", "05", "06", "07", "08", "0e", "0f", "10", "11", "18"};
    private String[] DataLengthString = {"05", "04", "06", "06", "08", "04", "04", "01", "04", "01", "01", "03", "08"};


    /**
     * Before setT201NewestTime both bounds are 0, so every input returns 0.
     */
    public int reCheckDataLength(long startIndex) {
        long oldestTimeStamp = mOldestTimeInt;
        long newestTimeStamp = mNewestTimeInt;

        // Clamps startIndex into [oldest, newest] and returns the distance to the newest. With
        // oldest 100 and newest 160: 130 gives 30, 200 gives 0, and 50 gives 60.
        if (startIndex >= newestTimeStamp) {
            startIndex = newestTimeStamp;
        } else if (startIndex < oldestTimeStamp) {
            startIndex = oldestTimeStamp;
        }
        LogUtils.d("DATALENGTH=%s", (int) (newestTimeStamp - startIndex));
        return (int) (newestTimeStamp - startIndex);
    }

    /**
     * The result is eight hex characters: one mode byte, then 30 as three bytes; NORMAL gives
     * "0300001e". A null mode makes the enum switch throw NullPointerException.
     */
    public static String getWorkingModeTypeData(String macAddress, DeviceMode deviceMode) {
        String workingModeTypeString = null;

        switch (deviceMode) {
            case SENSITIVE:
                workingModeTypeString = String.format(Locale.getDefault(), "%02x%06x", 1, 30);
                return workingModeTypeString;
            case NORMAL:
                workingModeTypeString = String.format(Locale.getDefault(), "%02x%06x", 3, 30);
                return workingModeTypeString;
            case POWER_SAVING:
                workingModeTypeString = String.format(Locale.getDefault(), "%02x%06x", 6, 30);
                return workingModeTypeString;
            case LOGGER:
                workingModeTypeString = String.format(Locale.getDefault(), "%02x%06x", 10, 30);
                return workingModeTypeString;
        }
        return null;
    }

    /**
     * Rounds each value to two decimals, scales by 100 to an integer, casts to short and passes it
     * through ByteBus.decToHex4 and ByteBus.fillZero with width 4. With 23.456, rounding gives
     * 23.46 and then 2346; the short cast wraps anything past ±327.67.
     */
    public static String getCalibrationData(float currentTemperature, float currentHumidity) {
        float temperature = ((float) Math.round(currentTemperature * 100)) / 100;
        float humidity = ((float) Math.round(currentHumidity * 100)) / 100;

        temperature = Math.round(temperature * 100);
        humidity = Math.round(humidity * 100);

        String tempHex = ByteBus.decToHex4((short) temperature);
        String humiHex = ByteBus.decToHex4((short) humidity);

        tempHex = ByteBus.fillZero(4, tempHex);
        humiHex = ByteBus.fillZero(4, humiHex);

        return tempHex + humiHex;

    }

    /**
     * "010203" becomes "1.2.3" because each two-digit pair is parsed as decimal, which drops
     * leading zeros; any other length gives "", and non-digit pairs throw NumberFormatException.
     */
    public static String getDeviceVersion(String softwareVersion) {

        softwareVersion = softwareVersion.length() == 6 ? "" + Integer.parseInt(softwareVersion.substring(0, 2)) + "." + Integer.parseInt(softwareVersion.substring(2, 4)) + "." + Integer.parseInt(softwareVersion.substring(4, 6)) : "";
        return softwareVersion;
    }

    /**
     * The index picks the request type; newestTime is only checked for null, since the window
     * itself comes from setT201NewestTime. Unknown indexes log and return null.
     */
    public String getSendData(int index, String newestTime, long startIndex) {
        String sendDataString = null;

        switch (index) {
            case ServiceConfig.T201_FEATURES_TYPE_NEWEST_TIME_GET:
                // %04x sets only a minimum width, so larger base times are written with all their
                // digits.
                sendDataString = String.format(Locale.ENGLISH, "%04x", mBaseTime);
                LogUtils.d("getSendData=" + sendDataString + " -- mBaseTime : " + mBaseTime);
                return sendDataString;
            case ServiceConfig.T201_FEATURES_TYPE_HISTORY_DATA_GET:
                if (null == newestTime)
                    return null;

                long startTime = mOldestTimeInt;
                long endTime = mNewestTimeInt;

                // Start follows the last value already held. When startIndex is 0 or below the
                // oldest, the range starts at the oldest. A value at or past the newest gives an
                // empty range starting at the end. With oldest 100, newest 160 and startIndex 130
                // this gives "000083" then "0000a0".
                if (startIndex >= endTime) {
                    startTime = endTime;
                } else if (startIndex < startTime) {
                    startTime = startTime;
                } else {
                    startTime = startIndex == 0 ? startTime : startIndex + 1;
                }
                // Each bound takes at least six hex digits, matching the six-character halves that
                // setT201NewestTime splits.
                sendDataString = String.format(Locale.ENGLISH, "%06x%06x", startTime, endTime);
                LogUtils.d(" TESTAAA startTime=" + startTime + "  ,endTime=" + endTime);
                LogUtils.d(" TESTAAA mOldestTimeInt=" + mOldestTimeInt + "  ,mNewestTimeInt=" + mNewestTimeInt);
                return sendDataString;
            default:
                LogUtils.d("TEST GET  WRONG TYPE");
        }
        return null;
    }


    /**
     * Returns the payload from offset 24 with the character count given by the length field; a
     * string shorter than that throws StringIndexOutOfBoundsException.
     */
    public static String getT201ActualData(String deviceData) {
        return deviceData.substring(data_start, data_start + getT201ActualDataLength(deviceData));
    }

    /**
     * Expects 16 hex characters: an 8-character time in seconds, then 4 each for temperature and
     * humidity in hundredths. Any other length returns 0 and leaves collectedData unchanged;
     * otherwise it fills slots 0 and 1, so the array needs at least two elements.
     */
    public long getT201ActualDataWithTimestamp(String deviceActualData, float collectedData[]) {

        // Eight payload bytes, two characters each, gives 16.
        int dataLength = Integer.parseInt("08") * 2;
        LogUtils.d("TEST, dataLength=" + dataLength);
        if (deviceActualData.length() != dataLength)
            return 0;

        String timeString = deviceActualData.substring(0, 8);
        long actualTime = Long.parseLong(timeString, 16);
        LogUtils.d("actualTime : " + actualTime);

        // Integer division drops the seconds before scaling to milliseconds: 3607 becomes 3600 and
        // then 3600000.
        actualTime = actualTime / 60 * 60 * 1000;

        LogUtils.d("timeSync 111 getT201ActualDataWithTimestamp TimeString=" + timeString + "  ,time=" + actualTime);
        String subTempData = deviceActualData.substring(8, 12);
        // The short cast makes codes of 0x8000 and above negative: "ff38" is -200, giving -2.0,
        // while "0960" gives 24.0.
        collectedData[0] = (short) Integer.parseInt(subTempData, 16);
        collectedData[0] = collectedData[0] / 100.0f;
        // Formatting with the English locale keeps '.' as the decimal mark, so Float.parseFloat
        // can read the one-decimal text back.
        collectedData[0] = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", collectedData[0]));
        LogUtils.d("TEST, subTempData=" + subTempData + "  ,temperature=" + collectedData[0]);

        String subHumidityData = deviceActualData.substring(12, 16);
        collectedData[1] = (short) Integer.parseInt(subHumidityData, 16);
        collectedData[1] = collectedData[1] / 100.0f;
        collectedData[1] = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", collectedData[1]));
        LogUtils.d("TEST, subHumidityData=" + subHumidityData + "  ,humidity=" + collectedData[1]);

        return actualTime;
    }

    /**
     * Order matters: the header and type checks run before the feature code is read. Strings
     * shorter than 22 characters throw StringIndexOutOfBoundsException, and the result is an index
     * into DataTypeString or the invalid constant.
     */
    public int ParseT201DataType(String scanRecord) {
        if (!isT201CommunicationDataHead(scanRecord)) {
            return ServiceConfig.T201_FEATURES_TYPE_INVALID;
        }

        if (!isWitCommunicationDeviceType(scanRecord)) {
            return ServiceConfig.T201_FEATURES_TYPE_INVALID;
        }

        return getT201FeaturesType(scanRecord);
    }

    private boolean isT201CommunicationDataHead(String scanRecord) {
        String head = scanRecord.substring(head_start, head_end);
        if ("55aa".equals(head))
            return true;
        return false;
    }

    /**
     * Accepts 0101, 0104, 0105 and 0106; code 0201, which getDeviceType knows, is rejected here.
     */
    private boolean isWitCommunicationDeviceType(String scanRecord) {
        String deviceType = scanRecord.substring(device_type_start, device_type_end);
        if ("0101".equals(deviceType) || "0104".equals(deviceType))
            return true;
        else if ("0105".equals(deviceType) || "0106".equals(deviceType))
            return true;
        else
            return false;
    }

    private int getT201FeaturesType(String scanRecord) {
        String featureType = scanRecord.substring(feature_type_start, feature_type_end);

        for (int i = 0; i < DataTypeString.length; i++) {
            if (DataTypeString[i].equals(featureType)) {
                return i;
            }
        }
        return ServiceConfig.T201_FEATURES_TYPE_INVALID;
    }

    /**
     * Reads the two-character length field as decimal and doubles it to get a character count:
     * "05" gives 10 and "08" gives 16. A field holding hex letters throws NumberFormatException.
     */
    private static int getT201ActualDataLength(String scanRecord) {
        String dataLength = scanRecord.substring(data_length_start, data_length_end);
        return Integer.parseInt(dataLength) + Integer.parseInt(dataLength);
    }


    /**
     * Accepts only strings of the two configured broadcast lengths, with length field "05", or
     * "07" only at the newer length. On success it fills temperature, humidity and battery into
     * slots 0–2, so the array needs three elements; on rejection it returns false and writes
     * nothing.
     */
    public static boolean getBroadCastData(String newBroadCastData, float collectedData[]) {
        if (null == newBroadCastData || (newBroadCastData.length() != ServiceConfig.BROADCAST_DATA_LENGTH && newBroadCastData.length() != ServiceConfig.BROADCAST_DATA_LENGTH_NEW)) return false;
        if (!newBroadCastData.startsWith("05", data_length_start) && !(newBroadCastData.startsWith("07", data_length_start) && newBroadCastData.length() == ServiceConfig.BROADCAST_DATA_LENGTH_NEW)) return false;

        String deviceActualData = T201Data.getT201ActualData(newBroadCastData);
        // Parsed as hex here: 10 and 14 characters, which for these two digits equals what
        // getT201ActualDataLength computes.
        int dataLength = Integer.parseInt("05", 16) * 2;
        int dataLengthiBeacon = Integer.parseInt("07", 16) * 2;
        if ((dataLength != deviceActualData.length()) && (dataLengthiBeacon != deviceActualData.length()))
            return false;

        // Only the first ten payload characters are read, so the extra four in a 14-character
        // payload are ignored. A payload "0960138864" gives 24.0, 50.0 and 100.
        String subTempData = deviceActualData.substring(0, 4);
        String subHumiData = deviceActualData.substring(4, 8);
        String battery = deviceActualData.substring(8, 10);

        collectedData[0] = (short) Integer.parseInt(subTempData, 16);
        collectedData[0] = collectedData[0] / 100.0f;
        collectedData[0] = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", collectedData[0]));

        collectedData[1] = (short) Integer.parseInt(subHumiData, 16);
        collectedData[1] = collectedData[1] / 100.0f;
        collectedData[1] = Float.parseFloat(String.format(Locale.ENGLISH, "%.1f", collectedData[1]));

        // The battery byte is read unsigned, 0–255.
        collectedData[2] = Integer.parseInt(battery, 16);
        return true;
    }

    /**
     * Starts from the parsed current JSON, or an empty object when it is null or empty, and sets
     * each lost index as a key with an empty string, overwriting any value already there. With
     * {"1":"a"} and [1, 2] both keys end up "". Duplicate indexes collapse into one key, and a
     * null list throws NullPointerException.
     */
    public static String formatTuyaSettings(String currentSettings, List<Integer> lostSettings) {
        JSONObject jsonObject = null;
        if (currentSettings != null && !TextUtils.isEmpty(currentSettings)) {
            jsonObject = JSONObject.parseObject(currentSettings);
        } else {
            jsonObject = new JSONObject();
        }
        for (Integer lostIndex : lostSettings) {
            jsonObject.put(String.valueOf(lostIndex), "");
        }
        return jsonObject.toString();
    }


    /**
     * Builds broadcast data for the gadget from its stored actual data (or a default frame),
     * replacing device type, MAC, temperature, humidity and battery with the gadget's values.
     */
    public static String formatActualData(GadgetModel gadgetModel) {
        // Used when the gadget has no stored frame; only its header, feature code, length field
        // and last four characters survive the replacements below.
        String defaultActualData = "55aa0101acb55c4b2c4d01070a3915596443ff";
        String actualData = gadgetModel.getActualData();

        if (actualData == null || TextUtils.isEmpty(actualData)) {
            actualData = defaultActualData;
        }
        SLog.d("formatActualData", "actualData 00 =" + actualData);
        String deviceType = gadgetModel.getDeviceType();
        if (deviceType != null && !TextUtils.isEmpty(deviceType)) {
            String tmpDeviceType = "";
            // These matches are exact and case-sensitive, unlike formatCommunicationData; an
            // unknown model keeps the frame's existing type code.
            if (deviceType.equals("T201")) {
                tmpDeviceType = "0101";
            }
            if (deviceType.equals("T301")) {
                tmpDeviceType = "0105";
            }
            if (deviceType.equals("T306")) {
                tmpDeviceType = "0106";
            }
            if (deviceType.equals("T401")) {
                tmpDeviceType = "0104";
            }
            if (!TextUtils.isEmpty(tmpDeviceType)) {
                actualData = actualData.substring(0, device_type_start) + tmpDeviceType + actualData.substring(device_type_end);
            }
        }

        // After the colons are removed the MAC must be twelve characters, or every later offset in
        // the frame shifts.
        String mac = gadgetModel.getAddress().replaceAll(":", "");
        if (mac != null && !TextUtils.isEmpty(mac)) {
            actualData = actualData.substring(0, mac_start) + mac + actualData.substring(mac_end);
        }

        // The casts truncate toward zero, so 23.456 becomes 2345.
        int temperatureInt = (int) (gadgetModel.getTemperature() * 100);
        int humidityInt = (int) (gadgetModel.getHumidity() * 100);
        int battery = gadgetModel.getBattery();
        // temperature is a signed 16-bit value
        String msg = String.format(Locale.ENGLISH, "%04x%04x%02x%s", temperatureInt & 0xFFFF, humidityInt, battery, actualData.substring(actualData.length() - 4));
        // The payload becomes temperature, humidity, battery and the old frame's last four
        // characters; with 24.5, 50.0 and 100 it starts "0992138864". Everything else after offset
        // 24 in the old frame is dropped.
        actualData = String.format(Locale.ENGLISH, "%s%s", actualData.substring(0, data_start), msg);
        SLog.d("formatActualData", "actualData=" + actualData);
        return actualData;
    }

    /**
     * The tag offsets come from ServiceConfig; a null, short or unknown tag gives the invalid
     * constant. The codes are distinct, so at most one branch matches.
     */
    public static int getDeviceType(String scanRecord) {
        String deviceType = getWitDeviceTagString(scanRecord);
        if (deviceType == null) {
            return ServiceConfig.DEVICE_TYPE_INVALID;
        }
        int deviceTypeInt = ServiceConfig.DEVICE_TYPE_INVALID;
        if (deviceType.equals("0101")) {
            deviceTypeInt = ServiceConfig.DEVICE_TYPE_T201;
        }
        if (deviceType.equals("0201")) {
            deviceTypeInt = ServiceConfig.DEVICE_TYPE_H201;
        }

        if (deviceType.equals("0106")) {
            deviceTypeInt = ServiceConfig.DEVICE_TYPE_T306;
        }
        if (deviceType.equals("0104")) {
            deviceTypeInt = ServiceConfig.DEVICE_TYPE_T401;
        }
        if (deviceType.equals("0105")) {
            deviceTypeInt = ServiceConfig.DEVICE_TYPE_T301;
        }

        return deviceTypeInt;
    }

    /**
     * Unlike getDeviceType, a null, short or unknown tag all fall back to "T201".
     */
    public static String getDeviceTypeString(String scanRecord) {
        String deviceType = getWitDeviceTagString(scanRecord);
        if (deviceType == null) {
            return "T201";
        }
        String deviceTypeInt = "T201";
        if (deviceType.equals("0101")) {
            deviceTypeInt = "T201";
        }
        if (deviceType.equals("0201")) {
            deviceTypeInt = "H201";
        }
        if (deviceType.equals("0105")) {
            deviceTypeInt = "T301";
        }
        if (deviceType.equals("0106")) {
            deviceTypeInt = "T306";
        }
        if (deviceType.equals("0104")) {
            deviceTypeInt = "T401";
        }
        return deviceTypeInt;
    }


    /**
     * Math.round goes to the nearest integer, so 20.5 becomes 21. With period 10, sensitivities 1
     * and 5, alarms that come out of convertToC as -10 and 40, humidity limits 20 and 80, and
     * Celsius selected, the result is "0a0105f628145001".
     */
    public static String getDeviceSettingString(GadgetModel gadgetModel) {
        int uploadTimeValueInt = (int) gadgetModel.getTuyaUploadTimePeriod();
        int tempSensitivityInt = gadgetModel.getTuyaTemperatureSensitivity();
        int humiditySensitivityInt = gadgetModel.getTuyaHumiditySensitivity();
        int temperatureAlarmLowInt = Math.round(Converter.convertToC(gadgetModel.getTempMin()));
        int temperatureAlarmHighInt = Math.round(Converter.convertToC(gadgetModel.getTempMax()));
        int humidityAlarmLowInt = Math.round(gadgetModel.getHumidityMin());
        int humidityAlarmHighInt = Math.round(gadgetModel.getHumidityMax());
        int temperatureUnitInt = Settings.getInstance().isTemperatureUnitFahrenheit() ? 0 : 1;
        // Eight values, two hex digits each, so each must fit 0–255. Alarm temperatures are
        // converted to Celsius first and sent as signed bytes. The last byte is 0 for Fahrenheit
        // and 1 otherwise.
        return String.format("%02x%02x%02x%02x%02x%02x%02x%02x", uploadTimeValueInt, tempSensitivityInt, humiditySensitivityInt, temperatureAlarmLowInt & 0xff, temperatureAlarmHighInt & 0xff, humidityAlarmLowInt, humidityAlarmHighInt, temperatureUnitInt);
    }


    /**
     * Plain decimal text of the value, with no date conversion.
     */
    public static String formatT201TimeData(long rawTime) {
        return String.format(Locale.ENGLISH, "%d", rawTime);
    }


    public static String getCurrentTimeString() {

        return getActualTime(System.currentTimeMillis(), true);
    }

    /**
     * When isMilSec is false the value is taken as seconds, so 60 gives the same text as 60000
     * milliseconds; the output uses the default time zone.
     */
    public static String getActualTime(long rawTime, boolean isMilSec) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        rawTime = isMilSec ? rawTime : rawTime * 1000;
        return sDateFormat.format(new Date(rawTime));
    }

    /**
     * The timestamp is in milliseconds. The output is the locale's date text, then the time with
     * seconds.
     */
    public static String getT201TimeStringToSeconds(Context ctx, long timeStamp) {
        String timeString = getDateString(timeStamp);
        String tempString = getTimeString(ctx, timeStamp, true);
        return timeString + " " + tempString;
    }

    public static String getT201TimeStringToMinutes(Context ctx, long timeStamp) {
        String timeString = getDateString(timeStamp);
        String tempString = getTimeString(ctx, timeStamp, false);
        return timeString + " " + tempString;
    }


    /**
     * A null context falls back to 24-hour format; 12-hour formats add the AM/PM marker.
     * SimpleDateFormat.format accepts the long as a Number of milliseconds.
     */
    public static String getTimeString(Context context, long timeStamp, boolean includeSeconds) {
        String format = "";
        if (context == null ? true : DateFormat.is24HourFormat(context)) {
            if (includeSeconds) {
                format = "HH:mm:ss";
            } else {
                format = "HH:mm";
            }
        } else {
            if (includeSeconds) {
                format = "hh:mm:ss aa";
            } else {
                format = "hh:mm aa";
            }
        }

        SimpleDateFormat timeFormatter = new SimpleDateFormat(format, Locale.getDefault());
        return timeFormatter.format(timeStamp);
    }


    /**
     * Uses the default locale's default date style.
     */
    public static String getDateString(long timestamp) {
        Date date = new Date(timestamp);
        return java.text.DateFormat.getDateInstance().format(date);
    }

    /**
     * The country is read from the default locale on each call: CN joins the month and day with no
     * space, GB and US put a space between them, and every other country gets the numeric "MM/d".
     */
    public static String getMonthDayString(long timestamp) {
        Date date = new Date(timestamp);
        String month = new SimpleDateFormat("MMM", Locale.getDefault()).format(date);

        String country = Locale.getDefault().getCountry();
        LogUtils.d("Locale.getDefault()=%s", Locale.getDefault().getCountry());

        if (country.equals("CN")) {
            String day = new SimpleDateFormat("d", Locale.getDefault()).format(date);
            return month + day;
        } else if (country.equals("GB") || country.equals("US")) {
            String day = new SimpleDateFormat("d", Locale.getDefault()).format(date);
            return month + " " + day;
        } else {
            return new SimpleDateFormat("MM/d", Locale.getDefault()).format(date);
        }
    }

    public static String getMonthString(long timestamp) {
        Date date = new Date(timestamp);
        String month = new SimpleDateFormat("MMM", Locale.getDefault()).format(date);
        return month;
    }

    /**
     * Calendar numbers Sunday as 1 through Saturday as 7, so the default branch covers 7; the
     * labels are English whatever the locale.
     */
    public static String getWeekString(long timestamp) {
        Calendar calStart = Calendar.getInstance();
        calStart.setTime(new Date(timestamp));

        int iDay = 0;
        int year = calStart.get(Calendar.YEAR);
        int month = calStart.get(Calendar.MONTH);
        int date = calStart.get(Calendar.DAY_OF_MONTH);
        iDay = calStart.get(Calendar.DAY_OF_WEEK);
        String str = "";
        switch (iDay) {
            case 1:
                str = "Sun";
                break;
            case 2:
                str = "Mon";
                break;
            case 3:
                str = "Tue";
                break;
            case 4:
                str = "Wed";
                break;
            case 5:
                str = "Thu";
                break;
            case 6:
                str = "Fri";
                break;
            default:
                str = "Sat";
                break;
        }
        return str;
    }


    /**
     * Only day-of-year numbers are compared: day 100 against a current day of 106 gives 6 and
     * true, and against 107 gives 7 and false. Any timestamp on a later day number gives a
     * negative difference and also returns true.
     */
    public static boolean isTimeInWeek(long timestamp, long currentTime) {
        Calendar calStart = Calendar.getInstance();
        calStart.setTime(new Date(timestamp));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(currentTime));

        int iDay = 0;
        int iDayD = 0;
        iDay = calStart.get(Calendar.DAY_OF_YEAR);
        iDayD = calendar.get(Calendar.DAY_OF_YEAR) - iDay;

        return iDayD < 7;

    }

    /**
     * Zeroes seconds and milliseconds in the default time zone, so 12:34:56.789 becomes
     * 12:34:00.000; a null Long throws NullPointerException on unboxing.
     */
    public static long accurateTimeToMinute(Long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamp));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();

    }


    /**
     * minSize is in minutes; the cut points are 60, 1440, 10080 and 43200. Up to a day shows the
     * 24-hour time, because no context is passed; up to a week shows the weekday, up to 30 days
     * the month and day, and beyond that the month name.
     */
    public static String getChartXString(int minSize, long timestamp) {
        int oneMinute = 1;
        int timeLineOneHour = 60 * oneMinute;//==> 60min
        int timeLineOneDay = 24 * timeLineOneHour;//==> 24hours
        int timeLineOneWeek = 7 * timeLineOneDay;//==> 7days
        int timeLineOneMonth = 30 * timeLineOneDay;//==> 30days

        if (minSize <= timeLineOneHour) {//60 min
            return getTimeString(null, timestamp, false);
        } else if (minSize <= timeLineOneDay) {//24 hours
            return getTimeString(null, timestamp, false);
        } else if (minSize <= timeLineOneWeek) {//1-7 days
            return getWeekString(timestamp);
        } else if (minSize <= timeLineOneMonth) {//up to 30 days
            return getMonthDayString(timestamp);
        } else {//more than 30 days
            return getMonthString(timestamp);
        }
    }


    /**
     * Returns null rather than throwing when the record is null or too short for the configured
     * tag range.
     */
    private static String getWitDeviceTagString(String scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        if (scanRecord.length() < ServiceConfig.WITDEVICE_TAG_END) {
            return null;
        }
        return scanRecord.substring(ServiceConfig.WITDEVICE_TAG_START, ServiceConfig.WITDEVICE_TAG_END);
    }

    /**
     * Both the "55aa" header and a type code known to getDeviceType are needed.
     */
    public static boolean isBelnenixDevice(String scanRecord) {

        String scanDataHead = getScanDataHead(scanRecord);

        if (scanDataHead == null) {
            return false;
        }

        if (scanDataHead.equals("55aa")) {
            if (getDeviceType(scanRecord) != ServiceConfig.DEVICE_TYPE_INVALID) {
                return true;
            }
        }
        return false;
    }

    /**
     * The model must be T401, ignoring case, and the Tuya device id must be non-empty; a null
     * model throws NullPointerException.
     */
    public static boolean isWifiDevice(GadgetModel gadgetModel) {
        String deviceType = gadgetModel.getDeviceType();
        if (!deviceType.equalsIgnoreCase("T401")) {
            return false;
        }
        if (TextUtils.isEmpty(gadgetModel.getTuyaDeviceId())) {
            return false;
        }
        return true;
    }

    /**
     * Exact match against two fixed product ids; a null id throws NullPointerException.
     */
    public static boolean isT401DeviceProductId(String tuyaProductId) {
        if (tuyaProductId.equals("4aeoja6u8iqs3abs")) {
            return true;
        } else if (tuyaProductId.equals("v7mzmei5rthtiafj")) {
            return true;
        }
        return false;
    }

    /**
     * Only T201, T301 and T306 count; T401, H201 and invalid codes return false.
     */
    public static boolean isBleDevice(String scanRecord) {
        int deviceType = getDeviceType(scanRecord);
        if (deviceType != ServiceConfig.DEVICE_TYPE_T201 && deviceType != ServiceConfig.DEVICE_TYPE_T301 && deviceType != ServiceConfig.DEVICE_TYPE_T306) {
            return false;
        }
        return true;
    }

    private static String getScanDataHead(String scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        if (scanRecord.length() < ServiceConfig.COMMUNICATION_PROTOCOL_HEAD_LENGTH) {
            return null;
        }
        return scanRecord.substring(0, ServiceConfig.COMMUNICATION_PROTOCOL_HEAD_LENGTH);
    }


    /**
     * Walks the advertising structures in the byte array: each is a length byte that covers the
     * type byte and the data, then the type, then the data. parseType chooses whether name entries
     * (0x08, 0x09) or manufacturer entries (0xFF) are captured; a later match overwrites an
     * earlier one, and null is returned if none match. The little-endian order only affects
     * multi-byte reads whose values are discarded.
     */
    public static String T201DataParseBroadcastData(byte[] data, int parseType) {
        if (data == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        String tmpIBeaconData = null;
        // Two or fewer trailing bytes cannot hold a length, a type and data, so they are ignored.
        while (buffer.remaining() > 2) {
            int length = buffer.get() & 0xFF;
            if (length == 0) break;//长度为0，中断解析
            // Stops before a declared length that would run past the end of the array.
            if (length > buffer.remaining()) break;

            // 解析Type
            byte type = buffer.get();

            // 长度减一
            length -= 1;
            switch (type) {
                case 0x01: // Flags
                    // Each skipping read lowers length, so the position jump below moves only past
                    // the bytes still unread.
                    if (length >= 1) {
                        buffer.get();
                        length--;
                    }
                    break;
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                case 0x14: // List of 16-bit Service Solicitation UUIDs
                    while (length >= 2) {
                        buffer.getShort();
                        length -= 2;
                    }
                    break;
                case 0x04: // Partial list of 32 bit service UUIDs
                case 0x05: // Complete list of 32 bit service UUIDs
                    while (length >= 4) {
                        buffer.getInt();
                        length -= 4;

                    }
                    break;
                case 0x06:   // Partial list of 128-bit UUIDs
                case 0x07:   // Complete list of 128-bit UUIDs
                case 0x15:  // List of 128-bit Service Solicitation UUIDs
                    while (length >= 16) {
                        buffer.getLong();
                        buffer.getLong();
                        length -= 16;
                    }
                    break;
                case 0x08: // Short local device name
                case 0x09: // Complete local device name
                    if (ServiceConfig.BLE_PARSE_TYPE_NAME == parseType) {
                        byte name[] = new byte[length];
                        buffer.get(name, 0, length);
                        // Decodes with the platform default charset, and trim removes padding at
                        // or below the space character.
                        tmpIBeaconData = new String(name).trim();
                        length = 0;
                    }
                    break;
                case (byte) 0xFF: // Manufacturer Specific data (RFU)
                {
                    if (ServiceConfig.BLE_PARSE_TYPE_DATA == parseType) {
                        byte rfu[] = new byte[length];
                        buffer.get(rfu, 0, length);
                        // Manufacturer bytes become uppercase hex, which the return lowercases.
                        tmpIBeaconData = bytesToHex(rfu);
                        length = 0;
                    } else if (length >= 2) {
                        buffer.getShort();
                        length -= 2;
                    }
                }
                break;
                default:
                    break;
            }
            // 读完必要数据，将指针移动到length处（length处即下一个length）
            if (length > 0) {
                ((Buffer) buffer).position(buffer.position() + length);
            }
        }
        return tmpIBeaconData != null ? tmpIBeaconData.toLowerCase() : tmpIBeaconData;
    }

    /**
     * A null or short value on either side counts as new. Thirty-two characters cover the frame up
     * to the end of humidity (offset 24 plus eight), so a change in battery or later bytes alone
     * does not count as new.
     */
    public static boolean isNewData(String scanData, String lastData) {
        if (null == scanData || null == lastData)
            return true;
        if (scanData.length() < 32 || lastData.length() < 32)
            return true;
        scanData = scanData.substring(0, 32);
        lastData = lastData.substring(0, 32);
        return !scanData.equals(lastData);
    }

    final private static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte is masked to 0–255 and split into its high then low nibble: 0xAF gives "AF" and -1
     * gives "FF".
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Evaluated once, when the class is loaded.
     */
    public final static String LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SensorPro/Log/";

    /**
     * Creates missing parent directories, then writes the text as UTF-8 followed by CRLF,
     * appending or overwriting according to append. Write failures are printed, not thrown. A path
     * with no parent makes getParent return null, and new File(null) throws NullPointerException
     * outside the try.
     */
    public static void writeFile(String str, String path, boolean append) {

        File file = new File(path);

        if (!file.exists()) {
            File dir = new File(file.getParent());
            dir.mkdirs();
        }

        FileOutputStream fos = null;
        try {
            byte[] bytes = str.getBytes("utf-8");
            fos = new FileOutputStream(file, append);
            fos.write(bytes);
            fos.write("\r\n".getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
