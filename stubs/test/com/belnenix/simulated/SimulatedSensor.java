/* Stand-in only (no sensor firmware): one simulated Bluetooth temperature/humidity sensor (T201,
 * T301, T306 or T401) for SimulatedSensors. It advertises the manufacturer frame the app parses
 * (55 aa | type | MAC | feature 01 | length 05 | temp s16 x100 | RH u16 x100 | battery | 00), its
 * model name as local name and the 16-bit service UUID 0x1002.
 * Readings: until a run calls setReading, temperature and humidity move with the clock (a slow
 * wave around 22 °C / 50 %, one period every 6 hours, shifted per address); setReading fixes them
 * until clearReading. */
package com.belnenix.simulated;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class SimulatedSensor {
    private static final long WAVE_PERIOD_MS = 6 * 60 * 60 * 1000L;

    private final String mAddress;
    private final String mModel;
    private boolean mInRange = true;
    private boolean mSilent = false;
    private int mRssi = -60;
    private boolean mFixed = false;
    private double mTempC;
    private double mRh;
    private int mBattery = 100;

    SimulatedSensor(String model, String address) {
        mModel = model;
        mAddress = address;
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

    public void setInRange(boolean inRange) {
        mInRange = inRange;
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
