/* Stand-in only (no sensor firmware): one simulated Bluetooth temperature/humidity sensor (T201,
 * T301, T306 or T401) for SimulatedSensors. It advertises the manufacturer frame the app parses
 * (55 aa | type | MAC | feature 01 | length 05 | temp s16 x100 | RH u16 x100 | battery | 00), its
 * model name as local name and the 16-bit service UUID 0x1002.
 * Readings: until a run calls setReading, temperature and humidity move with the clock (a slow
 * wave around 22 °C / 50 %, one period every 6 hours, shifted per address); setReading fixes them
 * until clearReading.
 * GATT: service 0x1000 (write 0x1001, notify 0x1002 with its CCCD) answers the app's history and
 * setting frames (55 aa | type | MAC | feature | length | data; replies carry this model's type):
 * 02 newest-index request -> 03 (oldest, newest index u24); 04 data request (start, end u24) ->
 * one 05 record a notification (time u32 s, temp s16 x100, RH s16 x100), then 06 ffffffff;
 * 07 working mode -> 08 ack; 0e calibration -> 0f ack; 10 version request -> 11 (3 bytes, e.g.
 * 03 01 07); 18 Wi-Fi device settings -> 18 ack. The history holds one point a minute, index 1
 * DEFAULT_HISTORY_MINUTES minutes back when added, and grows with the clock (each new point takes
 * the reading of its minute). addGattService lets a run add another service with its own
 * handler of writes, which also picks the GATT status of each write. setSilent keeps the link but answers no frame; setInRange(false) drops the
 * link and stops connections. */
