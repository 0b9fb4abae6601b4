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
      // Forwards everything, including the clicked view, to the fragment method as named. All
      // picker logic lives there.
      this.fragment._lambda$null$13$SmartSensorPreferenceFragment(this.dialog, this.numberPicker1, this.numberPicker2, this.numberPicker3, this.numberPicker4, this.items, view);
   }
}
