/*
 * Fills the four view fields of a DeviceSettingSwitchAdapter row holder from a row view and nulls
 * them on unbind: title, switch, content text and arrow icon. Each lookup throws if its id is
 * absent or the view is of another type. unbind clears the target reference first, so calling it
 * twice throws IllegalStateException.
 */
package com.belnenix.smartsensor.view.preference.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnenix.smartsensor.R;

public class DeviceSettingSwitchAdapter$PreferenceViewHolder_ViewBinding implements Unbinder {
  private DeviceSettingSwitchAdapter.PreferenceViewHolder target;

  public DeviceSettingSwitchAdapter$PreferenceViewHolder_ViewBinding(
      DeviceSettingSwitchAdapter.PreferenceViewHolder target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.preference_title, "field 'titleTextView'", TextView.class);
    // The switch is looked up as SwitchCompat, so the layout must use that widget or a subclass.
    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.settings_list_item_switch, "field 'mSwitch'", SwitchCompat.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.preference_content, "field 'mContent'", TextView.class);
    target.mArrow = Utils.findRequiredViewAsType(source, R.id.icon_arrow, "field 'mArrow'", ImageView.class);
  }

  @Override
  public void unbind() {
    DeviceSettingSwitchAdapter.PreferenceViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.mSwitch = null;
    target.mContent = null;
    target.mArrow = null;
  }
}
