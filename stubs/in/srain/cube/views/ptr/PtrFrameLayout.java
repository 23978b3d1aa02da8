// Stand-in for the ptr-load-more fork of Ultra-Pull-To-Refresh (not served by any registry; the
// plain ultra-ptr lacks load-more): PtrFrameLayout, a layout around one content view with a header
// above it and an optional footer below. Dragging down while the handler allows it (content at its
// top) pulls the header in; released past getOffsetToRefresh() it starts a refresh (onRefreshBegin)
// and keeps the header shown until refreshComplete(). Dragging up with a PtrDefaultHandler2 and a
// footer (content at its end) does the same with the footer and onLoadMoreBegin. PtrUIHandlers
// are told every state change and position.
package in.srain.cube.views.ptr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Resistance, the refresh ratio and the close durations are fixed in code. XML attributes reach
 * only ViewGroup, while the library also reads its own ptr_ attributes from the layout, such as
 * the header, content and resistance.
 */
public class PtrFrameLayout extends ViewGroup {

    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    private static final float RESISTANCE = 1.7f;
    private static final float RATIO_OF_HEADER_HEIGHT_TO_REFRESH = 1.2f;
    private static final int DURATION_TO_CLOSE = 200;

    private View mHeaderView;
    private View mFooterView;
    private PtrHandler mPtrHandler;
    private final List<PtrUIHandler> mUIHandlers = new ArrayList<>();
    private final PtrIndicator mPtrIndicator = new PtrIndicator();
    private final int mTouchSlop;

