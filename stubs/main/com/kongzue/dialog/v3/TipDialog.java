/*
 * Stand-in for kongzue DialogV3's TipDialog (no registry serves it). A small centred box with a
 * success tick (or a spinner while waiting, see WaitDialog) and a text. A tip closes by
 * itself after its tip time; a wait box stays until dismissed. Only one wait/tip box shows at a
 * time: a new one replaces the previous one, and the static dismiss() closes the current one.
 */
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

public class TipDialog extends BaseDialog {

    public enum TYPE {
        SUCCESS
    }

    private static final int DEFAULT_TIP_TIME = 1500;
    private static TipDialog current;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoDismiss = this::doDismiss;
    private final String text;
    /** Null for a wait box. */
    private final TYPE type;
    private DialogSettings.THEME theme = DialogSettings.THEME.DARK;
    private LinearLayout box;
    private TextView textView;
    private TextView markView;

    protected TipDialog(AppCompatActivity activity, String text, TYPE type) {
        super(activity);
        this.text = text;
        this.type = type;
        this.cancelable = false;
    }

    public static TipDialog show(AppCompatActivity activity, String text, TYPE type) {
        TipDialog tipDialog = new TipDialog(activity, text, type);
        tipDialog.showAsCurrent();
        tipDialog.setTipTime(DEFAULT_TIP_TIME);
        return tipDialog;
    }

    /** Closes the wait or tip box that is showing, if any. */
    public static void dismiss() {
        if (current != null) {
            current.doDismiss();
        }
    }

    protected void showAsCurrent() {
        dismiss();
        current = this;
        showDialog();
    }

    public TipDialog setTheme(DialogSettings.THEME theme) {
        this.theme = theme;
        applyTheme();
        return this;
    }

    /** Closes this tip after the given milliseconds from now. */
    public TipDialog setTipTime(int millis) {
        handler.removeCallbacks(autoDismiss);
        handler.postDelayed(autoDismiss, millis);
        return this;
    }

    @Override
    public void doDismiss() {
        handler.removeCallbacks(autoDismiss);
        if (current == this) {
            current = null;
        }
        super.doDismiss();
    }

    @Override
    protected Dialog createDialog() {
        AppCompatDialog appCompatDialog = new AppCompatDialog(activity);
        appCompatDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(20);
        box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth(dp(120));
        View top;
        if (type == null) {
            top = new ProgressBar(activity);
        } else {
            markView = new TextView(activity);
            markView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            markView.setGravity(Gravity.CENTER);
            markView.setText("\u2713");
            top = markView;
        }
        box.addView(top);
        textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, dp(10), 0, 0);
        textView.setText(text);
        textView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        box.addView(textView);
        applyTheme();
        appCompatDialog.setContentView(box);
        if (appCompatDialog.getWindow() != null) {
            appCompatDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return appCompatDialog;
    }

    private void applyTheme() {
        if (box == null) {
            return;
        }
        boolean light = theme == DialogSettings.THEME.LIGHT;
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(10));
        background.setColor(light ? Color.WHITE : 0xE6333333);
        box.setBackground(background);
        int foreground = light ? 0xFF333333 : Color.WHITE;
        textView.setTextColor(foreground);
        if (markView != null) {
            markView.setTextColor(foreground);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
