/*
 * Stand-in for the chart library's touch handling (the chart library is served by no registry).
 * Turns a LineChart's touches into drag (pan along x), pinch (zoom along x), fling (pan that slows
 * down, if deceleration is on), single tap (highlight the nearest point), double tap (zoom in, if
 * enabled) and long press, and reports each to the chart's OnChartGestureListener, with the start
 * and end of every touch.
 */
package com.github.mikephil.charting.listener;

import android.animation.ValueAnimator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.DecelerateInterpolator;

import com.github.mikephil.charting.charts.LineChart;

public class ChartTouchListener {

    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, FLING, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS
    }

    private final LineChart chart;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private ChartGesture lastGesture = ChartGesture.NONE;
    private ValueAnimator flingAnimator;
    private MotionEvent currentEvent;

    public ChartTouchListener(LineChart lineChart) {
        chart = lineChart;
        gestureDetector = new GestureDetector(chart.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!chart.isDragEnabled() || scaleDetector.isInProgress()) {
                    return false;
                }
                lastGesture = ChartGesture.DRAG;
                // Only the x offset moves here. The library's drag also pans along y when the
                // chart is zoomed along y.
                chart.getViewPortHandler().translatePixels(-distanceX);
                chart.invalidate();
                OnChartGestureListener l = chart.getOnChartGestureListener();
                if (l != null) {
                    l.onChartTranslate(e2, -distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastGesture = ChartGesture.FLING;
                if (chart.isDragEnabled() && chart.isDragDecelerationEnabled()) {
                    startFling(velocityX);
                }
                OnChartGestureListener l = chart.getOnChartGestureListener();
                if (l != null) {
                    l.onChartFling(e1, e2, velocityX, velocityY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                lastGesture = ChartGesture.SINGLE_TAP;
                chart.highlightNearest(e.getX(), e.getY());
                OnChartGestureListener l = chart.getOnChartGestureListener();
                if (l != null) {
                    l.onChartSingleTapped(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                lastGesture = ChartGesture.DOUBLE_TAP;
                if (chart.isDoubleTapToZoomEnabled() && chart.isScaleXEnabled()) {
                    // This zooms x alone by 1.4 and needs x scaling on. The library zooms by 1.4
                    // along each axis whose scaling is on.
                    chart.getViewPortHandler().zoomAtPixel(1.4f, e.getX());
                    chart.invalidate();
                }
                OnChartGestureListener l = chart.getOnChartGestureListener();
                if (l != null) {
                    l.onChartDoubleTapped(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                lastGesture = ChartGesture.LONG_PRESS;
                OnChartGestureListener l = chart.getOnChartGestureListener();
                if (l != null) {
                    l.onChartLongPressed(e);
                }
            }
        });
        scaleDetector = new ScaleGestureDetector(chart.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!chart.isScaleXEnabled()) {
                    return false;
                }
                // With pinch zoom the finger distance counts, otherwise only its x part.
                float factor = detector.getScaleFactor();
                if (!chart.isPinchZoomEnabled() && detector.getPreviousSpanX() > 0) {
                    factor = detector.getCurrentSpanX() / detector.getPreviousSpanX();
                }
                lastGesture = ChartGesture.X_ZOOM;
                chart.getViewPortHandler().zoomAtPixel(factor, detector.getFocusX());
                chart.invalidate();
                OnChartGestureListener l = chart.getOnChartGestureListener();
                if (l != null) {
                    // The y scale is always 1 because this stub never zooms y. The library's pinch
                    // zoom also scales y when y scaling or pinch zoom is on.
                    l.onChartScale(currentEvent, factor, 1f);
                }
                return true;
            }
        });
    }

    public boolean onTouch(MotionEvent event) {
        currentEvent = event;
        int action = event.getActionMasked();
        OnChartGestureListener l = chart.getOnChartGestureListener();
        if (action == MotionEvent.ACTION_DOWN) {
            if (flingAnimator != null) {
                flingAnimator.cancel();
            }
            lastGesture = ChartGesture.NONE;
            if (chart.getParent() != null && chart.isDragEnabled()) {
                chart.getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (l != null) {
                l.onChartGestureStart(event, lastGesture);
            }
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && l != null) {
            l.onChartGestureEnd(event, lastGesture);
        }
        return true;
    }

    private void startFling(float velocityX) {
        // This is a fixed 600 ms slowdown over 0.3 times the velocity in pixels. The library
        // instead slows the fling each frame by its drag deceleration friction coefficient.
        final float distance = velocityX * 0.3f;
        flingAnimator = ValueAnimator.ofFloat(0f, distance);
        flingAnimator.setDuration(600);
        flingAnimator.setInterpolator(new DecelerateInterpolator());
        final float[] last = {0f};
        flingAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            chart.getViewPortHandler().translatePixels(value - last[0]);
            last[0] = value;
            chart.invalidate();
        });
        flingAnimator.start();
    }
}
