/*
 * Adds smoothToCenter, which centers an item that is already laid out by scrolling the difference
 * between its center and the list's center. Otherwise it falls back to the stock
 * smoothScrollToPosition.
 */
package com.norbetro.valtetro.view.swipeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal list that can bring an item to its middle.
 */
public class CustomRecycleView extends RecyclerView {

    public CustomRecycleView(Context context) {
        super(context);
    }

    public CustomRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scrolls smoothly until the item at position sits in the middle. */
    public void smoothToCenter(int position) {
        LayoutManager lm = getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) {
            smoothScrollToPosition(position);
            return;
        }
        LinearLayoutManager llm = (LinearLayoutManager) lm;
        View item = llm.findViewByPosition(position);
        // An item that isn't laid out has no coordinates, so the fallback only scrolls it into
        // view, not to the middle.
        if (item == null) {
            smoothScrollToPosition(position);
            return;
        }
        if (llm.getOrientation() == HORIZONTAL) {
            int itemCenter = (item.getLeft() + item.getRight()) / 2;
            // Example: at width 1080, an item spanning 700..900 has its center at 800, so the list
            // scrolls by 800 - 540 = 260 px; a negative value scrolls back.
            smoothScrollBy(itemCenter - getWidth() / 2, 0);
        } else {
            int itemCenter = (item.getTop() + item.getBottom()) / 2;
            smoothScrollBy(0, itemCenter - getHeight() / 2);
        }
    }
}
