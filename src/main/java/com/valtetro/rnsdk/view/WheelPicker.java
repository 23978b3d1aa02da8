package com.valtetro.rnsdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. The item in the middle row is the selected one, drawn in the
 * selected colour with the unit text after it. Dragging or flinging scrolls the wheel; when it
 * comes to rest on a new item the OnItemSelectedListener hears of it.
 */
public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final int VISIBLE_ITEMS = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;

    private List<Object> mData = new ArrayList<>();
    private int mItemTextColor = Color.GRAY;
    private int mSelectedItemTextColor = Color.BLACK;
    private int mUnitTextColor = Color.BLACK;
    private String mUnitText = "";
    private String mDefaultValue;
    private int mSelectedPosition = 0;
    private OnItemSelectedListener mListener;

    /** Scroll offset in pixels: position * item height when resting on an item. */
    private int mScrollY = 0;
    private float mLastY;
    private boolean mDragging;

    public WheelPicker(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(18 * density);
        mUnitPaint.setTextAlign(Paint.Align.LEFT);
        mUnitPaint.setTextSize(14 * density);
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setItemTextColor(int color) {
        mItemTextColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        mSelectedItemTextColor = color;
        invalidate();
    }

    /** Size of the item text in pixels. */
    public void setItemTextSize(int size) {
        mPaint.setTextSize(size);
        moveTo(mSelectedPosition);
        requestLayout();
        invalidate();
    }

    public void setUnitTextSize(int size) {
        mUnitPaint.setTextSize(size);
        invalidate();
    }

    public void setUnitTextColor(int color) {
        mUnitTextColor = color;
        invalidate();
    }

    public void setUnitText(String unitText) {
        mUnitText = unitText == null ? "" : unitText;
        invalidate();
    }

    /**
     * Replaces the items. The default value, if one of the new items, becomes the selection;
     * otherwise the selection stays at its position (moved onto the last item if the list is now
     * shorter).
     */
    public void setData(List data) {
        mData = data == null ? new ArrayList<>() : new ArrayList<Object>(data);
        int position = mDefaultValue == null ? -1 : indexOfContent(mDefaultValue);
        if (position < 0) {
            position = Math.min(mSelectedPosition, Math.max(0, mData.size() - 1));
        }
        moveTo(position);
    }

    /** The item to select whenever the data is set. */
    public void setDefaultValue(String defaultValue) {
        mDefaultValue = defaultValue;
    }

    /** Selects the first item whose text is content; does nothing when there is none. */
    public void setSelectedByContent(String content) {
        int position = indexOfContent(content);
        if (position >= 0) {
            moveTo(position);
        }
    }

    private int indexOfContent(String content) {
        for (int i = 0; i < mData.size(); i++) {
            Object item = mData.get(i);
            if (TextUtils.equals(String.valueOf(item), content) || TextUtils.equals(textOf(item), content)) {
                return i;
            }
        }
        return -1;
    }

    /** Whole numbers from JS arrive as Double; they show without ".0". */
    private static String textOf(Object item) {
        if (item instanceof Double || item instanceof Float) {
            double value = ((Number) item).doubleValue();
            if (value == Math.rint(value) && !Double.isInfinite(value)) {
                return String.valueOf((long) value);
            }
        }
        return String.valueOf(item);
    }

    private void moveTo(int position) {
        mScroller.forceFinished(true);
        mSelectedPosition = position;
        mScrollY = position * getItemHeight();
        invalidate();
    }

    private int getItemHeight() {
        Paint.FontMetricsInt metrics = mPaint.getFontMetricsInt();
        return (int) ((metrics.descent - metrics.ascent) * 1.8f);
    }

    private int maxScroll() {
        return Math.max(0, (mData.size() - 1) * getItemHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (mPaint.getTextSize() * 6), widthMeasureSpec);
        int height = resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData.isEmpty()) {
            return;
        }
        int itemHeight = getItemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        float baselineOffset = -(metrics.ascent + metrics.descent) / 2f;
        int first = Math.max(0, mScrollY / itemHeight - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(mData.size() - 1, mScrollY / itemHeight + VISIBLE_ITEMS / 2 + 1);
        for (int i = first; i <= last; i++) {
            float y = centerY + i * itemHeight - mScrollY;
            boolean selected = Math.abs(y - centerY) < itemHeight / 2f;
            mPaint.setColor(selected ? mSelectedItemTextColor : mItemTextColor);
            String text = textOf(mData.get(i));
            canvas.drawText(text, centerX, y + baselineOffset, mPaint);
            if (selected && !TextUtils.isEmpty(mUnitText)) {
                mUnitPaint.setColor(mUnitTextColor);
                float unitX = centerX + mPaint.measureText(text) / 2f + mUnitPaint.getTextSize() / 3f;
                canvas.drawText(mUnitText, unitX, y + baselineOffset, mUnitPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData.isEmpty()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mScroller.forceFinished(true);
                mLastY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = mLastY - event.getY();
                if (!mDragging && Math.abs(dy) < mTouchSlop) {
                    return true;
                }
                mDragging = true;
                mLastY = event.getY();
                mScrollY = Math.max(0, Math.min(maxScroll(), mScrollY + (int) dy));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                boolean dragged = mDragging;
                mDragging = false;
                if (!dragged && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // a tap on a row above or below the middle moves that row to the middle
                    int rows = Math.round((event.getY() - getHeight() / 2f) / getItemHeight());
                    settleTo(mSelectedPosition + rows);
                } else if (Math.abs(velocity) > mMinFlingVelocity) {
                    mScroller.fling(0, mScrollY, 0, -velocity, 0, 0, 0, maxScroll());
                    int target = Math.round(mScroller.getFinalY() / (float) getItemHeight());
                    mScroller.setFinalY(target * getItemHeight());
                    postInvalidateOnAnimation();
                } else {
                    settleTo(Math.round(mScrollY / (float) getItemHeight()));
                }
                return true;
            default:
                return true;
        }
    }

    private void settleTo(int position) {
        position = Math.max(0, Math.min(mData.size() - 1, position));
        mScroller.startScroll(0, mScrollY, 0, position * getItemHeight() - mScrollY);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mScrollY = mScroller.getCurrY();
            postInvalidateOnAnimation();
            if (!mScroller.isFinished()) {
                return;
            }
        } else if (mDragging || mData.isEmpty()) {
            return;
        }
        int position = Math.max(0, Math.min(mData.size() - 1, Math.round(mScrollY / (float) getItemHeight())));
        mScrollY = position * getItemHeight();
        if (position != mSelectedPosition) {
            mSelectedPosition = position;
            if (mListener != null) {
                mListener.onItemSelected(this, mData.get(position), position);
            }
        }
    }
}
