/*
 * Marker that a line chart draws over a highlighted point. refreshContent turns the highlighted
 * entry's x into an integer index and shows the y value at that index from the first two data
 * sets, with a unit suffix. It also shows the date and time of the item at the same index in
 * dataPoints, so every data set and dataPoints must share that indexing. draw paints a dot at the
 * point and then a rounded box with a pointer arrow, above the point or below it when there is no
 * room above, shifted sideways to stay inside the chart width. The laid-out text views are then
 * drawn inside the box.
 */
package com.belnenix.smartsensor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.belnenix.libsmartsensor.smartsensor.T201Data;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.peripheral.belnenixSensorUtils.RHTDataPoint;
import com.belnenix.smartsensor.utils.CalcUtils;
import com.belnenix.smartsensor.utils.Settings;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Line chart mark view custom class. this class can draw chart data sets value to the mark view.
 */

public class LineChartMarkView extends MarkerView {

    private final int DEFAULT_INDICATOR_COLOR = 0xFFFF584F;

    /**
     * Converted from dp while fields are initialised, after the superclass constructor has run, so
     * dp2px can already reach the resources.
     */
    private final int ARROW_HEIGHT = dp2px(10);
    private final int ARROW_WIDTH = dp2px(15);
    private final float ARROW_OFFSET = dp2px(2);
    private final float BG_CORNER = dp2px(2);

    /**
     * Filled by ButterKnife.bind in the constructor and null before that call.
     */
    @BindString(R.string.unit_fahrenheit)
    String FAHRENHEIT_UNIT;
    @BindString(R.string.unit_celsius)
    String CELSIUS_UNIT;
    @BindString(R.string.unit_humidity)
    String HUMIDITY_UNIT;

    private boolean mIsFahrenheit = false;

    DecimalFormat df = new DecimalFormat("0.00");

    private TextView tvDate;
    private TextView tvValue0;
    private TextView tvValue1;
    private ValueFormatter valueFormatter;

    private final List<RHTDataPoint> dataPoints;
    private Bitmap bitmapForDot;
    private int bitmapWidth;
    private int bitmapHeight;
    private Context mContext;

    /**
     * Unit suffix for temperature data sets, chosen once in the constructor; a later change of the
     * setting does not reach an existing marker.
     */
    private String temperatureUnit;

    public LineChartMarkView(Context context, ValueFormatter formatter, List<RHTDataPoint> dataPoints) {
        super(context, R.layout.layout_markview);
        // Must run before temperatureUnit is chosen at the end of the constructor, because the
        // unit strings are only set by this binding.
        ButterKnife.bind(this);
        mContext = context;
        valueFormatter = formatter;
        this.dataPoints = dataPoints;
        this.tvDate = findViewById(R.id.tv_date);
        this.tvValue0 = findViewById(R.id.tv_value0);
        this.tvValue1 = findViewById(R.id.tv_value1);

        this.bitmapForDot = getBitmap(context, R.drawable.ic_brightness_curve_point);
        this.bitmapWidth = bitmapForDot.getWidth();
        this.bitmapHeight = bitmapForDot.getHeight();

        mIsFahrenheit = Settings.getInstance().isTemperatureUnitFahrenheit();
        temperatureUnit = mIsFahrenheit ? FAHRENHEIT_UNIT : CELSIUS_UNIT;
    }

