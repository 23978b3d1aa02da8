/*
 * Shows a vertical wheel that draws the chosen value and up to three neighbors on each side, with
 * the middle row larger and darker between two divider lines. The value is an int kept in min..max
 * by clamp, and textOf maps it to a displayed string when it indexes the array and otherwise
 * prints the number. Touch drags and smoothScrollToValue both go through changeValue, which
 * clamps, skips unchanged values and notifies the listener, while setValue changes the value
 * silently. mDragRows holds only the part of a drag not yet turned into whole rows, for drawing.
 */
package com.norbetro.valtetro.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norbetro.valtetro.R;

/**
 * A vertical wheel of choices. Values are indices min..max into the displayed values (or the
 * numbers themselves when none are given); the chosen one sits in the middle row. Dragging moves
 * the wheel a row at a time, and every change of the chosen value while it moves goes to
 * OnValueChangeListenerInScrolling. The layout attribute npv_DisplayedValues gives the starting
 * displayed values.
 */
public class NumberPickerView extends View {

    public interface OnValueChangeListenerInScrolling {
        void onValueChangeInScrolling(NumberPickerView picker, int oldVal, int newVal);
    }

    /**
     * rowHeight divides the view height by this, and onMeasure asks for this many 44dp rows.
     */
    private static final int SHOWN_ROWS = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] mDisplayedValues;
    private int mMinValue;
    private int mMaxValue;
    private int mValue;
    /** Drag offset in rows while the finger moves (positive = wheel pulled down). */
    private float mDragRows;
    private float mDownY;
    private int mValueAtDown;
    private ValueAnimator mAnimator;
    private OnValueChangeListenerInScrolling mListener;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerView);
        CharSequence[] values = a.getTextArray(R.styleable.NumberPickerView_npv_DisplayedValues);
        a.recycle();
        if (values != null) {
            String[] strings = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                strings[i] = values[i].toString();
            }
            mDisplayedValues = strings;
            // Only the upper bound follows the array; min stays 0 unless set.
            mMaxValue = strings.length - 1;
        }
    }

    public void setDisplayedValues(String[] displayedValues) {
        mDisplayedValues = displayedValues;
        // Lowers max to fit a shorter array but does not raise it for a longer one; setValue then
        // pulls the current value back into range.
        if (displayedValues != null && mMaxValue > displayedValues.length - 1) {
            mMaxValue = displayedValues.length - 1;
        }
        setValue(mValue);
    }

    public void setMinValue(int minValue) {
        mMinValue = minValue;
        setValue(mValue);
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        setValue(mValue);
    }

    /** Chooses value (kept inside min..max) without telling the listener. */
    public void setValue(int value) {
        mValue = clamp(value);
        invalidate();
    }

    public int getValue() {
        return mValue;
    }

    /** The text of the chosen value. */
    public String getContentByCurrValue() {
        return textOf(mValue);
    }

    private String textOf(int value) {
        if (mDisplayedValues != null && value >= 0 && value < mDisplayedValues.length) {
            return mDisplayedValues[value];
        }
        return String.valueOf(value);
    }

    private int clamp(int value) {
        // If max is below min the range collapses to min alone, so with min 5 and max 2 every
        // value becomes 5.
        int max = Math.max(mMinValue, mMaxValue);
        return Math.max(mMinValue, Math.min(max, value));
    }

    public void setOnValueChangeListenerInScrolling(OnValueChangeListenerInScrolling listener) {
        mListener = listener;
    }

    /** Turns the wheel from fromValue to toValue, reporting each value passed. */
    public void smoothScrollToValue(int fromValue, int toValue) {
        stopScrolling();
        final int from = clamp(fromValue);
        final int to = clamp(toValue);
        // Reports the jump to the start value before animating, so the listener sees every step
        // from its current value.
        changeValue(from);
        if (from == to) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(from, to);
        // 150 ms per row, so 2 to 6 takes 600 ms; the animator yields ints and changeValue drops
        // repeats, so each value in between is reported once.
        mAnimator.setDuration(150L * Math.abs(to - from));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                changeValue((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /** Stops a turn in progress; the value it reached stays chosen. */
    public void stopScrolling() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mDragRows = 0;
        invalidate();
    }

    private void changeValue(int newValue) {
        newValue = clamp(newValue);
        if (newValue == mValue) {
            return;
        }
        int old = mValue;
        mValue = newValue;
        invalidate();
        if (mListener != null) {
            mListener.onValueChangeInScrolling(this, old, newValue);
        }
    }

    private float rowHeight() {
        return getHeight() / (float) SHOWN_ROWS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = resolveSize((int) (80 * density), widthMeasureSpec);
        int h = resolveSize((int) (SHOWN_ROWS * 44 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getHeight() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels a running turn and starts the drag from the value it
                // reached.
                stopScrolling();
                mDownY = event.getY();
                mValueAtDown = mValue;
                // Keeps scrolling parents from taking the vertical drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Measured from the down point in rows; the value moves against the finger, so
                // pulling down brings lower values to the middle.
                float rows = (event.getY() - mDownY) / rowHeight();
                int target = clamp(mValueAtDown - Math.round(rows));
                // With 100 px rows, a 130 px pull gives rows 1.3, a target one below, and 0.3 left
                // here; at the lower end the target cannot move, so the whole 1.3 stays and onDraw
                // limits it.
                mDragRows = rows - (mValueAtDown - target);
                changeValue(target);
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragRows = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float cx = getWidth() / 2f;
        float middle = getHeight() / 2f;
        // The visual shift is capped at half a row either way.
        float offset = Math.max(-0.5f, Math.min(0.5f, mDragRows)) * row;
        // One row more on each side than fits, so rows sliding in from an edge are already drawn.
        for (int i = -SHOWN_ROWS; i <= SHOWN_ROWS; i++) {
            int value = mValue + i;
            if (value < mMinValue || value > Math.max(mMinValue, mMaxValue)) {
                continue;
            }
            float y = middle + i * row + offset;
            float distance = Math.min(1f, Math.abs(y - middle) / row);
            // Text shrinks with distance from the middle, from half the row height at the center
            // to 0.35 of it one row away and beyond.
            mPaint.setTextSize(row * (0.5f - 0.15f * distance));
            mPaint.setColor(i == 0 ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
            float baseline = y - (mPaint.descent() + mPaint.ascent()) / 2f;
            canvas.drawText(textOf(value), cx, baseline, mPaint);
        }
        mPaint.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawLine(0, middle - row / 2f, getWidth(), middle - row / 2f, mPaint);
        canvas.drawLine(0, middle + row / 2f, getWidth(), middle + row / 2f, mPaint);
    }
}
