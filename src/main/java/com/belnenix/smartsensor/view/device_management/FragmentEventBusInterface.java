/*
 * Single callback through which an implementer receives EventBusBaseEvent objects.
 */
package com.belnenix.smartsensor.view.device_management;

import com.belnenix.utils.EventBusBaseEvent;

public interface FragmentEventBusInterface {

    void onMainEvent(EventBusBaseEvent event);
}
