/* Stand-in for the cloud IoT SDK event bus (no registry serves the SDK): the SDK's own bus, kept
 * apart from the app's greenrobot bus; it hands events to a private greenrobot instance. */
package com.tuya.sdk.eventbus;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.builder()
            .logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
