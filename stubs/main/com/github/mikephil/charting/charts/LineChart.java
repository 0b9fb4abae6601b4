/*
 * Stand-in for the chart library's LineChart (the chart library is served by no registry). Keeps
 * the line data, the x axis, the left and right y axes with their limit lines, the marker and the
 * visible x window (zoom and pan through the view port's touch matrix, bounded by the visible range
 * maximum and minimum), and draws grid, lines (through its LineChartRenderer), axes, labels, limit
 * lines, description, legend and the marker of the highlighted point with plain Canvas calls.
 * Touches go to a ChartTouchListener that pans and zooms along x and reports to the
 * OnChartGestureListener. All data sets are drawn against the left axis' range; y bounds not fixed
 * on the left axis follow the data (the visible part with auto scale on). Temperature sets draw in
 * Fahrenheit while Utils.isFahrenheit() is true (see Entry).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws a line chart with plain Canvas calls. The visible x window is kept as the view port's
 * scale and translation, both measured as shares of the x range, and each draw works out the y
 * range first, then the content rectangle, then grid, data, limit lines, axes, description, legend
 * and highlights.
 */
public class LineChart extends Chart {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final LineChartRenderer renderer = new LineChartRenderer(this);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ChartTouchListener touchListener;
    private LineData data;
    private boolean drawGridBackground;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean doubleTapToZoomEnabled = true;
    private boolean pinchZoomEnabled;
    private boolean dragDecelerationEnabled = true;
    private boolean autoScaleMinMaxEnabled;
    private float visibleXRangeMaximum;
    private float visibleXRangeMinimum;
    /** The y range being drawn, set at the start of each draw. */
    private float yMin;
    private float yMax = 1f;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineChartRenderer getRenderer() {
        return renderer;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public LineData getData() {
        return data;
    }

    public LineData getLineData() {
        return data;
    }

    /** Takes in changed data: the zoom limits follow the new x range; redraws. */
    public void notifyDataSetChanged() {
        applyScaleLimits();
        log("data changed: " + (data == null ? 0 : data.getEntryCount()) + " entries, x " + xMin() + ".." + xMax());
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return scaleXEnabled;
    }

    /** Kept for the app's settings; this stand-in zooms along x only. */
    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return doubleTapToZoomEnabled;
    }

    /** On: a pinch zooms by the finger distance; off: by its horizontal part only. */
    public void setPinchZoom(boolean enabled) {
        pinchZoomEnabled = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoomEnabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        dragDecelerationEnabled = enabled;
    }

    public boolean isDragDecelerationEnabled() {
        return dragDecelerationEnabled;
    }

