/*
 * Keeps several line charts showing the same timeline in step by copying the source chart's touch
 * matrix, which holds its zoom and pan, onto each visible destination chart whenever the source
 * reports a gesture. With the manager-based constructor it also redraws each LineChartManager's
 * average limit line after a sync, and on pinch-zoom selects a tab from the visible width.
 * isGestureRunning is true between gesture start and end. After any gesture other than a single
 * tap, highlights are cleared on all charts.
 */
package com.belnenix.smartsensor.view.history;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.tabs.TabLayout;
import com.belnenix.smartsensor.peripheral.belnenixSensorUtils.RHTDataPoint;

import java.util.List;

public class CoupleChartGestureListener implements OnChartGestureListener {

    private static final String TAG = CoupleChartGestureListener.class.getSimpleName();

    private LineChart srcChart;
    private LineChart[] dstCharts;
    /**
     * Used only for its size: data.size() - 1 is taken as the highest x value, to tell when the
     * view reaches the right end.
     */
    private final List<RHTDataPoint> data;

    private LineChartManager srcChartManager;
    private LineChartManager[] dstChartManagers;

    private TabLayout mTabLayout;

    private boolean isRangeWeek;

    private CoupleClick coupleClick;

    private boolean isGestureRunning = false;

    public interface CoupleClick {
        void singleClickListener();
    }

    public void setCoupleClick(CoupleClick coupleClick) {
        this.coupleClick = coupleClick;
    }

    /**
     * Leaves the managers and tab layout null, so syncCharts skips the limit lines and changeTab
     * returns at once.
     */
    public CoupleChartGestureListener(LineChart srcChart, LineChart[] dstCharts, List<RHTDataPoint> data) {
        this.srcChart = srcChart;
        this.dstCharts = dstCharts;
        this.data = data;
    }

    /**
     * dstCharts[i] is the chart of dstChartManagers[i], so syncCharts can pair each chart with its
     * manager by index.
     */
    public CoupleChartGestureListener(LineChartManager srcChartManager, LineChartManager[] dstChartManagers, TabLayout tabLayout) {
        this.srcChartManager = srcChartManager;
        this.dstChartManagers = dstChartManagers;
        this.data = srcChartManager.getDataPoints();

        this.srcChart = srcChartManager.getLineChart();

        this.dstCharts = new LineChart[dstChartManagers.length];
        for (int i = 0; i < dstChartManagers.length; i++) {
            this.dstCharts[i] = dstChartManagers[i].getLineChart();
        }

        mTabLayout = tabLayout;
    }

    public boolean getGestureRunning() {
        return isGestureRunning;
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // Syncing at the start aligns the charts before any movement is drawn.
        isGestureRunning = true;
        syncCharts(false);
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

        isGestureRunning = false;

        if (dstCharts == null) return;

        syncCharts(false);

        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP) {
            // un-highlight values after the gesture is finished and no single-tap
            srcChart.highlightValue(null, true);

            for (Chart dstChart : dstCharts) {
                if (dstChart != null) dstChart.highlightValues(null);
            }
        }
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
        syncCharts(false);
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        syncCharts(false);
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

        if (coupleClick != null) {
            coupleClick.singleClickListener();
        }
        syncCharts(false);
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        syncCharts(false);
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        syncCharts(false);