    private byte mStatus = PTR_STATUS_INIT;
    /** True while the footer, not the header, is pulled. */
    private boolean mPullingUp;
    private int mDurationToCloseHeader = 1000;
    private float mLastY;
    private float mDownY;
    private boolean mDragging;
    private ValueAnimator mAnimator;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View header) {
        if (mHeaderView != null && mHeaderView != header) {
            removeView(mHeaderView);
        }
        mHeaderView = header;
        if (header != null && header.getParent() != this) {
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setFooterView(View footer) {
        if (mFooterView != null && mFooterView != footer) {
            removeView(mFooterView);
        }
        mFooterView = footer;
        if (footer != null && footer.getParent() != this) {
            addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == mHeaderView) {
            mHeaderView = null;
        } else if (child == mFooterView) {
            mFooterView = null;
        }
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    public void addPtrUIHandler(PtrUIHandler ptrUIHandler) {
        if (ptrUIHandler != null && !mUIHandlers.contains(ptrUIHandler)) {
            mUIHandlers.add(ptrUIHandler);
        }
    }

    public void setDurationToCloseHeader(int duration) {
        mDurationToCloseHeader = duration;
    }

    /** Pull distance past which a release starts the refresh (or load more). */
    public int getOffsetToRefresh() {
        View edge = mPullingUp ? mFooterView : mHeaderView;
        int height = edge == null ? 0 : edge.getMeasuredHeight();
        return (int) (height * RATIO_OF_HEADER_HEIGHT_TO_REFRESH);
    }

    /** Ends the refresh in progress: the header (or footer) closes and the frame goes back to rest. */
    public final void refreshComplete() {
        if (mStatus != PTR_STATUS_LOADING) {
            return;
        }
        mStatus = PTR_STATUS_COMPLETE;
        for (PtrUIHandler h : new ArrayList<>(mUIHandlers)) {
            h.onUIRefreshComplete(this);
        }
        // The header starts to close as soon as this is called; the library first waits out its
        // minimum loading time when one is set.
        scrollPosTo(0, mDurationToCloseHeader);
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == mHeaderView || child == mFooterView) {
                measureChildWithMargins(child, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            } else {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = mPullingUp ? -mPtrIndicator.getCurrentPosY() : mPtrIndicator.getCurrentPosY();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cl = left + lp.leftMargin;
            int ct;
            if (child == mHeaderView) {
                ct = top + offset - child.getMeasuredHeight();
            } else if (child == mFooterView) {
                ct = height + offset;
            } else {
                ct = top + lp.topMargin + offset;
            }
            child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!isEnabled() || getContentView() == null || mPtrHandler == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = mDownY = e.getY();
                mDragging = false;
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = e.getY();
                float dy = y - mLastY;
                mLastY = y;
                if (mStatus == PTR_STATUS_LOADING || mStatus == PTR_STATUS_COMPLETE) {
                    return super.dispatchTouchEvent(e);
                }
                if (!mDragging) {
                    if (Math.abs(y - mDownY) < mTouchSlop || mPtrIndicator.getCurrentPosY() != 0) {
                        return super.dispatchTouchEvent(e);
                    }
                    View content = getContentView();
                    if (y > mDownY && mHeaderView != null && mPtrHandler.checkCanDoRefresh(this, content, mHeaderView)) {
                        mPullingUp = false;
                    } else if (y < mDownY && mFooterView != null && mPtrHandler instanceof PtrDefaultHandler2
                            && ((PtrDefaultHandler2) mPtrHandler).checkCanDoLoadMore(this, content, mFooterView)) {
                        mPullingUp = true;
                    } else {
                        return super.dispatchTouchEvent(e);
                    }
                    mDragging = true;
                    cancelChildTouch(e);
                }
                float delta = (mPullingUp ? -dy : dy) / RESISTANCE;
                movePos(Math.max(0, Math.round(mPtrIndicator.getCurrentPosY() + delta)), true);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    onRelease();
                    return true;
                }
                return super.dispatchTouchEvent(e);
            default:
                return super.dispatchTouchEvent(e);
        }
    }

    private void cancelChildTouch(MotionEvent e) {
        MotionEvent cancel = MotionEvent.obtain(e);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void onRelease() {
        // A refresh starts only on release here; the library can also start it during the pull,
        // while the finger is still down, when its pull-to-refresh mode is on.
        if (mStatus == PTR_STATUS_PREPARE && mPtrIndicator.getCurrentPosY() >= getOffsetToRefresh() && getOffsetToRefresh() > 0) {
            mStatus = PTR_STATUS_LOADING;
            View edge = mPullingUp ? mFooterView : mHeaderView;
            scrollPosTo(edge.getMeasuredHeight(), DURATION_TO_CLOSE);
            for (PtrUIHandler h : new ArrayList<>(mUIHandlers)) {
                h.onUIRefreshBegin(this);
            }
            if (mPullingUp) {
                ((PtrDefaultHandler2) mPtrHandler).onLoadMoreBegin(this);
            } else {
                mPtrHandler.onRefreshBegin(this);
            }
        } else {
            scrollPosTo(0, DURATION_TO_CLOSE);
        }
    }

    private void scrollPosTo(int to, int duration) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        int from = mPtrIndicator.getCurrentPosY();
        if (from == to) {
            movePos(to, false);
            return;
        }
        mAnimator = ValueAnimator.ofInt(from, to);
        mAnimator.setDuration(Math.max(0, duration));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                movePos((Integer) animation.getAnimatedValue(), false);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation == mAnimator) {
                    mAnimator = null;
                }
            }
        });
        mAnimator.start();
    }

    private void movePos(int to, boolean underTouch) {
        int from = mPtrIndicator.getCurrentPosY();
        mPtrIndicator.setCurrentPos(to);
        if (from == 0 && to > 0 && mStatus == PTR_STATUS_INIT) {
            mStatus = PTR_STATUS_PREPARE;
            for (PtrUIHandler h : new ArrayList<>(mUIHandlers)) {
                h.onUIRefreshPrepare(this);
            }
        }
        requestLayout();
        for (PtrUIHandler h : new ArrayList<>(mUIHandlers)) {
            h.onUIPositionChange(this, underTouch, mStatus, mPtrIndicator);
        }
        if (to == 0 && from != 0 && (mStatus == PTR_STATUS_PREPARE || mStatus == PTR_STATUS_COMPLETE)) {
            mStatus = PTR_STATUS_INIT;
            mPullingUp = false;
            for (PtrUIHandler h : new ArrayList<>(mUIHandlers)) {
                h.onUIReset(this);
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
