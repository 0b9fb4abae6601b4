/* Stand-in for the cloud IoT SDK's Bluetooth scan API (no registry serves the SDK): a scan reports
 * each unpaired device of CloudState.inReach once, also those put in reach while it runs, until
 * stopLeScan or the setting's timeout. */
package com.tuya.smart.home.sdk;

import android.os.Handler;
import android.os.Looper;

import com.tuya.smart.android.ble.api.LeScanSetting;
import com.tuya.smart.android.ble.api.ScanDeviceBean;
import com.tuya.smart.android.ble.api.TyBleScanResponse;

import java.util.ArrayList;
import java.util.List;

import static com.tuya.smart.home.sdk.CloudState.*;

public class TuyaBleOperator {
    TuyaBleOperator() {
    }

    public void startLeScan(LeScanSetting setting, TyBleScanResponse response) {
        List<ScanDeviceBean> found = new ArrayList<>();
        synchronized (LOCK) {
            scanResponse = response;
            for (Device d : inReach.values()) {
                found.add(toScanDeviceBean(d));
            }
        }
        post(() -> {
            for (ScanDeviceBean b : found) {
                response.onResult(b);
            }
        });
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            synchronized (LOCK) {
                if (scanResponse == response) {
                    scanResponse = null;
                }
            }
        }, setting.getTimeout());
    }

    public void stopLeScan() {
        synchronized (LOCK) {
            scanResponse = null;
        }
    }
}
