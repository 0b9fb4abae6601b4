/*
 * Holds one process-wide BluetoothServer: getInstance returns the shared manager, init builds and
 * configures the server, and startConfigHub and stopConfigHub forward to it, so init must run
 * before either of them or they throw NullPointerException.
 */
package com.belnenix.smartsensor.bleservice;

import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;

import com.belnenix.smartsensor.service.server.BluetoothServer;
import com.belnenix.smartsensor.service.server.OnBluetoothServerListener;
import com.belnenix.smartsensor.service.server.utils.BUUID;

public class BleServiceManager {

    private BluetoothServer server;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile BleServiceManager bleServiceManager;

    public static BleServiceManager getInstance(){
        if(bleServiceManager==null){
            synchronized (BleServiceManager.class){
                if(bleServiceManager==null){
                    bleServiceManager=new BleServiceManager();
                }
            }
        }

        return bleServiceManager;
    }

    public void init(Context context, OnBluetoothServerListener listener){
        BUUID bUUID = new BUUID();
        String advAppendBytes= "22";
        server = new BluetoothServer(context, AdvertiseSettings.ADVERTISE_MODE_BALANCED,"Tiger", bUUID);
        // Sends the bytes of the string "22", not the number 22.
        server.setBleServiceData(advAppendBytes.getBytes());
        server.setOnBluetoothServerListener(listener);
    }

    public void startConfigHub(){
        server.start();
    }

    public void stopConfigHub(){
        server.stop();
    }

}
