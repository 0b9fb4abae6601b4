package com.belnenix.smartsensor.view.comfort_zone.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Comfort-zone plot: temperature on the X axis, relative humidity on the Y axis. Draws the grid,
 * a number at each grid line and the sensor's current reading as a dot.
 */
public class XyPlotView extends View {

    // room for the Y labels on the left and the X labels below; the last X label takes as much on
    // the right, and the top Y label one text height above its line
    private static final float LABEL_SPACE = 40f;
    private static final float TEXT_SIZE = 24f;
    private static final float DOT_RADIUS = 10f;

    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mMinX = 0, mMaxX = 1, mGridX = 1;
    private float mMinY = 0, mMaxY = 1, mGridY = 1;
    // NaN while there is no reading to show
    private float mPointX = Float.NaN, mPointY = Float.NaN;

    public XyPlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGridPaint.setColor(Color.LTGRAY);
        mGridPaint.setStrokeWidth(1f);
        mLabelPaint.setColor(Color.DKGRAY);
        mLabelPaint.setTextSize(TEXT_SIZE);
        mDotPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    public void setXAxis(float min, float max, float gridSize) {
        mMinX = min;
        mMaxX = max;
        mGridX = gridSize;
        invalidate();
    }

    public void setYAxis(float min, float max, float gridSize) {
        mMinY = min;
        mMaxY = max;
        mGridY = gridSize;
        invalidate();
    }

    public void setPoint(float x, float y) {
        mPointX = x;
        mPointY = y;
        invalidate();
    }

    private float toScreenX(float x) {
        return LABEL_SPACE + (x - mMinX) / (mMaxX - mMinX) * (getWidth() - 2 * LABEL_SPACE);
    }

    private float toScreenY(float y) {
        return TEXT_SIZE + (getHeight() - LABEL_SPACE - TEXT_SIZE) * (1 - (y - mMinY) / (mMaxY - mMinY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float bottom = getHeight() - LABEL_SPACE;
        for (float x = mMinX; x <= mMaxX; x += mGridX) {
            float sx = toScreenX(x);
            canvas.drawLine(sx, TEXT_SIZE, sx, bottom, mGridPaint);
            canvas.drawText(String.format(Locale.ENGLISH, "%.0f", x), sx, getHeight() - LABEL_SPACE / 4, mLabelPaint);
        }
        for (float y = mMinY; y <= mMaxY; y += mGridY) {
            float sy = toScreenY(y);
            canvas.drawLine(LABEL_SPACE, sy, getWidth() - LABEL_SPACE, sy, mGridPaint);
            canvas.drawText(String.format(Locale.ENGLISH, "%.0f", y), 0, sy, mLabelPaint);
        }
        // A reading outside the axes is drawn at the nearest edge.
        if (!Float.isNaN(mPointX) && !Float.isNaN(mPointY)) {
            float x = Math.max(mMinX, Math.min(mMaxX, mPointX));
            float y = Math.max(mMinY, Math.min(mMaxY, mPointY));
            canvas.drawCircle(toScreenX(x), toScreenY(y), DOT_RADIUS, mDotPaint);
        }
    }
}