    /** On: y bounds not fixed on the axis follow the visible points instead of all of them. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMaxEnabled = enabled;
    }

    /** The widest x span that may be visible (limits zooming out). */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
        applyScaleLimits();
        invalidate();
    }

    /** The narrowest x span that may be visible (limits zooming in). */
    public void setVisibleXRangeMinimum(float range) {
        visibleXRangeMinimum = range;
        applyScaleLimits();
        invalidate();
    }

    /** Pans so the window starts at x (as far as the data allows). */
    public void moveViewToX(float x) {
        ViewPortHandler handler = getViewPortHandler();
        float scale = handler.getScaleX();
        handler.setScaleAndTrans(scale, -(x - xMin()) / xRange() * scale);
        invalidate();
    }

    /** Shows all data again (no zoom, no pan) without redrawing. */
    public void fitScreenNotRefresh() {
        getViewPortHandler().setScaleAndTrans(1f, 0f);
    }

    public float getLowestVisibleX() {
        ViewPortHandler handler = getViewPortHandler();
        return xMin() - handler.getTransX() / handler.getScaleX() * xRange();
    }

    public float getHighestVisibleX() {
        ViewPortHandler handler = getViewPortHandler();
        return xMin() + (1f - handler.getTransX()) / handler.getScaleX() * xRange();
    }

    public float getPixelForX(float x) {
        ViewPortHandler handler = getViewPortHandler();
        RectF content = handler.getContentRect();
        return content.left + ((x - xMin()) / xRange() * handler.getScaleX() + handler.getTransX()) * content.width();
    }

    public float getXForPixel(float pixel) {
        ViewPortHandler handler = getViewPortHandler();
        RectF content = handler.getContentRect();
        float share = content.width() > 0 ? (pixel - content.left) / content.width() : 0f;
        return xMin() + (share - handler.getTransX()) / handler.getScaleX() * xRange();
    }

    public float getPixelForY(float y) {
        RectF content = getViewPortHandler().getContentRect();
        return content.bottom - (y - yMin) * phaseY / (yMax - yMin) * content.height();
    }

    /** Marks the point nearest to a touch, or clears the mark when that point is marked already. */
    public void highlightNearest(float pixelX, float pixelY) {
        if (data == null) {
            return;
        }
        float x = getXForPixel(pixelX);
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            List<Entry> entries = ((LineDataSet) data.getDataSetByIndex(i)).getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            Entry entry = entries.get(LineChartRenderer.indexOfNearestX(entries, x));
            float distance = Math.abs(getPixelForY(entry.getY()) - pixelY);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new Highlight(entry.getX(), i);
            }
        }
        Highlight[] current = getHighlighted();
        if (best != null && current != null && current.length == 1 && current[0].getX() == best.getX()
                && current[0].getDataSetIndex() == best.getDataSetIndex()) {
            best = null;
        }
        highlightValue(best, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled() || data == null) {
            return super.onTouchEvent(event);
        }
        if (touchListener == null) {
            touchListener = new ChartTouchListener(this);
        }
        return touchListener.onTouch(event);
    }

    private float xMin() {
        Float fixed = xAxis.getAxisMinimum();
        if (fixed != null) {
            return fixed;
        }
        float[] extent = data == null ? null : data.getXExtent();
        return extent == null ? 0f : extent[0];
    }

    private float xMax() {
        Float fixed = xAxis.getAxisMaximum();
        if (fixed != null) {
            return fixed;
        }
        float[] extent = data == null ? null : data.getXExtent();
        return extent == null ? xMin() + 1f : extent[1];
    }

    private float xRange() {
        float range = xMax() - xMin();
        return range > 0 ? range : 1f;
    }

    private void applyScaleLimits() {
        float range = xRange();
        float minScale = visibleXRangeMaximum > 0 ? range / visibleXRangeMaximum : 1f;
        float maxScale = visibleXRangeMinimum > 0 ? range / visibleXRangeMinimum : Float.MAX_VALUE;
        getViewPortHandler().setScaleLimits(Math.max(1f, minScale), Math.max(1f, maxScale));
    }

    private void computeYRange() {
        float[] extent = null;
        if (data != null) {
            extent = autoScaleMinMaxEnabled
                    ? data.getYExtent(getLowestVisibleX(), getHighestVisibleX())
                    : data.getYExtent(-Float.MAX_VALUE, Float.MAX_VALUE);
        }
        float low = extent == null ? 0f : extent[0];
        float high = extent == null ? 1f : extent[1];
        float space = high > low ? (high - low) * 0.1f : 1f;
        yMin = axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum() : low - space;
        yMax = axisLeft.getAxisMaximum() != null ? axisLeft.getAxisMaximum() : high + space;
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeYRange();
        float pad = Utils.convertDpToPixel(6f);
        labelPaint.setTextSize(Utils.convertDpToPixel(10f));
        float textHeight = labelPaint.getFontSpacing();
        float[] yLabels = axisLeft.computeLabelValues(yMin, yMax);
        float[] rightLabels = axisRight.computeLabelValues(yMin, yMax);

        float left = pad;
        float right = pad;
        float top = Math.max(pad, textHeight / 2f);
        float bottom = Math.max(pad, textHeight / 2f);
        if (axisLeft.isEnabled()) {
            left = Math.max(Utils.convertDpToPixel(axisLeft.getMinWidth()), widest(axisLeft, yLabels) + 2 * pad);
        }
        if (axisRight.isEnabled()) {
            right = Math.max(Utils.convertDpToPixel(axisRight.getMinWidth()), widest(axisRight, rightLabels) + 2 * pad);
        }
        if (xAxis.isEnabled()) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom += textHeight + pad;
            } else {
                top += textHeight + pad;
            }
        }
        Legend legend = getLegend();
        float[] legendSize = legendSize(legend);
        if (legend.isEnabled() && !legend.isDrawInside()) {
            if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                top += legendSize[1] + pad;
            } else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
                bottom += legendSize[1] + pad;
            }
        }
        RectF content = getViewPortHandler().getContentRect();
        content.set(left, top, getWidth() - right, getHeight() - bottom);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        if (drawGridBackground) {
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, linePaint);
        }
        float[] xLabels = xAxis.computeLabelValues(getLowestVisibleX(), getHighestVisibleX());
        if (xAxis.isDrawGridLines()) {
            gridPaint(xAxis);
            for (float x : xLabels) {
                float px = getPixelForX(x);
                canvas.drawLine(px, content.top, px, content.bottom, linePaint);
            }
        }
        if (axisLeft.isDrawGridLines()) {
            gridPaint(axisLeft);
            for (float y : yLabels) {
                float py = getPixelForY(y);
                canvas.drawLine(content.left, py, content.right, py, linePaint);
            }
        }

        int saveId = canvas.save();
        canvas.clipRect(content);
        renderer.drawData(canvas, phaseX);
        drawLimitLines(canvas, axisLeft, content);
        drawLimitLines(canvas, axisRight, content);
        canvas.restoreToCount(saveId);

        drawAxes(canvas, content, xLabels, yLabels, rightLabels, pad, textHeight);

        Description description = getDescription();
        if (description != null && description.isEnabled() && description.getText() != null
                && !description.getText().isEmpty()) {
            labelPaint.setColor(Color.BLACK);
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), content.right - pad, content.bottom - pad, labelPaint);
        }
        if (legend.isEnabled()) {
            drawLegend(canvas, legend, legendSize, content, pad);
        }
        drawHighlights(canvas, content);
    }

    private float widest(AxisBase axis, float[] labels) {
        float widest = 0f;
        for (float value : labels) {
            widest = Math.max(widest, labelPaint.measureText(axis.getValueFormatter().getFormattedValue(value)));
        }
        return widest;
    }

    private void gridPaint(AxisBase axis) {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        linePaint.setColor(axis.getGridColor());
        float[] dash = axis.getGridDash();
        linePaint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
    }

    private void drawLimitLines(Canvas canvas, YAxis axis, RectF content) {
        if (!axis.isEnabled()) {
            return;
        }
        for (LimitLine limitLine : axis.getLimitLines()) {
            float py = getPixelForY(limitLine.getLimit());
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(Utils.convertDpToPixel(limitLine.getLineWidth()));
            linePaint.setColor(limitLine.getLineColor());
            float[] dash = limitLine.getDash();
            linePaint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
            canvas.drawLine(content.left, py, content.right, py, linePaint);
            linePaint.setPathEffect(null);
            if (limitLine.getLabel() != null && !limitLine.getLabel().isEmpty()) {
                labelPaint.setTextSize(Utils.convertDpToPixel(limitLine.getTextSize()));
                labelPaint.setColor(limitLine.getTextColor());
                labelPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(limitLine.getLabel(), content.right - Utils.convertDpToPixel(4f),
                        py - Utils.convertDpToPixel(3f), labelPaint);
                labelPaint.setTextSize(Utils.convertDpToPixel(10f));
            }
        }
    }

    private void drawAxes(Canvas canvas, RectF content, float[] xLabels, float[] yLabels, float[] rightLabels,
                          float pad, float textHeight) {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        linePaint.setPathEffect(null);
        linePaint.setColor(Color.GRAY);
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float axisY = bottom ? content.bottom : content.top;
        if (xAxis.isEnabled()) {
            if (xAxis.isDrawAxisLine()) {
                canvas.drawLine(content.left, axisY, content.right, axisY, linePaint);
            }
            labelPaint.setColor(xAxis.getTextColor());
            labelPaint.setTextAlign(Paint.Align.CENTER);
            float baseline = bottom ? content.bottom + pad + textHeight * 0.8f : content.top - pad;
            for (float x : xLabels) {
                float px = getPixelForX(x);
                if (px < content.left - 1 || px > content.right + 1) {
                    continue;
                }
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(x), px, baseline, labelPaint);
            }
        }
        drawYAxis(canvas, axisLeft, yLabels, content.left, content, pad, textHeight, Paint.Align.RIGHT);
        drawYAxis(canvas, axisRight, rightLabels, content.right, content, pad, textHeight, Paint.Align.LEFT);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] labels, float lineX, RectF content, float pad,
                           float textHeight, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        if (axis.isDrawAxisLine()) {
            canvas.drawLine(lineX, content.top, lineX, content.bottom, linePaint);
        }
        labelPaint.setColor(axis.getTextColor());
        labelPaint.setTextAlign(align);
        float textX = align == Paint.Align.RIGHT ? lineX - pad : lineX + pad;
        for (float y : labels) {
            float py = getPixelForY(y);
            canvas.drawText(axis.getValueFormatter().getFormattedValue(y), textX, py + textHeight * 0.3f, labelPaint);
        }
    }

    /** {width, height} of the legend block. */
    private float[] legendSize(Legend legend) {
        if (data == null || !legend.isEnabled()) {
            return new float[]{0f, 0f};
        }
        labelPaint.setTextSize(Utils.convertDpToPixel(legend.getTextSize()));
        float gap = Utils.convertDpToPixel(6f);
        float width = 0f;
        float height = 0f;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(i);
            float itemWidth = Utils.convertDpToPixel(set.getFormSize()) + gap + labelPaint.measureText(String.valueOf(set.getLabel()));
            float itemHeight = Math.max(labelPaint.getFontSpacing(), Utils.convertDpToPixel(set.getFormSize()));
            if (legend.getOrientation() == Legend.LegendOrientation.HORIZONTAL) {
                width += itemWidth + (i > 0 ? 2 * gap : 0);
                height = Math.max(height, itemHeight);
            } else {
                width = Math.max(width, itemWidth);
                height += itemHeight;
            }
        }
        labelPaint.setTextSize(Utils.convertDpToPixel(10f));
        return new float[]{width, height};
    }

    private void drawLegend(Canvas canvas, Legend legend, float[] size, RectF content, float pad) {
        if (data == null) {
            return;
        }
        float x;
        if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) {
            x = content.left;
        } else if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
            x = content.right - size[0];
        } else {
            x = content.centerX() - size[0] / 2f;
        }
        float y;
        Legend.LegendVerticalAlignment vertical = legend.getVerticalAlignment();
        if (vertical == Legend.LegendVerticalAlignment.TOP) {
            y = legend.isDrawInside() ? content.top + pad : pad;
        } else if (vertical == Legend.LegendVerticalAlignment.BOTTOM) {
            y = legend.isDrawInside() ? content.bottom - pad - size[1] : getHeight() - pad - size[1];
        } else {
            y = content.centerY() - size[1] / 2f;
        }
        labelPaint.setTextSize(Utils.convertDpToPixel(legend.getTextSize()));
        labelPaint.setColor(legend.getTextColor());
        labelPaint.setTextAlign(Paint.Align.LEFT);
        float gap = Utils.convertDpToPixel(6f);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(i);
            float formSize = Utils.convertDpToPixel(set.getFormSize());
            float itemHeight = Math.max(labelPaint.getFontSpacing(), formSize);
            float middle = y + itemHeight / 2f;
            linePaint.setColor(set.getColor());
            linePaint.setPathEffect(null);
            // Only the LINE and SQUARE forms get a shape here, and the label is still shifted
            // right by the form size; the library also draws a filled circle for the CIRCLE form.
            if (legend.getForm() == Legend.LegendForm.LINE) {
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(Utils.convertDpToPixel(set.getFormLineWidth()));
                canvas.drawLine(x, middle, x + formSize, middle, linePaint);
            } else if (legend.getForm() == Legend.LegendForm.SQUARE) {
                linePaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(x, middle - formSize / 2f, x + formSize, middle + formSize / 2f, linePaint);
            }
            String label = String.valueOf(set.getLabel());
            canvas.drawText(label, x + formSize + gap, middle + labelPaint.getTextSize() * 0.35f, labelPaint);
            if (legend.getOrientation() == Legend.LegendOrientation.HORIZONTAL) {
                x += formSize + gap + labelPaint.measureText(label) + 2 * gap;
            } else {
                y += itemHeight;
            }
        }
        labelPaint.setTextSize(Utils.convertDpToPixel(10f));
    }

    private void drawHighlights(Canvas canvas, RectF content) {
        Highlight[] highlighted = getHighlighted();
        if (highlighted == null || data == null) {
            return;
        }
        for (Highlight highlight : highlighted) {
            if (highlight == null || highlight.getDataSetIndex() >= data.getDataSetCount()) {
                continue;
            }
            List<Entry> entries = ((LineDataSet) data.getDataSetByIndex(highlight.getDataSetIndex())).getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            Entry entry = entries.get(LineChartRenderer.indexOfNearestX(entries, highlight.getX()));
            float px = getPixelForX(entry.getX());
            float py = getPixelForY(entry.getY());
            if (px < content.left || px > content.right) {
                continue;
            }
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
            // This stub uses a fixed highlight colour and draws only a vertical line through the
            // point. The library takes the colour from the data set's highlight colour and, by
            // default, also draws a horizontal line through the point.
            linePaint.setColor(Color.rgb(255, 187, 115));
            canvas.drawLine(px, content.top, px, content.bottom, linePaint);
            IMarker marker = getMarker();
            if (marker != null) {
                marker.refreshContent(entry, highlight);
                marker.draw(canvas, px, py);
            }
        }
    }
}
