package com.belnenix.libsmartsensor.smartsensor;

import com.belnenix.libsmartsensor.SensorService;

/**
 * Pairs a BLE UUID with the {@link SensorService} class that handles it.
 *
 */
public class BaseServiceObject {

    //////////////////////////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////////////////////////

    private String uuid;

    /**
     * Stored as a class token, not an instance, so no SensorService object is created or held
     * here.
     */
    private Class<? extends SensorService> mGadgetService;

    //////////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////////

    public BaseServiceObject(String uuid, Class<? extends SensorService> gadgetService) {
        // Neither argument is checked for null or format; both are stored as given.
        this.uuid = uuid;

        mGadgetService = gadgetService;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Get the BLE UUID.
     *
     * @return String, the BLE UUID
     */
    public String getUUID() {
        return uuid;
    }

    /**
     * Set the BLE UUID.
     *
     * @param uuid String, the BLE UUID
     */
    public void setUUID(String uuid) {
        // Both setters make the pairing mutable, so every holder of this object sees the change.
        this.uuid = uuid;
    }

    /**
     * Get the Service.
     *
     * @return Service
     */
    public Class<? extends SensorService> getService() {
        return mGadgetService;
    }

    /**
     * Set the Service.
     *
     * @param service the SensorService class
     */
    public void setService(Class<? extends SensorService> service) {
        mGadgetService = service;
    }
}
