/*
 * Feeds a ListView of sensor rows from a thread-shared list of GadgetModel entries, one row per
 * gadget. Callers add, replace, remove or sort entries; add merges by equality and updates only
 * the RSSI of a known gadget. getView reuses or inflates a row, keeps a HumiGadgetViewHolder in
 * the row's tag and fills it with the name, location, type icon, readings, signal level and header
 * image. It also marks three areas with small ids so one click callback can tell them apart.
 * updateView refreshes a row's readings in place and depends on mContext, which getView sets
 * first.
 */
package com.belnenix.smartsensor.view.device_management.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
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
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class HumiGadgetListAdapter extends BaseAdapter {

    private static final String TAG = "-------T201-------" + HumiGadgetListAdapter.class.getSimpleName();
    /**
     * These replace the layout ids of the header card, camera icon and history area. The click
     * callback then receives 0, 1 or 2 from v.getId() to tell which area was tapped.
     */
    public static final int HEADBG_TAG = 0;
    public static final int CAMERA_TAG = 1;
    public static final int HISTORY_TAG = 2;
    /**
     * Read once in the constructor and again in updateAll, so a unit change shows only after
     * updateAll runs.
     */
    private boolean mIsFahrenheit = false;
    private Context mContext = null;

    private T201Data mT201data = new T201Data();

    public interface MyClickListener {
        void clickListener(View v, String addr);
    }

    /**
     * The wrapper locks each single call, but loops over it must hold the list's own lock, as add
     * and addAll do.
     */
    private final List<GadgetModel> mGadgets;

    private final Comparator<GadgetModel> mRssiComparator = new Comparator<GadgetModel>() {

        @Override
        public int compare(final GadgetModel lhs, final GadgetModel rhs) {
            // Gives descending RSSI, strongest first: with lhs at -50 and rhs at -80 the result is
            // -30, so -50 sorts ahead.
            return rhs.getRssi() - lhs.getRssi();
        }
    };

    private MyClickListener mClickCallback;

    public HumiGadgetListAdapter(MyClickListener click) {
        this.mGadgets = Collections.synchronizedList(new ArrayList<GadgetModel>());
        this.mClickCallback = click;
        mIsFahrenheit = Settings.getInstance().isTemperatureUnitFahrenheit();
    }

    /**
     * Clears the gadgets list
     */
    public void clear() {
        this.mGadgets.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds a gadget to the gadgets list, or updates the RSSI if the gadget is already on the list
     *
     * @param gadget the gadget
     */
    public void add(final GadgetModel gadget) {
        // Holding the list lock across the scan and the append stops two threads from both missing
        // the same gadget and adding it twice.
        synchronized (mGadgets) {
            // If the gadget is already on the list, update its RSSI
            for (final GadgetModel existingGadget : mGadgets) {
                // Matching uses GadgetModel.equals, so a matched entry keeps its other fields and
                // takes only the new RSSI. The list is not notified on this path.
                if (existingGadget.equals(gadget)) {
                    existingGadget.setRssi(gadget.getRssi());
                    return;
                }
            }
            mGadgets.add(gadget);
        }
        notifyDataSetChanged();
    }

    public void changeDeviceData(int i, GadgetModel gadgetModel) {
        // i must be an existing index, otherwise set throws; the old entry at that position is
        // replaced whole.
        mGadgets.set(i, gadgetModel);
        notifyDataSetChanged();
    }

    /**
     * view must be a row built by getView, whose tag holds the holder. Only the readings,
     * staleness colours and signal icon change; name, icons and header stay as they are.
     */
    public void updateView(View view, int i) {
        if (view == null) {
            return;
        }
        HumiGadgetViewHolder humiGadgetListViewHolder = (HumiGadgetViewHolder) view.getTag();
        GadgetModel gadget = mGadgets.get(i);

        if (humiGadgetListViewHolder != null && gadget != null) {
            updateRealTimeData(gadget, humiGadgetListViewHolder);
        }
    }

    /**
     * Adds all gadgets to the list.
     *
     * @param gadgets
     */
    public void addAll(List<GadgetModel> gadgets) {
        // The list lock is held for the whole batch, and add takes it again re-entrantly. Each new
        // gadget triggers a notification, and one more comes at the end.
        synchronized (mGadgets) {
            for (final GadgetModel gadget : gadgets) {
                this.add(gadget);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Remove a gadget from the list.
     *
     * @param gadget
     */
    public void remove(GadgetModel gadget) {
        this.mGadgets.remove(gadget);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list with the given gadgets and rereads the temperature unit.
     *
     * @param gadgets
     */
    public void updateAll(List<GadgetModel> gadgets) {
        this.mIsFahrenheit = Settings.getInstance().isTemperatureUnitFahrenheit();

        // Clearing first means nothing from the old list survives. Duplicates inside the new list
        // still collapse through add.
        this.mGadgets.clear();
        synchronized (mGadgets) {
            for (final GadgetModel gadget : gadgets) {
                this.add(gadget);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * * Sorts the list
     */
    public void sortForRssi() {
        // No change notification is sent, so the new order shows at the next refresh.
        Collections.sort(this.mGadgets, this.mRssiComparator);
    }

    @Override
    public int getCount() {
        return this.mGadgets.size();
    }

    @Override
    public GadgetModel getItem(final int position) {
        return this.mGadgets.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so ids are not stable across inserts, removals or
        // sorting.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Stored for the colour lookups in updateRealTimeData; updateView relies on this having
        // run at least once.
        mContext = parent.getContext();
        View view = convertView;
        if (view == null) {
            view = View.inflate(parent.getContext(), R.layout.listitem_scan_result, null);
        }
        LogUtils.d( "----- REFRESH VIEW ----- ");

        // A recycled row already carries its holder in the tag, so its views are looked up only
        // once per inflated row.
        HumiGadgetViewHolder humiGadgetViewHolder = (HumiGadgetViewHolder) view.getTag();
        if (humiGadgetViewHolder == null) {
            humiGadgetViewHolder = new HumiGadgetViewHolder(view);
            view.setTag(humiGadgetViewHolder);
        }

        final GadgetModel gadget = mGadgets.get(position);

        Typeface typefaceThin = MainApplication.getThinFont();
        humiGadgetViewHolder.mTemperature.setTypeface(typefaceThin);
        humiGadgetViewHolder.mHumidity.setTypeface(typefaceThin);

        // Returns the name kept for this address, given the gadget's own name as second argument.
        String title = DeviceNameDatabaseManager.getInstance().
                readDeviceName(gadget.getAddress(), gadget.getName());
        humiGadgetViewHolder.mDeviceName.setText(title);

        // Location
        if (gadget.getScenes() != null) {
            // The location line is shown only when scenes is non-null. A recycled row is hidden
            // again in the else branch so it does not keep another gadget's text.
            humiGadgetViewHolder.mLocationText.setVisibility(View.VISIBLE);
            humiGadgetViewHolder.mLocationText.setText(gadget.getScenes());
        } else {
            humiGadgetViewHolder.mLocationText.setVisibility(View.GONE);
        }

        // Update icon
        String deviceType = gadget.getDeviceType();
        // Matching ignores case, so "t301" picks the same icon as "T301". For any other type the
        // icon is left unchanged, and a recycled row keeps its previous image.
        if (deviceType.equalsIgnoreCase("T201")) {
            humiGadgetViewHolder.mDeviceIcon.setImageResource(R.drawable.sensor_t201_icon);
        } else if (deviceType.equalsIgnoreCase("T301")) {
            humiGadgetViewHolder.mDeviceIcon.setImageResource(R.drawable.sensor_t301_icon);
        } else if (deviceType.equalsIgnoreCase("T306")) {
            humiGadgetViewHolder.mDeviceIcon.setImageResource(R.drawable.sensor_t306_icon);
        } else if (deviceType.equalsIgnoreCase("T401")) {
            humiGadgetViewHolder.mDeviceIcon.setImageResource(R.drawable.sensor_t401_icon);
        }

        // Update all data in dataview
        updateRealTimeData(gadget, humiGadgetViewHolder);

        // Set head background image
        setHeaderBackground(gadget.getImageUri(), humiGadgetViewHolder);

        // item listener
        ScanListitemClickListener scanListitemClickListener = new ScanListitemClickListener(gadget.getAddress());
        // setId overwrites the layout id, so any later lookup of these views by their layout ids
        // on this row fails.
        humiGadgetViewHolder.mListItemHeader.setId(HEADBG_TAG);
        humiGadgetViewHolder.mListItemHeader.setOnClickListener(scanListitemClickListener);

        humiGadgetViewHolder.mCameraIcon.setId(CAMERA_TAG);
        humiGadgetViewHolder.mCameraIcon.setOnClickListener(scanListitemClickListener);
        humiGadgetViewHolder.mHistoryData.setId(HISTORY_TAG);
        humiGadgetViewHolder.mHistoryData.setOnClickListener(scanListitemClickListener);
        return view;
    }

    static class HumiGadgetViewHolder {

        @BindString(R.string.unit_fahrenheit)
        String FAHRENHEIT_UNIT;
        @BindString(R.string.unit_celsius)
        String CELSIUS_UNIT;
        @BindString(R.string.unit_humidity)
        String HUMIDITY_UNIT;
        @BindString(R.string.label_empty_t)
        String EMPTY_TEMPERATURE_LABEL;
        @BindString(R.string.label_empty_rh)
        String EMPTY_HUMIDITY_LABEL;
        @BindString(R.string.label_empty_heat_index)
        String EMPTY_HEAT_INDEX_LABEL;
        @BindString(R.string.sensor_name)
        String SENSOR_DEFAULT_NAME;
        @BindString(R.string.update_interval)
        String UPDATE_INTERVAL_STRING;
        @BindString(R.string.image_uri_drawable_string_start)
        String DRAWABLE_STRING;

        @BindView(R.id.listitem_location_text)
        TextView mLocationText;
        @BindView(R.id.last_updated_data)
        TextView mLastUpdatedTime;
        @BindView(R.id.last_updated_text)
        TextView mLastUpdated;
        @BindView(R.id.item_header_device_information)
        RelativeLayout mHeadInformation;
        @BindView(R.id.list_item_header)
        CardView mListItemHeader;
        @BindView(R.id.head_bg)
        ImageView mHeadBg;
        @BindView(R.id.default_item_icon)
        LinearLayout mHeaderDefaultIcon;
        @BindView(R.id.listitem_data)
        LinearLayout mHistoryData;
        @BindView(R.id.camera_icon)
        ImageView mCameraIcon;
        @BindView(R.id.listitem_device_name)
        TextView mDeviceName;
        @BindView(R.id.temperature_text)
        TextView mTemperature;
        @BindView(R.id.humidity_text)
        TextView mHumidity;
        @BindView(R.id.battery_text)
        TextView mBattery;
        @BindView(R.id.listitem_icon)
        ImageView mDeviceIcon;
        @BindView(R.id.battery_icon)
        ImageView mBatteryIcon;
        @BindView(R.id.signal_icon)
        ImageView mSignalIcon;

        public HumiGadgetViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    private void updateData(HumiGadgetViewHolder view, GadgetModel gadget) {

    }

    private void updateRealTimeData(GadgetModel gadget, HumiGadgetViewHolder view) {
        // check updateTime: data older than five minutes is shown as stale
        long lastUpdateTime = System.currentTimeMillis() - gadget.getLastUpdatedTimeLong();
        // A reading from six minutes ago gives 360000 ms, above the 300000 limit, so the time
        // turns to the error colour and the values turn light grey.
        if (lastUpdateTime > 300000L) {
            view.mLastUpdated.setTextColor(ContextCompat.getColor(mContext, R.color.notificationError));
            view.mLastUpdatedTime.setTextColor(ContextCompat.getColor(mContext, R.color.notificationError));
            view.mTemperature.setTextColor(ContextCompat.getColor(mContext, R.color.light_gray));
            view.mHumidity.setTextColor(ContextCompat.getColor(mContext, R.color.light_gray));
        } else {
            view.mLastUpdated.setTextColor(ContextCompat.getColor(mContext, R.color.color_theme_light));
            view.mLastUpdatedTime.setTextColor(ContextCompat.getColor(mContext, R.color.color_theme_light));
            view.mTemperature.setTextColor(ContextCompat.getColor(mContext, R.color.font_dark));
            view.mHumidity.setTextColor(ContextCompat.getColor(mContext, R.color.font_dark));
        }

        // update time
        String str = T201Data.getT201TimeStringToSeconds(mContext, gadget.getLastUpdatedTimeLong());
        view.mLastUpdatedTime.setText(str);

        // data check: temperature, humidity, battery
        float[] sensorData = new float[3];
        // On success, sensorData holds temperature, humidity and battery in that order. On
        // failure, the empty labels are shown, so a recycled row keeps no other gadget's values.
        if (T201Data.getBroadCastData(gadget.getActualData(), sensorData)) {
            updateDataViewWithData(sensorData, view, gadget);
        } else {
            view.mTemperature.setText(view.EMPTY_TEMPERATURE_LABEL);
            view.mHumidity.setText(view.EMPTY_HUMIDITY_LABEL);
            view.mBattery.setText("");
            view.mBatteryIcon.setImageDrawable(null);
        }

        // Levels use the absolute value: -85 dBm gives 85, which is not above 90 but is above 80,
        // so signal_3 shows; anything from -70 upward gives the full signal_5.
        int rssi = Math.abs(gadget.getRssi());
        int signalResource = rssi > 95 ? R.drawable.signal_1 :
                rssi > 90 ? R.drawable.signal_2 :
                        rssi > 80 ? R.drawable.signal_3 :
                                rssi > 70 ? R.drawable.signal_4 : R.drawable.signal_5;
        view.mSignalIcon.setImageResource(signalResource);
    }

    private void updateDataViewWithData(float[] sensorData, HumiGadgetViewHolder view, GadgetModel gadget) {
        float temperature = sensorData[0];
        float humidity = sensorData[1];
        // The cast truncates, so 79.9 shows as "79%", while the icon thresholds below still
        // compare the unrounded value.
        int battery = (int) sensorData[2];
        // Locale.ENGLISH keeps a dot as the decimal mark whatever the device language, and one
        // fixed fraction digit turns 21.46 into "21.5" and 21 into "21.0".
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.ENGLISH);

        formatter.setMaximumFractionDigits(1);
        formatter.setMinimumFractionDigits(1);
        float caliTemp = temperature;
        if (mIsFahrenheit) {
            caliTemp = Converter.convertToF(temperature);
        }

        // cal temperatureCali in the displayed unit
        float temperatureCali = mIsFahrenheit ?
                gadget.getTemperatureCali() :
                Converter.convertToCUnit(gadget.getTemperatureCali());
        String formatNumber = formatter.format(caliTemp + temperatureCali);

        String temperatureTxt = String.format("%s %s", formatNumber, (mIsFahrenheit ? view.FAHRENHEIT_UNIT : view.CELSIUS_UNIT));

        formatter.setMaximumFractionDigits(1);
        formatter.setMinimumFractionDigits(1);
        // The humidity calibration is added as stored, with the same one-digit format.
        String humidityNumber = formatter.format(humidity + gadget.getHumidityCali());
        String humidityTxt = String.format(Locale.ENGLISH, "%s%s", humidityNumber, view.HUMIDITY_UNIT);
        String batteryTxt = String.format(Locale.ENGLISH, "%d%s", battery, "%");
        // update battery
        int batteryResource = R.drawable.icon_battery_1;
        // Limits are strict: 80 gives icon_battery_4, 81 gives icon_battery_5, and 20 or below
        // keeps icon_battery_1.
        if (sensorData[2] > 80) {
            batteryResource = R.drawable.icon_battery_5;
        } else if (sensorData[2] > 60) {
            batteryResource = R.drawable.icon_battery_4;
        } else if (sensorData[2] > 40) {
            batteryResource = R.drawable.icon_battery_3;
        } else if (sensorData[2] > 20) {
            batteryResource = R.drawable.icon_battery_2;
        }


        view.mTemperature.setText(temperatureTxt);
        view.mHumidity.setText(humidityTxt);
        view.mBattery.setText(batteryTxt);
        view.mBatteryIcon.setImageResource(batteryResource);
        LogUtils.d("temp=" + temperatureTxt + " ,data[0]=" + sensorData[0] + " ,humidity=" + humidityTxt + "  ,caliTemp="+temperatureCali + "  ,battery="+battery);
    }

    private void updateFixData(HumiGadgetViewHolder view, float temperature, float humidity, NumberFormat formatter, String T_NumberString) {
        // calc dew point
        float dewPoint = Converter.calcDewPoint(temperature, humidity);
        // The dew point is computed from the raw inputs and converted afterwards when Fahrenheit
        // is selected.
        dewPoint = mIsFahrenheit ? Converter.convertToF(dewPoint) : dewPoint;
        boolean dewPointAboveFreezing =
                dewPoint < 0 ? false : dewPoint == 0 ? false : true;
        // calc heat index
        boolean heatIndexAboveFreezing = true;
        float heatIndex;
        if (mIsFahrenheit) {
            heatIndex = Converter.calculateHeatIndexFahrenheit(temperature,
                    Converter.convertToF(humidity));
        } else {
            heatIndex = Converter.calculateHeatIndexCelsius(temperature, humidity);
        }
        // A NaN heat index leaves the flag at its initial true.
        if (!Float.isNaN(heatIndex)) {
            heatIndexAboveFreezing =
                    heatIndex < 0 ? false : heatIndex == 0 ? false : true;
        }
    }

    private void setHeaderBackground(String imageUri, HumiGadgetViewHolder view) {

        // A non-empty URI hides the default icon and shows the image. Otherwise the default icon
        // returns and the info strip turns transparent.
        if (imageUri != null && !TextUtils.isEmpty(imageUri)) {
            view.mHeaderDefaultIcon.setVisibility(View.INVISIBLE);
            view.mHeadBg.setVisibility(View.VISIBLE);
            // A URI that starts with DRAWABLE_STRING names a built-in scene by the number after
            // that prefix; any other URI is loaded by Glide.
            if (imageUri.startsWith(view.DRAWABLE_STRING)) {
                String drawableId = imageUri.substring(view.DRAWABLE_STRING.length());
                int drawableResourceId = getScenesResourceById(drawableId);
                // Clearing any pending Glide request on this ImageView stops a load started for an
                // earlier gadget from replacing the drawable set next.
                Glide.with(view.mHeadBg).clear(view.mHeadBg);
                view.mHeadBg.setImageResource(drawableResourceId);
            } else {
                updateHeaderBgImage(imageUri, view.mHeadBg, R.drawable.listitem_item_bg);
            }
            view.mHeadInformation.setBackgroundResource(R.color.header_information_background_color);
        } else {
            view.mHeaderDefaultIcon.setVisibility(View.VISIBLE);
            view.mHeadInformation.setBackgroundResource(android.R.color.transparent);
            view.mHeadBg.setVisibility(View.INVISIBLE);
        }
    }

    private int getScenesResourceById(String id) {
        // parseInt throws on a non-numeric suffix. Numbers 1 to 7 pick their scene, and any other
        // number, including 0, falls back to scenes_livingroom; for example, the suffix "3"
        // selects scenes_freezer.
        int scenesId = Integer.parseInt(id);
        int scenesResource = R.drawable.scenes_livingroom;
        switch (scenesId) {
            case 1:
                scenesResource = R.drawable.scenes_outside;
                break;
            case 2:
                scenesResource = R.drawable.scenes_childrenroom;
                break;
            case 3:
                scenesResource = R.drawable.scenes_freezer;
                break;
            case 4:
                scenesResource = R.drawable.scenes_cigar;
                break;
            case 5:
                scenesResource = R.drawable.scenes_wine;
                break;
            case 6:
                scenesResource = R.drawable.scenes_pethouse;
                break;
            case 7:
                scenesResource = R.drawable.scenes_music;
                break;
            default:
                break;
        }
        return scenesResource;
    }

    private void updateHeaderBgImage(String uri, ImageView imageView, int resourceId) {
        // The same drawable serves as placeholder while loading and as the image on failure, and
        // the image is cropped to fill the view.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.listitem_head_bg)
                .error(R.drawable.listitem_head_bg)
                .centerCrop();

        Glide.with(imageView)
                .load(uri)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        LogUtils.d("Load fail, E=" + e + " ,isFirstResource=" + isFirstResource);
                        // Returning false lets Glide go on to show the error drawable after
                        // logging.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        LogUtils.d("Load success,");

                        // Returning false lets Glide place the loaded image into the view itself.
                        return false;
                    }
                })
                .into(imageView);
    }

    public class ScanListitemClickListener implements View.OnClickListener {
        private String mDeviceAddress;

        public ScanListitemClickListener(String addr) {
            mDeviceAddress = addr;
        }

        @Override
        public void onClick(View v) {
            // Passes the tapped view, whose id is one of the three tag constants, together with
            // the address captured when the row was bound.
            mClickCallback.clickListener(v, mDeviceAddress);
        }
    }
}