package com.belnenix.simulated;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class SimulatedSensor {
    private static final long WAVE_PERIOD_MS = 6 * 60 * 60 * 1000L;
    private static final long MINUTE_MS = 60 * 1000L;
    public static final int DEFAULT_HISTORY_MINUTES = 120;
    public static final UUID SERVICE_UUID = UUID.fromString("00001000-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("00001001-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("00001002-0000-1000-8000-00805f9b34fb");
    /** Delay of a reply, and between two history records. */
    static final long REPLY_DELAY_MS = 50;
    static final long RECORD_INTERVAL_MS = 10;

    /** Handles what the app writes to a characteristic of one service; returns the GATT status. */
    public interface WriteHandler {
        int onWrite(SimulatedGattLink link, BluetoothGattCharacteristic characteristic, byte[] value);
    }

    private final String mAddress;
    private final String mModel;
    private boolean mInRange = true;
    private boolean mSilent = false;
    private int mRssi = -60;
    private boolean mFixed = false;
    private double mTempC;
    private double mRh;
    private int mBattery = 100;

    private final Map<BluetoothGattService, WriteHandler> mServices = new LinkedHashMap<>();
    private final List<SimulatedGattLink> mLinks = new ArrayList<>();
    private final BluetoothGattCharacteristic mNotify;
    private long mHistoryStartMs;
    private final TreeMap<Integer, double[]> mHistory = new TreeMap<>();
    private int mWorkingMode = 3;
    private String mCalibrationHex = "00000000";
    private String mDeviceSettingsHex = "";
    private String mFirmwareVersion;
    private int[] mLastDataRequest;

    SimulatedSensor(String model, String address) {
        mModel = model;
        mAddress = address;
        mFirmwareVersion = "T301".equals(model) ? "2.2.9" : "T306".equals(model) ? "4.0.2"
                : "T401".equals(model) ? "2.6.5" : "3.1.7";
        setHistoryMinutes(DEFAULT_HISTORY_MINUTES);

        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        mNotify = new BluetoothGattCharacteristic(NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        mNotify.addDescriptor(new BluetoothGattDescriptor(SimulatedGattLink.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(mNotify);
        addGattService(service, this::onProtocolWrite);
    }

    /** Offers another GATT service; writes to its characteristics go to the handler. */
    public void addGattService(BluetoothGattService service, WriteHandler handler) {
        mServices.put(service, handler);
    }

    List<BluetoothGattService> getGattServices() {
        return new ArrayList<>(mServices.keySet());
    }

    void onNewGattConnection(BluetoothGatt gatt) {
        mLinks.add(new SimulatedGattLink(this, gatt));
    }

    /** The app's GATT connections to this sensor, oldest first. */
    public List<SimulatedGattLink> getLinks() {
        return new ArrayList<>(mLinks);
    }

    /** The GATT status the app's write gets; a silent sensor takes the write and does nothing. */
    int onWrite(SimulatedGattLink link, BluetoothGattCharacteristic characteristic, byte[] value) {
        WriteHandler handler = mServices.get(characteristic.getService());
        if (handler == null || mSilent) {
            return BluetoothGatt.GATT_SUCCESS;
        }
        return handler.onWrite(link, characteristic, value);
    }

    /** Replaces the history by this many points, one a minute, the newest in the current minute. */
    public void setHistoryMinutes(int minutes) {
        mHistory.clear();
        mHistoryStartMs = (System.currentTimeMillis() / MINUTE_MS - (minutes - 1)) * MINUTE_MS;
        catchUpHistory();
    }

    void catchUpHistory() {
        int newest = getNewestIndex();
        for (int i = mHistory.isEmpty() ? 1 : mHistory.lastKey() + 1; i <= newest; i++) {
            mHistory.put(i, readingAt(getHistoryTime(i)));
        }
    }

    public int getNewestIndex() {
        return (int) ((System.currentTimeMillis() / MINUTE_MS * MINUTE_MS - mHistoryStartMs) / MINUTE_MS) + 1;
    }

    /** Time in ms (on the minute) of the history point with this index. */
    public long getHistoryTime(int index) {
        return mHistoryStartMs + (index - 1) * MINUTE_MS;
    }

    /** {temperature °C, RH %} of the history point with this index. */
    public double[] getHistoryReading(int index) {
        catchUpHistory();
        return mHistory.get(index);
    }

    /** {start, end} index of the last data request; null before any. */
    public int[] getLastDataRequest() {
        return mLastDataRequest;
    }

    /** Last working mode written: 1 sensitive, 3 normal, 6 power saving, 10 logger. */
    public int getWorkingMode() {
        return mWorkingMode;
    }

    /** Last calibration written, hex: temperature s16 x100, RH s16 x100. */
    public String getCalibrationHex() {
        return mCalibrationHex;
    }

    /** Last Wi-Fi device settings written, hex (8 bytes). */
    public String getDeviceSettingsHex() {
        return mDeviceSettingsHex;
    }

    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    /** e.g. "3.1.7"; the version reply sends its parts as bytes 03 01 07. */
    public void setFirmwareVersion(String version) {
        mFirmwareVersion = version;
    }

    private int onProtocolWrite(SimulatedGattLink link, BluetoothGattCharacteristic characteristic, byte[] value) {
        if (!WRITE_UUID.equals(characteristic.getUuid()) || value.length < 12
                || (value[0] & 0xff) != 0x55 || (value[1] & 0xff) != 0xaa) {
            return BluetoothGatt.GATT_SUCCESS;
        }
        String data = SimulatedSensors.bytesToHex(value).substring(24);
        switch (value[10] & 0xff) {
            case 0x02:
                catchUpHistory();
                reply(link, REPLY_DELAY_MS, "03", "06", String.format(Locale.ENGLISH, "%06x%06x", 1, getNewestIndex()));
                break;
            case 0x04:
                catchUpHistory();
                int start = Math.max(1, Integer.parseInt(data.substring(0, 6), 16));
                int end = Math.min(getNewestIndex(), Integer.parseInt(data.substring(6, 12), 16));
                mLastDataRequest = new int[]{Integer.parseInt(data.substring(0, 6), 16), Integer.parseInt(data.substring(6, 12), 16)};
                long delay = REPLY_DELAY_MS;
                for (int i = start; i <= end; i++, delay += RECORD_INTERVAL_MS) {
                    double[] r = mHistory.get(i);
                    reply(link, delay, "05", "08", String.format(Locale.ENGLISH, "%08x%04x%04x", getHistoryTime(i) / 1000,
                            (int) Math.round(r[0] * 100) & 0xffff, (int) Math.round(r[1] * 100) & 0xffff));
                }
                reply(link, delay, "06", "04", "ffffffff");
                break;
            case 0x07:
                mWorkingMode = Integer.parseInt(data.substring(0, 2), 16);
                reply(link, REPLY_DELAY_MS, "08", "01", "00");
                break;
            case 0x0e:
                mCalibrationHex = data;
                reply(link, REPLY_DELAY_MS, "0f", "01", "00");
                break;
            case 0x10:
                StringBuilder version = new StringBuilder();
                for (String part : mFirmwareVersion.split("\\.")) {
                    version.append(String.format(Locale.ENGLISH, "%02d", Integer.parseInt(part)));
                }
                reply(link, REPLY_DELAY_MS, "11", "03", version.toString());
                break;
            case 0x18:
                mDeviceSettingsHex = data;
                reply(link, REPLY_DELAY_MS, "18", "01", "00");
                break;
            default:
                break;
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    private void reply(SimulatedGattLink link, long delayMs, String feature, String length, String data) {
        byte[] frame = SimulatedSensors.hexToBytes("55aa" + typeCode() + macHex() + feature + length + data);
        link.postDelayed(() -> {
            if (!mSilent && mInRange) {
                link.notify(mNotify, frame);
            }
        }, delayMs);
    }

    public String getAddress() {
        return mAddress;
    }

    public String getName() {
        return mModel;
    }

    public String getModel() {
        return mModel;
    }

    public int getRssi() {
        return mRssi;
    }

    public void setRssi(int rssi) {
        mRssi = rssi;
    }

    public boolean isInRange() {
        return mInRange;
    }

    /** Out of range: no advertisements, no new connection, and open links drop. */
    public void setInRange(boolean inRange) {
        mInRange = inRange;
        if (!inRange) {
            for (SimulatedGattLink link : mLinks) {
                link.drop();
            }
        }
    }

    public boolean isSilent() {
        return mSilent;
    }

    /** In range and advertising, but answers no GATT request. */
    public void setSilent(boolean silent) {
        mSilent = silent;
    }

    /** The next advertisement (and each later one) carries exactly these values. */
    public void setReading(double tempC, double rh, int battery) {
        mFixed = true;
        mTempC = tempC;
        mRh = rh;
        mBattery = battery;
    }

    /** Lets the readings move with the clock again. */
    public void clearReading() {
        mFixed = false;
    }

    public double getTemperature() {
        return readingAt(System.currentTimeMillis())[0];
    }

    public double getHumidity() {
        return readingAt(System.currentTimeMillis())[1];
    }

    public int getBattery() {
        return mBattery;
    }

    /** {temperature °C, RH %} at the given time, rounded to 0.01 as the sensor sends them. */
    double[] readingAt(long timeMs) {
        if (mFixed) {
            return new double[]{mTempC, mRh};
        }
        double phase = 2 * Math.PI * ((timeMs + Math.abs(mAddress.hashCode()) % WAVE_PERIOD_MS) % WAVE_PERIOD_MS) / WAVE_PERIOD_MS;
        return new double[]{Math.round((22 + 3 * Math.sin(phase)) * 100) / 100.0,
                Math.round((50 + 10 * Math.cos(phase)) * 100) / 100.0};
    }

    String typeCode() {
        switch (mModel) {
            case "T301":
                return "0105";
            case "T306":
                return "0106";
            case "T401":
                return "0104";
            default:
                return "0101";
        }
    }

    String macHex() {
        return mAddress.replace(":", "").toLowerCase(Locale.ENGLISH);
    }

    /** The manufacturer frame as hex (36 characters). */
    public String getFrameHex() {
        double[] r = readingAt(System.currentTimeMillis());
        return String.format(Locale.ENGLISH, "55aa%s%s0105%04x%04x%02x00", typeCode(), macHex(),
                (int) Math.round(r[0] * 100) & 0xffff, (int) Math.round(r[1] * 100) & 0xffff, mBattery & 0xff);
    }

    /** Raw advertisement: flags, complete local name, 16-bit service UUID 0x1002, manufacturer data. */
    byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] name = mModel.getBytes(StandardCharsets.US_ASCII);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        out.write(3);
        out.write(0x03);
        out.write(0x02);
        out.write(0x10);
        byte[] frame = SimulatedSensors.hexToBytes(getFrameHex());
        out.write(frame.length + 1);
        out.write(0xFF);
        out.write(frame, 0, frame.length);
        return out.toByteArray();
    }
}
