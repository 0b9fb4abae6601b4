/*
 * Draws a centred, upper-cased heading with a thin horizontal rule on each side. The constructor
 * reads the text from the first GraphHeadingView styleable attribute, and init builds the text and
 * line paints with sp-scaled sizes. onDraw puts the text baseline at the view's bottom edge.
 */
package com.belnenix.smartsensor.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.belnenix.smartsensor.R;

public class GraphHeadingView extends View {
    private static final String TAG = "GraphHeadingView";

    private String text = "";
    private Paint headingTextPaint = new Paint();
    private Paint headingLinePaint = new Paint();

    public GraphHeadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GraphHeadingView, 0, 0);

        try {
            // Index 0 is the first attribute of the GraphHeadingView styleable; the text is
            // upper-cased once here, not on every draw.
            this.text = a.getString(0).toUpperCase();
        }
        finally {
            // Recycling in finally returns the TypedArray even when reading the text throws.
            a.recycle();
        }

        init();
    }

    public void init() {
        this.headingTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.headingTextPaint.setStyle(Paint.Style.FILL);
        this.headingTextPaint.setColor(this.getResources().getColor(R.color.sensorpush_dark_blue));
        this.headingTextPaint.setTextSize(getScaledPixels(14));

        this.headingLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.headingLinePaint.setStyle(Paint.Style.STROKE);
        this.headingLinePaint.setColor(this.getResources().getColor(R.color.sensorpush_blue));
        this.headingLinePaint.setAlpha(81);
        this.headingLinePaint.setStrokeWidth(getScaledPixels(1));

        // The minimum height is the text size less 4 px; with 14sp at a scale of 2 the text is 28
        // px, so the minimum height is 24 px.
        this.setMinimumHeight((int) this.headingTextPaint.getTextSize() -4);
    }

    private void drawHeading(Canvas canvas, String heading, int baseline) {
        // In the layout editor preview nothing is drawn.
        if (!this.isInEditMode()) {
            Rect bounds = new Rect();
            // The gap is centred by the measured text width: a 300 px wide view with 100 px of
            // text gives startX = 100.
            this.headingTextPaint.getTextBounds(heading, 0, heading.length(), bounds);

            // text width calculated from same Paint that draws heading
            float startX = ((float) this.getWidth() - bounds.width()) / 2f;

            canvas.drawText(heading, startX, baseline, this.headingTextPaint);

            // The rule sits half a text height above the baseline and then 4 px lower; with 28 px
            // text and a baseline of 40 this gives 40 - 14 + 4 = 30.
            float lineY = (baseline - (this.headingTextPaint.getTextSize() / 2f)) + 4f;
            // The left rule runs from the edge to where the text starts, and the right rule from
            // where the text ends to the far edge, which leaves a gap for the heading.
            canvas.drawLine(0, lineY, startX, lineY, this.headingLinePaint);
            canvas.drawLine(startX + bounds.width(), lineY, this.getWidth(), lineY, this.headingLinePaint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        this.drawHeading(canvas, this.text, this.getHeight());
    }

    public float getScaledPixels(float sp) {
        // Converts with the system-wide display metrics rather than this view's resources; 14sp at
        // a scaled density of 2 gives 28 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }
}
