package com.norbetro.valtetro.view.refreshlayout;

/**
 * Told when the user pulls a HorizontalRefreshLayout past its left or right edge.
 */
public interface RefreshCallBack {
    void onLeftRefreshing();

    void onRightRefreshing();
}
