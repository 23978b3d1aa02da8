package com.norbetro.valtetro.view.refreshlayout;

import android.view.View;
import android.view.ViewGroup;

/**
 * What a HorizontalRefreshLayout shows at the edge being pulled.
 */
public interface RefreshHeader {

    /** The view for the left (START) or right (END) edge. */
    View getView(ViewGroup container);

    /** The pull has moved; percent 0..1 up to the release distance. */
    void onDragging(float distance, float percent);

    void onRefreshing();

    void onStop();
}
