/*
 * Extends the pull-to-refresh frame from the in.srain.cube library with an inflated header image
 * and a footer holding a tip text and a loading view. Pull events are forwarded to a PullListener
 * and request outcomes to a NetResultListener. init inflates the footer and header, installs the
 * refresh handler and adds a UI handler that reads the view fields at callback time, so init must
 * run before the user pulls. Callers report progress through requestRunning, requestSuccess and
 * requestError. When a refresh begins, a loading animation keeps replaying while the state is
 * running, then calls the listener that matches the final state.
 */
package com.norbetro.valtetro.customview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbetro.valtetro.R;
import com.norbetro.ydbleapi.util.MyLogger;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class CustomPtrFrameLayout extends PtrFrameLayout {
    private View head;
    private View footer;
    private ImageView pull_to_refresh_image;
    private TextView mPtrFooterTv;

    private CustomPtrLoadingView custom_circles_footer;


    private static final String TAG = "CustomPtrFrameLayout";

    /**
     * Selects the refresh-begin path. True plays getCircleAnim on the footer only; false plays the
     * header frame animation and then getCircleAnim2.
     */
    public boolean animOrSet = false;

    private ValueAnimator mRequestAnimHead = null;
    private AnimatorSet mRequestAnimSetHead = null;

    private ValueAnimator mRequestAnimFooter = null;
    private AnimatorSet mRequestAnimSetFooter = null;

    private boolean hasUIHandler = false;



    public static final int REQUEST_RUNNING = 1001;
    public static final int REQUEST_ERROR = 1002;
    public static final int REQUEST_SUCCESS = 1003;
    /**
     * Starts at -1, which matches none of the request constants; an animation that ends in this
     * state calls no listener and is not replayed.
     */
    private int requestState = -1;

    private static final String REFRESH_TIPS_DEFAULT = "松开刷新";
    private static final String DRAG_TIPS_DEFAULT = "下拉刷新";


    /**
     * Tip shown once the pull passes the refresh offset, and the tip shown before that point.
     */
    private String refreshTips = REFRESH_TIPS_DEFAULT;
    private String dragTips = DRAG_TIPS_DEFAULT;

    public int getRequestState() {
        return requestState;
    }

    public void setRequestState(int requestState) {
        this.requestState = requestState;
    }

    /**
     * Set while the pull is below the refresh offset, so the pre-refresh frame animation starts
     * only on the first position update past the offset, not on every later update.
     */
    private boolean mIsStartPullPreAnimator;

    private boolean isAnimHeadEnd;
    /**
     * Guards the success callback of the AnimatorSet path so it fires at most once per refresh
     * begin; it is reset just before the set starts.
     */
    private boolean isAnimFooterEnd;

    public CustomPtrFrameLayout(Context context) {
        super(context);
    }

    public CustomPtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setHeaderView(View header) {
        super.setHeaderView(header);
    }

    @Override
    public void setFooterView(View footer) {
        super.setFooterView(footer);
    }

    public interface PullListener {
        void loadMore();

        void refresh();
    }

    public interface NetResultListener {
        void onRequestSuccess();

        void onRequestError();
    }

    private PullListener mPullListener;
    private NetResultListener mNetResultListener;

    public void setPullListener(PullListener mPullListener) {
        this.mPullListener = mPullListener;
    }

    public void setNetResultListener(NetResultListener mNetResultListener) {
        this.mNetResultListener = mNetResultListener;
    }

    /**
     * Footer and header are inflated before the handlers, because the UI handler dereferences
     * pull_to_refresh_image, mPtrFooterTv and custom_circles_footer.
     */
    public void init() {
        initFooter();
        initHead();
        initPtrHandler();
        initUIHandler();
    }

    /**
     * Removes both views and the refresh handler. The UI handler stays registered and hasUIHandler
     * stays true, so a later init re-inflates the views and sets a new refresh handler but adds no
     * second UI handler.
     */
    public void clear() {
        clearHead();
        clearFooter();
        setPtrHandler(null);
    }

    public void clearHead() {
        if (head != null) {
            removeView(head);
            head = null;
        }
    }

    public void clearFooter() {
        if (footer != null) {
            removeView(footer);
            footer = null;
        }
    }

    /**
     * These only record the state; listeners hear about it when the current loading animation
     * ends, or, on the header path, at refresh begin if the state is already final.
     */
    public void requestSuccess() {
        setRequestState(REQUEST_SUCCESS);
    }

    public void requestError() {
        setRequestState(REQUEST_ERROR);
    }

    public void requestRunning() {
        setRequestState(REQUEST_RUNNING);
    }


    private void initHead() {
        // Inflated only while head is null, so a second init adds no second header.
        if (head == null) {
            head = LayoutInflater.from(getContext()).inflate(R.layout.layout_valtetro_pull_header, null);
            pull_to_refresh_image = (ImageView) head.findViewById(R.id.pull_to_refresh_image);
            pull_to_refresh_image.setVisibility(View.VISIBLE);
            setHeaderView(head);
        }
    }

    private void initFooter() {
        if (footer == null) {
            // The tip text and the loading view both come from this footer layout, even though the
            // tips follow the header pull position.
            footer = LayoutInflater.from(getContext()).inflate(R.layout.layout_ptr_header, null);
            mPtrFooterTv = (TextView) footer.findViewById(R.id.tv_head);

            custom_circles_footer = (CustomPtrLoadingView) footer.findViewById(R.id.custom_circles);
            setFooterView(footer);
        }
    }

    private void initPtrHandler() {
        // Both callbacks only forward to the PullListener when one is set.
        setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                MyLogger.ddLog(TAG).i("onLoadMoreBegin");
                if (mPullListener != null) {
                    mPullListener.loadMore();
                }

            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //松开刷新的时候调用
                MyLogger.ddLog(TAG).i("onRefreshBegin");
                if (mPullListener != null) {
                    mPullListener.refresh();
                }
            }
        });
    }

    private void initUIHandler() {
        // The flag stops repeated init calls from stacking handlers that would each start their
        // own animations.
        if (!hasUIHandler) {
            hasUIHandler = true;
            addPtrUIHandler(new PtrUIHandler() {
                @Override
                public void onUIReset(PtrFrameLayout frame) {
                    MyLogger.ddLog("ptrdebug").e("onUIReset------");
                    // Stops the footer loading view when the frame returns to rest.
                    custom_circles_footer.cancelAnim();
                }

                @Override
                public void onUIRefreshPrepare(PtrFrameLayout frame) {
                    MyLogger.ddLog("ptrdebug").e("onUIRefreshPrepare------");
                }

                @Override
                public void onUIRefreshBegin(PtrFrameLayout frame) {
                    MyLogger.ddLog("ptrdebug").e("onUIRefreshBegin------");

                    // On end, the listener checks requestState. Success or error calls the
                    // matching NetResultListener method. Running fetches a fresh animator from the
                    // loading view, reattaches this same listener and starts it, so the animation
                    // loops until the state becomes final.
                    if (animOrSet) {
                        custom_circles_footer.setVisibility(VISIBLE);
                        mRequestAnimFooter = custom_circles_footer.getCircleAnim();
                        mRequestAnimFooter.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (requestState == REQUEST_SUCCESS) {
                                    if (mNetResultListener != null) {
                                        mNetResultListener.onRequestSuccess();
                                    }
                                } else if (requestState == REQUEST_RUNNING) {
                                    // 请求仍在进行，重新播放动画
                                    mRequestAnimFooter = CustomPtrFrameLayout.this.custom_circles_footer.getCircleAnim();
                                    mRequestAnimFooter.addListener(this);
                                    mRequestAnimFooter.start();
                                } else if (requestState == REQUEST_ERROR) {
                                    if (mNetResultListener != null) {
                                        mNetResultListener.onRequestError();
                                    }
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        mRequestAnimFooter.start();
                    } else {
                        pull_to_refresh_image.setImageResource(R.drawable.norbetro_valtetro_loading);
                        pull_to_refresh_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ((AnimationDrawable) pull_to_refresh_image.getDrawable()).start();
                        // On this path, a state that is already final is reported at once, before
                        // the loading set starts.
                        if (requestState == REQUEST_SUCCESS) {
                            if (mNetResultListener != null) {
                                mNetResultListener.onRequestSuccess();
                            }
                        } else if (requestState == REQUEST_ERROR) {
                            if (mNetResultListener != null) {
                                mNetResultListener.onRequestError();
                            }
                        }

                        custom_circles_footer.setVisibility(VISIBLE);
                        mRequestAnimSetFooter = custom_circles_footer.getCircleAnim2();

                        mRequestAnimSetFooter.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (requestState == REQUEST_SUCCESS) {
                                    // isAnimFooterEnd turns repeated ends in the success state
                                    // into a single callback per refresh begin.
                                    if (mNetResultListener != null && !isAnimFooterEnd) {
                                        isAnimFooterEnd = true;
                                        mNetResultListener.onRequestSuccess();
                                    }
                                } else if (requestState == REQUEST_RUNNING) {
                                    // While the request is still running, a fresh set is started
                                    // with the same listener.
                                    mRequestAnimSetFooter = CustomPtrFrameLayout.this.custom_circles_footer.getCircleAnim2();
                                    mRequestAnimSetFooter.addListener(this);
                                    mRequestAnimSetFooter.start();
                                } else if (requestState == REQUEST_ERROR) {
                                    if (mNetResultListener != null) {
                                        mNetResultListener.onRequestError();
                                    }
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        isAnimFooterEnd = false;
                        mRequestAnimSetFooter.start();
                    }
                }

                @Override
                public void onUIRefreshComplete(PtrFrameLayout frame) {
                    MyLogger.ddLog("ptrdebug").e("onUIRefreshComplete------");
                    // Clears the tip text once the refresh completes.
                    mPtrFooterTv.setText("");
                }

                @Override
                public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
                    float mOffsetToRefresh = frame.getOffsetToRefresh();
                    float currentPos = ptrIndicator.getCurrentPosY();
                    MyLogger.ddLog("ptrdebug")
                            .e("onUIPositionChange mOffsetToRefresh:" + mOffsetToRefresh + ", currentPos:" + currentPos + ", isUnderTouch:" + isUnderTouch + ", status:" + status);
                    // Updates only while the finger is down and the frame is still preparing, so
                    // moves after release or during a refresh leave the header as it is.
                    if (isUnderTouch && status == PTR_STATUS_PREPARE) {
                        // Past the refresh offset, the image returns to full scale and the
                        // pre-refresh animation starts once.
                        if (currentPos >= mOffsetToRefresh) {

                            if (mIsStartPullPreAnimator) {
                                mIsStartPullPreAnimator = false;
                                pull_to_refresh_image.setScaleX(1f);
                                pull_to_refresh_image.setScaleY(1f);
                                pull_to_refresh_image.setImageResource(R.drawable.norbetro_valtetro_loading_pre);
                                pull_to_refresh_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                ((AnimationDrawable) pull_to_refresh_image.getDrawable()).start();
                            }
                            mPtrFooterTv.setText(refreshTips);
                        } else {

                            mIsStartPullPreAnimator = true;
                            // The pull image grows with the pull distance: with an offset of 120
                            // and currentPos 60 the scale is 0.5, reaching 1 at the offset.
                            float scale = currentPos / mOffsetToRefresh;
                            MyLogger.ddLog("ptrdebug").e("onUIPositionChange scale:" + scale);
                            pull_to_refresh_image.setImageResource(R.drawable.norbetro_valtetro_pull_image);
                            pull_to_refresh_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            pull_to_refresh_image.setScaleX(scale);
                            pull_to_refresh_image.setScaleY(scale);
                            mPtrFooterTv.setText(dragTips);
                        }
                        // During the pull, the loading view is hidden and the tip text is shown
                        // instead.
                        custom_circles_footer.setVisibility(INVISIBLE);
                        mPtrFooterTv.setVisibility(VISIBLE);
                    }
                }
            });
        }
    }
}
