package com.belnenix.smartsensor.view.preference.adapter;

/**
 * Adapter for plain preference rows: DeviceSettingAdapter's title-and-summary rows, without the
 * pending-setting tip, each row clicked through its own listener.
 */
public class PreferenceAdapter extends DeviceSettingAdapter {

    public void changeItemSummary(int position, String summary) {
        changeItemSummary(position, summary, true);
    }
}
