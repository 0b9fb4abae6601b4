/*
 * Stand-in for kongzue DialogV3 (no registry serves it): a button of an input dialog was pressed,
 * with the typed text. Returning true keeps the dialog open, false closes it.
 */
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface OnInputDialogButtonClickListener {
    boolean onClick(BaseDialog baseDialog, View v, String inputStr);
}
