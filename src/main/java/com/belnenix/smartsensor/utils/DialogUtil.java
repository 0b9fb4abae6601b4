package com.belnenix.smartsensor.utils;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Plain AlertDialogs. The listener gets BUTTON_POSITIVE or BUTTON_NEGATIVE as which; the callers
 * dismiss the dialog themselves.
 */
public class DialogUtil {

    public static void simpleConfirmDialog(Activity activity, String title, String msg,
                                           DialogInterface.OnClickListener listener) {
        simpleConfirmDialogDual(activity, title, msg, activity.getString(android.R.string.ok),
                activity.getString(android.R.string.cancel), listener);
    }

    /**
     * One button only.
     */
    public static void simpleTipDialog(Activity activity, String msg, DialogInterface.OnClickListener listener) {
        simpleConfirmDialogDual(activity, "", msg, activity.getString(android.R.string.ok), null, listener);
    }

    /**
     * A null negativeText leaves the negative button out.
     */
    public static void simpleConfirmDialogDual(Activity activity, String title, String msg, String positiveText,
                                               String negativeText, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(positiveText, listener);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, listener);
        }
        builder.create().show();
    }
}
