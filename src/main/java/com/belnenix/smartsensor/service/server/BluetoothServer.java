/*
 * Turns the phone into a connectable BLE peripheral. start renames the adapter to the given name
 * and opens a GATT server holding one primary service with the BUUID service UUID. It then
 * advertises the device name with mServiceData attached under that same UUID. stop undoes each
 * step and restores the saved adapter name. setBleServiceData affects the advertisement only when
 * called before start, since the data is read there.
 */
package com.belnenix.smartsensor.service.server;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.ParcelUuid;

import com.belnenix.smartsensor.service.server.utils.BUUID;
import com.belnenix.smartsensor.utils.LogUtils;

/**
 * Makes the phone a BLE peripheral: advertises the given name with the service data under the
 * BUUID service and serves that service from a GATT server until stop.
 */
@SuppressLint("MissingPermission")
public class BluetoothServer {

    private final Context mContext;
    // advertise mode, AdvertiseSettings.ADVERTISE_MODE_*
    private final int mType;
    private final String mName;
    private final BUUID mUuid;
    /**
     * Defaults to an empty array so addServiceData always gets non-null data when
     * setBleServiceData is never called.
     */
    private byte[] mServiceData = new byte[0];
    private OnBluetoothServerListener mListener;

    private BluetoothLeAdvertiser mAdvertiser;
    private BluetoothGattServer mGattServer;
    /**
     * Non-null only between start and stop; clearing it in stop keeps a second stop from renaming
     * the adapter again.
     */
    private String mOldAdapterName;

    /**
     * Advertising starts asynchronously, so start returns before this can report a failure, and a
     * failure is only logged.
     */
    private final AdvertiseCallback mAdvertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartFailure(int errorCode) {
            LogUtils.e("BluetoothServer advertising failed: " + errorCode);
        }
    };

    public BluetoothServer(Context context, int type, String name, BUUID uuid) {
        // The application context is kept so the server holds no activity.
        mContext = context.getApplicationContext();
        mType = type;
        mName = name;
        mUuid = uuid;
    }

    public void setBleServiceData(byte[] data) {
        mServiceData = data;
    }

    public void setOnBluetoothServerListener(OnBluetoothServerListener listener) {
        mListener = listener;
    }

    public void start() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        // The advertised name is the adapter's name; stop gives the old one back.
        mOldAdapterName = adapter.getName();
        adapter.setName(mName);

        // The callback overrides no method, so server events are not handled here.
        mGattServer = manager.openGattServer(mContext, new BluetoothGattServerCallback() {
        });
        // The service is added without characteristics; only its UUID is exposed.
        mGattServer.addService(new BluetoothGattService(mUuid.getServiceUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY));

        // mType is passed straight in as the advertise mode; connectable lets centrals connect to
        // the GATT server opened above.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(mType)
                .setConnectable(true)
                .build();
        // The adapter name and the service data share the small legacy advertising payload, so a
        // long name or large data can make advertising fail through onStartFailure.
        AdvertiseData data = new AdvertiseData.Builder()
                .setIncludeDeviceName(true)
                .addServiceData(new ParcelUuid(mUuid.getServiceUuid()), mServiceData)
                .build();
        mAdvertiser = adapter.getBluetoothLeAdvertiser();
        mAdvertiser.startAdvertising(settings, data, mAdvertiseCallback);
    }

    public void stop() {
        // The null checks let stop run before start, or twice, without effect.
        if (mAdvertiser != null) {
            mAdvertiser.stopAdvertising(mAdvertiseCallback);
            mAdvertiser = null;
        }
        if (mGattServer != null) {
            mGattServer.close();
            mGattServer = null;
        }
        if (mOldAdapterName != null) {
            BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            manager.getAdapter().setName(mOldAdapterName);
            mOldAdapterName = null;
        }
    }
}
