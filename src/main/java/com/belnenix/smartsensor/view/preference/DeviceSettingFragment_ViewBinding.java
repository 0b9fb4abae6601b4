/*
 * Binds the device settings fragment to its inflated layout and loads its display strings. The
 * constructor finds each required view under the source root, casts it to the fragment field's
 * type and assigns it. It registers a debounced click handler on the camera icon that forwards to
 * the fragment, then copies several dozen localized strings into the fragment's string fields.
 * unbind() undoes only the view side: it clears the view fields and detaches the camera listener,
 * and it may run only once per binding. The constructor must run after the layout is inflated,
 * because a missing id fails immediately instead of leaving a null field.
 */
package com.belnenix.smartsensor.view.preference;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnenix.smartsensor.R;

public class DeviceSettingFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind(); after that the field is null, which is how a second
   * unbind() call is detected.
   */
  private DeviceSettingFragment target;

  /**
   * Kept separately because unbind() nulls target.mCameraIcon but still needs this view to remove
   * its click listener.
   */
  private View cameraIconView;

  /**
   * source must be the root that contains every id below, because each required lookup throws an
   * exception naming the quoted field if its id is absent or of the wrong type.
   */
  public DeviceSettingFragment_ViewBinding(final DeviceSettingFragment target, View source) {
    this.target = target;

    View view;
    // The quoted description is used only in the failure message; it has no effect on which view
    // is found.
    target.mBattery = Utils.findRequiredViewAsType(source, R.id.battery_text, "field 'mBattery'", TextView.class);
    target.mBatteryIcon = Utils.findRequiredViewAsType(source, R.id.battery_icon, "field 'mBatteryIcon'", ImageView.class);
    target.mDeviceIcon = Utils.findRequiredViewAsType(source, R.id.listitem_icon, "field 'mDeviceIcon'", ImageView.class);
    target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.listitem_device_name, "field 'mDeviceName'", TextView.class);
    target.mLocationText = Utils.findRequiredViewAsType(source, R.id.listitem_location_text, "field 'mLocationText'", TextView.class);
    target.mShareState = Utils.findRequiredViewAsType(source, R.id.device_shared_state, "field 'mShareState'", TextView.class);
    // Looked up as a plain View first because the same view serves both as the mCameraIcon field
    // and as the click source, so the failure message names both uses.
    view = Utils.findRequiredView(source, R.id.camera_icon, "field 'mCameraIcon' and method 'onViewClicked'");
    target.mCameraIcon = Utils.castView(view, R.id.camera_icon, "field 'mCameraIcon'", ImageView.class);
    cameraIconView = view;
    // ButterKnife's debouncing listener ignores a repeat click that arrives before the previous
    // one has finished, so quick double taps reach the fragment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through, so onViewClicked receives the camera icon itself as
        // its argument.
        target.onViewClicked(p0);
      }
    });
    target.mHeadBgImg = Utils.findRequiredViewAsType(source, R.id.head_bg, "field 'mHeadBgImg'", ImageView.class);
    target.mHeadInformation = Utils.findRequiredViewAsType(source, R.id.item_header_device_information, "field 'mHeadInformation'", RelativeLayout.class);
    target.mHeaderDefaultIcon = Utils.findRequiredViewAsType(source, R.id.default_item_icon, "field 'mHeaderDefaultIcon'", LinearLayout.class);

    // Strings come from the source view's context, so they follow that context's locale and
    // configuration. They are read once here and are not refreshed if the configuration later
    // changes.
    Context context = source.getContext();
    Resources res = context.getResources();
    // unbind() leaves none of these string fields null, so they remain readable on the fragment
    // after the views are released.
    target.CONDENSED_TYPEFACE = res.getString(R.string.typeface_condensed);
    target.BOLD_TYPEFACE = res.getString(R.string.typeface_bold);
    target.DESIRED_TEMPERATURE = res.getString(R.string.desired_temperature);
    target.NOT_SET_STRING = res.getString(R.string.not_set);
    target.DEVICES_PREFERENCE_LABEL = res.getString(R.string.label_smart_gadgets);
    target.GLOSSARY_PREFERENCE_LABEL = res.getString(R.string.label_glossary);
    target.CONNECTION_HEADER = res.getString(R.string.header_connections);
    target.TEMPERATURE_PREFERENCE_LABEL = res.getString(R.string.label_temperature_unit);
    target.DESIRED_TEMPERATURE_VALUE = res.getString(R.string.desired_temperature_value);
    target.DESIRED_HUMIDITY_VALUE = res.getString(R.string.desired_humidity_value);
    target.DEVICE_NAME = res.getString(R.string.header_device_name);
    target.ALARM_TEMPERATURE_TITLE = res.getString(R.string.alert_type_title_temperature);
    target.ALARM_HUMIDITY_TITLE = res.getString(R.string.alert_type_title_humidity);
    target.DEVICE_SCENES = res.getString(R.string.header_device_scenes);
    target.DEVICE_DESIRED_TEMP = res.getString(R.string.header_device_desired_temp);
    target.DEVICE_DESIRED_HUMIDITY = res.getString(R.string.header_device_desired_humidity);
    target.DEVICE_TEMP_CALI = res.getString(R.string.header_device_temp_cali);
    target.DEVICE_SETTING_DESIRED_CONDITIONS = res.getString(R.string.device_setting_desired_conditions);
    target.DEVICE_SETTING_DESIRED_TEMPERATURE_TITLE = res.getString(R.string.desired_temperature_title);
    target.DEVICE_SETTING_CALI = res.getString(R.string.device_setting_calibration);
    target.TEMPERATURE_UPLOAD_TIME_STRING = res.getString(R.string.temperature_upload_time);
    target.TEMPERATURE_UPLOAD_TIME_UNIT = res.getString(R.string.temperature_upload_time_unit);
    target.TEMPERATURE_SENSITIVITY_STRING = res.getString(R.string.temperature_sensitivity_string);
    target.HUMIDITY_SENSITIVITY_STRING = res.getString(R.string.humidity_sensitivity_string);
    target.TEMP_DESIRED_SETTINGS_TITLE = res.getString(R.string.temperature_min_max_title);
    target.HUMIDITY_DESIRED_SETTINGS_TITLE = res.getString(R.string.humidity_min_max_title);
    target.SHARE_DEVICE_TITLE = res.getString(R.string.share_device_title);
    target.SHARE_DEVICE_TIP = res.getString(R.string.shared_users_tip);
    target.SHARE_DEVICE_INFORMATION = res.getString(R.string.share_device_information);
    target.DEVICE_HUMIDITY_CALI = res.getString(R.string.header_device_humidity_cali);
    target.DEVICE_ALERT_MESSAGES = res.getString(R.string.header_device_alert_message);
    target.DEVICE_ADDRESS = res.getString(R.string.header_device_address);
    target.DEVICE_SIGNAL = res.getString(R.string.header_device_signal);
    target.DEVICE_UPDATA = res.getString(R.string.header_device_updata);
    target.USER_PREFERENCES_HEADER = res.getString(R.string.header_device_setting);
    target.APP_INFORMATION_HEADER = res.getString(R.string.header_device_information);
    target.APP_ALARM_SETTING_HEADER = res.getString(R.string.header_device_alarm);
    target.FAHRENHEIT_UNIT = res.getString(R.string.unit_fahrenheit);
    target.CELSIUS_UNIT = res.getString(R.string.unit_celsius);
    target.HUMIDITY_UNIT = res.getString(R.string.unit_humidity);
    target.DEFAULT_STRING = res.getString(R.string.default_string);
    // Stored like the other strings but serves as the start of an image URI, not as visible text.
    target.DRAWABLE_STRING = res.getString(R.string.image_uri_drawable_string_start);
    target.DEVICE_MODE = res.getString(R.string.header_device_mode);
    target.MODE_SENSITIVE = res.getString(R.string.header_device_mode_sensitive);
    target.MODE_NORMAL = res.getString(R.string.header_device_mode_normal);
    target.MODE_SAVE_POWER = res.getString(R.string.header_device_mode_save_power);
    target.MODE_LOGGER = res.getString(R.string.header_device_mode_logger);
    target.DELETE_DEVICE = res.getString(R.string.delete_device);
    target.UNSHARE_STRING = res.getString(R.string.unshare_device_button);
    target.DELETE_DEVICE_ONLY = res.getString(R.string.delete_device_only);
    target.DELETE_DEVICE_ALL = res.getString(R.string.delete_device_all);
    target.SETTING_WORKING_MODE = res.getString(R.string.working_mode_setting);
    target.SETTING_WORKING_MODE_SUCCESS = res.getString(R.string.working_mode_setting_success);
    target.SETTING_WORKING_MODE_FAILED = res.getString(R.string.working_mode_setting_failed);
    target.SETTING_CALIBRATION_STR = res.getString(R.string.calibration_setting);
    target.SETTING_CALIBRATION_SUCCESS_STR = res.getString(R.string.calibration_setting_success);
    target.SETTING_CALIBRATION_FAILED_STR = res.getString(R.string.calibration_setting_failed);
    target.SETTING_DEVICE_VERSION_STR = res.getString(R.string.device_version_setting);
    target.SETTING_DEVICE_VERSION_FAILED_STR = res.getString(R.string.device_version_setting_failed);
    target.SETTING_DEVICE_BLE_FAILED_STR = res.getString(R.string.device_setting_by_ble_failed);
    target.SETTING_DEVICE_VERSION_UPDATE_WAITING_STR = res.getString(R.string.device_version_update_waiting);
    target.UPDATE_SETTING = res.getString(R.string.update_setting_string);
  }

  /**
   * Must be called at most once per binding; it releases view references so the fragment does not
   * keep a destroyed view hierarchy alive.
   */
  @Override
  public void unbind() {
    DeviceSettingFragment target = this.target;
    // A second call fails loudly instead of doing nothing, because cameraIconView would already be
    // null at that point.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are cleared. The string fields set in the constructor keep their
    // values.
    target.mBattery = null;
    target.mBatteryIcon = null;
    target.mDeviceIcon = null;
    target.mDeviceName = null;
    target.mLocationText = null;
    target.mShareState = null;
    target.mCameraIcon = null;
    target.mHeadBgImg = null;
    target.mHeadInformation = null;
    target.mHeaderDefaultIcon = null;

    // The anonymous listener holds the fragment, so detaching it stops clicks from reaching the
    // fragment after unbinding and drops that reference.
    cameraIconView.setOnClickListener(null);
    cameraIconView = null;
  }
}
