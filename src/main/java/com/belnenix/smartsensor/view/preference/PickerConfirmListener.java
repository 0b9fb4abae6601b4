package com.belnenix.smartsensor.view.preference;

import android.view.View;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.kongzue.dialog.v3.CustomDialog;

import java.util.List;

/**
 * Holds the dialog, four pickers and item list captured when it was built. Each click hands these
 * same objects on.
 */
public final class PickerConfirmListener implements View.OnClickListener {
   public final SmartSensorPreferenceFragment fragment;
   public final CustomDialog dialog;
   public final NumberPickerView numberPicker1;
   public final NumberPickerView numberPicker2;
   public final NumberPickerView numberPicker3;
   public final NumberPickerView numberPicker4;
   /**
    * Raw List, so its element type is fixed only by how the fragment method reads it.
    */
   public final List items;

   public PickerConfirmListener(SmartSensorPreferenceFragment fragment, CustomDialog dialog, NumberPickerView picker1, NumberPickerView picker2, NumberPickerView picker3, NumberPickerView picker4, List items) {
      this.fragment = fragment;
      this.dialog = dialog;
      this.numberPicker1 = picker1;
      this.numberPicker2 = picker2;
      this.numberPicker3 = picker3;
      this.numberPicker4 = picker4;
      this.items = items;
   }

   @Override
   public final void onClick(View view) {
      // Does what the quiet-hours confirm does: closes the dialog and saves the start and end
      // times of the four pickers with the repeat day boxes in items.
      this.dialog.doDismiss();
      this.fragment.saveAlarmSettings(this.items, this.numberPicker1.getValue(), this.numberPicker2.getValue(), this.numberPicker3.getValue(), this.numberPicker4.getValue());
   }
}
