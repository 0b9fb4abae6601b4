/*
 * Stand-in for kongzue DialogV3's dialog base (no registry serves it). Holds the host activity,
 * the framework dialog that shows the content, the cancelable flag and the dismiss listener, and
 * closes the dialog on doDismiss.
 */
package com.kongzue.dialog.util;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDismissListener;

public abstract class BaseDialog {

    /** Where a custom dialog sits on the screen. */
    public enum ALIGN {
        CENTER, BOTTOM
    }

    protected final AppCompatActivity activity;
    protected Dialog dialog;
    protected boolean cancelable = true;
    protected OnDismissListener onDismissListener;
    /** True from show until the dialog has closed. */
    public boolean isShow;

    protected BaseDialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    /** Builds the framework dialog with the content; called once when the dialog is shown. */
    protected abstract Dialog createDialog();

    protected void showDialog() {
        dialog = createDialog();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setOnDismissListener(d -> {
            isShow = false;
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
        });
        dialog.show();
        isShow = true;
        onShown();
    }

    /** Runs right after the framework dialog is shown (its views exist then). */
    protected void onShown() {
    }

    public BaseDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
        }
        return this;
    }

    public BaseDialog setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    /** Closes the dialog; nothing to do once its activity is gone (its window went with it). */
    public void doDismiss() {
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }
}
