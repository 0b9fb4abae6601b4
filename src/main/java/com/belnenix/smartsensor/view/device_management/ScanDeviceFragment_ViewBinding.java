/*
 * Connects a ScanDeviceFragment to its inflated layout. The constructor looks up six required
 * views under the source view and stores them in the fragment's fields. It then copies a tablet
 * flag and a set of strings from resources into the fragment. unbind clears the six view fields
 * and the back reference, and may succeed only once per binding. The constructor is marked for the
 * UI thread.
 */
package com.belnenix.smartsensor.view.device_management;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnenix.smartsensor.R;

public class ScanDeviceFragment_ViewBinding implements Unbinder {
  private ScanDeviceFragment target;

  @UiThread
  public ScanDeviceFragment_ViewBinding(ScanDeviceFragment target, View source) {
    this.target = target;

    // Each lookup throws if the ID is missing under source or the view has another type. The
    // quoted field description names the field in that error.
    target.mBackground = Utils.findRequiredViewAsType(source, R.id.scan_background, "field 'mBackground'", FrameLayout.class);
    target.mScanInfoContainer = Utils.findRequiredViewAsType(source, R.id.scanning_info_container, "field 'mScanInfoContainer'", ScrollView.class);
    target.mScanDeviceView = Utils.findRequiredViewAsType(source, R.id.fragment_scan_device_view, "field 'mScanDeviceView'", RelativeLayout.class);
    target.mNoDeviceTitle = Utils.findRequiredViewAsType(source, R.id.no_device_title, "field 'mNoDeviceTitle'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_scan_RecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mScanListHead = Utils.findRequiredViewAsType(source, R.id.scan_list_head, "field 'mScanListHead'", TextView.class);
    // Resources come from the source view's context, so the strings and the tablet flag follow
    // that context's current configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.IS_TABLET = res.getBoolean(R.bool.is_tablet);
    target.CONNECTED_STRING = res.getString(R.string.label_connected);
    target.DISCOVERED_STRING = res.getString(R.string.label_discovered);
    target.DEVICES_TITLE_STRING = res.getString(R.string.devices_name);
    target.DEFAULT_SENSOR_NAME = res.getString(R.string.sensor_name);
    target.DEFAULT_GATEWAY_NAME = res.getString(R.string.hub_name);
    target.DEFAULT_SCENES_STRING = res.getString(R.string.scenes_name_living_room);
    target.NO_NEW_DEVICES_STRING = res.getString(R.string.no_new_devices_tip);
    target.NO_DEVICES_STRING = res.getString(R.string.no_devices_tip);
    target.SENSORS_STRING = res.getString(R.string.label_discovered_sensors);
    target.EMPTY_DEVICE_STRING = res.getString(R.string.label_discovered_empty_device);
    target.GATEWAYS_STRING = res.getString(R.string.label_discovered_gateways);
    target.DEFAULT_STRING = res.getString(R.string.default_string);
    target.TYPEFACE_CONDENSED_LOCATION =  res.getString(R.string.typeface_condensed);
    target.TYPEFACE_BOLD_LOCATION = res.getString(R.string.typeface_bold);
    target.PLEASE_WAIT_STRING = res.getString(R.string.connecting_title);
    target.CONNECTING_TO_DEVICE_PREFIX = res.getString(R.string.connecting_to_device_prefix);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanDeviceFragment target = this.target;
    // A second call throws IllegalStateException. The back reference is cleared before the fields,
    // so this binding no longer holds the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the six view fields are nulled; IS_TABLET and the resource strings stay set on the
    // fragment.
    target.mBackground = null;
    target.mScanInfoContainer = null;
    target.mScanDeviceView = null;
    target.mNoDeviceTitle = null;
    target.mRecyclerView = null;
    target.mScanListHead = null;
  }
}
