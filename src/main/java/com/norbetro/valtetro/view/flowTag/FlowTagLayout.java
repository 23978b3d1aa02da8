/*
 * Rebuilds one child view per adapter item whenever the adapter is set or reports a change, and
 * keeps selection as a map from adapter position to checked flag that lasts until the next
 * rebuild. Clicks go through onTagClicked, which applies the check mode, mirrors the flag into
 * each view's selected state and sends the listener the checked positions. onMeasure and onLayout
 * use the same wrapping rule, placing children left to right with a fixed gap and starting a new
 * row when the next child would cross the right padding.
 */
package com.norbetro.valtetro.view.flowTag;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags from a ListAdapter laid out left to right, wrapping into rows. With a checked mode the
 * user can select one tag (FLOW_TAG_CHECKED_SINGLE, a second tap unselects) or several
 * (FLOW_TAG_CHECKED_MULTI); each change goes to OnTagSelectListener.
 */
public class FlowTagLayout extends ViewGroup {

    public static final int FLOW_TAG_CHECKED_NONE = 0;
    public static final int FLOW_TAG_CHECKED_SINGLE = 1;
    public static final int FLOW_TAG_CHECKED_MULTI = 2;

    private ListAdapter mAdapter;
    private int mTagCheckMode = FLOW_TAG_CHECKED_NONE;
    private OnTagSelectListener mOnTagSelectListener;
    private final SparseBooleanArray mCheckedTags = new SparseBooleanArray();
    /**
     * Gap between tags and between rows, 8 dp.
     */
    private final int mSpacing;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Positions may point at other items after a change, so the selection is dropped
            // before the views are rebuilt.
            mCheckedTags.clear();
            reloadData();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public FlowTagLayout(Context context) {
        this(context, null);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setTagCheckedMode(int tagMode) {
        mTagCheckMode = tagMode;
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        mOnTagSelectListener = listener;
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mCheckedTags.clear();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        reloadData();
    }

    /** Unselects every tag. */
    public void clearAllOption() {
        mCheckedTags.clear();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
    }

    private void reloadData() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            // Views are created fresh with no convertView, so nothing is reused between rebuilds.
            View child = mAdapter.getView(i, null, this);
            // Reapplies stored flags; after a data change the map was just cleared, so every tag
            // starts unselected.
            child.setSelected(mCheckedTags.get(i));
            addView(child, new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClicked(position, v);
                }
            });
        }
    }

    private void onTagClicked(int position, View view) {
        if (mTagCheckMode == FLOW_TAG_CHECKED_NONE) {
            return;
        }
        // Read before the single-mode clear, so tapping the selected tag again gives false and
        // leaves nothing selected.
        boolean checked = !mCheckedTags.get(position);
        if (mTagCheckMode == FLOW_TAG_CHECKED_SINGLE) {
            mCheckedTags.clear();
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(false);
            }
        }
        // In multi mode unchecked positions stay in the map as false and are filtered out below.
        mCheckedTags.put(position, checked);
        view.setSelected(checked);
        if (mOnTagSelectListener != null) {
            List<Integer> selected = new ArrayList<>();
            // SparseBooleanArray keeps keys in ascending order, so the list is sorted by position.
            for (int i = 0; i < mCheckedTags.size(); i++) {
                if (mCheckedTags.valueAt(i)) {
                    selected.add(mCheckedTags.keyAt(i));
                }
            }
            mOnTagSelectListener.onItemSelect(this, selected);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lineWidth = 0;
        int lineHeight = 0;
        int totalHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // A child wraps only if the row already holds one, so a child wider than the room gets
            // a row of its own; with no width limit everything stays on one row.
            if (!unbounded && lineWidth > 0 && lineWidth + cw > maxWidth) {
                widest = Math.max(widest, lineWidth - mSpacing);
                totalHeight += lineHeight + mSpacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            // Each child adds its width plus the gap, so the trailing gap is subtracted when a
            // row's width is taken: children 120, 120, 120 with gap 16 and room 300 give rows 256
            // and 120 wide.
            lineWidth += cw + mSpacing;
            lineHeight = Math.max(lineHeight, ch);
        }
        widest = Math.max(widest, lineWidth - mSpacing);
        totalHeight += lineHeight;
        int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // Same test as onMeasure with x counted from the left padding, so rows break where
            // they were measured.
            if (x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + cw, y + ch);
            x += cw + mSpacing;
            lineHeight = Math.max(lineHeight, ch);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
