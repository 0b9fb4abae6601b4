/*
 * Stand-in for kongzue DialogV3's BottomMenu (no registry serves it). A full-width list at the
 * bottom of the screen with one row per item and a cancel row; choosing a row closes the menu and
 * reports the item's text and index.
 */
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;

/**
 * Items and listener are read only in createDialog, which runs once when show is called. Every
 * row, the cancel row included, closes the menu before anything else happens. Only the item rows
 * then pass their text and index to the listener; cancel reports nothing to it.
 */
public class BottomMenu extends BaseDialog {

    private final String[] items;
    private final OnMenuItemClickListener listener;

    private BottomMenu(AppCompatActivity activity, String[] items, OnMenuItemClickListener listener) {
        super(activity);
        this.items = items;
        this.listener = listener;
    }

    public static BottomMenu show(AppCompatActivity activity, String[] items, OnMenuItemClickListener listener) {
        BottomMenu bottomMenu = new BottomMenu(activity, items, listener);
        bottomMenu.showDialog();
        return bottomMenu;
    }

    @Override
    protected Dialog createDialog() {
        AppCompatDialog appCompatDialog = new AppCompatDialog(activity);
        appCompatDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            TextView row = row(items[i]);
            row.setOnClickListener(v -> {
                doDismiss();
                if (listener != null) {
                    listener.onClick(items[index], index);
                }
            });
            list.addView(row);
        }
        TextView cancel = row(activity.getString(android.R.string.cancel));
        cancel.setTextColor(Color.GRAY);
        cancel.setOnClickListener(v -> doDismiss());
        list.addView(cancel);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        appCompatDialog.setContentView(scroll);
        Window window = appCompatDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return appCompatDialog;
    }

    private TextView row(String text) {
        TextView row = new TextView(activity);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                activity.getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(Color.BLACK);
        row.setText(text);
        return row;
    }
}
