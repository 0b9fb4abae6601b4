/* Stand-in only (no sensor firmware): the firmware-upgrade (OTA) service of a simulated sensor,
 * added to it with SimulatedOta.install(sensor). Service 0xff00: write characteristic 0xff01 takes
 * OtaDevice's frames (01 start: image length u32 BE, CRC-32 u32 BE; 02 data: the next bytes of the
 * image; 03 end), notify characteristic 0xff02 (with its CCCD) answers the end frame with 03 00 when
 * the image arrived whole (length and CRC match and it names a version "V<a>.<b>.<c>"), else 03 01.
 * On success the sensor runs the new image: its version replies carry the image's version. */
package com.belnenix.simulated;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public final class SimulatedOta {
    public static final UUID SERVICE_UUID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    private static final Pattern VERSION = Pattern.compile("V(\\d+\\.\\d+\\.\\d+)");

    private final SimulatedSensor mSensor;
    private final BluetoothGattCharacteristic mNotify;
    private ByteArrayOutputStream mImage;
    private long mLength;
    private long mCrc;

    private SimulatedOta(SimulatedSensor sensor, BluetoothGattCharacteristic notify) {
        mSensor = sensor;
        mNotify = notify;
    }

    public static void install(SimulatedSensor sensor) {
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(SimulatedGattLink.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        sensor.addGattService(service, new SimulatedOta(sensor, notify)::onWrite);
    }

    private int onWrite(SimulatedGattLink link, BluetoothGattCharacteristic characteristic, byte[] frame) {
        if (!WRITE_UUID.equals(characteristic.getUuid()) || frame.length == 0) {
            return BluetoothGatt.GATT_FAILURE;
        }
        if (frame[0] == 0x01 && frame.length == 9) {
            mLength = readU32(frame, 1);
            mCrc = readU32(frame, 5);
            mImage = new ByteArrayOutputStream();
        } else if (frame[0] == 0x02 && mImage != null) {
            mImage.write(frame, 1, frame.length - 1);
        } else if (frame[0] == 0x03) {
            byte result = (byte) (finish() ? 0x00 : 0x01);
            link.postDelayed(() -> link.notify(mNotify, new byte[]{0x03, result}), SimulatedSensor.REPLY_DELAY_MS);
        } else {
            return BluetoothGatt.GATT_FAILURE;
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** Checks the received image; a whole one becomes the running firmware. */
    private boolean finish() {
        if (mImage == null) {
            return false;
        }
        byte[] image = mImage.toByteArray();
        mImage = null;
        CRC32 crc = new CRC32();
        crc.update(image);
        Matcher m = VERSION.matcher(new String(image, StandardCharsets.US_ASCII));
        if (image.length != mLength || crc.getValue() != mCrc || !m.find()) {
            return false;
        }
        mSensor.setFirmwareVersion(m.group(1));
        return true;
    }

    private static long readU32(byte[] b, int offset) {
        return ((b[offset] & 0xffL) << 24) | ((b[offset + 1] & 0xffL) << 16) | ((b[offset + 2] & 0xffL) << 8) | (b[offset + 3] & 0xffL);
    }
}
