/*
 * Static factories build themed dialogs from layouts: a loading dialog with text and a progress
 * wheel, an error dialog, and a two-option device type chooser in two placements. Each factory
 * replaces the static customProgressDialog with its new dialog, and getInstance returns that
 * shared dialog or makes a bare one. closeDialog dismisses and clears it, so only the most
 * recently created dialog is tracked. Each constructor also overwrites the static context that
 * setTextView uses.
 */
package com.belnenix.smartsensor.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnenix.smartsensor.R;

import java.util.List;

public class LoadingActivityDialog extends Dialog {

    private static List<CheckBox> checkBoxes;
    /**
     * Shared by all static methods and closeDialog; holds only the latest dialog made by a factory
     * or getInstance.
     */
    private static LoadingActivityDialog customProgressDialog = null;
    private static TextView textView;
    private static CheckBox monCb;
    private static CheckBox tueCb;
    private static CheckBox wedCb;
    private static CheckBox thursCb;
    private static CheckBox friCb;
    private static CheckBox satCb;
    private static CheckBox sunCb;
    private static RelativeLayout monLl;
    private static RelativeLayout tueLl;
    private static RelativeLayout wedLl;
    private static RelativeLayout thursLl;
    private static RelativeLayout sunLl;
    private static RelativeLayout satLl;
    private static RelativeLayout friLl;

    /**
     * Set by every constructor, so it is the context of the most recently constructed dialog.
     */
    private static Context context;

    /**
     * The returned dialog has no content view unless a factory made it; the lock keeps concurrent
     * first calls from creating two.
     */
    public static LoadingActivityDialog getInstance(Context context) {
        //双层同步锁
        synchronized (LoadingActivityDialog.class) {
            if (null == customProgressDialog) {
                synchronized (LoadingActivityDialog.class) {
                    if (null == customProgressDialog) {
                        customProgressDialog = new LoadingActivityDialog(context, R.style.CustomProgressDialog);
                    }
                }
            }
            return customProgressDialog;
        }
    }

    public LoadingActivityDialog(Context context) {
        super(context);
        LoadingActivityDialog.context = context;
    }

    public LoadingActivityDialog(Context context, int theme) {
        super(context, theme);
        LoadingActivityDialog.context = context;
    }

    /**
     * Error dialog showing errorMsg. It is cancelable both by touching outside and by the back
     * key.
     */
    public static LoadingActivityDialog createNetErrorDialog(Context context, String errorMsg) {
        // Replaces the shared dialog, so a later closeDialog acts on this one.
        customProgressDialog = new LoadingActivityDialog(context, R.style.CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.dialog_error);
        TextView errorTextView = customProgressDialog.findViewById(R.id.dialog_error_text);
        errorTextView.setText(errorMsg);

        WindowManager.LayoutParams layoutParams = customProgressDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;

        customProgressDialog.setCanceledOnTouchOutside(true);
        customProgressDialog.setCancelable(true);//点击空白取消窗口，点击返回键取消窗口
        return customProgressDialog;
    }

    /**
     * Delegates with id -1 to keep the layout's text, a visible wheel and no cancel on outside
     * touch.
     */
    public static LoadingActivityDialog createDialog(Context context) {
        return createDialog(context,-1,View.VISIBLE,false);
    }

    public static LoadingActivityDialog createDialog(Context context, int id) {
        return createDialog(context,id,View.VISIBLE,false);
    }

    public static LoadingActivityDialog createDialog(Context context, int id, int vis) {
        return createDialog(context,id,vis,false);
    }

    /**
     * id is a string resource id, or -1 to leave the text from the layout; vis is a View
     * visibility value such as VISIBLE or GONE for the progress wheel. The text view is kept in
     * the static textView field.
     */
    public static LoadingActivityDialog createDialog(Context context, int id, int vis,boolean isCanceledOnTouchOutside) {
        customProgressDialog = new LoadingActivityDialog(context, R.style.CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.dialog_loadding);
        textView = customProgressDialog.findViewById(R.id.dialog_text);
        if (id != -1) {
            textView.setText(context.getString(id));
        }

        ProgressWheel progressWheel = customProgressDialog.findViewById(R.id.dialog_ProgressWheel);
        progressWheel.setVisibility(vis);

        WindowManager.LayoutParams layoutParams = customProgressDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;

        // Only outside touches are set here; back-key cancellation stays at the Dialog default.
        customProgressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        return customProgressDialog;
    }

    /**
     * Reports type 0 for the Bluetooth row and 1 for the Wi-Fi row, together with the shared
     * dialog as it is at click time.
     */
    public static LoadingActivityDialog createAddDeviceDialog(Context context, final addDeviceCallBack callBack) {
        customProgressDialog = new LoadingActivityDialog(context, R.style.CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.dialog_add_device);
        RelativeLayout bluetoothLayout = customProgressDialog.findViewById(R.id.add_device_bluetooth_layout);
        RelativeLayout wifiLayout = customProgressDialog.findViewById(R.id.add_device_wifi_layout);

        bluetoothLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onDeviceTypeChosen(0, customProgressDialog);
            }
        });

        wifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onDeviceTypeChosen(1, customProgressDialog);
            }
        });

        //设置Dialog显示在屏幕右上角
        WindowManager.LayoutParams layoutParams = customProgressDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

        customProgressDialog.setCanceledOnTouchOutside(true);
        return customProgressDialog;
    }

    /**
     * Same layout, rows and callbacks as createAddDeviceDialog; only the window is centred instead
     * of top-right.
     */
    public static LoadingActivityDialog createSearchingDeviceDialog(Context context, final addDeviceCallBack callBack) {
        customProgressDialog = new LoadingActivityDialog(context, R.style.CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.dialog_add_device);
        RelativeLayout bluetoothLayout = customProgressDialog.findViewById(R.id.add_device_bluetooth_layout);
        RelativeLayout wifiLayout = customProgressDialog.findViewById(R.id.add_device_wifi_layout);

        bluetoothLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onDeviceTypeChosen(0, customProgressDialog);
            }
        });

        wifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onDeviceTypeChosen(1, customProgressDialog);
            }
        });

        WindowManager.LayoutParams layoutParams = customProgressDialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;

        customProgressDialog.setCanceledOnTouchOutside(true);
        return customProgressDialog;
    }

    /**
     * Acts on this dialog's own text view; a dialog without one (not from createDialog) is left
     * as it is.
     */
    public void setTextView(int resID) {
        TextView text = findViewById(R.id.dialog_text);
        if (text != null) {
            // The string is looked up through the static context, not through this dialog's own.
            text.setText(context.getString(resID));
        }
    }

    /**
     * Acts on the shared dialog, which need not be this instance; clearing it even when it is not
     * showing makes the next getInstance build a new one.
     */
    public void closeDialog() {
        if (customProgressDialog != null && customProgressDialog.isShowing()) {

            customProgressDialog.dismiss();
        }
        customProgressDialog = null;
    }

    /**
     * type is 0 or 1, as sent by the two device dialog factories.
     */
    public interface addDeviceCallBack {
        void onDeviceTypeChosen(int type, LoadingActivityDialog dialog);
    }

}
