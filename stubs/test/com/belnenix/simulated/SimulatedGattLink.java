/* Stand-in only (no Bluetooth hardware): one GATT connection from the app to a SimulatedSensor,
 * through Robolectric's ShadowBluetoothGatt. It wraps the app's BluetoothGattCallback: a write to
 * a characteristic reaches the sensor's handler of that characteristic's service, whose status the
 * app then gets in onCharacteristicWrite; CCCD writes switch notifications, and the sensor's notify()
 * reaches the app as onCharacteristicChanged while the link is up and notifications are on. */
package com.belnenix.simulated;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class SimulatedGattLink {
    static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Time from connectGatt to the connection of an in-range sensor. */
    static final long CONNECT_DELAY_MS = 200;

    private final SimulatedSensor mSensor;
    private final BluetoothGatt mGatt;
    private final BluetoothGattCallback mAppCallback;
    private final Set<UUID> mNotifying = new HashSet<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;

    SimulatedGattLink(SimulatedSensor sensor, BluetoothGatt gatt) {
        mSensor = sensor;
        mGatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        mAppCallback = shadow.getGattCallback();
        shadow.setGattCallback(mWrapper);
        mHandler.postDelayed(this::connectIfInRange, CONNECT_DELAY_MS);
    }

    public BluetoothGatt getGatt() {
        return mGatt;
    }

    public boolean isConnected() {
        return mConnected;
    }

    private void connectIfInRange() {
        if (!mSensor.isInRange() || shadowOf(mGatt).isClosed()) {
            return;
        }
        ShadowBluetoothGatt shadow = shadowOf(mGatt);
        for (BluetoothGattService service : mSensor.getGattServices()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(characteristic);
            }
        }
        mConnected = true;
        shadow.notifyConnection(mSensor.getAddress());
    }

    /** The sensor left range: the app sees the link drop. */
    void drop() {
        if (mConnected) {
            mConnected = false;
            shadowOf(mGatt).notifyDisconnection(mSensor.getAddress());
        }
    }

    /** Sends a notification of the characteristic, if the link is up and the app enabled it. */
    public void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (!mConnected || !mNotifying.contains(characteristic.getUuid())) {
            return;
        }
        characteristic.setValue(value);
        mAppCallback.onCharacteristicChanged(mGatt, characteristic, value.clone());
    }

    /** Runs the sensor's side later on the main looper, unless the link is gone by then. */
    public void postDelayed(Runnable r, long delayMs) {
        mHandler.postDelayed(() -> {
            if (mConnected) {
                r.run();
            }
        }, delayMs);
    }

    private final BluetoothGattCallback mWrapper = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                mConnected = false;
            }
            mAppCallback.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mAppCallback.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (mConnected) {
                status = mSensor.onWrite(SimulatedGattLink.this, characteristic, characteristic.getValue().clone());
            }
            mAppCallback.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mAppCallback.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            mAppCallback.onCharacteristicRead(gatt, characteristic, value, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                byte[] value = descriptor.getValue();
                if (value != null && value.length > 0 && (value[0] & 0x01) != 0) {
                    mNotifying.add(descriptor.getCharacteristic().getUuid());
                } else {
                    mNotifying.remove(descriptor.getCharacteristic().getUuid());
                }
            }
            mAppCallback.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            mAppCallback.onMtuChanged(gatt, mtu, status);
        }
    };
}
