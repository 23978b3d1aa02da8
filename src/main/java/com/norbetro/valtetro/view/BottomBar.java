/*
 * A horizontal row of BottomBarTab views sharing the width equally. Each tab's click listener
 * carries the index it got when added, and onTabClicked moves the selection, tracked in
 * mCurrentPosition, then tells the listener.
 */
package com.norbetro.valtetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom tab bar of the main screen. The first tab added starts selected; a tap on another
 * tab selects it (onTabSelected with the tab left, then onTabUnselected for it), a tap on the
 * selected one reports onTabReselected.
 */
public class BottomBar extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    private final List<BottomBarTab> mTabs = new ArrayList<>();
    private OnTabSelectedListener mListener;
    /**
     * Index of the selected tab; it starts at 0, so the first tab added is selected before any
     * click.
     */
    private int mCurrentPosition = 0;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomBar addItem(final BottomBarTab tab) {
        // The index is the number of tabs before this one (the third tab gets 2) and is fixed when
        // the tab is added.
        final int position = mTabs.size();
        tab.setTabPosition(position);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(position);
            }
        });
        mTabs.add(tab);
        // Width 0 with weight 1 gives each tab an equal share of the row.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // A tab is selected only if its index matches the current position; later tabs start
        // unselected.
        tab.setSelected(position == mCurrentPosition);
        return this;
    }

    private void onTabClicked(int position) {
        if (position == mCurrentPosition) {
            if (mListener != null) {
                mListener.onTabReselected(position);
            }
            return;
        }
        int pre = mCurrentPosition;
        // Both tabs change their look before the listener hears about the change.
        mTabs.get(pre).setSelected(false);
        mTabs.get(position).setSelected(true);
        mCurrentPosition = position;
        if (mListener != null) {
            mListener.onTabSelected(position, pre);
            mListener.onTabUnselected(pre);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }
}
