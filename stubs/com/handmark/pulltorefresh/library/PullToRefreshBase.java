// Stand-in for Android-PullToRefresh's PullToRefreshBase (not served by any registry): a vertical
// layout around a real scrolling view; dragging down at its top or up at its bottom (as the Mode
// allows) past a threshold starts a refresh, calls the OnRefreshListener2 and shows an indicator
// until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls start a refresh. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int DIRECTION_NONE = 0;
    private static final int DIRECTION_START = 1;
    private static final int DIRECTION_END = -1;

    private final T mRefreshableView;
    private final TextView mHeaderIndicator;
    private final TextView mFooterIndicator;
    private final int mTouchSlop;
    private final int mThreshold;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private int mDirection = DIRECTION_NONE;
    private float mInitialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The release threshold is fixed at 60dp in this stub; the library uses the measured size
        // of its header or footer loading layout instead.
        mThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        mHeaderIndicator = createIndicator(context);
        mFooterIndicator = createIndicator(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addIndicators(mHeaderIndicator, mFooterIndicator);
    }

    private static TextView createIndicator(Context context) {
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setVisibility(View.GONE);
        return indicator;
    }

    /** Builds the scrolling view this layout wraps. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Places the pull indicators; by default above and below the refreshable view. */
    protected void addIndicators(View header, View footer) {
        addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode == null ? Mode.DISABLED : mode;
    }

    public final Mode getMode() {
        return mMode;
    }

    /**
     * Only the OnRefreshListener2 form exists in this stub; the library also accepts a
     * single-method OnRefreshListener.
     */
    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Ends the refresh in progress and hides its indicator. */
    public final void onRefreshComplete() {
        // In this stub, a call made off the main thread is reposted to the main thread; the
        // library's onRefreshComplete just resets its state when refreshing, with no thread hop.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    onRefreshComplete();
                }
            });
            return;
        }
        mRefreshing = false;
        mDirection = DIRECTION_NONE;
        showIndicator(mHeaderIndicator, 0, null);
        showIndicator(mFooterIndicator, 0, null);
    }

    private boolean readyForPullStart() {
        return !mRefreshableView.canScrollVertically(-1);
    }

    private boolean readyForPullEnd() {
        return !mRefreshableView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, this stub returns false, so touches reach the wrapped view; by default
        // the library intercepts them unless scrolling while refreshing is enabled.
        if (!isEnabled() || mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mInitialY;
                if (dy > mTouchSlop && mMode.allowsStart() && readyForPullStart()) {
                    mBeingDragged = true;
                    mDirection = DIRECTION_START;
                } else if (dy < -mTouchSlop && mMode.allowsEnd() && readyForPullEnd()) {
                    mBeingDragged = true;
                    mDirection = DIRECTION_END;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                return readyForPullStart() || readyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    return onInterceptTouchEvent(event);
                }
                showPull(pullDistance(event));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && pullDistance(event) >= mThreshold) {
                        // This stub enters the refreshing state even with no listener set; the
                        // library only starts a refresh on release when a listener is present.
                        startRefresh();
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /** The pull in pixels along the drag's direction, damped by half. */
    private int pullDistance(MotionEvent event) {
        return Math.max(0, (int) ((event.getY() - mInitialY) * mDirection / 2));
    }

    private void showPull(int distance) {
        if (mDirection == DIRECTION_START) {
            // This stub shows hard-coded labels in a plain TextView; the library draws a loading
            // layout whose labels come from string resources.
            showIndicator(mHeaderIndicator, distance, distance >= mThreshold ? "松开刷新" : "下拉刷新");
        } else if (mDirection == DIRECTION_END) {
            showIndicator(mFooterIndicator, distance, distance >= mThreshold ? "松开加载" : "上拉加载更多");
        }
    }

    private void startRefresh() {
        mRefreshing = true;
        if (mDirection == DIRECTION_START) {
            showIndicator(mHeaderIndicator, mThreshold, "正在刷新...");
            if (mOnRefreshListener2 != null) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        } else {
            showIndicator(mFooterIndicator, mThreshold, "正在加载...");
            if (mOnRefreshListener2 != null) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private static void showIndicator(TextView indicator, int height, CharSequence text) {
        if (height <= 0) {
            indicator.setVisibility(View.GONE);
            return;
        }
        indicator.setText(text);
        ViewGroup.LayoutParams lp = indicator.getLayoutParams();
        lp.height = height;
        indicator.setLayoutParams(lp);
        indicator.setVisibility(View.VISIBLE);
    }
}
