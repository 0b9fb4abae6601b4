/*
 * Extends the platform scan callback with an empty onScanStopped hook that subclasses may
 * override.
 */
package com.belnenix.smartsensor.service;

import android.bluetooth.le.ScanCallback;

public class BleScanCallback extends ScanCallback {

    public void onScanStopped() {

    }
}
