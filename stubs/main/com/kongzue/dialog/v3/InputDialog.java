/*
 * Stand-in for kongzue DialogV3's InputDialog (no registry serves it). An AlertDialog with a title,
 * an optional message and one text field; OK hands the typed text to its listener, and a listener
 * returning false (or none) closes the dialog.
 */
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

/**
 * The text and button setters only store values, and createDialog reads them once at show, so
 * calling them afterwards changes nothing on screen. onShown rebinds OK so that a listener
 * returning true keeps the dialog open. A cancel button, if one is set, simply closes the dialog.
 */
public class InputDialog extends BaseDialog {

    private int titleResId;
    private CharSequence message;
    private String inputText;
    private int hintResId;
    private int okResId;
    private int cancelResId;
    private OnInputDialogButtonClickListener okListener;
    private EditText input;

    private InputDialog(AppCompatActivity activity) {
        super(activity);
    }

    public static InputDialog build(AppCompatActivity activity) {
        return new InputDialog(activity);
    }

    public InputDialog setTitle(int titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    /** A null message shows none. */
    public InputDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public InputDialog setInputText(String inputText) {
        this.inputText = inputText;
        return this;
    }

    public InputDialog setHintText(int hintResId) {
        this.hintResId = hintResId;
        return this;
    }

    public InputDialog setOkButton(int textResId, OnInputDialogButtonClickListener listener) {
        this.okResId = textResId;
        this.okListener = listener;
        return this;
    }

    public InputDialog setCancelButton(int textResId) {
        this.cancelResId = textResId;
        return this;
    }

    @Override
    public InputDialog setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    public InputDialog show() {
        showDialog();
        return this;
    }

    @Override
    protected Dialog createDialog() {
        input = new EditText(activity);
        input.setSingleLine(true);
        if (inputText != null) {
            input.setText(inputText);
            input.setSelection(inputText.length());
        }
        if (hintResId != 0) {
            input.setHint(hintResId);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(input);
        if (titleResId != 0) {
            builder.setTitle(titleResId);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(okResId != 0 ? okResId : android.R.string.ok, null);
        if (cancelResId != 0) {
            builder.setNegativeButton(cancelResId, null);
        }
        return builder.create();
    }

    /** OK hands over the typed text; a listener returning true keeps the dialog open. */
    @Override
    protected void onShown() {
        Button ok = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        ok.setOnClickListener(v -> {
            if (okListener == null || !okListener.onClick(this, v, input.getText().toString())) {
                doDismiss();
            }
        });
    }
}