        // Only a pinch-zoom changes the tab, since only it changes the visible width.
        changeTab();
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        // Panning passes checkBoundaries, so sync stops once the view reaches either end of the
        // data.
        syncCharts(true);
    }

    /**
     * With checkBoundaries, a view whose lowest visible x is exactly 0 or whose highest is exactly
     * the last index is not copied; a view with lowest above highest is never copied.
     */
    public void syncCharts(boolean checkBoundaries) {

        float lowestX = srcChart.getLowestVisibleX();
        float highestX = srcChart.getHighestVisibleX();

        if ((checkBoundaries && (lowestX == 0 || highestX == data.size() - 1)) || lowestX > highestX) return;

        if (dstCharts == null) return;

        float[] srcMatrixValues = new float[9];
        float[] dstMatrixValues = new float[9];

        srcChart.getViewPortHandler().getMatrixTouch().getValues(srcMatrixValues);

        if (srcChartManager != null) srcChartManager.setAvgLimitLine();

        for (int i = 0; i < dstCharts.length; i++) {

            // Hidden charts keep their old zoom until a later sync finds them visible.
            if (dstCharts[i].getVisibility() == View.VISIBLE) {
                Matrix dstMatrix;

                dstMatrix = dstCharts[i].getViewPortHandler().getMatrixTouch();
                dstMatrix.getValues(dstMatrixValues);

                dstMatrixValues[Matrix.MSCALE_X] = srcMatrixValues[Matrix.MSCALE_X];
                dstMatrixValues[Matrix.MSCALE_Y] = srcMatrixValues[Matrix.MSCALE_Y];
                dstMatrixValues[Matrix.MTRANS_X] = srcMatrixValues[Matrix.MTRANS_X];
                dstMatrixValues[Matrix.MTRANS_Y] = srcMatrixValues[Matrix.MTRANS_Y];
                dstMatrixValues[Matrix.MSKEW_X] = srcMatrixValues[Matrix.MSKEW_X];
                dstMatrixValues[Matrix.MSKEW_Y] = srcMatrixValues[Matrix.MSKEW_Y];
                dstMatrixValues[Matrix.MPERSP_0] = srcMatrixValues[Matrix.MPERSP_0];
                dstMatrixValues[Matrix.MPERSP_1] = srcMatrixValues[Matrix.MPERSP_1];
                dstMatrixValues[Matrix.MPERSP_2] = srcMatrixValues[Matrix.MPERSP_2];

                dstMatrix.setValues(dstMatrixValues);
                // Passing the edited matrix back through the view port handler applies it and,
                // with invalidate true, redraws the destination chart.
                dstCharts[i].getViewPortHandler().refresh(dstMatrix, dstCharts[i], true);

                if (dstChartManagers != null) dstChartManagers[i].setAvgLimitLine();
            }
        }
    }

    /**
     * Acts only when loadremote is true, at least HOUR_NUM x units are visible and the view
     * touches neither end; it then redraws every manager's limit line.
     */
    private synchronized void changeXAxis(boolean loadremote) {

        if (!loadremote) return;

        float lowestVisibleX = srcChart.getLowestVisibleX();
        float highestVisibleX = srcChart.getHighestVisibleX();

        // Allows 1 hour limit.
        if (highestVisibleX - lowestVisibleX < LineChartManager.HOUR_NUM) return;

        if (lowestVisibleX != 0 && highestVisibleX != data.size() - 1) {
            if (lowestVisibleX > highestVisibleX) return;

            srcChartManager.setAvgLimitLine();
            for (int i = 0; i < dstCharts.length; i++) {

                dstChartManagers[i].setAvgLimitLine();
            }
        }
    }

    private void changeTab() {

        if (mTabLayout == null) return;

        float lowestVisibleX = srcChart.getLowestVisibleX();
        float highestVisibleX = srcChart.getHighestVisibleX();

        // The tab changes only when the view touches neither end of the data.
        if (lowestVisibleX != 0 && highestVisibleX != data.size() - 1) {
            if (lowestVisibleX > highestVisibleX) return;

            // One x unit is a minute. The thresholds are LineChartManager's tab windows: an hour, a
            // day, a week and a month (30 days). Tabs 0 to 4 must exist, or getTabAt returns null.
            int range = (int) (highestVisibleX - lowestVisibleX);

            if (range < LineChartManager.HOUR_NUM) {
                // Within 1 hour
                mTabLayout.getTabAt(0).select();
            }
            else if (range < LineChartManager.DAY_NUM) {
                // Within 1 day
                mTabLayout.getTabAt(1).select();
            }
            else if (range < LineChartManager.WEEK_NUM) {
                // Within 1 week
                mTabLayout.getTabAt(2).select();
            }
            else if (range < LineChartManager.MONTH_NUM) {
                // Within 1 month
                mTabLayout.getTabAt(3).select();
            }
            else {
                // >= 1 month
                mTabLayout.getTabAt(4).select();
            }
        }
    }
}
