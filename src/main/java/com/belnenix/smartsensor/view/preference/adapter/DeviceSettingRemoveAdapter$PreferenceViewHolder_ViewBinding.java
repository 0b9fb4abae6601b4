/*
 * Fills the title field of a DeviceSettingRemoveAdapter row holder from the row view and nulls it
 * again on unbind. The lookup fails if the view is missing or is not a TextView. Because unbind
 * clears the target first, a second call throws.
 */
package com.belnenix.smartsensor.view.preference.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnenix.smartsensor.R;

public class DeviceSettingRemoveAdapter$PreferenceViewHolder_ViewBinding implements Unbinder {
  private DeviceSettingRemoveAdapter.PreferenceViewHolder target;

  public DeviceSettingRemoveAdapter$PreferenceViewHolder_ViewBinding(
      DeviceSettingRemoveAdapter.PreferenceViewHolder target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.preference_title, "field 'titleTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    DeviceSettingRemoveAdapter.PreferenceViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
  }
}
