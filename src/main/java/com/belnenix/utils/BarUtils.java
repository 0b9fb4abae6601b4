/*
 * Tints the window's status bar with a colour darkened by an alpha, and pushes a view down by the
 * system's status bar height.
 */
package com.belnenix.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Status bar colour and room for the status bar above a layout.
 */
public class BarUtils {

    /**
     * alpha 0..255 darkens color towards black; 0 keeps it.
     */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        // Example: red 200 with alpha 51 gives keep 0.8, so 200 × 0.8 + 0.5 = 160.5, truncated to
        // 160; the +0.5 rounds, and alpha 255 yields black.
        float keep = 1 - alpha / 255f;
        int statusBarColor = Color.argb(255, (int) (Color.red(color) * keep + 0.5),
                (int) (Color.green(color) * keep + 0.5), (int) (Color.blue(color) * keep + 0.5));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(statusBarColor);
    }

    public static void addMarginTopEqualStatusBarHeight(View view) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Adds to the current margin, so a second call doubles the offset; the view's params must
        // be MarginLayoutParams or the cast throws.
        params.topMargin += getStatusBarHeight();
        view.setLayoutParams(params);
    }

    private static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the system has no such dimension.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
