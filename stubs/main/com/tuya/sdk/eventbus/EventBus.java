/* Stand-in for the cloud IoT SDK's own event bus (no registry serves the SDK). The app only posts
 * to it and nothing in the app subscribes, so a posted event is only logged. */
package com.tuya.sdk.eventbus;

import android.util.Log;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        Log.d("CloudSdkStandIn", "event posted, no subscriber: " + event);
    }
}
