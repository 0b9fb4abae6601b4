/* Stand-in for the cloud IoT SDK scan setting (no registry serves the SDK): how long to scan and for
 * which device types. */
package com.tuya.smart.android.ble.api;

import java.util.ArrayList;
import java.util.List;

public class LeScanSetting {
    final long timeout;

    private LeScanSetting(Builder b) {
        timeout = b.timeout;
    }

    public long getTimeout() { return timeout; }

    public static class Builder {
        private long timeout = 40000;
        private final List<ScanType> scanTypes = new ArrayList<>();

        /** Milliseconds. */
        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder addScanType(ScanType type) {
            scanTypes.add(type);
            return this;
        }

        public LeScanSetting build() {
            return new LeScanSetting(this);
        }
    }
}
