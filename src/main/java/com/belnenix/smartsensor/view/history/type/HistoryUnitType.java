package com.belnenix.smartsensor.view.history.type;

/**
 * The value tabs of the history screen, by position: temperature first.
 */
public enum HistoryUnitType {
    TEMPERATURE,
    HUMIDITY;

    public static HistoryUnitType getUnitType(int position) {
        return values()[position];
    }
}
