/*
 * Watches touches in onInterceptTouchEvent and takes over a horizontal drag only when the content
 * cannot scroll further that way and a header exists for that side. onTouchEvent then slides the
 * content by translationX to uncover the header behind it, and on release either settles at the
 * header width and starts a refresh or animates back. mDragSide and mRefreshing carry the drag
 * from one phase to the next; while refreshing, touches pass through to the children until
 * onRefreshComplete clears both.
 */
package com.norbetro.valtetro.view.refreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds one horizontally scrolling view. Pulling it past its left end (START) or right end (END)
 * by more than the header width starts a refresh on that side (RefreshCallBack); the header stays
 * out until onRefreshComplete.
 */
public class HorizontalRefreshLayout extends FrameLayout {

    public static final int START = 0;
    public static final int END = 1;

    private final int mTouchSlop;
    /**
     * 48 dp; both the pull needed to refresh and the offset held while refreshing.
     */
    private final int mHeaderWidth;
    private RefreshCallBack mRefreshCallback;
    private final RefreshHeader[] mHeaders = new RefreshHeader[2];
    private final View[] mHeaderViews = new View[2];
    private View mTarget;
    private float mDownX;
    private float mDownY;
    private float mOffset;
    /**
     * -1 when no drag is claimed, else START or END, kept through the refresh so onRefreshComplete
     * can stop that side's header.
     */
    private int mDragSide = -1;
    private boolean mRefreshing;
    private ValueAnimator mAnimator;

    public HorizontalRefreshLayout(Context context) {
        this(context, null);
    }

    public HorizontalRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderWidth = (int) (48 * getResources().getDisplayMetrics().density);
    }

    public void setRefreshCallback(RefreshCallBack callback) {
        mRefreshCallback = callback;
    }

    /** The header of side START (0) or END (1). */
    public void setRefreshHeader(RefreshHeader header, int side) {
        if (side != START && side != END) {
            return;
        }
        if (mHeaderViews[side] != null) {
            removeView(mHeaderViews[side]);
        }
        mHeaders[side] = header;
        View view = header.getView(this);
        LayoutParams lp = new LayoutParams(mHeaderWidth, LayoutParams.MATCH_PARENT,
                Gravity.CENTER_VERTICAL | (side == START ? Gravity.START : Gravity.END));
        // Index 0 puts the header under the content, which is drawn later and covers it until
        // moved aside.
        addView(view, 0, lp);
        mHeaderViews[side] = view;
    }

    /** Puts the content back after a refresh. */
    public void onRefreshComplete() {
        mRefreshing = false;
        int side = mDragSide;
        if (side >= 0 && mHeaders[side] != null) {
            mHeaders[side].onStop();
        }
        animateOffsetTo(0);
        mDragSide = -1;
    }

    private View target() {
        // Found once as the first child that is not a header view; the cached view is returned on
        // every later call.
        if (mTarget == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeaderViews[START] && child != mHeaderViews[END]) {
                    mTarget = child;
                    break;
                }
            }
        }
        return mTarget;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = target();
        if (target == null || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Needs a horizontal move past the touch slop and larger than the vertical one, so
                // vertical scrolls inside are left alone.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    // A finger moving right while the content is at its left end claims START;
                    // moving left at the right end claims END.
                    if (dx > 0 && !target.canScrollHorizontally(-1) && mHeaders[START] != null) {
                        mDragSide = START;
                        return true;
                    }
                    if (dx < 0 && !target.canScrollHorizontally(1) && mHeaders[END] != null) {
                        mDragSide = END;
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDragSide < 0 || mRefreshing) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger travel from the down point recorded in onInterceptTouchEvent,
                // clamped to the claimed side's sign: at density 3 the header is 144 px, and a 300
                // px pull gives offset 150.
                float dx = (event.getX() - mDownX) / 2f;
                if (mDragSide == START) {
                    dx = Math.max(0, dx);
                } else {
                    dx = Math.min(0, dx);
                }
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                setOffset(dx);
                // The second argument is the pull as a fraction of the header width, capped at 1.
                mHeaders[mDragSide].onDragging(Math.abs(dx), Math.min(1f, Math.abs(dx) / mHeaderWidth));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // In the example 150 is at least 144, so it refreshes and settles at 144; a
                // shorter pull stops the header and returns to 0.
                if (Math.abs(mOffset) >= mHeaderWidth) {
                    mRefreshing = true;
                    animateOffsetTo(mDragSide == START ? mHeaderWidth : -mHeaderWidth);
                    mHeaders[mDragSide].onRefreshing();
                    if (mRefreshCallback != null) {
                        if (mDragSide == START) {
                            mRefreshCallback.onLeftRefreshing();
                        } else {
                            mRefreshCallback.onRightRefreshing();
                        }
                    }
                } else {
                    mHeaders[mDragSide].onStop();
                    animateOffsetTo(0);
                    mDragSide = -1;
                }
                return true;
            default:
                return true;
        }
    }

    private void setOffset(float offset) {
        mOffset = offset;
        View target = target();
        if (target != null) {
            target.setTranslationX(offset);
        }
    }

    private void animateOffsetTo(float to) {
        // Cancelling first keeps two animations from setting the offset at once.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(mOffset, to);
        mAnimator = animator;
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
