/*
 * Stand-in for contrarywind WheelView (no registry serves it). A vertical wheel of the adapter's
 * items: the current item sits in the middle row between two lines, dragging moves it row by row
 * (round the ends when cyclic), a tap above or below the middle moves it by one, and the index the
 * user settles on is reported when the touch ends. The current item is kept within the items.
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {

    private static final int SHOWN_ROWS = 7;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final GestureDetector gestureDetector;
    private WheelAdapter adapter;
    private boolean cyclic = true;
    private float textSizePx;
    private int currentItem;
    private OnItemSelectedListener onItemSelectedListener;
    private float dragOffset;
    private int itemAtTouchStart;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textSizePx = sp(18);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(sp(1));
        // A tap moves at most one row and a drag stops where the finger stops, whereas
        // contrarywind's WheelView scrolls to the tapped row and keeps turning after a fling
        // before it settles.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                dragOffset -= distanceY;
                float rowHeight = rowHeight();
                while (dragOffset >= rowHeight) {
                    dragOffset -= rowHeight;
                    step(-1);
                }
                while (dragOffset <= -rowHeight) {
                    dragOffset += rowHeight;
                    step(1);
                }
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                float middle = getHeight() / 2f;
                float half = rowHeight() / 2f;
                if (e.getY() < middle - half) {
                    step(-1);
                } else if (e.getY() > middle + half) {
                    step(1);
                }
                invalidate();
                return true;
            }
        });
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        textSizePx = sp(size);
        requestLayout();
        invalidate();
    }

    /** May come before the adapter; it is brought within the items once they are known. */
    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        clampCurrentItem();
        invalidate();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        clampCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void clampCurrentItem() {
        if (adapter != null) {
            currentItem = Math.max(0, Math.min(count() - 1, currentItem));
        }
    }

    private void step(int delta) {
        int count = count();
        if (count == 0) {
            return;
        }
        int next = currentItem + delta;
        if (cyclic) {
            next = (next % count + count) % count;
        } else {
            next = Math.max(0, Math.min(count - 1, next));
        }
        currentItem = next;
    }

    private float rowHeight() {
        return textSizePx * 2f;
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (textSizePx * 8), widthMeasureSpec);
        int height = resolveSize((int) (rowHeight() * SHOWN_ROWS), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            itemAtTouchStart = currentItem;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragOffset = 0;
            invalidate();
            if (currentItem != itemAtTouchStart && onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(currentItem);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float rowHeight = rowHeight();
        float middle = getHeight() / 2f;
        if (count > 0) {
            int rowsEachSide = (int) Math.ceil(middle / rowHeight) + 1;
            for (int i = -rowsEachSide; i <= rowsEachSide; i++) {
                int index = currentItem + i;
                if (index < 0 || index >= count) {
                    if (!cyclic) {
                        continue;
                    }
                    index = (index % count + count) % count;
                }
                boolean selected = i == 0;
                textPaint.setTextSize(selected ? textSizePx : textSizePx * 0.85f);
                textPaint.setColor(selected ? Color.BLACK : Color.GRAY);
                float y = middle + i * rowHeight + dragOffset;
                float baseline = y - (textPaint.descent() + textPaint.ascent()) / 2f;
                canvas.drawText(String.valueOf(adapter.getItem(index)), getWidth() / 2f, baseline, textPaint);
            }
        }
        canvas.drawLine(0, middle - rowHeight / 2f, getWidth(), middle - rowHeight / 2f, linePaint);
        canvas.drawLine(0, middle + rowHeight / 2f, getWidth(), middle + rowHeight / 2f, linePaint);
    }
}
