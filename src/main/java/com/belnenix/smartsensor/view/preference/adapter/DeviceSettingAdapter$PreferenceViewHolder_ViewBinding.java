/*
 * Fills and later clears the three view fields of a DeviceSettingAdapter row holder. The
 * constructor finds each id under the given row view and assigns it with its expected type. unbind
 * drops the holder reference before nulling the fields, so a second unbind call throws.
 */
package com.belnenix.smartsensor.view.preference.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnenix.smartsensor.R;

public class DeviceSettingAdapter$PreferenceViewHolder_ViewBinding implements Unbinder {
  private DeviceSettingAdapter.PreferenceViewHolder target;

  public DeviceSettingAdapter$PreferenceViewHolder_ViewBinding(
      DeviceSettingAdapter.PreferenceViewHolder target, View source) {
    this.target = target;

    // ButterKnife throws if the id is missing or the view has another type, and the quoted text
    // names the field in that error.
    target.summaryTextView = Utils.findRequiredViewAsType(source, R.id.preference_summary, "field 'summaryTextView'", TextView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.preference_title, "field 'titleTextView'", TextView.class);
    target.icon_tip = Utils.findRequiredViewAsType(source, R.id.icon_tip, "field 'icon_tip'", ImageView.class);
  }

  @Override
  public void unbind() {
    DeviceSettingAdapter.PreferenceViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.summaryTextView = null;
    target.titleTextView = null;
    target.icon_tip = null;
  }
}
