/*
 * Stand-in for kongzue DialogV3 (no registry serves it): a dialog button was pressed.
 * Returning true keeps the dialog open, false closes it.
 */
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface OnDialogButtonClickListener {
    boolean onClick(BaseDialog baseDialog, View v);
}
