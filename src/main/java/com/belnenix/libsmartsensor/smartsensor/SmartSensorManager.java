/*
 * Connects to several sensors and routes their GATT traffic. Three maps keyed by address hold the
 * BleDevice (GATT client and state), the SmartSensor and the service's BleConnectorCallback.
 * connect adds the first two maps' entries, and disconnect removes them. Every GATT callback is
 * posted to the main handler, and getDevice drops events from connections already removed or
 * replaced. Reads, writes and descriptor writes go through mActionQueue. Each answer is confirmed
 * to the queue and then reported to the connector callback, while notifications go straight to it.
 * Failures the queue reports arrive through onActionFailed.
 */
package com.belnenix.libsmartsensor.smartsensor;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.belnenix.libsmartsensor.SensorManager;
import com.belnenix.libsmartsensor.SensorManagerCallback;
import com.belnenix.smartsensor.service.BleDevice;
import com.belnenix.smartsensor.service.action.ActionFailureCallback;
import com.belnenix.smartsensor.service.action.ActionReadCharacteristic;
import com.belnenix.smartsensor.service.action.ActionWriteCharacteristic;
import com.belnenix.smartsensor.service.action.ActionWriteDescriptor;
import com.belnenix.smartsensor.service.action.GattAction;
import com.belnenix.smartsensor.service.action.GattActionQueue;
import com.belnenix.smartsensor.utils.LogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The {@link SensorManager} of the Bluetooth sensors: one GATT connection per address, requests
 * sent one at a time through a {@link GattActionQueue}, and every GATT callback handed on on the
 * main thread (the services post their timers with new Handler()).
 */
public class SmartSensorManager implements SensorManager, ActionFailureCallback {

    /**
     * Standard Client Characteristic Configuration descriptor: notifications are switched on by
     * writing it.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Receives connection and discovery events. It is never null-checked, so it must not be null.
     */
    private final SensorManagerCallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The queue shares the main-thread handler and reports its own failures back through
     * onActionFailed.
     */
    private final GattActionQueue mActionQueue = new GattActionQueue(mHandler, this);
    /**
     * An entry exists from connect until disconnect, so a present entry does not mean the device
     * is connected; check getConnectionState for that.
     */
    private final Map<String, BleDevice> mDevices = new HashMap<>();
    private final Map<String, SmartSensor> mSensors = new HashMap<>();
    /**
     * There is one callback per address, and a second registration replaces the first. disconnect
     * leaves it registered.
     */
    private final Map<String, BleConnectorCallback> mConnectorCallbacks = new HashMap<>();

    public SmartSensorManager(SensorManagerCallback callback) {
        mCallback = callback;
    }

    @Override
    public boolean connect(SmartSensor sensor) {
        if (mDevices.containsKey(sensor.getAddress())) {
            // A second connect for the same address, even while still connecting, opens nothing
            // new and returns true.
            return true;
        }
        BluetoothGatt gatt = sensor.getDevice().connectGatt(sensor.getContext(), false, mGattCallback,
                BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            // No entry is stored when the connection cannot start, so a later connect can try
            // again.
            return false;
        }
        mDevices.put(sensor.getAddress(), new BleDevice(gatt, BluetoothProfile.STATE_CONNECTING));
        mSensors.put(sensor.getAddress(), sensor);
        return true;
    }

    @Override
    public void disconnect(SmartSensor sensor) {
        String address = sensor.getAddress();
        // Removing the entries first makes getDevice drop events of this connection that are
        // already posted. A disconnect started here therefore never reports
        // onSensorConnectionChanged(false).
        BleDevice device = mDevices.remove(address);
        mSensors.remove(address);
        if (device == null) {
            return;
        }
        // Requests of this address that were queued and not yet answered are dropped.
        mActionQueue.clear(address);
        device.getBluetoothGatt().disconnect();
        device.getBluetoothGatt().close();
    }

    @Override
    public List<BluetoothGattService> getServices(SmartSensor sensor) {
        BleDevice device = mDevices.get(sensor.getAddress());
        // An empty list is returned until the connection is reported as CONNECTED.
        if (device == null || device.getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
            return Collections.emptyList();
        }
        return device.getBluetoothGatt().getServices();
    }

