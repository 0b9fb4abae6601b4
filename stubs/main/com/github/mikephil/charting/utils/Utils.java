/*
 * Stand-in for the chart library's Utils (the chart library is served by no registry).
 * Only the members the app calls: dp conversion, usable before any chart exists, and the
 * app-specific Fahrenheit flag that the app's Settings keeps in step with the chosen unit.
 */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public final class Utils {

    private static volatile boolean sFahrenheit;

    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static boolean isFahrenheit() {
        return sFahrenheit;
    }

    public static void setFahrenheit(boolean fahrenheit) {
        sFahrenheit = fahrenheit;
    }
}
