/*
 * Supplies a spinner for a pull-to-refresh edge whose opacity follows the pull. getView builds it
 * invisible, onDragging sets its alpha to the pull percent, onRefreshing makes it fully opaque and
 * onStop hides it again.
 */
package com.norbetro.valtetro.view.refreshlayout.refreshhead;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.norbetro.valtetro.view.refreshlayout.RefreshHeader;

/**
 * A spinner at the pulled edge: it fades in with the pull and spins while refreshing.
 */
public class LoadingRefreshHeader implements RefreshHeader {

    private final Context mContext;
    /**
     * Set by getView, and each call replaces it, so only the most recently built view reacts;
     * calls made before any getView are ignored by the null checks.
     */
    private ProgressBar mProgressBar;

    public LoadingRefreshHeader(Context context) {
        mContext = context;
    }

    @Override
    public View getView(ViewGroup container) {
        // 48 dp in pixels, e.g. 96 px at density 2; the frame is that wide and the spinner is half
        // of it in each direction.
        int size = (int) (48 * mContext.getResources().getDisplayMetrics().density);
        FrameLayout frame = new FrameLayout(mContext);
        mProgressBar = new ProgressBar(mContext);
        mProgressBar.setIndeterminate(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size / 2, size / 2, Gravity.CENTER);
        frame.addView(mProgressBar, lp);
        frame.setLayoutParams(new ViewGroup.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
        mProgressBar.setAlpha(0f);
        return frame;
    }

    @Override
    public void onDragging(float distance, float percent) {
        if (mProgressBar != null) {
            mProgressBar.setAlpha(percent);
        }
    }

    @Override
    public void onRefreshing() {
        if (mProgressBar != null) {
            mProgressBar.setAlpha(1f);
        }
    }

    @Override
    public void onStop() {
        if (mProgressBar != null) {
            mProgressBar.setAlpha(0f);
        }
    }
}
