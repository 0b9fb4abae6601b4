/*
 * Stand-in for carbswang NumberPickerView (no registry serves it). A vertical picker over the
 * values min..max: the value v is labelled displayedValues[v - min] (or v itself without a label),
 * the chosen value sits in the middle row between two divider lines with the hint text beside it,
 * and dragging moves it row by row (wrapping past the ends when wrapping is on). The value is kept
 * within min..max; a change made by the user is reported once the drag ends.
 */
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class NumberPickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private static final int SHOWN_ROWS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final GestureDetector gestureDetector;
    private String[] displayedValues;
    private int minValue;
    private int maxValue;
    private int value;
    private boolean wrapSelectorWheel = true;
    private String hintText;
    private int hintTextColor = Color.DKGRAY;
    private int selectedTextColor = Color.BLACK;
    private int normalTextColor = Color.GRAY;
    private OnValueChangeListener onValueChangeListener;
    /** Drag distance not yet turned into whole rows; positive when dragged down. */
    private float dragOffset;
    private int valueAtTouchStart;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(Color.LTGRAY);
        dividerPaint.setStrokeWidth(dp(1));
        // Rows move only while the finger drags and no fling is handled, so the value stops as
        // soon as the finger lifts, whereas the library's NumberPickerView keeps scrolling after a
        // fling and then settles on a row.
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
                // A tap above the middle row picks the previous value, below it the next one.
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

    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        invalidate();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        value = clamp(value);
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        value = clamp(value);
        invalidate();
    }

    /** Sets the value (kept within min..max) without reporting it. */
    public void setValue(int value) {
        this.value = clamp(value);
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
        this.wrapSelectorWheel = wrapSelectorWheel;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
        invalidate();
    }

    public void setHintTextColor(int color) {
        hintTextColor = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setNormalTextColor(int color) {
        normalTextColor = color;
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.onValueChangeListener = listener;
    }

    private int clamp(int v) {
        return Math.max(minValue, Math.min(maxValue, v));
    }

    /** Moves the value by delta rows, wrapping or stopping at the ends. */
    private void step(int delta) {
        int next = value + delta;
        if (next > maxValue) {
            next = wrapSelectorWheel ? minValue : maxValue;
        } else if (next < minValue) {
            next = wrapSelectorWheel ? maxValue : minValue;
        }
        value = next;
    }

    private String label(int v) {
        int index = v - minValue;
        if (displayedValues != null && index >= 0 && index < displayedValues.length) {
            return displayedValues[index];
        }
        return String.valueOf(v);
    }

    private float rowHeight() {
        return dp(40);
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) dp(80), widthMeasureSpec);
        int height = resolveSize((int) (rowHeight() * SHOWN_ROWS), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            valueAtTouchStart = value;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragOffset = 0;
            invalidate();
            if (value != valueAtTouchStart && onValueChangeListener != null) {
                onValueChangeListener.onValueChange(this, valueAtTouchStart, value);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = rowHeight();
        float middle = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        int range = maxValue - minValue + 1;
        int rowsEachSide = (int) Math.ceil(middle / rowHeight) + 1;
        for (int i = -rowsEachSide; i <= rowsEachSide; i++) {
            int v = value + i;
            if (v < minValue || v > maxValue) {
                if (!wrapSelectorWheel || range <= 0) {
                    continue;
                }
                v = minValue + ((v - minValue) % range + range) % range;
            }
            float y = middle + i * rowHeight + dragOffset;
            boolean selected = i == 0;
            textPaint.setTextSize(selected ? dp(20) : dp(16));
            textPaint.setColor(selected ? selectedTextColor : normalTextColor);
            float baseline = y - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(label(v), centerX, baseline, textPaint);
        }
        canvas.drawLine(0, middle - rowHeight / 2f, getWidth(), middle - rowHeight / 2f, dividerPaint);
        canvas.drawLine(0, middle + rowHeight / 2f, getWidth(), middle + rowHeight / 2f, dividerPaint);
        if (hintText != null) {
            textPaint.setTextSize(dp(14));
            textPaint.setColor(hintTextColor);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            float baseline = middle - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(hintText, getWidth() - dp(4), baseline, textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
    }
}
