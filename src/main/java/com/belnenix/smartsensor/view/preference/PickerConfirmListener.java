/*
 * Handles the confirm button of a time-range dialog. The constructor captures the fragment, the
 * dialog, four number pickers and a list of items. A click reads the pickers only at that moment,
 * so the saved values match what the user last selected. It then hands the values to the fragment
 * in the order start hour, start minute, end hour, end minute.
 */
package com.belnenix.smartsensor.view.preference;

import android.view.View;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.kongzue.dialog.v3.CustomDialog;

import java.util.List;

public final class PickerConfirmListener implements View.OnClickListener {
   public final SmartSensorPreferenceFragment fragment;
   public final CustomDialog dialog;
   public final NumberPickerView startHourPicker;
   public final NumberPickerView startMinutePicker;
   public final NumberPickerView endHourPicker;
   public final NumberPickerView endMinutePicker;
   /**
    * Kept as a raw List and passed to the fragment unchanged, so its element type is set by
    * saveAlarmSettings.
    */
   public final List items;

   public PickerConfirmListener(SmartSensorPreferenceFragment fragment, CustomDialog dialog, NumberPickerView startHourPicker, NumberPickerView startMinutePicker, NumberPickerView endHourPicker, NumberPickerView endMinutePicker, List items) {
      this.fragment = fragment;
      this.dialog = dialog;
      this.startHourPicker = startHourPicker;
      this.startMinutePicker = startMinutePicker;
      this.endHourPicker = endHourPicker;
      this.endMinutePicker = endMinutePicker;
      this.items = items;
   }

   @Override
   public final void onClick(View view) {
      // Does what the quiet-hours confirm does: closes the dialog and saves the start and end
      // times of the four pickers with the repeat day boxes in items.
      this.dialog.doDismiss();
      // The dialog closes before the save call, so it is already dismissed even if
      // saveAlarmSettings throws.
      this.fragment.saveAlarmSettings(this.items, this.startHourPicker.getValue(), this.startMinutePicker.getValue(), this.endHourPicker.getValue(), this.endMinutePicker.getValue());
   }
}
