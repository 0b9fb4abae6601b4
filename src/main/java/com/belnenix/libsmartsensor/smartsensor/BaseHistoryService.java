/*
 * Base class for one device's history download service. It receives that device's GATT events as a
 * BleConnectorCallback, passes on only those whose UUID it supports, and sends writes through the
 * shared BleConnector. A write is a two-step exchange: writeByteValueToCharacteristic queues it,
 * and the answer comes back later through onDataWritten to handleDataWritten, or through onFail.
 * The protected fields hold the logger and download state that subclasses keep up to date.
 */
package com.belnenix.libsmartsensor.smartsensor;

import android.bluetooth.BluetoothGattCharacteristic;

import com.belnenix.libsmartsensor.SensorDownloadService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Base of a history service on one device: it receives the device's GATT events as a
 * {@link BleConnectorCallback}, passes those of its own UUIDs to handleDataReceived and
 * handleDataWritten, and writes through the {@link BleConnector}.
 */
public abstract class BaseHistoryService implements SensorDownloadService, BleConnectorCallback {

    protected boolean mLoggerStateEnabled;
    protected int mLoggerIntervalMs;
    protected final ServiceListener mServiceListener;
    protected final String mDeviceAddress;
    protected final BleConnector mBleConnector;
    protected int mNrOfElementsToDownload;
    protected int mNrOfElementsDownloaded;
    protected int mDownloadProgress;

    private final List<String> mSupportedUuids;

    public BaseHistoryService(ServiceListener serviceListener, BleConnector connector,
                              String deviceAddress, String[] uuids) {
        mServiceListener = serviceListener;
        mBleConnector = connector;
        mDeviceAddress = deviceAddress;
        // The list cannot change after construction. The match is exact and case-sensitive, and
        // SmartSensorManager passes UUID.toString(), which is lower case, so the UUIDs given here
        // must be lower case to match.
        mSupportedUuids = Collections.unmodifiableList(Arrays.asList(uuids));
    }

    @Override
    public String getDeviceAddress() {
        return mDeviceAddress;
    }

    @Override
    public boolean isGadgetLoggingEnabled() {
        return mLoggerStateEnabled;
    }

    @Override
    public boolean isUuidSupported(String uuid) {
        return mSupportedUuids.contains(uuid);
    }

    /**
     * Returns false when the device has no such characteristic; the write itself is confirmed
     * through onDataWritten or onFail.
     */
    protected boolean writeByteValueToCharacteristic(String uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = mBleConnector
                .getCharacteristics(mDeviceAddress, Collections.singletonList(uuid)).get(uuid);
        if (characteristic == null) {
            return false;
        }
        // The value is set on the characteristic object the device shares, and the queued write
        // sends it.
        characteristic.setValue(value);
        // The true returned below means only that the write was queued; an unknown address is
        // dropped without onDataWritten or onFail.
        mBleConnector.writeCharacteristic(mDeviceAddress, characteristic);
        return true;
    }

    protected abstract boolean initiateDownloadProtocol();

    protected abstract void handleDataWritten(String uuid);

    protected abstract void handleDataReceived(String uuid, byte[] value);

    @Override
    public void onConnectionStateChanged(boolean isConnected) {
    }

    @Override
    public void onDataReceived(String characteristicUUID, byte[] bytes) {
        // Events for characteristics of other services on the same device end here.
        if (isUuidSupported(characteristicUUID)) {
            handleDataReceived(characteristicUUID, bytes);
        }
    }

    @Override
    public void onDataWritten(String characteristicUUID) {
        if (isUuidSupported(characteristicUUID)) {
            handleDataWritten(characteristicUUID);
        }
    }
}
