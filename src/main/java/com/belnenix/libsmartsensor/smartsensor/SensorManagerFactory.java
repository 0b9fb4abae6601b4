package com.belnenix.libsmartsensor.smartsensor;

import com.belnenix.libsmartsensor.SensorManager;
import com.belnenix.libsmartsensor.SensorManagerCallback;

/**
 * The SensorManagerFactory class is a factory class for constructing {@link SensorManager}
 *      objects. {@link #create(SensorManagerCallback)} constructs a {@link SensorManager} object
 *      (a {@link SmartSensorManager}).
 *
 * @see SensorManager
 */
public final class SensorManagerFactory {

    //////////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////////

    private SensorManagerFactory() {

    }

    //////////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Constructs a {@link SensorManager}.
     *
     * @param cb The callback for {@link SensorManager} events.
     *
     * @return SensorManager
     */
    public static SensorManager create(SensorManagerCallback cb) {
        // Always builds a new SmartSensorManager, so each call returns a separate manager bound to
        // its own callback. The callback is passed on without a null check here.
        return new SmartSensorManager(cb);
    }

}
