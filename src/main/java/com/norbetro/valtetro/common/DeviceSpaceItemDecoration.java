/*
 * Spaces RecyclerView items in columns: the first column gets spacingSides on its outer left edge
 * and the last column on its outer right edge, while each inner edge gets half of spacingCenter so
 * that two neighbours together leave a full spacingCenter gap.
 */
package com.norbetro.valtetro.common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DeviceSpaceItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * SpaceItemDecoration 构造用
     * @param spanCount 线性布局固定写 1 ; gridlayout 为 setSpanCount 里的参数
     * @param spacingSides  根据需求 设置距离 两边距离
     * @param spacingCenter 根据需求   设置中间距离
     */
    public DeviceSpaceItemDecoration(int spanCount, int spacingSides, int spacingCenter) {
        this.spacingSides = spacingSides;
        this.spacingCenter = spacingCenter;
        mSpanCount = spanCount;
    }

    private int spacingSides, spacingCenter,mSpanCount;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int postion = parent.getChildAdapterPosition(view);
        // With spanCount 3, sides 20 and center 10, position 4 gives 4 % 3 = 1, so the else branch
        // sets left 5 and right 5; with spanCount 1 every item lands in this first branch.
        if (postion % mSpanCount == 0) {

            outRect.left = (spacingSides);
            outRect.right = (spacingCenter / 2);
        } else if (postion % mSpanCount == (mSpanCount - 1)) {
            outRect.left = (spacingCenter / 2);
            outRect.right = (spacingSides);

        } else {
            outRect.left = (spacingCenter / 2);
            outRect.right = (spacingCenter / 2);
        }
        // Every item, including those in the first row, gets the full spacingCenter above it.
        outRect.top = (spacingCenter);
    }
}
