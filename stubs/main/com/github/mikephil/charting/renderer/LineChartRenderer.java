/*
 * Stand-in for the chart library's LineChartRenderer (the chart library is served by no registry).
 * Draws a LineChart's data sets on its canvas: the visible stretch of each line (straight, cubic or
 * horizontal Bezier; thinned to the lowest and highest point per pixel column when denser than the
 * screen), its fill, circles and values. setHeartLine (an app-specific addition) colours the lines
 * by two thresholds in the drawn values' units: one colour below low, one between, one above high.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;
import java.util.Locale;

public class LineChartRenderer {

    private static final float BEZIER_INTENSITY = 0.2f;

    private final LineChart chart;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean heartLine;
    private float heartLow;
    private float heartHigh;
    private int[] heartColors;

    public LineChartRenderer(LineChart chart) {
        this.chart = chart;
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        valuePaint.setTextAlign(Paint.Align.CENTER);
    }

    /** colors: {below low, between, above high}. */
    public void setHeartLine(boolean enable, float low, float high, int[] colors) {
        heartLine = enable;
        heartLow = low;
        heartHigh = high;
        heartColors = colors;
    }

    /** Index of the entry whose x is nearest to x (entries in ascending x, not empty). */
    public static int indexOfNearestX(List<Entry> entries, float x) {
        int low = 0;
        int high = entries.size() - 1;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (entries.get(mid).getX() < x) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        if (low > 0 && Math.abs(entries.get(low - 1).getX() - x) <= Math.abs(entries.get(low).getX() - x)) {
            return low - 1;
        }
        return low;
    }

    public void drawData(Canvas canvas, float phaseX) {
        LineData data = chart.getLineData();
        if (data == null) {
            return;
        }
        RectF content = chart.getViewPortHandler().getContentRect();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(i);
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            int from = Math.max(0, indexOfNearestX(entries, chart.getLowestVisibleX()) - 1);
            int to = Math.min(entries.size() - 1, indexOfNearestX(entries, chart.getHighestVisibleX()) + 1);
            to = from + (int) ((to - from) * phaseX);
            int count = to - from + 1;
            int columns = Math.max(1, (int) content.width());
            boolean thinned = count > 2 * columns;
            float[] points = thinned ? thinnedPoints(entries, from, to, columns) : allPoints(entries, from, to);
            drawSet(canvas, set, points, thinned, content);
        }
    }

    private float[] allPoints(List<Entry> entries, int from, int to) {
        float[] points = new float[(to - from + 1) * 2];
        for (int j = from; j <= to; j++) {
            Entry entry = entries.get(j);
            points[(j - from) * 2] = chart.getPixelForX(entry.getX());
            points[(j - from) * 2 + 1] = chart.getPixelForY(entry.getY());
        }
        return points;
    }

    /** Per group of entries, the lowest and the highest one in their own order. */
    private float[] thinnedPoints(List<Entry> entries, int from, int to, int columns) {
        int group = (int) Math.ceil((to - from + 1) / (double) columns);
        int groups = (to - from) / group + 1;
        float[] points = new float[groups * 4];
        int n = 0;
        for (int start = from; start <= to; start += group) {
            int end = Math.min(to, start + group - 1);
            int minIndex = start;
            int maxIndex = start;
            for (int j = start; j <= end; j++) {
                float y = entries.get(j).getY();
                if (y < entries.get(minIndex).getY()) {
                    minIndex = j;
                }
                if (y > entries.get(maxIndex).getY()) {
                    maxIndex = j;
                }
            }
            int first = Math.min(minIndex, maxIndex);
            int second = Math.max(minIndex, maxIndex);
            points[n++] = chart.getPixelForX(entries.get(first).getX());
            points[n++] = chart.getPixelForY(entries.get(first).getY());
            points[n++] = chart.getPixelForX(entries.get(second).getX());
            points[n++] = chart.getPixelForY(entries.get(second).getY());
        }
        float[] used = new float[n];
        System.arraycopy(points, 0, used, 0, n);
        return used;
    }

    private void drawSet(Canvas canvas, LineDataSet set, float[] p, boolean thinned, RectF content) {
        int n = p.length / 2;
        Path path = new Path();
        path.moveTo(p[0], p[1]);
        LineDataSet.Mode mode = thinned ? LineDataSet.Mode.LINEAR : set.getMode();
        for (int j = 1; j < n; j++) {
            float x0 = p[(j - 1) * 2];
            float y0 = p[(j - 1) * 2 + 1];
            float x1 = p[j * 2];
            float y1 = p[j * 2 + 1];
            if (mode == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float midX = (x0 + x1) / 2f;
                path.cubicTo(midX, y0, midX, y1, x1, y1);
            } else if (mode == LineDataSet.Mode.CUBIC_BEZIER) {
                // tangents from the neighbours on each side
                int prev = Math.max(0, j - 2);
                int next = Math.min(n - 1, j + 1);
                // The intensity is fixed at 0.2 here. The library reads it from each set's cubic
                // intensity setting.
                float c1x = x0 + (x1 - p[prev * 2]) * BEZIER_INTENSITY;
                float c1y = y0 + (y1 - p[prev * 2 + 1]) * BEZIER_INTENSITY;
                float c2x = x1 - (p[next * 2] - x0) * BEZIER_INTENSITY;
                float c2y = y1 - (p[next * 2 + 1] - y0) * BEZIER_INTENSITY;
                path.cubicTo(c1x, c1y, c2x, c2y, x1, y1);
            } else {
                path.lineTo(x1, y1);
            }
        }
        if (set.isDrawFilled()) {
            Path fill = new Path(path);
            // The fill always closes at the content bottom. The library closes it at the y
            // position its fill formatter returns.
            fill.lineTo(p[(n - 1) * 2], content.bottom);
            fill.lineTo(p[0], content.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                int saveId = canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                drawable.draw(canvas);
                canvas.restoreToCount(saveId);
            } else {
                // The fill takes the line colour and a fixed alpha of 85. The library uses the
                // set's own fill colour and fill alpha.
                fillPaint.setColor(set.getColor());
                fillPaint.setAlpha(85);
                canvas.drawPath(fill, fillPaint);
            }
        }
        linePaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
        linePaint.setColor(set.getColor());
        linePaint.setShader(heartShader(content));
        canvas.drawPath(path, linePaint);
        linePaint.setShader(null);
        if (thinned) {
            return;
        }
        if (set.isDrawCircles()) {
            float radius = Utils.convertDpToPixel(set.getCircleRadius());
            for (int j = 0; j < n; j++) {
                fillPaint.setColor(set.getCircleColor());
                canvas.drawCircle(p[j * 2], p[j * 2 + 1], radius, fillPaint);
                if (set.isDrawCircleHole()) {
                    fillPaint.setColor(Color.WHITE);
                    // The hole is white at half the circle radius. The library takes the hole
                    // colour and radius from the set's own settings.
                    canvas.drawCircle(p[j * 2], p[j * 2 + 1], radius / 2f, fillPaint);
                }
            }
        }
        if (set.isDrawValues()) {
            valuePaint.setColor(set.getColor());
            valuePaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
            List<Entry> entries = set.getEntries();
            int from = indexOfNearestX(entries, chart.getXForPixel(p[0]));
            for (int j = 0; j < n && from + j < entries.size(); j++) {
                // Values always print with one decimal in English. The library formats them with
                // the set's value formatter.
                String text = String.format(Locale.ENGLISH, "%.1f", entries.get(from + j).getY());
                // The text sits 5 dp above the point. The library lifts it by 1.75 times the
                // circle radius, halved when circles are off.
                canvas.drawText(text, p[j * 2], p[j * 2 + 1] - Utils.convertDpToPixel(5f), valuePaint);
            }
        }
    }

    private Shader heartShader(RectF content) {
        if (!heartLine || heartColors == null || heartColors.length < 3 || heartLow >= heartHigh
                || content.height() <= 0) {
            return null;
        }
        float high = clamp01((chart.getPixelForY(heartHigh) - content.top) / content.height());
        float low = clamp01((chart.getPixelForY(heartLow) - content.top) / content.height());
        int[] colors = {heartColors[2], heartColors[2], heartColors[1], heartColors[1], heartColors[0], heartColors[0]};
        float[] positions = {0f, high, high, low, low, 1f};
        return new LinearGradient(0, content.top, 0, content.bottom, colors, positions, Shader.TileMode.CLAMP);
    }

    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
