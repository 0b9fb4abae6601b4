/*
 * Stand-in for kongzue DialogV3's MessageDialog (no registry serves it). An AlertDialog with title,
 * message, OK and Cancel buttons and a body area that setCustomView fills with a layout, before or
 * after the dialog is shown. Button listeners run on press; returning false closes the dialog.
 */
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class MessageDialog extends BaseDialog {

    public interface OnBindView {
        void onBind(MessageDialog dialog, View v);
    }

    private String title;
    private String message;
    private String okText;
    private String cancelText;
    private OnDialogButtonClickListener okListener;
    private OnDialogButtonClickListener cancelListener;
    private FrameLayout body;
    private int backgroundResId;

    private MessageDialog(AppCompatActivity activity) {
        super(activity);
        body = new FrameLayout(activity);
    }

    /** A dialog that is built but not shown. */
    public static MessageDialog build(AppCompatActivity activity) {
        return new MessageDialog(activity);
    }

    /** Shows a message dialog; a null message or button text leaves that part out. */
    public static MessageDialog show(AppCompatActivity activity, String title, String message, String okButton,
                                     String cancelButton) {
        MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.title = title;
        messageDialog.message = message;
        messageDialog.okText = okButton;
        messageDialog.cancelText = cancelButton;
        messageDialog.showDialog();
        return messageDialog;
    }

    /** Inflates the layout into the dialog body and runs the callback on it. */
    public MessageDialog setCustomView(int layoutResId, OnBindView onBindView) {
        body.removeAllViews();
        View view = LayoutInflater.from(activity).inflate(layoutResId, body, false);
        body.addView(view);
        if (onBindView != null) {
            onBindView.onBind(this, view);
        }
        return this;
    }

    public MessageDialog setOnOkButtonClickListener(OnDialogButtonClickListener listener) {
        this.okListener = listener;
        return this;
    }

    public MessageDialog setOnCancelButtonClickListener(OnDialogButtonClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public MessageDialog setBackgroundResId(int resId) {
        this.backgroundResId = resId;
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(resId);
        }
        return this;
    }

    @Override
    protected Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(body);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (okText != null) {
            builder.setPositiveButton(okText, null);
        }
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, null);
        }
        AlertDialog alertDialog = builder.create();
        if (backgroundResId != 0 && alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawableResource(backgroundResId);
        }
        return alertDialog;
    }

    /**
     * The buttons exist once shown; their handlers read the listeners at press time, so listeners
     * may be set after show, and a listener returning true keeps the dialog open.
     */
    @Override
    protected void onShown() {
        AlertDialog alertDialog = (AlertDialog) dialog;
        Button ok = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (ok != null) {
            ok.setOnClickListener(v -> onButton(okListener, v));
        }
        Button cancel = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (cancel != null) {
            cancel.setOnClickListener(v -> onButton(cancelListener, v));
        }
    }

    private void onButton(OnDialogButtonClickListener listener, View v) {
        if (listener == null || !listener.onClick(this, v)) {
            doDismiss();
        }
    }
}
