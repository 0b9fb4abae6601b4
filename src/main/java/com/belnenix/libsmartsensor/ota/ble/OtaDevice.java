/*
 * Drives a firmware upgrade over one GATT connection. connect opens the link and requests service
 * discovery. Once the caller has set SERVICE_UUID, startOta builds every frame up front and writes
 * the notify descriptor. From then on, each write confirmation posts the next sendNextFrame to the
 * main looper, so the writes go out one after another. mFrames, mNextFrame and mDataFrames are
 * shared by these steps: a non-empty mFrames marks an upgrade in progress, and finishOta clears
 * it, reports the state and drops the link.
 */
package com.belnenix.libsmartsensor.ota.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * A sensor reached for a firmware upgrade. The image goes to the OTA write characteristic in
 * frames:
 * <ul>
 * <li>start: 0x01, image length u32 BE, CRC-32 of the image u32 BE</li>
 * <li>data: 0x02 followed by up to 16 bytes of the image, in order</li>
 * <li>end: 0x03</li>
 * </ul>
 * Before the first frame the notifications of the OTA notify characteristic are switched on. The
 * sensor answers the end frame with the notification 0x03, result (0x00 when length and CRC
 * match), then runs the new firmware. Each frame is written from the main looper once the previous
 * write is confirmed.
 * States reported through DeviceStateCallback.onOtaStateChanged: 0 failure, 1 complete,
 * 2 upgrading (getOtaProgress gives the percent sent).
 */
public class OtaDevice {
    public static final UUID OTA_SERVICE_UUID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID_WRITE = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID_NOTIFY = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor. Writing
     * ENABLE_NOTIFICATION_VALUE to it makes the sensor send notifications.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final byte FRAME_START = 0x01;
    public static final byte FRAME_DATA = 0x02;
    public static final byte FRAME_END = 0x03;
    /**
     * A 100-byte image gives 7 data frames: six of 16 bytes and a last one of 4 bytes (100 - 96).
     */
    public static final int FRAME_DATA_SIZE = 16;

    public static final int OTA_STATE_FAILURE = 0;
    public static final int OTA_STATE_COMPLETE = 1;
    public static final int OTA_STATE_UPGRADING = 2;

    /** Service holding CHARACTERISTIC_UUID_WRITE; set by the caller after service discovery. */
    public UUID SERVICE_UUID = OTA_SERVICE_UUID;

    private final BluetoothDevice mDevice;
    /**
     * GATT callbacks arrive on a Binder thread. Frame writes and final results are posted through
     * this handler to the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothGatt mGatt;
    private DeviceStateCallback mCallback;
    /**
     * Non-empty only while an upgrade runs. Every GATT callback checks isEmpty so it ignores
     * events that come after finishOta.
     */
    private List<byte[]> mFrames = new ArrayList<>();
    /**
     * Index of the next frame to write. After the start frame has been handed to the stack it is
     * 1, and after the end frame it equals mFrames.size().
     */
    private int mNextFrame;
    /**
     * Number of data frames, used as the divisor for progress. It is 0 for an empty image.
     */
    private int mDataFrames;
    private int mOtaProgress;

    public interface DeviceStateCallback {
        void onConnected(OtaDevice device);

        void onDisconnected(OtaDevice device);

        void onServicesDiscovered(OtaDevice device, List<BluetoothGattService> services);

        void onOtaStateChanged(OtaDevice device, int state);
    }

    public OtaDevice(BluetoothDevice device, byte[] scanRecord, int rssi, String version) {
        mDevice = device;
    }

    public void setDeviceStateCallback(DeviceStateCallback callback) {
        mCallback = callback;
    }

    public int getOtaProgress() {
        return mOtaProgress;
    }

