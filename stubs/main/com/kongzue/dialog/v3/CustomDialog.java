/*
 * Stand-in for kongzue DialogV3's CustomDialog (no registry serves it). Inflates the given layout
 * into a dialog, hands the inflated view to the OnBindView callback, then shows it centred or, with
 * ALIGN.BOTTOM, as a full-width sheet at the bottom of the screen.
 */
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import com.kongzue.dialog.util.BaseDialog;

public class CustomDialog extends BaseDialog {

    public interface OnBindView {
        void onBind(CustomDialog dialog, View v);
    }

    private final int layoutResId;
    private final ALIGN align;
    private final boolean fullWidth;
    private final OnBindView onBindView;

    private CustomDialog(AppCompatActivity activity, int layoutResId, boolean cancelable, boolean fullWidth,
                         ALIGN align, OnBindView onBindView) {
        super(activity);
        this.layoutResId = layoutResId;
        this.cancelable = cancelable;
        this.fullWidth = fullWidth;
        this.align = align;
        this.onBindView = onBindView;
    }

    /** A centred dialog of the layout, cancelable. */
    public static CustomDialog show(AppCompatActivity activity, int layoutResId, OnBindView onBindView) {
        return show(activity, layoutResId, true, false, ALIGN.CENTER, onBindView);
    }

    /**
     * A dialog of the layout placed by align; cancelable lets back and outside taps close it,
     * fullWidth stretches it across the screen.
     */
    public static CustomDialog show(AppCompatActivity activity, int layoutResId, boolean cancelable, boolean fullWidth,
                                    ALIGN align, OnBindView onBindView) {
        CustomDialog customDialog = new CustomDialog(activity, layoutResId, cancelable, fullWidth, align, onBindView);
        customDialog.showDialog();
        return customDialog;
    }

    @Override
    protected Dialog createDialog() {
        AppCompatDialog appCompatDialog = new AppCompatDialog(activity);
        appCompatDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout container = new FrameLayout(activity);
        View root = LayoutInflater.from(activity).inflate(layoutResId, container, false);
        container.addView(root);
        appCompatDialog.setContentView(container);
        Window window = appCompatDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (align == ALIGN.BOTTOM) {
                window.setGravity(Gravity.BOTTOM);
            }
            if (fullWidth || align == ALIGN.BOTTOM) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        // The callback may change cancelable or the dismiss listener; both are read after this.
        dialog = appCompatDialog;
        if (onBindView != null) {
            onBindView.onBind(this, root);
        }
        return appCompatDialog;
    }
}
