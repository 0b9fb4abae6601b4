/*
 * Maps an interval tab position to a length in minutes, formatting its label from the
 * time_with_unit resource.
 */
package com.belnenix.smartsensor.view.history.type;

import android.content.Context;

import com.belnenix.smartsensor.R;

/**
 * The interval tabs of the history screen, by position.
 */
public enum HistoryIntervalType {
    INTERVAL_OF_10_MINUTES(10);

    private final int mMinutes;

    HistoryIntervalType(int minutes) {
        mMinutes = minutes;
    }

    public static HistoryIntervalType getInterval(int position) {
        // Only position 0 exists; any other position throws ArrayIndexOutOfBoundsException.
        return values()[position];
    }

    /**
     * For example "10 min".
     */
    public String getDisplayName(Context context) {
        return context.getString(R.string.time_with_unit, mMinutes, context.getString(R.string.minute_abbr));
    }
}
