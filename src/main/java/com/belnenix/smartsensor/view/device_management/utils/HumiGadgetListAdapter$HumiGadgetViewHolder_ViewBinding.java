/*
 * Connects one list-row holder to its layout by looking up sixteen views by resource id and
 * storing them in the holder's fields, then copies nine string resources into the holder.
 * Construction fills the holder and unbind empties its view fields again; unbind can run only once
 * per binding.
 */
package com.belnenix.smartsensor.view.device_management.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnenix.smartsensor.R;

public class HumiGadgetListAdapter$HumiGadgetViewHolder_ViewBinding implements Unbinder {

    /**
     * The holder being filled; null once unbind has run, which is how a repeated unbind is
     * detected.
     */
    private HumiGadgetListAdapter.HumiGadgetViewHolder target;


    /**
     * Each lookup searches the inflated row for the id and casts it to the given class. A missing
     * id or a view of another type stops construction with an exception, and the quoted field name
     * goes into that message. No field is left null after a successful return.
     */
    public HumiGadgetListAdapter$HumiGadgetViewHolder_ViewBinding(HumiGadgetListAdapter.HumiGadgetViewHolder target, View source) {
        this.target = target;

        target.mLocationText = Utils.findRequiredViewAsType(source, R.id.listitem_location_text, "field 'mLocationText'", TextView.class);
        target.mLastUpdatedTime = Utils.findRequiredViewAsType(source, R.id.last_updated_data, "field 'mLastUpdatedTime'", TextView.class);
        target.mLastUpdated = Utils.findRequiredViewAsType(source, R.id.last_updated_text, "field 'mLastUpdated'", TextView.class);
        target.mHeadInformation = Utils.findRequiredViewAsType(source, R.id.item_header_device_information, "field 'mHeadInformation'", RelativeLayout.class);
        target.mListItemHeader = Utils.findRequiredViewAsType(source, R.id.list_item_header, "field 'mListItemHeader'", CardView.class);
        target.mHeadBg = Utils.findRequiredViewAsType(source, R.id.head_bg, "field 'mHeadBg'", ImageView.class);
        target.mHeaderDefaultIcon = Utils.findRequiredViewAsType(source, R.id.default_item_icon, "field 'mHeaderDefaultIcon'", LinearLayout.class);
        target.mHistoryData = Utils.findRequiredViewAsType(source, R.id.listitem_data, "field 'mHistoryData'", LinearLayout.class);
        target.mCameraIcon = Utils.findRequiredViewAsType(source, R.id.camera_icon, "field 'mCameraIcon'", ImageView.class);
        target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.listitem_device_name, "field 'mDeviceName'", TextView.class);
        target.mTemperature = Utils.findRequiredViewAsType(source, R.id.temperature_text, "field 'mTemperature'", TextView.class);
        target.mHumidity = Utils.findRequiredViewAsType(source, R.id.humidity_text, "field 'mHumidity'", TextView.class);
        target.mBattery = Utils.findRequiredViewAsType(source, R.id.battery_text, "field 'mBattery'", TextView.class);
        target.mDeviceIcon = Utils.findRequiredViewAsType(source, R.id.listitem_icon, "field 'mDeviceIcon'", ImageView.class);
        target.mBatteryIcon = Utils.findRequiredViewAsType(source, R.id.battery_icon, "field 'mBatteryIcon'", ImageView.class);
        target.mSignalIcon = Utils.findRequiredViewAsType(source, R.id.signal_icon, "field 'mSignalIcon'", ImageView.class);

        // The strings come from the row view's own context, so they follow that context's locale
        // and configuration at the moment the holder is created. A holder built before a language
        // change keeps the old texts.
        Context context = source.getContext();
        Resources res = context.getResources();
        target.FAHRENHEIT_UNIT = res.getString(R.string.unit_fahrenheit);
        target.CELSIUS_UNIT = res.getString(R.string.unit_celsius);
        target.HUMIDITY_UNIT = res.getString(R.string.unit_humidity);
        target.EMPTY_TEMPERATURE_LABEL = res.getString(R.string.label_empty_t);
        target.EMPTY_HUMIDITY_LABEL = res.getString(R.string.label_empty_rh);
        target.SENSOR_DEFAULT_NAME = res.getString(R.string.sensor_name);
        target.UPDATE_INTERVAL_STRING = res.getString(R.string.update_interval);
        target.EMPTY_HEAT_INDEX_LABEL = res.getString(R.string.label_empty_heat_index);
        target.DRAWABLE_STRING = res.getString(R.string.image_uri_drawable_string_start);
    }

    /**
     * Only the view fields are released. The nine strings stay on the holder, since they hold no
     * reference to the layout.
     */
    @Override
    public void unbind() {
        HumiGadgetListAdapter.HumiGadgetViewHolder target = this.target;
        // Calling unbind a second time throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so the binding itself stops
        // holding the holder even though the holder object lives on.
        this.target = null;

        target.mLocationText = null;
        target.mLastUpdatedTime = null;
        target.mLastUpdated = null;
        target.mHeadInformation = null;
        target.mListItemHeader = null;
        target.mHeadBg = null;
        target.mHeaderDefaultIcon = null;
        target.mHistoryData = null;
        target.mCameraIcon = null;
        target.mDeviceName = null;
        target.mTemperature = null;
        target.mHumidity = null;
        target.mBattery = null;
        target.mDeviceIcon = null;
        target.mBatteryIcon = null;
        target.mSignalIcon = null;
    }
}
