package com.belnenix.smartsensor.service.server.utils;

import java.util.UUID;

/**
 * UUID of the configuration service that BluetoothServer advertises and serves.
 */
public class BUUID {

    private final UUID mServiceUuid = UUID.fromString("6e0a1c20-4b7d-4f2a-9c3e-5b8d2f1a7c40");

    public UUID getServiceUuid() {
        return mServiceUuid;
    }
}
