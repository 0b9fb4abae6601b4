/*
 * Stand-in for the chart library's ViewPortHandler (the chart library is served by no registry).
 * Holds the chart's content area and the touch matrix that gives the visible x window. The matrix
 * works in units of the content width: scale x is the zoom factor (1 = all data visible) and
 * translate x is the left shift of the zoomed content (0 down to 1 - scale), so two charts with
 * the same data range show the same window when their matrices are equal. Only x is zoomed and
 * panned; the other matrix values are kept neutral.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class ViewPortHandler {

    private final Matrix matrixTouch = new Matrix();
    private final RectF contentRect = new RectF();
    private final float[] values = new float[9];
    private float minScaleX = 1f;
    private float maxScaleX = Float.MAX_VALUE;

    public Matrix getMatrixTouch() {
        return matrixTouch;
    }

    /** Takes over the given matrix (kept within the zoom and pan limits) and redraws if asked. */
    public void refresh(Matrix newMatrix, View chart, boolean invalidate) {
        if (newMatrix != matrixTouch) { // Robolectric's Matrix.set(itself) resets it
            matrixTouch.set(newMatrix);
        }
        limit();
        if (invalidate) {
            chart.invalidate();
        }
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public void setScaleLimits(float minScaleX, float maxScaleX) {
        this.minScaleX = minScaleX;
        this.maxScaleX = maxScaleX;
        limit();
    }

    public float getScaleX() {
        matrixTouch.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getTransX() {
        matrixTouch.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    /** Sets the zoom and left shift directly (in content widths), within the limits. */
    public void setScaleAndTrans(float scaleX, float transX) {
        matrixTouch.reset();
        matrixTouch.postScale(scaleX, 1f);
        matrixTouch.postTranslate(transX, 0f);
        limit();
    }

    /** Pans by a distance in pixels. */
    public void translatePixels(float dx) {
        float width = contentRect.width();
        if (width > 0) {
            setScaleAndTrans(getScaleX(), getTransX() + dx / width);
        }
    }

    /** Zooms by factor around the pixel x focus. */
    public void zoomAtPixel(float factor, float focusX) {
        float width = contentRect.width();
        float focus = width > 0 ? (focusX - contentRect.left) / width : 0.5f;
        float scale = getScaleX();
        float trans = getTransX();
        float newScale = Math.max(minScaleX, Math.min(maxScaleX, scale * factor));
        // keep the content point under the focus where it is
        float newTrans = focus - (focus - trans) * newScale / scale;
        setScaleAndTrans(newScale, newTrans);
    }

    private void limit() {
        matrixTouch.getValues(values);
        float scale = Math.max(minScaleX, Math.min(maxScaleX, values[Matrix.MSCALE_X]));
        if (scale < 1f || Float.isNaN(scale)) {
            scale = 1f;
        }
        float trans = Math.max(1f - scale, Math.min(0f, values[Matrix.MTRANS_X]));
        matrixTouch.setValues(new float[]{scale, 0f, trans, 0f, 1f, 0f, 0f, 0f, 1f});
    }
}
