/*
 * Stand-in for the chart library's marker type (the chart library is served by no registry): what
 * the chart draws at a highlighted point.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public interface IMarker {

    /** Fills the marker for the highlighted entry; called before each draw. */
    void refreshContent(Entry e, Highlight highlight);

    MPPointF getOffset();

    /** Draws the marker for the point at pixel (posX, posY). */
    void draw(Canvas canvas, float posX, float posY);
}
