package com.belnenix.smartsensor.view.history.type;

/**
 * The interval tabs of the history screen, by position.
 */
public enum HistoryIntervalType {
    INTERVAL_OF_10_MINUTES;

    public static HistoryIntervalType getInterval(int position) {
        return values()[position];
    }
}