    public void connect(Context context) {
        // autoConnect false makes a direct connection attempt, and TRANSPORT_LE forces Bluetooth
        // LE even for dual-mode devices.
        mGatt = mDevice.connectGatt(context, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    public void disconnect() {
        // Before connect, mGatt is null and this does nothing.
        if (mGatt != null) {
            mGatt.disconnect();
        }
    }

    /**
     * Splits the image into frames, switches the result notifications on and then sends the
     * frames one by one.
     */
    public void startOta(byte[] firmware) {
        CRC32 crc = new CRC32();
        crc.update(firmware);
        // CRC32.getValue gives a value from 0 to 2^32-1 in a long, so the shifts below take its
        // four low bytes, most significant first.
        long crcValue = crc.getValue();
        List<byte[]> frames = new ArrayList<>();
        // For a 100-byte image the length bytes are 00 00 00 64.
        frames.add(new byte[]{FRAME_START,
                (byte) (firmware.length >> 24), (byte) (firmware.length >> 16), (byte) (firmware.length >> 8), (byte) firmware.length,
                (byte) (crcValue >> 24), (byte) (crcValue >> 16), (byte) (crcValue >> 8), (byte) crcValue});
        // An empty image adds no data frames, so mFrames holds only the start and end frames.
        for (int offset = 0; offset < firmware.length; offset += FRAME_DATA_SIZE) {
            int size = Math.min(FRAME_DATA_SIZE, firmware.length - offset);
            byte[] frame = new byte[size + 1];
            frame[0] = FRAME_DATA;
            System.arraycopy(firmware, offset, frame, 1, size);
            frames.add(frame);
        }
        frames.add(new byte[]{FRAME_END});
        mFrames = frames;
        // Subtracts the start and end frames; a 100-byte image gives 9 frames and mDataFrames 7.
        mDataFrames = frames.size() - 2;
        mNextFrame = 0;
        mOtaProgress = 0;
        // This fails at once unless connect has finished, discovery has run and SERVICE_UUID names
        // the service that holds the notify characteristic.
        BluetoothGattCharacteristic notify = getCharacteristic(CHARACTERISTIC_UUID_NOTIFY);
        BluetoothGattDescriptor config = notify == null ? null : notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // setCharacteristicNotification only turns on local delivery; the descriptor write below
        // tells the sensor.
        if (config == null || !mGatt.setCharacteristicNotification(notify, true)) {
            finishOta(OTA_STATE_FAILURE);
            return;
        }
        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // No frame is written here. The first frame goes out from onDescriptorWrite once the
        // sensor confirms the descriptor.
        if (!mGatt.writeDescriptor(config)) {
            finishOta(OTA_STATE_FAILURE);
        }
    }

    private BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        BluetoothGattService service = mGatt == null ? null : mGatt.getService(SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    private void sendNextFrame() {
        BluetoothGattCharacteristic characteristic = getCharacteristic(CHARACTERISTIC_UUID_WRITE);
        // finishOta empties mFrames, so a sendNextFrame that was already posted when a failure
        // happened reports failure again instead of resuming.
        if (characteristic == null || mFrames.isEmpty()) {
            finishOta(OTA_STATE_FAILURE);
            return;
        }
        // WRITE_TYPE_DEFAULT asks for a response, and onCharacteristicWrite, which sends the next
        // frame, only comes once the sensor acknowledges this one.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        // The post-increment makes mNextFrame the number of frames already handed to the stack.
        characteristic.setValue(mFrames.get(mNextFrame++));
        if (!mGatt.writeCharacteristic(characteristic)) {
            finishOta(OTA_STATE_FAILURE);
        }
    }

    /** Reports the result; the sensor restarts either way, so the link is dropped. */
    private void finishOta(int state) {
        // Clearing the frames makes every callback guard treat later events as outside an upgrade.
        mFrames = new ArrayList<>();
        if (mCallback != null) {
            mCallback.onOtaStateChanged(this, state);
        }
        // The STATE_DISCONNECTED that follows closes the GATT client in onConnectionStateChange.
        disconnect();
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (mCallback != null) {
                    mCallback.onConnected(OtaDevice.this);
                }
                // The discovery result reaches the caller through onServicesDiscovered, where it
                // can choose SERVICE_UUID.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Closing releases the client, so the next connect creates a new one.
                gatt.close();
                if (mCallback != null) {
                    mCallback.onDisconnected(OtaDevice.this);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (mCallback != null) {
                // The services are passed on whatever the status; a failed discovery usually gives
                // an empty list.
                mCallback.onServicesDiscovered(OtaDevice.this, gatt.getServices());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Ignores writes to any other descriptor, and writes that arrive when no upgrade runs.
            if (!CHARACTERISTIC_UUID_NOTIFY.equals(descriptor.getCharacteristic().getUuid()) || mFrames.isEmpty()) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mHandler.post(() -> finishOta(OTA_STATE_FAILURE));
                return;
            }
            mHandler.post(OtaDevice.this::sendNextFrame);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // mNextFrame 0 means no frame of this upgrade has been written yet, so the
            // confirmation is not for this upgrade.
            if (!CHARACTERISTIC_UUID_WRITE.equals(characteristic.getUuid()) || mNextFrame == 0 || mFrames.isEmpty()) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mHandler.post(() -> finishOta(OTA_STATE_FAILURE));
                return;
            }
            // Once the end frame is confirmed, mNextFrame equals mFrames.size().
            if (mNextFrame == mFrames.size()) {
                // The end frame is out; the sensor's result notification decides.
                return;
            }
            // This is skipped after the start frame (mNextFrame 1), and also for an empty image.
            // In that case the end frame follows the start frame directly, so there is never a
            // division by zero.
            if (mNextFrame > 1) {
                // mNextFrame - 1 is the number of data frames confirmed. With 7 data frames and
                // mNextFrame 4 this gives 3 * 100 / 7 = 42, and after the last data frame 7 * 100
                // / 7 = 100.
                mOtaProgress = (mNextFrame - 1) * 100 / mDataFrames;
                if (mCallback != null) {
                    // Unlike the final states, this is called directly on the GATT callback
                    // thread, not posted.
                    mCallback.onOtaStateChanged(OtaDevice.this, OTA_STATE_UPGRADING);
                }
            }
            mHandler.post(OtaDevice.this::sendNextFrame);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (!CHARACTERISTIC_UUID_NOTIFY.equals(characteristic.getUuid()) || mFrames.isEmpty()
                    || mNextFrame != mFrames.size() || value == null || value.length < 2 || value[0] != FRAME_END) {
                return;
            }
            boolean success = value[1] == 0;
            mHandler.post(() -> {
                if (success) {
                    // On failure the progress keeps the last value reached.
                    mOtaProgress = 100;
                }
                finishOta(success ? OTA_STATE_COMPLETE : OTA_STATE_FAILURE);
            });
        }
    };
}
