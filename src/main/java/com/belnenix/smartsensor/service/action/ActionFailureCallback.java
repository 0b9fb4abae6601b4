/*
 * Lets a listener receive the GattAction whose execution failed.
 */
package com.belnenix.smartsensor.service.action;

public interface ActionFailureCallback {
    void onActionFailed(GattAction problemAction);
}
