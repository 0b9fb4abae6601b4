package com.belnenix.smartsensor;

import java.lang.reflect.Field;

/**
 * Clears a singleton's static mInstance, as a new app process would find it. Robolectric keeps
 * statics from test to test, so tests that init a manager clear it before and after.
 */
public final class Singletons {

    private Singletons() {
    }

    public static void reset(Class<?>... classes) throws ReflectiveOperationException {
        for (Class<?> c : classes) {
            Field field = c.getDeclaredField("mInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