    /**
     * Above Lollipop the drawable is rasterised at its intrinsic size onto a new ARGB_8888 bitmap,
     * which also handles drawables that are not bitmap files; older versions decode the resource
     * directly. A drawable with no intrinsic size (-1) makes createBitmap throw.
     */
    private static Bitmap getBitmap(Context context, int drawableId) {
        Bitmap bitmap;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = context.getDrawable(drawableId);
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        }
        return bitmap;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        Chart chartView = getChartView();
        if (chartView instanceof LineChart) {
            LineChart lineChart = (LineChart) getChartView();
            LineData lineData = lineChart.getLineData();
            List<ILineDataSet> dataSets = lineData.getDataSets();
            for (int index = 0; index < dataSets.size(); index++) {
                LineDataSet dataSet = (LineDataSet) dataSets.get(index);
                boolean isTemperatureDataSet = dataSet.isTemperature();
                String valueString;
                // e.g. a highlight at x = 3.0 reads entry 3 of each data set; the cast truncates,
                // so x = 3.7 would also use index 3.
                int x = (int) e.getX();
                Entry entry = dataSet.getEntries().get(x);
                float y = entry.getY();
                valueString = getTemperatureOrHumidityString(y, isTemperatureDataSet);

                // Only the first two data sets have a text view; values of any further set are
                // computed but not shown.
                if (index == 0) {
                    tvValue0.setText(valueString);
                }
                if (index == 1) {
                    tvValue1.setText(valueString);
                }
            }

            // The same index reads dataPoints, so an index past its end throws
            // IndexOutOfBoundsException.
            int pointIndex = (int) e.getX();
            RHTDataPoint dataPoint = dataPoints.get(pointIndex);
            String monthDay = T201Data.getMonthDayString(dataPoint.getTimestamp());
            String time = T201Data.getTimeString(mContext, dataPoint.getTimestamp(), false);
            tvDate.setText(monthDay + ", " + time);
        }
        // Called even for other chart types, where the texts keep their previous values; the base
        // class re-measures and lays out the view with the new text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the marker horizontally with its bottom edge at the point; e.g. a 200x80 view
        // gives (-100, -80).
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    private String getTemperatureOrHumidityString(float value, boolean isTemperatureDataSet) {
        return isTemperatureDataSet ? CalcUtils.scale(value) + temperatureUnit : CalcUtils.scale(value) + HUMIDITY_UNIT;
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        Chart chart = getChartView();
        // Without a chart there is no width to clamp against, so the base class drawing is used
        // unchanged.
        if (chart == null) {
            super.draw(canvas, posX, posY);
            return;
        }

        Paint boxPaint = new Paint();
        boxPaint.setStyle(Paint.Style.FILL);
        boxPaint.setAntiAlias(true);
        boxPaint.setColor(DEFAULT_INDICATOR_COLOR);

        Paint arrowPaint = new Paint();
        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPaint.setAntiAlias(true);
        arrowPaint.setColor(DEFAULT_INDICATOR_COLOR);

        float width = getWidth();
        float height = getHeight();
        // restoreToCount at the end undoes every translation below, so later chart drawing keeps
        // its own origin.
        int saveId = canvas.save();
        // translate to the correct position and draw
        canvas.translate(posX, posY);

        canvas.drawBitmap(bitmapForDot, -bitmapWidth / 2f, -bitmapHeight / 2f, null);

        Path path = new Path();
        // Goes below the point when the box, arrow and half the dot would not fit above it; e.g.
        // height 80, dot 20 and arrow 30px give a limit of 120, so posY 100 draws below.
        if (posY < height + bitmapHeight / 2f + ARROW_HEIGHT) {
            // Moves the origin to the box's bottom centre, leaving the box's top half a dot plus
            // the arrow height below the point.
            canvas.translate(0, height + ARROW_HEIGHT + bitmapHeight / 2f);

            // Near the right edge the box moves left by its overflow; e.g. chart 1080, box 200,
            // posX 1050 gives a shift of 70, so the box spans 880 to 1080, and the arrow tip x
            // undoes the shift to keep pointing at the dot.
            if (posX > chart.getWidth() - width / 2) {

                canvas.translate(-(width / 2 - (chart.getWidth() - posX)), 0);

                path.moveTo(width / 2 - (chart.getWidth() - posX) - ARROW_OFFSET, -(ARROW_HEIGHT + height + ARROW_OFFSET));
                path.lineTo(ARROW_WIDTH / 2f, -(height - BG_CORNER));
                path.lineTo(-ARROW_WIDTH / 2f, -(height - BG_CORNER));
                path.moveTo(width / 2 - (chart.getWidth() - posX) - ARROW_OFFSET, -(ARROW_HEIGHT + height + ARROW_OFFSET));
            } else if (posX > width / 2) {

                path.moveTo(0f, -(ARROW_HEIGHT + height));
                path.lineTo(ARROW_WIDTH / 2f, -(height - BG_CORNER));
                path.lineTo(-ARROW_WIDTH / 2f, -(height - BG_CORNER));
                path.lineTo(0f, -(ARROW_HEIGHT + height));
            } else {
                // Near the left edge the box moves right by its overflow; e.g. posX 40 with a
                // 200-wide box shifts by 60, so the box starts at 0.
                canvas.translate(width / 2 - posX, 0);

                path.moveTo(-(width / 2 - posX) - ARROW_OFFSET, -(ARROW_HEIGHT + height + ARROW_OFFSET));
                path.lineTo(ARROW_WIDTH / 2f, -(height - BG_CORNER));
                path.lineTo(-ARROW_WIDTH / 2f, -(height - BG_CORNER));
                path.moveTo(-(width / 2 - posX) - ARROW_OFFSET, -(ARROW_HEIGHT + height + ARROW_OFFSET));
            }

            // The arrow is drawn first so the box covers its base, which sits BG_CORNER inside the
            // box edge, while its tip reaches past the edge toward the dot.
            RectF rectF = new RectF(-width / 2, -height, width / 2, 0);
            canvas.drawPath(path, arrowPaint);
            canvas.drawRoundRect(rectF, BG_CORNER, BG_CORNER, boxPaint);

            // Moves the origin to the box's top-left corner, where the view's own draw puts its
            // content.
            canvas.translate(-width / 2, -height);
        } else {
            // Mirror case: the origin moves to the box's top centre, above the point by the arrow
            // height and half a dot, and the box is built downward from 0 to height.
            canvas.translate(0, -height - ARROW_HEIGHT - bitmapHeight / 2f);

            if (posX < width / 2) {
                canvas.translate(width / 2 - posX, 0);
                path.moveTo(-(width / 2 - posX) + ARROW_OFFSET, ARROW_HEIGHT + height + ARROW_OFFSET);
                path.lineTo(ARROW_WIDTH / 2f, height - BG_CORNER);
                path.lineTo(-ARROW_WIDTH / 2f, height - BG_CORNER);
                path.moveTo(-(width / 2 - posX) + ARROW_OFFSET, ARROW_HEIGHT + height + ARROW_OFFSET);
            } else if (posX > chart.getWidth() - width / 2) {
                canvas.translate(-(width / 2 - (chart.getWidth() - posX)), 0);
                path.moveTo(width / 2 - (chart.getWidth() - posX) + ARROW_OFFSET, ARROW_HEIGHT + height + ARROW_OFFSET);
                path.lineTo(ARROW_WIDTH / 2f, height - BG_CORNER);
                path.lineTo(-ARROW_WIDTH / 2f, height - BG_CORNER);
                path.moveTo(width / 2 - (chart.getWidth() - posX) + ARROW_OFFSET, ARROW_HEIGHT + height + ARROW_OFFSET);
            } else {
                path.moveTo(0f, ARROW_HEIGHT + height);
                path.lineTo(ARROW_WIDTH / 2f, height - BG_CORNER);
                path.lineTo(-ARROW_WIDTH / 2f, height - BG_CORNER);
                path.moveTo(0f, ARROW_HEIGHT + height);
            }

            RectF rectF = new RectF(-width / 2, 0, width / 2, height);
            canvas.drawPath(path, arrowPaint);
            canvas.drawRoundRect(rectF, BG_CORNER, BG_CORNER, boxPaint);

            canvas.translate(-width / 2, 0);
        }

        draw(canvas);
        canvas.restoreToCount(saveId);
    }

    /**
     * The cast truncates; e.g. 10dp at density 3.0 gives 30px, and 2dp at 1.75 gives 3.5, stored
     * as 3.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
