package com.belnenix.smartsensor.view.history.type;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.belnenix.smartsensor.R;

/**
 * The value tabs of the history screen, by position: temperature first.
 */
public enum HistoryUnitType {
    TEMPERATURE(R.string.history_value_temperature),
    HUMIDITY(R.string.history_value_humidity);

    private final int mDisplayNameId;

    HistoryUnitType(int displayNameId) {
        mDisplayNameId = displayNameId;
    }

    public static HistoryUnitType getUnitType(int position) {
        return values()[position];
    }

    /**
     * The tab title, also used as the chart's data-set label.
     */
    public String getDisplayName(Context context) {
        return context.getString(mDisplayNameId);
    }

    /**
     * The tabs show text only.
     */
    public Drawable getIcon(Context context) {
        return null;
    }
}
