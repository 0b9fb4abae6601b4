/*
 * Renders each GadgetModel as a draggable list card showing name, optional scenes label, shared
 * flag, type icon, last-update time, signal, calibrated temperature and humidity, battery and a
 * header image. convert hands off to updateRealTimeData, which sets colours by update state and
 * then calls updateDataViewWithData. That method writes the readings and may override those
 * colours for alerts; setHeaderBackground runs last. The header either shows a built-in scenes
 * drawable or a picture loaded with Glide. The temperature unit is read from Settings once in the
 * constructor, so a later change of unit only affects adapters created afterwards.
 */
package com.belnenix.smartsensor.view.device_management;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belnenix.libsmartsensor.smartsensor.T201Data;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.app.MainApplication;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;
import com.belnenix.smartsensor.persistence.device_name_database.DeviceNameDatabaseManager;
import com.belnenix.smartsensor.utils.Converter;
import com.belnenix.smartsensor.utils.LogUtils;
import com.belnenix.smartsensor.utils.Settings;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class HumiGadgetAdapter extends BaseQuickAdapter<GadgetModel, BaseViewHolder> implements DraggableModule {
    private final static String TAG = "-------T201-------" + HumiGadgetAdapter.class.getSimpleName();

    final private List<GadgetModel> mGadgets = Collections.synchronizedList(new ArrayList<GadgetModel>());
    /**
     * Captured at construction and used by every bind, both for the displayed unit and for
     * converting the value before the alert comparison.
     */
    private boolean mIsFahrenheit = false ;
    private Context mContext = null;

    public HumiGadgetAdapter(int layoutResId, Context context) {
        super(layoutResId);
        mContext = context ;
        mIsFahrenheit = Settings.getInstance().isTemperatureUnitFahrenheit();
    }

    /**
     * @param item Sensor data structure.
     */
    @Override
    protected void convert(BaseViewHolder helper, GadgetModel item) {
        Typeface thin = MainApplication.getThinFont();
        TextView temperatureView = helper.getView(R.id.temperature_text);
        TextView humidityView = helper.getView(R.id.humidity_text);
        temperatureView.setTypeface(thin);
        humidityView.setTypeface(thin);
        helper.setText(R.id.listitem_device_name,
                DeviceNameDatabaseManager.getInstance().readDeviceName(item.getAddress(), item.getName()));

        // A null scenes value hides the label with GONE so it takes no space; a non-null value,
        // even an empty string, keeps it visible.
        if(item.getScenes() != null){
            helper.setVisible(R.id.listitem_location_text, true);
            helper.setText(R.id.listitem_location_text, item.getScenes());
        }else {
            helper.setGone(R.id.listitem_location_text, true);
        }
        helper.setVisible(R.id.device_shared_state,item.getShare());

        String type = item.getDeviceType();
        // A null type or one outside these four leaves the icon unchanged.
        if (type != null) {
            if (type.equalsIgnoreCase("T201")) {
                helper.setImageResource(R.id.listitem_icon, R.drawable.sensor_t201_icon);
            } else if (type.equalsIgnoreCase("T301")) {
                helper.setImageResource(R.id.listitem_icon, R.drawable.sensor_t301_icon);
            }else if(type.equalsIgnoreCase("T306")){
                helper.setImageResource(R.id.listitem_icon, R.drawable.sensor_t306_icon);
            }else if(type.equalsIgnoreCase("T401")){
                helper.setImageResource(R.id.listitem_icon, R.drawable.sensor_t401_icon);
            }
        }
        // Order matters: the state colours set inside this call come before the alert check in
        // updateDataViewWithData. That check may then replace the temperature or humidity colour
        // with the accent colour.
        updateRealTimeData(item,helper);
        setHeaderBackground(item.getImageUri(), helper);

    }

    private void updateRealTimeData(GadgetModel item, BaseViewHolder helper){
        int rssi = 0;
        // Every branch sets all four text colours, so a reused view never keeps colours from a
        // previous item. LONG_UPDATED gives error-coloured time and grey readings, UPDATED gives
        // white time and selection-coloured readings, and any other state gives white time and
        // dark readings.
        if ( item.getUpdateState() == T201Data.DeviceState.LONG_UPDATED ){
            helper.setTextColor(R.id.last_updated_text,ContextCompat.getColor(mContext,R.color.notificationError));
            helper.setTextColor( R.id.last_updated_data,ContextCompat.getColor(mContext,R.color.notificationError));
            helper.setTextColor( R.id.temperature_text,ContextCompat.getColor(mContext,R.color.light_gray));
            helper.setTextColor( R.id.humidity_text,ContextCompat.getColor(mContext,R.color.light_gray));
        }else if ( item.getUpdateState() == T201Data.DeviceState.UPDATED ){
            helper.setTextColor( R.id.last_updated_text,ContextCompat.getColor(mContext,R.color.white));
            helper.setTextColor( R.id.last_updated_data,ContextCompat.getColor(mContext,R.color.white));
            helper.setTextColor( R.id.temperature_text,ContextCompat.getColor(mContext,R.color.colorSelectionText));
            helper.setTextColor( R.id.humidity_text,ContextCompat.getColor(mContext,R.color.colorSelectionText));
        }else{
            helper.setTextColor( R.id.last_updated_text,ContextCompat.getColor(mContext,R.color.white));
            helper.setTextColor( R.id.last_updated_data,ContextCompat.getColor(mContext,R.color.white));
            helper.setTextColor( R.id.temperature_text,ContextCompat.getColor(mContext,R.color.font_dark));
            helper.setTextColor( R.id.humidity_text,ContextCompat.getColor(mContext,R.color.font_dark));
        }
        helper.setText( R.id.last_updated_data,T201Data.getT201TimeStringToSeconds(mContext,item.getLastUpdatedTimeLong()) );

        rssi = Math.abs(item.getRssi());
        // LONG_UPDATED forces the weakest icon whatever the RSSI. Otherwise the magnitude is
        // graded with strict comparisons: -72 gives 72, so signal_4, while -70 gives signal_5.
        if(item.getUpdateState() == T201Data.DeviceState.LONG_UPDATED || rssi > 95){
            helper.setImageResource( R.id.signal_icon,R.drawable.signal_1);
        }else if(rssi > 90){
            helper.setImageResource( R.id.signal_icon,R.drawable.signal_2);
        }else if(rssi > 80){
            helper.setImageResource( R.id.signal_icon,R.drawable.signal_3);
        }else if(rssi > 70){
            helper.setImageResource( R.id.signal_icon,R.drawable.signal_4);
        }else{
            helper.setImageResource( R.id.signal_icon,R.drawable.signal_5);
        }
        updateDataViewWithData(helper,item);
    }

    private void updateDataViewWithData(BaseViewHolder helper,GadgetModel item){
        float temperature=item.getTemperature(),humidity=item.getHumidity();
        int battery = item.getBattery();

        // Locale.ENGLISH keeps a dot as decimal separator, and with exactly one fraction digit
        // 21.0 formats as "21.0" and 21.36 as "21.4".
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.ENGLISH);
        formatter.setMaximumFractionDigits(1);
        formatter.setMinimumFractionDigits(1);
        // The raw temperature is converted with Converter.convertToF only in Fahrenheit mode, and
        // the calibration offset is added after that. In Fahrenheit mode the offset is added as
        // stored; in Celsius mode it first passes through Converter.convertToCUnit.
        temperature = mIsFahrenheit ? Converter.convertToF(temperature) : temperature ;
        temperature += (mIsFahrenheit ? item.getTemperatureCali() : Converter.convertToCUnit(item.getTemperatureCali()));
        String strTemperature = formatter.format(temperature);

        String temperatureText = String.format("%s %s", strTemperature,
                mIsFahrenheit ? mContext.getString(R.string.unit_fahrenheit) : mContext.getString(R.string.unit_celsius));

        formatter.setMaximumFractionDigits(1);
        formatter.setMinimumFractionDigits(1);
        // The displayed humidity includes the calibration offset, e.g. 45.0 plus 2.5 shows as
        // "47.5" followed by the humidity unit string.
        humidity = humidity + item.getHumidityCali();
        String humidityText = formatter.format(humidity);
        humidityText = String.format(Locale.ENGLISH, "%s%s", humidityText,
                mContext.getString(R.string.unit_humidity));

        String batteryText = String.format(Locale.ENGLISH, "%d%s", battery, "%");

        // Battery bands: above 80 gives icon_battery_5, 61–80 gives 4, 41–60 gives 3, 21–40 gives
        // 2, and 20 or less, including 0 or negative values, keeps icon_battery_1. For example, 60
        // gives icon_battery_3.
        int batteryRes = R.drawable.icon_battery_1;
        if (battery > 80) {
            batteryRes = R.drawable.icon_battery_5;
        } else if (battery > 60) {
            batteryRes = R.drawable.icon_battery_4;
        } else if (battery > 40) {
            batteryRes = R.drawable.icon_battery_3;
        } else if (battery > 20) {
            batteryRes = R.drawable.icon_battery_2;
        }

        helper.setText(R.id.temperature_text, temperatureText);
        helper.setText(R.id.humidity_text, humidityText);
        helper.setText(R.id.battery_text, batteryText);
        helper.setImageResource(R.id.battery_icon, batteryRes);
        // Temperature limits that are both exactly 0 mean no alert; any other pair enables the
        // range check.
        boolean tempAlert = !((item.getTempMin() == 0f) && item.getTempMax() == 0f);

        // Alert limits are stored in Fahrenheit
        if(!mIsFahrenheit){
            // The value compared here is the calibrated display value, brought to Fahrenheit in
            // Celsius mode so it is in the same unit as the limits.
            temperature = Converter.convertToF(temperature);
        }
        // A reading outside the range turns the text accent-coloured; inside it, the colour from
        // the update-state step stays.
        if (tempAlert && (temperature < item.getTempMin() || temperature > item.getTempMax())) {
            helper.setTextColor(R.id.temperature_text,ContextCompat.getColor(mContext,R.color.colorAccent));
        }

        // Same zero-pair rule for humidity. The comparison uses getHumidity without the
        // calibration offset that the displayed text includes.
        boolean humAlert = !((item.getHumidityMin() == 0f) && (item.getHumidityMax()) == 0f);
        if (humAlert  && (item.getHumidity() < item.getHumidityMin() || item.getHumidity() > item.getHumidityMax())) {
            helper.setTextColor(R.id.humidity_text,ContextCompat.getColor(mContext,R.color.colorAccent));
        }

    }

    private void setHeaderBackground(final String uri, BaseViewHolder helper){

        // Header BG
        if (uri != null && !TextUtils.isEmpty(uri)) {
            helper.setVisible( R.id.default_item_icon,false);
            helper.setVisible( R.id.head_bg,true);
            ImageView imageView = helper.getView(R.id.head_bg);
            // A URI with this prefix carries a numeric scenes ID after it. That remainder must
            // parse as an int, or getScenesResourceById throws NumberFormatException.
            if (uri.startsWith(mContext.getString(R.string.image_uri_drawable_string_start))) {
                // Local drawable ID; a pending download for the recycled view is cancelled first.
                Glide.with(imageView).clear(imageView);
                imageView.setImageResource(getScenesResourceById(uri.substring(mContext.getString(R.string.image_uri_drawable_string_start).length())));
            } else {
                // Downloaded picture.
                updateHeaderBgImage(uri, imageView, R.drawable.listitem_item_bg);
            }
            helper.setBackgroundResource(R.id.item_header_device_information, R.color.header_information_background_color);
        } else {
            // Default scenes
            helper.setVisible(R.id.default_item_icon, true);
            helper.setBackgroundResource(R.id.item_header_device_information, android.R.color.transparent);
            helper.setVisible(R.id.head_bg, false);
        }

    }

    /**
     * Maps scenes IDs 1–7 to their drawables, for example "5" to scenes_wine. Any other number,
     * including 0 and negatives, falls back to scenes_livingroom.
     */
    private int getScenesResourceById(String resId) {
        int iResId = Integer.parseInt(resId);
        int res = R.drawable.scenes_livingroom;
        switch (iResId) {
            case 1:
                res = R.drawable.scenes_outside;
                break;
            case 2:
                res = R.drawable.scenes_childrenroom;
                break;
            case 3:
                res = R.drawable.scenes_freezer;
                break;
            case 4:
                res = R.drawable.scenes_cigar;
                break;
            case 5:
                res = R.drawable.scenes_wine;
                break;
            case 6:
                res = R.drawable.scenes_pethouse;
                break;
            case 7:
                res = R.drawable.scenes_music;
                break;
            default:
                break;
        }
        return res;
    }
    private void updateHeaderBgImage(final String image, final ImageView headCanvas, final int defaultResource){
        // listitem_head_bg serves as both placeholder and error image, so it shows while loading
        // and after a failed load. Memory caching stays on, and centreCrop fills the header.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.listitem_head_bg)
                .error(R.drawable.listitem_head_bg)
                .skipMemoryCache(false)
                .centerCrop();

        Glide.with(headCanvas)
                .load(image)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        LogUtils.d("Load fail, E="+e+" ,isFirstResource="+isFirstResource);
                        // Returning false from both callbacks lets Glide do its normal handling of
                        // putting the error or loaded drawable into the view; the listener itself
                        // only logs.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        LogUtils.d("Load success,");
                        return false;
                    }
                })
                .into(headCanvas);
    }
}
