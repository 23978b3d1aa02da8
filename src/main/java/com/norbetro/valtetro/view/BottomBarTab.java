/*
 * One tab built in code as a vertical LinearLayout with an icon view over a title view.
 * setSelected swaps the icon resource and the title colour, and the constructor shows the
 * unselected state.
 */
package com.norbetro.valtetro.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of BottomBar: an icon over a title, with its own icon and colour when selected.
 */
public class BottomBarTab extends LinearLayout {

    private static final int COLOR_NORMAL = Color.parseColor("#999999");
    private static final int COLOR_SELECTED = Color.parseColor("#333333");

    private final ImageView mIcon;
    private final TextView mTitle;
    private final int mIconRes;
    private final int mIconSelectedRes;
    private int mTabPosition = -1;

    public BottomBarTab(Context context, int icon, int iconSelected, String title) {
        super(context);
        mIconRes = icon;
        mIconSelectedRes = iconSelected;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        // 4 dp top and bottom padding in pixels: at density 3 this is 12 px.
        int pad = (int) (4 * density);
        setPadding(0, pad, 0, pad);

        mIcon = new ImageView(context);
        // The icon is a 24 dp square.
        int size = (int) (24 * density);
        addView(mIcon, new LayoutParams(size, size));

        mTitle = new TextView(context);
        mTitle.setText(title);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mTitle.setGravity(Gravity.CENTER);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Shows the unselected icon and colour until BottomBar selects the tab.
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Returns without touching the children while mIcon is still null, as it is before the
        // constructor assigns it.
        if (mIcon == null) {
            return;
        }
        mIcon.setImageResource(selected ? mIconSelectedRes : mIconRes);
        mTitle.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
    }

    /**
     * Set by BottomBar.addItem; -1 until the tab is added.
     */
    void setTabPosition(int position) {
        mTabPosition = position;
    }

    public int getTabPosition() {
        return mTabPosition;
    }
}