    /**
     * Only the UUIDs the device offers appear as keys.
     */
    @Override
    public Map<String, BluetoothGattCharacteristic> getCharacteristics(String address, List<String> uuidCharStrs) {
        Map<String, BluetoothGattCharacteristic> characteristics = new HashMap<>();
        BleDevice device = mDevices.get(address);
        if (device == null) {
            return characteristics;
        }
        // Every service is searched. If two services hold the same characteristic UUID, the one
        // later in getServices order wins.
        for (BluetoothGattService service : device.getBluetoothGatt().getServices()) {
            for (String uuid : uuidCharStrs) {
                // UUID.fromString throws IllegalArgumentException for a malformed UUID string.
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));
                if (characteristic != null) {
                    characteristics.put(uuid, characteristic);
                }
            }
        }
        return characteristics;
    }

    @Override
    public void setCharacteristicNotification(String address, BluetoothGattCharacteristic characteristic,
                                              BluetoothGattDescriptor descriptor, boolean enable) {
        BleDevice device = mDevices.get(address);
        if (device == null) {
            return;
        }
        // This only enables local delivery; the queued descriptor write tells the sensor.
        device.getBluetoothGatt().setCharacteristicNotification(characteristic, enable);
        // Passing null for descriptor uses the characteristic's own Client Characteristic
        // Configuration descriptor.
        BluetoothGattDescriptor config = descriptor != null ? descriptor
                : characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // Without such a descriptor only the local setting changes, and no answer or failure
        // follows.
        if (config != null) {
            config.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mActionQueue.add(new ActionWriteDescriptor(device.getBluetoothGatt(), config));
        }
    }

    @Override
    public void writeCharacteristic(String address, BluetoothGattCharacteristic characteristic) {
        BleDevice device = mDevices.get(address);
        if (device != null) {
            // An unknown address is dropped silently, and the caller gets neither onDataWritten
            // nor onFail.
            mActionQueue.add(new ActionWriteCharacteristic(device.getBluetoothGatt(), characteristic));
        }
    }

    @Override
    public void readCharacteristic(String address, String uuidCharStr) {
        BluetoothGattCharacteristic characteristic =
                getCharacteristics(address, Collections.singletonList(uuidCharStr)).get(uuidCharStr);
        if (characteristic != null) {
            // mDevices.get cannot be null here: getCharacteristics only returns a characteristic
            // when the device entry exists.
            mActionQueue.add(new ActionReadCharacteristic(mDevices.get(address).getBluetoothGatt(), characteristic));
        }
    }

    @Override
    public void registerConnectorCallback(String address, BleConnectorCallback callback) {
        mConnectorCallbacks.put(address, callback);
    }

    @Override
    public void unregisterConnectorCallback(String address) {
        mConnectorCallbacks.remove(address);
    }

    @Override
    public int getConnectedSensorsCount() {
        // Entries still connecting are not counted.
        int count = 0;
        for (BleDevice device : mDevices.values()) {
            if (device.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                count++;
            }
        }
        return count;
    }

    /**
     * These are failures the queue detects itself, reported with true. Failure statuses in GATT
     * answers are reported with false in onActionAnswered.
     */
    @Override
    public void onActionFailed(GattAction problemAction) {
        BleConnectorCallback callback = mConnectorCallbacks.get(problemAction.getDeviceAddress());
        if (callback == null) {
            return;
        }
        if (problemAction instanceof ActionWriteCharacteristic) {
            BluetoothGattCharacteristic characteristic = ((ActionWriteCharacteristic) problemAction).getCharacteristic();
            callback.onFail(characteristic.getUuid().toString(), characteristic.getValue(), true);
        } else if (problemAction instanceof ActionReadCharacteristic) {
            callback.onFail(((ActionReadCharacteristic) problemAction).getCharacteristic().getUuid().toString(), null, true);
        } else if (problemAction instanceof ActionWriteDescriptor) {
            BluetoothGattDescriptor descriptor = ((ActionWriteDescriptor) problemAction).getGattDescriptor();
            // Descriptor failures are reported under the UUID of the characteristic they belong
            // to.
            callback.onFail(descriptor.getCharacteristic().getUuid().toString(), descriptor.getValue(), true);
        }
    }

    /**
     * The device entry of this connection; null for a connection already dropped or replaced.
     */
    private BleDevice getDevice(BluetoothGatt gatt) {
        BleDevice device = mDevices.get(gatt.getDevice().getAddress());
        // The reference check matters after a reconnect: a new connect for the same address makes
        // a new GATT client, and events of the old one fail here.
        return device != null && device.getBluetoothGatt() == gatt ? device : null;
    }

    private void onConnectionStateChanged(BluetoothGatt gatt, int status, int newState) {
        BleDevice device = getDevice(gatt);
        if (device == null) {
            return;
        }
        String address = gatt.getDevice().getAddress();
        SmartSensor sensor = mSensors.get(address);
        LogUtils.d("onConnectionStateChange " + address + " status=" + status + " state=" + newState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Only a connect updates the stored state, because a disconnect removes the entry.
            device.setConnectionState(newState);
            mCallback.onSensorConnectionChanged(sensor, true);
            // false means discovery could not be started, so the failure is reported now.
            // Otherwise the result arrives through onServicesDiscovered.
            if (!gatt.discoverServices()) {
                mCallback.onSensorServicesDiscovered(sensor, false);
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Removes the entries, clears the queue and closes the client. sensor was read before
            // this, so the callbacks below still get it.
            disconnect(sensor);
            BleConnectorCallback callback = mConnectorCallbacks.get(address);
            if (callback != null) {
                callback.onConnectionStateChanged(false);
            }
            // The service's callback hears of the disconnection before the manager callback does.
            mCallback.onSensorConnectionChanged(sensor, false);
        }
    }

    private void onActionAnswered(BluetoothGatt gatt, String uuid, byte[] value, int status, boolean isWrite) {
        if (getDevice(gatt) == null) {
            return;
        }
        // Every answer is confirmed to the queue, successful or not, before any callback runs, and
        // even when no callback is registered.
        mActionQueue.onActionConfirmed();
        BleConnectorCallback callback = mConnectorCallbacks.get(gatt.getDevice().getAddress());
        if (callback == null) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            // false here marks a failure status in a GATT answer, as against the true from
            // onActionFailed.
            callback.onFail(uuid, value, false);
        } else if (isWrite) {
            callback.onDataWritten(uuid);
        } else {
            callback.onDataReceived(uuid, value);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Posting moves each event from the Binder thread to the main thread. The maps are
            // therefore touched by GATT events only there.
            mHandler.post(() -> onConnectionStateChanged(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mHandler.post(() -> {
                if (getDevice(gatt) != null) {
                    // Discovery goes only to the manager callback, not to the device's connector
                    // callback.
                    mCallback.onSensorServicesDiscovered(mSensors.get(gatt.getDevice().getAddress()),
                            status == BluetoothGatt.GATT_SUCCESS);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String uuid = characteristic.getUuid().toString();
            // The value is copied on the callback thread, so a later event on the same
            // characteristic object cannot change what the posted task delivers.
            byte[] value = copy(characteristic.getValue());
            mHandler.post(() -> onActionAnswered(gatt, uuid, value, status, true));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String uuid = characteristic.getUuid().toString();
            byte[] value = copy(characteristic.getValue());
            mHandler.post(() -> onActionAnswered(gatt, uuid, value, status, false));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            String uuid = descriptor.getCharacteristic().getUuid().toString();
            byte[] value = copy(descriptor.getValue());
            // A successful descriptor write reaches no connector callback; a service only hears of
            // it when it fails.
            mHandler.post(() -> {
                if (getDevice(gatt) == null) {
                    return;
                }
                mActionQueue.onActionConfirmed();
                BleConnectorCallback callback = mConnectorCallbacks.get(gatt.getDevice().getAddress());
                if (callback != null && status != BluetoothGatt.GATT_SUCCESS) {
                    callback.onFail(uuid, value, false);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String uuid = characteristic.getUuid().toString();
            byte[] value = copy(characteristic.getValue());
            // Notifications are not answers to queued requests, so they do not confirm anything to
            // mActionQueue.
            mHandler.post(() -> {
                BleConnectorCallback callback = mConnectorCallbacks.get(gatt.getDevice().getAddress());
                if (getDevice(gatt) != null && callback != null) {
                    callback.onDataReceived(uuid, value);
                }
            });
        }
    };

    private static byte[] copy(byte[] value) {
        // A null value stays null, and anything else is cloned.
        return value == null ? null : value.clone();
    }
}
