/*
 * Shows and hides one app-wide loading dialog held in a static field, so at most one is tracked at
 * a time and each new show replaces or reuses it. Two kinds share the field: a custom Dialog whose
 * text is set through the progress_dialog_message view, and a platform ProgressDialog built by the
 * title/message overloads. Those overloads all funnel into one six-argument method, with resource
 * ids resolved to strings and omitted flags defaulting to false. hideLoading ends either kind and
 * clears the field, while the factory methods at the end build dialogs without storing or showing
 * them.
 */
package com.belnenix.smartsensor.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import com.belnenix.smartsensor.R;

public class ProgressUtil {
    /**
     * The only dialog this class tracks. It is null after hideLoading, or after the simple dialog
     * is cancelled.
     */
    private static Dialog progressDialog;

    /**
     * An existing dialog is reused even if another context created it, except a ProgressDialog of
     * the title/message overloads, which lacks the message view and is dismissed. Cancelling the
     * simple dialog clears the field, so the next call builds a new one. An empty info keeps the
     * previous text.
     */
    public static void showLoading(Context context, String info) {
        if (progressDialog instanceof ProgressDialog) {
            hideLoading();
        }
        if (progressDialog == null) {
            // Built with an empty message, so the text is set only by the step below.
            progressDialog = getSimpleProgressDialog(context,"",(dialog)->{
                progressDialog = null;
            });
        }
        if (!TextUtils.isEmpty(info)) {
            TextView textView = progressDialog.findViewById(R.id.progress_dialog_message);
            textView.setText(info);
        }
        // Showing only when not already visible avoids re-showing an open dialog; the text above
        // is updated either way.
        if (!isShowLoading()){
            progressDialog.show();
        }
    }

    /**
     * Expects the simple dialog from showLoading(Context, String) to be current, because the
     * message view is looked up in that layout. Empty text changes nothing.
     */
    public static void updateLoading(CharSequence message) {
        if (!TextUtils.isEmpty(message)) {
            TextView textView = progressDialog.findViewById(R.id.progress_dialog_message);
            textView.setText(message);
        }
    }
    /**
     * Requires a current dialog. dimAmount (0 to 1) darkens what lies behind, which
     * FLAG_DIM_BEHIND switches on, and alpha sets the dialog window's own opacity.
     */
    public static void setAlpha(float dimAmount,float alpha){
        WindowManager.LayoutParams lp=progressDialog.getWindow().getAttributes();
        lp.dimAmount=dimAmount;
        lp.alpha = alpha;
        progressDialog.getWindow().setAttributes(lp);
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    /**
     * These overloads only fill in defaults: indeterminate false, cancelable false, and a null
     * listener unless one is given.
     */
    public static void showLoading(Context context, CharSequence title, CharSequence message) {
        showLoading(context, title, message, false);
    }

    public static void showLoading(Context context, CharSequence title, int resId) {
        showLoading(context, title, resId, false);
    }

    public static void showLoading(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        showLoading(context, title, message, indeterminate, false, null);
    }

    public static void showLoading(Context context, CharSequence title, int resId, boolean indeterminate) {
        showLoading(context, title, resId, indeterminate, false, null);
    }

    public static void showLoading(Context context, CharSequence title, CharSequence message, boolean indeterminate, android.content.DialogInterface.OnCancelListener cancelListener) {
        showLoading(context, title, message, indeterminate, false, cancelListener);
    }

    public static void showLoading(Context context, CharSequence title, int resId, boolean indeterminate, android.content.DialogInterface.OnCancelListener cancelListener) {
        showLoading(context, title, resId, indeterminate, false, cancelListener);

    }

    public static void showLoading(Context context, CharSequence title, int resId, boolean indeterminate, boolean cancelable, android.content.DialogInterface.OnCancelListener cancelListener) {
        // A null context returns at once and leaves any current dialog as it is.
        if (context == null) return;
        showLoading(context, title, context.getResources().getString(resId), indeterminate, cancelable, cancelListener);

    }


    public static void showLoading(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable,
                                   android.content.DialogInterface.OnCancelListener cancelListener) {
        if (context == null) return;
        // Any current dialog of either kind is dismissed first, so a new ProgressDialog is always
        // built.
        if (progressDialog != null) {
            hideLoading();
        }
        progressDialog = ProgressDialog.show(context, title, message, indeterminate,
                cancelable, cancelListener);
        // Outside touches cancel only when the dialog is cancelable. Cancelling this dialog does
        // not clear the field; hideLoading does.
        progressDialog.setCanceledOnTouchOutside(cancelable);
    }

    public static void showLoading(Context context, int resId) {
        // Resolves the string and takes the simple-dialog path, so the reuse rules of that
        // overload apply.
        showLoading(context, context.getString(resId));
    }


    public static boolean isShowLoading() {
        if (progressDialog == null) return false;
        return progressDialog.isShowing();
    }


    public static void hideLoading() {
        if (progressDialog != null) {
            progressDialog.hide();
            // Any exception from dismiss is printed and swallowed, and the field is cleared
            // regardless.
            try {
                progressDialog.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        progressDialog = null;
    }

    public static ProgressDialog getProgressDialog(Context context, String title, String message) {
        // Returned unshown and not stored, so showLoading and hideLoading do not manage it; the
        // caller must show, update and dismiss it. It is a horizontal, determinate bar using
        // progress_normal, with back press disabled.
        ProgressDialog pDialog = new ProgressDialog(context);
        if (!TextUtils.isEmpty(title)) {
            pDialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            pDialog.setMessage(message);
        }
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(false);
        pDialog.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_normal));
        pDialog.setIndeterminate(false);
        return pDialog;
    }

    public static Dialog getSimpleProgressDialog(Context context,
                                                 String message) {
        return getSimpleProgressDialog(context, message, null);
    }

    public static Dialog getSimpleProgressDialog(Context context,
                                                 String message, DialogInterface.OnCancelListener onCancelListener) {
        Dialog dialog = new Dialog(context, R.style.Progress_Dialog);
        dialog.setContentView(R.layout.progress_dialog_h);
        if (!TextUtils.isEmpty(message)) {
            TextView textView = dialog
                    .findViewById(R.id.progress_dialog_message);
            textView.setText(message);
        }
        // Back press cancels but outside touches do not. The listener is attached only when given,
        // so a dialog from the two-argument overload clears nothing on cancel.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        if (onCancelListener != null) {
            dialog.setOnCancelListener(onCancelListener);
        }
        return dialog;
    }
}
