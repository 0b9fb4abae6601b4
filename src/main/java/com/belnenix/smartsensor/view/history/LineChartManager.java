/*
 * Plots a sensor history of temperature or humidity readings on an MPAndroidChart LineChart, with
 * one entry per stored data point. showLineChart stores the data points, unit type and gadget
 * model that the rest of the class reads. It then builds or refreshes the single data set and
 * posts a delayed message whose handler widens the zoom limits and calls setAvgLimitLine. That
 * method turns the indices on screen into a time-formatted x axis, a fitted y range and a dashed
 * average line, and it reports the first and last visible timestamps to the callback. showTabType
 * changes the visible span and triggers the same handler, so the axes and the average line follow
 * every tab change.
 */
package com.belnenix.smartsensor.view.history;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.ContextCompat;

import butterknife.BindString;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.belnenix.libsmartsensor.smartsensor.T201Data;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;
import com.belnenix.smartsensor.peripheral.belnenixSensorUtils.RHTDataPoint;
import com.belnenix.smartsensor.ui.LineChartMarkView;
import com.belnenix.smartsensor.utils.CalcUtils;
import com.belnenix.smartsensor.utils.Converter;
import com.belnenix.smartsensor.utils.LogUtils;
import com.belnenix.smartsensor.view.history.type.HistoryUnitType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LineChartManager {
   /**
    * Index spans used by showTabType: HOUR_NUM 60, DAY_NUM 1440, WEEK_NUM 10080, MONTH_NUM 43200,
    * YEAR_NUM 518400. Each is a count of chart entries, because an entry's x value is treated as
    * its index into dataPoints.
    */
   static final int HOUR_NUM = 60;
    static final int DAY_NUM = HOUR_NUM * 24;
    static final int WEEK_NUM = 7 * DAY_NUM;
    static final int MONTH_NUM = 30 * DAY_NUM;
    private static final int YEAR_NUM = 12 * MONTH_NUM;
    /**
     * String resources injected by ButterKnife.bind in the constructor; averageString and the unit
     * strings make up the average-line label.
     */
    @BindString(R.string.max_str)
    String maxString;
    @BindString(R.string.min_str)
    String minString;

    @BindString(R.string.average)
    String averageString;
    @BindString(R.string.unit_humidity)
    String humidityUnit;
    @BindString(R.string.unit_celsius)
    String TemperatureUnitC;
    @BindString(R.string.unit_fahrenheit)
    String TemperatureUnitF;
    private  boolean mIsFahrenheit=false;//是否华氏
    private Context mContext;
    private LineChart lineChart;
    private YAxis yAxis;
    private XAxis xAxis;
    private int weekDataNum=0;
    /**
     * Set by showLineChart and read by the x formatter, setAvgLimitLine and the marker view; index
     * i must match the entry whose x is i.
     */
    private List<RHTDataPoint> dataPoints;
    /**
     * Set by showLineChart or setYAxisData; chooses between the temperature and humidity branches
     * in setAvgLimitLine.
     */
    private HistoryUnitType unitType;
/**
 * The one average line currently on the y axis, kept so setAvgLimitLine can remove it before
 * adding the next; other limit lines are not tracked.
 */
private LimitLine mAverageLine;
    /**
     * Optional; when non-null it receives the first and last timestamps of each range that
     * setAvgLimitLine evaluates.
     */
    private HistoryGraph.DataChangeCallback mDataChangeCallback;
    /**
     * Supplies the temperature and humidity calibration offsets; set only by showLineChart, so
     * that call must come before setAvgLimitLine.
     */
    private GadgetModel mGadgetModel;

    public LineChart getLineChart() {
        return lineChart;
    }

    //获取 Chart type
    public HistoryUnitType getUnitType() {
        return unitType;
    }

    public List<RHTDataPoint> getDataPoints() {
        return dataPoints;
    }

    public void setDataChangeCallback(HistoryGraph.DataChangeCallback dataChangeCallback) {
        mDataChangeCallback = dataChangeCallback;
    }

    /**
     * Field initializers run first, so the handler is created here with the no-argument Handler
     * constructor; construct this object on a thread that has a Looper.
     */
    public LineChartManager(Context context, LineChart lineChart) {
        mContext = context;
        this.lineChart = lineChart;
        //初始化mpChart
        yAxis = lineChart.getAxisLeft();
        xAxis = lineChart.getXAxis();
        // The strings must be bound before setAvgLimitLine builds the average label, which reads
        // averageString and the unit strings.
        ButterKnife.bind(this, lineChart);//绑定@BindString注解的字符串资源
        initChart(lineChart);
    }

    /**
     * 初始化Chart
     *
     * @param lineChart
     */
    private void initChart(LineChart lineChart) {
        /***图表设置***/
        lineChart.setBackgroundColor(Color.WHITE);
        // Only horizontal zoom is possible: pinch zoom is on but Y scaling is off, so gestures
        // change only the visible x span, while the y range comes from explicit axis bounds.
        lineChart.getDescription().setEnabled(false);
        lineChart.setTouchEnabled(true);// 设置是否可以触摸
        //是否显示表格颜色
        lineChart.setDrawGridBackground(false);
        lineChart.setDragEnabled(true);  //可以拖拽
        lineChart.setScaleEnabled(true);
        lineChart.setDoubleTapToZoomEnabled(false);
        // if disabled, scaling can be done on x- and y-axis separately
        // 如果禁用,扩展可以在x轴和y轴分别完成
        lineChart.setPinchZoom(true); // 可以放大 x,y轴
        lineChart.setScaleYEnabled(false);
        lineChart.setScaleXEnabled(true);
        lineChart.getAxisRight().setEnabled(false);
        //拖拽图表后不减速滑动
        lineChart.setDragDecelerationEnabled(false);
        // Lets the library adjust the y range to the visible entries while scrolling.
        lineChart.setAutoScaleMinMaxEnabled(true);
        /*****设置 X轴******/
        xAxis = lineChart.getXAxis();
        //设置x轴位置在下方
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //只有1,2,3,4的label，不会有1.5,2.5这样的间隔
        xAxis.setGranularity(1f);
        // enable the drawing of the axis-line  是否绘制轴线 default - enabled
        xAxis.setDrawAxisLine(true);
        //网格线使用虚线
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setDrawGridLines(true);//是否绘制格网线
        // X values start at 0 because entries are indexed from the first data point.
        xAxis.setAxisMinimum(0f);
        /*****设置 Y轴******/
        yAxis = lineChart.getAxisLeft();
        // A granularity of 0.1 keeps y labels from stepping in intervals finer than one tenth.
        yAxis.setGranularity(0.1f);
        // enable the drawing of the axis-line  是否绘制轴线 default - enabled
        yAxis.setDrawAxisLine(true);
        yAxis.setDrawGridLines(false);
        yAxis.disableGridDashedLine();
        yAxis.setMinWidth(26);
        // Both axes animate over 1000 ms when the chart is first drawn.
        lineChart.animateY(1000);
        lineChart.animateX(1000);
        lineChart.setLogEnabled(true);//输出图表日志


        //图例设置 Legend
        Legend l = lineChart.getLegend();
        // Legend styling is configured, but the legend is disabled at the end, so none of it is
        // drawn unless it is enabled again.
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(12f);
        //显示颜色
        l.setTextColor(Color.parseColor("#FC4E5A"));
        //显示位置 左下方
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        //图例排列为水平
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        //不绘制图例
        l.setEnabled(false);
    }

    /**
     * 初始化LineDataSet
     *
     * @param lineDataSet
     * @param color
     */
    private void initLineDataSet(LineDataSet lineDataSet, int color, LineDataSet.Mode mode) {
        // Shared styling for every data set. Circles and value labels are turned off, so radius,
        // hole and text size only matter if those are re-enabled.
        lineDataSet.setColor(color);
        lineDataSet.setCircleColor(color);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setCircleRadius(3f);
        // 折线上的点不绘制
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawValues(false);

        //不绘制圆点中心的空洞
        lineDataSet.setDrawCircleHole(false);
        //设置图标卡上数据大小 10f
        lineDataSet.setValueTextSize(10f);

        lineDataSet.setDrawFilled(false);
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(15.f);
        // Every caller in this class passes a non-null mode, so the CUBIC_BEZIER fallback is
        // reached only from new callers.
        if (mode == null) {
            //设置曲线显示为圆滑曲线（如果不设置则默认折线）
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        } else {
            lineDataSet.setMode(mode);
        }
    }


    /**
     * 显示单条折线图
     *
     * @param dataList  显示的数据
     * @param name      曲线名称
     * @param color     曲线的颜色
     * @param isCubic   是否是贝塞尔曲线 true 贝塞尔曲线 false 直线
     */
    public void showOneLineChart( List<Float> dataList, String name, int color,  boolean isCubic) {
        //设置折线Entry对象集合
        List<Entry> entries = new ArrayList<Entry>();
        // Each value's list index becomes its x, so values sit one unit apart starting at 0;
        // setData replaces any data set shown before.
        for (int i = 0; i < dataList.size(); i++) {
            Entry entry = new Entry(i, dataList.get(i));
            entries.add(entry);

        }


        //设置首条折线的名字，颜色等信息
        LineDataSet lineDataSet = new LineDataSet(entries, name, isCubic);
        // The mode is always CUBIC_BEZIER here, whatever isCubic is; isCubic only reaches the
        // LineDataSet constructor.
        initLineDataSet(lineDataSet, color, LineDataSet.Mode.CUBIC_BEZIER);
        LineData lineData = new LineData();
        //将曲线进行添加到数据显示对象中
        lineData.addDataSet(lineDataSet);
        lineChart.setData(lineData);

    }

  /**
     * 显示多条折线图
     *
     * @param dataList  显示的数据
     * @param nameList  曲线名称集合
     * @param colour    曲线颜色集合
     * @param isCubic   是否是贝塞尔曲线 true 贝塞尔曲线 false 直线
     */

  public void showMultiNormalLineChart(List<List<Float>> dataList, List<String> nameList, List<Integer> colour, boolean isCubic) {

        //设置折线的Entry集合对象集合
        ArrayList<ILineDataSet> lineDataSetList = new ArrayList<>();

        // dataList, nameList and colour are read by the same index, so nameList and colour need at
        // least as many items as dataList.
        for (int i = 0; i < dataList.size(); i++) {

            //设置折线Entry对象集合
            List<Entry> entries = new ArrayList<Entry>();
            // Each series is indexed from 0 on its own, so series of different lengths all start
            // at the same x.
            for (int j = 0; j < dataList.get(i).size(); j++) {
                Entry entry = new Entry(j, dataList.get(i).get(j));
                entries.add(entry);
            }


            //设置折线的名字，颜色等信息
            LineDataSet lineDataSet = new LineDataSet(entries, nameList.get(i), isCubic);
            initLineDataSet(lineDataSet, colour.get(i), LineDataSet.Mode.CUBIC_BEZIER);
            lineDataSetList.add(lineDataSet);
        }
        LineData lineData = new LineData(lineDataSetList);
        lineChart.setData(lineData);
    }

    /**
     * 设置X轴显示的数据
     *
     * @param xAxisMinimum X轴最小值
     * @param xAxisMaximum X轴最大值
     * @param labelCount   总数量
     */
    public void setXAxisData(float xAxisMinimum, float xAxisMaximum, int labelCount) {
        // Fixes the x bounds and forces exactly labelCount evenly spaced labels; for example,
        // 0..60 with 7 labels puts a label every 10 units.
        xAxis.setAxisMinimum(xAxisMinimum);
        xAxis.setAxisMaximum(xAxisMaximum);
        xAxis.setLabelCount(labelCount, true);
        lineChart.invalidate();
    }

    /**
     * 设置X轴显示的数据
     *
     * @param xAxisStr 显示的标题
     * @param count
     */
    public void setXAxisData(final List<String> xAxisStr, int count) {
        xAxis.setLabelCount(count, true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The value is truncated to an index and wrapped by the list size, so with 7
                // labels x 9 shows label 2; xAxisStr must be non-empty, or the modulo throws
                // ArithmeticException.
                return xAxisStr.get((int) value % xAxisStr.size());
            }
        });
        lineChart.invalidate();
    }
    /**
     * Builds an x formatter that maps an entry index to a time string from that data point's
     * timestamp, with the format chosen from the visible span.
     */
    public void setXaxisTime(){
         int interval;
         float lowestVisibleX=lineChart.getLowestVisibleX();
        float highestVisibleX=lineChart.getHighestVisibleX();
        // If the library reports an inverted visible range, this returns before anything is
        // replaced and the previous formatter stays in place.
        if(lowestVisibleX>highestVisibleX){
            return;
        }
        // The span is captured once: visible 10.4..70.9 gives interval 60, and later zooming keeps
        // this interval until setXaxisTime runs again.
        interval = (int) (highestVisibleX - lowestVisibleX);
        ValueFormatter valueFormatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Positions outside dataPoints, or any position when dataPoints is null, get an
                // empty label instead of an exception.
                if (dataPoints == null || dataPoints.size() <= value || value < 0) {
                    LogUtils.d("valueFormatter out of size value=" + value + ", datasize=" + lineChart.getLineData().getEntryCount()
                            + ",LowestVisibleX() :" + lineChart.getLowestVisibleX() + ",HighestVisibleX :" + lineChart.getHighestVisibleX()
                            + ",chartType:"+unitType.getDisplayName(mContext));
                    return "";
                }
                // (int) truncates, so position 12.7 labels the point at index 12.
                return T201Data.getChartXString(interval, dataPoints.get((int) value).getTimestamp());
            }
        };
        lineChart.getXAxis().setValueFormatter(valueFormatter);
    }
    /**
     * 设置Y轴显示的数据
     *
     * @param yMax       y轴最大值
     * @param yMin       y轴最小值
     * @param labelCount 个数
     */
    public void setYAxisData(float yMax, float yMin, int labelCount, HistoryUnitType type) {
        // Also records the unit type that setAvgLimitLine reads. Temperature bounds are expected
        // in Celsius and are converted when Utils.isFahrenheit() is true.
        this.unitType=type;
        if (unitType == HistoryUnitType.TEMPERATURE && Utils.isFahrenheit()) {
            yMax=Converter.convertToF(yMax);
            yMin=Converter.convertToF(yMin);
        }
        yAxis.setAxisMaximum(yMax);//设置坐标轴的最大值
        yAxis.setAxisMinimum(yMin);//设置坐标轴的最小值
        // false lets the library place the labels instead of forcing exactly labelCount evenly
        // spaced ones.
        yAxis.setLabelCount(labelCount, false);
        lineChart.invalidate();
    }

    /**
     * 设置Y轴显示的数据
     *
     * @param yAxisStr 显示的标题
     * @param count
     */
    public void setYAxisData(final List<String> yAxisStr, int count) {
        yAxis.setLabelCount(count, false);
        yAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Same wrap-around as the x version: truncated value modulo list size, with a
                // non-empty list required.
                return yAxisStr.get((int) value % yAxisStr.size());
            }
        });
        lineChart.invalidate();
    }

    /**
     * 设置高限制线
     *
     * @param high  高限制值
     * @param name  名称
     * @param color 颜色
     */
    public void setHighLimitLine(float high, String name, int color) {
        // A null name falls back to a fixed default label. Each call adds another limit line, and
        // only the average line is ever removed by this class, so repeated calls stack lines.
        if (name == null) {
            name = "高限制线";
        }
        LimitLine highLimit = new LimitLine(high, name);
        highLimit.setLineWidth(1f);
        highLimit.setTextSize(10f);
        highLimit.setLineColor(color);
        highLimit.setTextColor(color);
        yAxis.addLimitLine(highLimit);
        lineChart.invalidate();
    }

    /**
     * 设置低限制线（使用的左Y轴的值）
     *
     * @param low   低限制值
     * @param name  名称
     * @param color 颜色
     */
    public void setLowLimitLine(float low, String name,  int color) {
        // Same as setHighLimitLine, on the left y axis, with its own default label for a null
        // name.
        if (name == null) {
            name = "低限制线";
        }
        LimitLine lowLimit = new LimitLine(low, name);
        lowLimit.setLineWidth(1f);
        lowLimit.setTextSize(10f);
        lowLimit.setLineColor(color);
        lowLimit.setTextColor(color);
        yAxis.addLimitLine(lowLimit);
        lineChart.invalidate();
    }
    /**
     * Recomputes the y range and the average line over indices lowestVisibleX..highestVisibleX,
     * both inclusive.
     */
    private void setAvgLimitLine(int lowestVisibleX, int highestVisibleX) {
        // A negative start is clamped to 0. dataPoints must already be set by showLineChart,
        // because it is dereferenced below.
        if (lowestVisibleX < 0) {
            lowestVisibleX = 0;
        }
        LogUtils.d("dataMin : " + lowestVisibleX + " -- dataMax :" + highestVisibleX + " - data length : " + dataPoints.size());
        //        设置平均值
        if (mAverageLine != null) {
            yAxis.removeLimitLine(mAverageLine);
        }
        // An inverted range, or one that runs past the last data point, leaves the axis range
        // unchanged and shows no average line.
        if (lowestVisibleX > highestVisibleX || highestVisibleX >= dataPoints.size()) {
            LogUtils.d("Out of size, lowestX=" + lowestVisibleX + " ,highestX=" + highestVisibleX + " ,dataPoints.size()=" + dataPoints.size());
            return;
        }
        String unit;
        double avg = 0;
        float finalValue;
        float finalMin;
        float finalMax;
        float minValue;
        float maxValue;
        // The +1 makes highestVisibleX inclusive; subList is a view of dataPoints, so dataPoints
        // must not be structurally changed while it is in use.
        List<RHTDataPoint> dataPointsSearchRange = dataPoints.subList(lowestVisibleX, highestVisibleX + 1);
        // Min and max are rounded outward in Celsius before conversion or calibration; for
        // example, 21.3 and 24.6 become 21 and 25.
        if (unitType == HistoryUnitType.TEMPERATURE) {
            unit = Utils.isFahrenheit() ? TemperatureUnitF : TemperatureUnitC;
            float minTemp = Collections.min(dataPointsSearchRange, new MyComparatorTemperature()).getTemperatureCelsius();
            float maxTemp = Collections.max(dataPointsSearchRange, new MyComparatorTemperature()).getTemperatureCelsius();
            LogUtils.d("minTemp :" + minTemp + " -- maxTemp : " + maxTemp);
            minValue = (float) Math.floor(minTemp);
            maxValue = (float) Math.ceil(maxTemp);
            LogUtils.d("minTemp :" + minValue + " -- maxTemp : " + maxValue);
            // In Fahrenheit the calibration is added directly to the converted values; in Celsius
            // it first passes through Converter.convertToCUnit. Min, max and average all get the
            // same offset.
            if (Utils.isFahrenheit()) {
                finalMin = Converter.convertToF(minValue) + mGadgetModel.getTemperatureCali();
                finalMax = Converter.convertToF(maxValue) + mGadgetModel.getTemperatureCali();
                avg = Converter.convertToF((float) dataPointsSearchRange.stream().mapToDouble(value -> value.getTemperatureCelsius()).average().getAsDouble())
                        + mGadgetModel.getTemperatureCali();
            } else {
                finalMin = minValue + Converter.convertToCUnit(mGadgetModel.getTemperatureCali());
                finalMax = maxValue + Converter.convertToCUnit(mGadgetModel.getTemperatureCali());
                avg = dataPointsSearchRange.stream().mapToDouble(value -> value.getTemperatureCelsius()).average().getAsDouble()
                        + Converter.convertToCUnit(mGadgetModel.getTemperatureCali());
            }
            //范围不足8时，以中点为中心扩展到8
            if (finalMax - finalMin < 8) {
                // A span under 8 becomes an 8-unit window around the truncated midpoint: 22 and 26
                // give (48 >> 1) - 4 = 20, so the axis runs 20..28; >> halves toward negative
                // infinity for negative sums.
                int center = ((int) (finalMax + finalMin) >> 1) - 4;
                finalMin = center;
                finalMax = center + 8;
            }
            LogUtils.d("minTemp :" + finalMin + " -- maxTemp : " + finalMax + " --- avg : " + avg);
            yAxis.setAxisMinimum(finalMin);
            yAxis.setAxisMaximum(finalMax);
        } else {
            // Humidity gets no outward rounding: calibration is added to the raw min and max
            // before the same widening, so 40.2 and 43.5 sum to 83.7, truncate to 83, halve to 41,
            // and give 37..45.
            unit = humidityUnit;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                avg = dataPointsSearchRange.stream().mapToDouble(value -> value.getRelativeHumidity()).average().getAsDouble()+mGadgetModel.getHumidityCali();
            }
            minValue = Collections.min(dataPointsSearchRange, new MyComparatorHumidity()).getRelativeHumidity()+mGadgetModel.getHumidityCali();
            maxValue = Collections.max(dataPointsSearchRange, new MyComparatorHumidity()).getRelativeHumidity()+mGadgetModel.getHumidityCali();
            finalMin = minValue;
            finalMax = maxValue;
            if (finalMax - finalMin < 8) {
                int center = ((int) (finalMax + finalMin) >> 1) - 4;
                finalMin = center;
                finalMax = center + 8;
            }
            yAxis.setAxisMinimum(finalMin);
            yAxis.setAxisMaximum(finalMax);
        }
        finalValue = (float) avg;
        // The label joins the average text, CalcUtils.scale of the value and the unit, which
        // follows Utils.isFahrenheit() for temperature and is humidityUnit otherwise.
        mAverageLine = new LimitLine(finalValue, averageString + " " + CalcUtils.scale(finalValue) + unit);
        mAverageLine.setLineWidth(1f);
        mAverageLine.setTextSize(10f);
        mAverageLine.setLineColor(ContextCompat.getColor(mContext, R.color.average_line_color));
        mAverageLine.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        // Dashes and gaps of 20 each set the average line apart from the solid high and low limit
        // lines.
        mAverageLine.enableDashedLine(20, 20, 0);
        yAxis.addLimitLine(mAverageLine);
        if (mDataChangeCallback != null) {
            // The guard above ensures the range is non-empty, so get(0) and the last index are
            // valid here.
            mDataChangeCallback.onDataChange(dataPointsSearchRange.get(0).getTimestamp(), dataPointsSearchRange.get(dataPointsSearchRange.size() - 1).getTimestamp());
        }
        lineChart.invalidate();
    }
    /**
     * Refreshes the x formatter first, then evaluates only fully visible indices, using the ceil
     * of the lowest and the floor of the highest: 3.4..62.7 becomes 4..62.
     */
    public void setAvgLimitLine() {
        setXaxisTime();
        LogUtils.d("LowestVisibleX() : " + lineChart.getLowestVisibleX() + " -- HighestVisibleX : " + lineChart.getHighestVisibleX());
        int lowestVisibleX = (int) Math.ceil(lineChart.getLowestVisibleX());
        int highestVisibleX = (int) Math.floor(lineChart.getHighestVisibleX());
        setAvgLimitLine(lowestVisibleX, highestVisibleX);
    }



    /**
     * 设置描述信息
     *
     * @param str
     */
    public void setDescription(String str) {
        // Replaces the description object instead of editing it, so any styling on the previous
        // one is dropped.
        Description description = new Description();
        description.setText(str);
        lineChart.setDescription(description);
        lineChart.invalidate();
    }

    /**
     * 设置折线图填充颜色
     *
     * @param drawable
     */
    public void setChartFillDrawable(Drawable drawable) {
        // Only the first data set is filled, and nothing happens while the chart has no data.
        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            LineDataSet lineDataSet = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            //避免在 initLineDataSet()方法中 设置了lineDataSet.setDrawFilled(false); 而无法实现效果
            lineDataSet.setDrawFilled(true);
            lineDataSet.setFillDrawable(drawable);
            lineChart.invalidate();
        }
    }

    /**
     * The first call on an empty chart configures axes, renderer and data set. Later calls only
     * replace the entries of the first data set, so the label, colors and limit values from the
     * first call stay in effect.
     */
    public void showLineChart(List<Entry> entries, List<RHTDataPoint> dataPoints, HistoryUnitType type, float lowLimit, float highLimit,GadgetModel gadgetModel) {
        this.mGadgetModel=gadgetModel;
        if (type==HistoryUnitType.HUMIDITY){
            LogUtils.d("entries size : " + entries.size() + " --- dataPoints size : " + dataPoints.size());
        }

        LogUtils.d("entries size : " + entries.size() + " --- dataPoints size : " + dataPoints.size());
        LogUtils.d("limitTempMin : " + lowLimit + " --- limitMax : " + highLimit);


        // Stored before any chart work so that the formatter, the marker and the handler read the
        // new list.
        this.dataPoints = dataPoints;
        this.unitType = type;

        //Fresh
        if (lineChart.getData() != null &&
                lineChart.getData().getDataSetCount() > 0) {
            ((LineDataSet) lineChart.getData().getDataSetByIndex(0)).setEntries(entries);
            LogUtils.d("修改数据 刷新视图");
        } else {
            LogUtils.d("创建一条数据线");
            //Chart initial
            xAxis.setLabelCount(8, true);
            xAxis.setAxisMaxLabels(8);
            xAxis.setAxisMinLabels(8);
            yAxis.setLabelCount(7, true);
            yAxis.setAxisMaxLabels(7);
            yAxis.setAxisMinLabels(7);
            yAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return String.format(Locale.ENGLISH, "%d", (int) value);
                }
            });
            LineDataSet lineDataSet;

            if (type == HistoryUnitType.TEMPERATURE) {
                lineDataSet = new LineDataSet(entries, type.getDisplayName(mContext), true);
            } else {
                lineDataSet = new LineDataSet(entries, type.getDisplayName(mContext), false);
            }
            initLineDataSet(lineDataSet, ContextCompat.getColor(mContext, R.color.color_theme_light), LineDataSet.Mode.HORIZONTAL_BEZIER);
            // setHeartLine is applied only when the renderer is a LineChartRenderer; it gets
            // lowLimit, highLimit and three colors: accent, theme, accent.
            if (lineChart.getRenderer() instanceof LineChartRenderer) {
                ((LineChartRenderer) lineChart.getRenderer()).setHeartLine(true, lowLimit, highLimit,new int[]{ContextCompat.getColor(mContext, R.color.colorAccent), ContextCompat.getColor(mContext, R.color.color_theme_light), ContextCompat.getColor(mContext, R.color.colorAccent)});
            }
            LineData data = new LineData(lineDataSet);
            lineChart.setData(data);
            // The first view shows at most 60 entries, or all of them when there are fewer.
            // moveViewToX(count - 60) brings the last 60 into view, so 500 entries start the view
            // at x 440.
            lineChart.setVisibleXRangeMaximum(60f);
            if (lineChart.getLineData().getEntryCount() >= 60){
                lineChart.setVisibleXRangeMinimum(60f);
            }
            else {
                lineChart.setVisibleXRangeMinimum(lineChart.getLineData().getEntryCount());
            }
            lineChart.moveViewToX(lineChart.getLineData().getEntryCount() - 60);
        }
        LogUtils.d("getEntryCount : " + lineChart.getLineData().getEntryCount());
        // Runs on both paths: after 300 ms the handler widens the zoom limits and recomputes the
        // average line for whatever is visible then.
        handler.sendEmptyMessageDelayed(0, 300);
    }

    /**
     * Messages run on the Looper of the thread that built this object. Each one allows zooming out
     * to every entry and in to 30 entries (or to all of them when there are fewer than 60), then
     * recomputes the axes and the average line.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            lineChart.setVisibleXRangeMaximum(lineChart.getLineData().getEntryCount());
            if (lineChart.getLineData().getEntryCount() >= 60){
                lineChart.setVisibleXRangeMinimum(30f);
            }
            else {
                lineChart.setVisibleXRangeMinimum(lineChart.getLineData().getEntryCount());
            }
            setAvgLimitLine();
            // Makes the chart recompute its bounds from the current data after the axis limits
            // were changed.
            lineChart.notifyDataSetChanged();
            LogUtils.d("LowestVisibleX() : " + lineChart.getLowestVisibleX() + " -- HighestVisibleX : " + lineChart.getHighestVisibleX());
            LogUtils.d("getEntryCount : " + lineChart.getLineData().getEntryCount());
        }
    };

    public void setMarkerView(Context context) {
        // Call after showLineChart and setXaxisTime, so the data list and x formatter passed in
        // are the ones in use.
        LineChartMarkView markerView = new LineChartMarkView(context, xAxis.getValueFormatter(), dataPoints);
        markerView.setChartView(lineChart);
        lineChart.setMarker(markerView);
        lineChart.invalidate();
    }

    /**
     * Returns the temperature in Celsius for TEMPERATURE and the relative humidity for every other
     * type.
     */
    private float getRequiredValueFromDatapoint(RHTDataPoint dataPoint, HistoryUnitType chartType) {
        if (chartType == HistoryUnitType.TEMPERATURE) {
            return dataPoint.getTemperatureCelsius();
        } else {
            return dataPoint.getRelativeHumidity();
        }
    }




    private String getXString(float value, long time) {
        // Only the timestamp decides the text, formatted by T201Data.getTimeString.
        return T201Data.getTimeString(mContext, time, false);
    }

    private String getYString(float value, float max) {
        // Formats max truncated to an integer, so 23.9 gives "23"; the value argument does not
        // affect the result.
        return String.format(Locale.ENGLISH, "%d", (int) max);
    }

    /**
     * x轴数据
     * 对外提供选项卡切换类型
     * type = 1 day = 1440
     * type = 2 week = 10080
     * type = 3 month = 43200
     * type = 4 year = 518400
     */
    public void showTabType(int type) {
      // Starts from HOUR_NUM, so any type other than 1 to 4 shows up to 60 entries;
      // fitScreenNotRefresh is called before the new span is applied.
      int  range = HOUR_NUM;
        lineChart.fitScreenNotRefresh();
        switch (type) {
            case 1:
                if (type == 1) {
                    range = DAY_NUM;
                }
                break;
            case 2:
                if (type == 2) {

                    range = WEEK_NUM;

                }
                break;
            case 3:
                if (type == 3) {

                    range = MONTH_NUM;

                }
                break;
            case 4:
                if (type == 4) {

                    range = YEAR_NUM;
                }
                break;

        }
        // For example, type 2 limits the view to 10080 entries. The view then moves to the end,
        // and 10 ms later the handler resets the zoom limits from the entry count and recomputes
        // the average line; showLineChart must have set data first.
        lineChart.setVisibleXRangeMaximum(range);

        lineChart.moveViewToX(lineChart.getLineData().getEntryCount());

        handler.sendEmptyMessageDelayed(0, 10);
    }


    //Temperature Comparator
    static class MyComparatorTemperature implements Comparator<RHTDataPoint> {
        /**
         * Orders by the sign of the Celsius difference, so 21.5 against 23.0 gives -1; used by
         * Collections.min and max in setAvgLimitLine.
         */
        @Override
        public int compare(RHTDataPoint o1, RHTDataPoint o2) {
            float a = o1.getTemperatureCelsius() - o2.getTemperatureCelsius();
            return a == 0 ? 0 : (a > 0 ? 1 : -1);
        }
    }

    //Humidity
    static class MyComparatorHumidity implements Comparator<RHTDataPoint> {

        /**
         * The same ordering on relative humidity; the calibration is added after min and max are
         * chosen, and a constant offset does not change the order.
         */
        @Override
        public int compare(RHTDataPoint o1, RHTDataPoint o2) {
            float a = o1.getRelativeHumidity() - o2.getRelativeHumidity();
            return a == 0 ? 0 : (a > 0 ? 1 : -1);
        }
    }

    private void sortDataPointListByHumidity(List<RHTDataPoint> dataPoints) {
        // Sorts the given list in place, ascending by humidity, so the caller's own list is
        // reordered.
        Collections.sort(dataPoints, (dataPoint1, dataPoint2) -> {
            if (dataPoint1.getRelativeHumidity() > dataPoint2.getRelativeHumidity())
                return 1;
            else if (dataPoint1.getRelativeHumidity() < dataPoint2.getRelativeHumidity())
                return -1;
            return 0;
        });
    }

    private void sortDataPointListByTemperature(List<RHTDataPoint> dataPoints) {
        // Same as above for Celsius temperature; reordering dataPoints itself would break its
        // index match with the chart entries.
        Collections.sort(dataPoints, (dataPoint1, dataPoint2) -> {
            if (dataPoint1.getTemperatureCelsius() > dataPoint2.getTemperatureCelsius())
                return 1;
            else if (dataPoint1.getTemperatureCelsius() < dataPoint2.getTemperatureCelsius())
                return -1;
            return 0;
        });
    }
}
