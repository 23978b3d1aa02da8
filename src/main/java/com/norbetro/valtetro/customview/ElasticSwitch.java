/*
 * Draws a three-stop slider and animates it through idle, connecting, connected and failed scenes,
 * which onDraw picks by mUIConnectionStatus. Callers drive it with setmRealConnectionStatus.
 * CONNECTING starts a pulsing disk, and the pulse's update listener polls the real status to start
 * the connected or failed transition, so CONNECTED takes effect only after CONNECTING. Each start…
 * transition first cancels the one shared mAnimatorSet through initAnimSet and clears
 * mCanTouchInner, which the transitions into connected and failed set back when they end. In the
 * connected scene onTouchEvent moves the ElasticBall one stop by tap or drag, reports each step to
 * the SwitchListener, and a separate arrow loop runs only at the middle stop.
 */
package com.norbetro.valtetro.customview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.utils.AnimUtil;
import com.norbetro.valtetro.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends View directly: the size comes from onMeasure, the whole switch is painted in onDraw, and
 * all motion comes from animators that update fields and call invalidate.
 */
public class ElasticSwitch extends View {
    public static final String TAG = "ElasticSwitch";
    /**
     * Replaced by width / 10 in every init(), so 110 holds only until the first init(). The ball
     * radius, pulse bounds and margins are all derived from it there. Example: a 1000 px width
     * gives 100.
     */
    private float DEFAULT_RADIUS = 110;
    /**
     * Set only from getMeasuredWidth() in init(), so onMeasure reports the width found by the
     * previous pass.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Must stay at least 3: init, onDraw, the arrow loop and the status transitions index balls 0,
     * 1 and 2 directly, and the stop x positions W/4, W/2, 3W/4 assume three stops.
     */
    private int mStaticBallNum = DEFAULT_NUM;
    private int mStaticBallColor = DEFAULT_STATIC_BALL_COLOR;
    /**
     * The same grey that init() assigns.
     */
    private int mElasticBallColor1 = DEFAULT_STATIC_DISCONNECT_BALL_COLOR_TOP;
    /**
     * Bottom colour of the vertical gradient on the inner and outer disks in the connecting,
     * failed and idle scenes; getArgbAnimBottom animates it, and init() and the transitions reset
     * it to the disconnect colour.
     */
    private int mElasticBallColor2 = DEFAULT_STATIC_DISCONNECT_BALL_COLOR_BOTTOM;
    private static final int DEFAULT_NUM = 3;
    private static final int DEFAULT_ELASTIC_BALL_COLOR_TOP = 0xff2ADA9B;
    private static final int DEFAULT_ELASTIC_BALL_COLOR_BOTTOM = 0xff69F1C5;
    private static final int DEFAULT_ELASTIC_FAIL_BALL_COLOR = 0xff2ADA9B;
    /**
     * Fill of the connected-scene track, which is three circles joined by a rectangle.
     */
    private static final int DEFAULT_STATIC_BALL_COLOR = 0xfff2f2f2;
    private static final int DEFAULT_STATIC_DISCONNECT_BALL_COLOR_TOP = 0xffAAAAAA;
    private static final int DEFAULT_STATIC_DISCONNECT_BALL_COLOR_BOTTOM = 0xffAAAAAA;
    private float mDistanceBall = DEFAULT_RADIUS - 20;
    private float mRadius = DEFAULT_RADIUS;
    private float mMarginTop = DEFAULT_RADIUS;
    private float mMarginBottom = DEFAULT_RADIUS;
    private float mMarginLeft = DEFAULT_RADIUS;
    private float mMarginRight = DEFAULT_RADIUS;
    /**
     * Set in init() to CONNECTING_RADIUS_MAX + 20 and given to mOutterCircle, the disk drawn
     * behind the inner one in the idle and failed scenes. Example: a radius of 100 gives 170.
     */
    public float OUTTER_RADIUS = 0;
    private Paint mPaint;
    private Path mPath;
    /**
     * Index 0, 1 or 2 of the stop the elastic ball rests on. init() sets 1, and it changes only
     * from elasticBallWhere() after a move ends, so during a move it still names the starting
     * stop, which is passed to the listener as the first argument.
     */
    private int mOriginalPos = 1;
    /**
     * Stop hit at ACTION_DOWN when the finger missed the current stop, or -1. Every connected
     * ACTION_UP clears it.
     */
    private int mTargetPosForClick = -1;
    /**
     * Neighbour stop picked by the first decisive drag move, or -1; it selects the icon and text
     * animations that follow the release.
     */
    private int mTargetPosForMove = -1;
    /**
     * Set at ACTION_DOWN to mOriginalPos when the touch lands on the current stop's ball, which
     * marks a drag candidate; otherwise -1.
     */
    private int mIsTapOnSwitch = -1;
    /**
     * True while a tap move or a drag is in progress. ACTION_DOWN ignores new touches until an
     * animation end clears it.
     */
    private boolean mIsElastic =false;
    private List<ElasticBall> mCircles;
    private ElasticBall mElasticCircle;
    private List<PointF> mStaticCirclesPoint;
    private ElasticBall mOutterCircle;
    /**
     * Down point of the current gesture. Drag direction is measured from its x, and a tap must
     * release inside the same ball that holds it.
     */
    private PointF mDown;
    private PointF mTargetPointF = null;
    private int mScrollDirection = 0;
    private static final int DIRECTION_LEFT = 1;
    private static final int DIRECTION_RIGHT = 2;
    /**
     * Set by the first move more than 10 px to one side of mDown, so a drag picks its direction
     * once; the drag release clears it.
     */
    private boolean mHasInitOneMove = false;


    /**
     * Face icon drawn inside the elastic ball; getElasticIconAlphaAnim animates its alpha and
     * swaps its resource.
     */
    ImgIcon mElasticIcon = null;
    RectF mRectFElastic = null;
    ImgIcon mStaticIconLeft = null;
    ImgIcon mStaticIconMiddle = null;
    ImgIcon mStaticIconRight = null;
    RectF mRectFLeft = null;
    RectF mRectFMiddle = null;
    RectF mRectFRight = null;
    /**
     * Hint arrows on either side of the middle stop, moved and faded by getArrowAnim. They are
     * drawn only in the connected scene.
     */
    ImgIcon mArrowLeft;
    RectF mArrowLeftRectF;
    ImgIcon mArrowRight;
    RectF mArrowRightRectF;
    /**
     * Label drawn centred in the elastic ball by drawText. The text animators replace it only on
     * frames where its alpha is near their change point, so the swap is not seen.
     */
    private String mElasticText = "";
    /**
     * Label faded in when the failed scene is entered. The failure animations read it when they
     * are built, so it must be set before the status changes to failed.
     */
    private String mElasticWillText = "门锁不在附近";

    /**
     * Alpha 0 to 255 of the label. getElasticFaceAnim branches on whether it is exactly 255.
     */
    int mElasticTextAlpha = 255;
    /**
     * Radius of the solid disk drawn at the ball in every scene except connected; the pulse and
     * radius animators write it on every frame.
     */
    private float mInnerCircleRadius = 0;
    /**
     * Becomes 1.5 × DEFAULT_RADIUS in init(). The pulse swings between DEFAULT_RADIUS and this
     * value, for example 100 to 150.
     */
    private float CONNECTING_RADIUS_MAX = 200;
    /**
     * Built once in init(), spanning the ball's y ± mRadius. Both x values are 0, so the gradient
     * is vertical and stays right while the ball moves sideways.
     */
    private LinearGradient mLinearGradientForConnected = null;
    /**
     * Rebuilt on every frame from mElasticBallColor1/2 and the current inner radius, so colour and
     * radius animators need only update fields.
     */
    private LinearGradient mLinearGradientDynamic = null;
    /**
     * Extra radius of the connected track over each ball: with a radius of 100 the track is 230 px
     * tall.
     */
    float PADDING = 15;

    /**
     * Last status given to setmRealConnectionStatus; 0 until the first call.
     */
    private int mRealConnectionStatus = 0;
    /**
     * Scene that onDraw paints. It trails the real status and moves on only as transition
     * animations reach set points. Connected touch handling needs both statuses to agree.
     */
    private int mUIConnectionStatus = 0;

    public static final int REAL_STATUS_CONNECTING = 1001;
    public static final int REAL_STATUS_CONNECTED = 1002;
    public static final int REAL_STATUS_CONNECT_FAIL = 1003;

    public static final int UI_STATUS_CONNECTING = 2001;
    public static final int UI_STATUS_CONNECTED = 2002;
    public static final int UI_STATUS_CONNECT_FAIL = 2003;

    /**
     * Durations in milliseconds. TIME_SCALE is one swing of the pulse, and TIME_SWITCH_CHANGE is
     * the glide that finishes or undoes a drag.
     */
    public static final int TIME_ICON = 300;
    public static final int TIME_TEXT = 300;
    public static final int TIME_TRANSLATE = 800;
    public static final int TIME_SWITCH_CHANGE = 800;
    public static final int TIME_SCALE = 1000;


    /**
     * Tell continueElasticAnim and elasticAnimMoveToTarget how to line up the text animator, the
     * icon animator and the glide. Only elasticAnimMoveToTarget handles ORDER_ONLY_ICON.
     */
    public static final int ORDER_TEXT_BEFORE_ICON = 1;
    public static final int ORDER_TEXT_WITH_ICON = 2;
    public static final int ORDER_TEXT_AFTER_ICON = 3;
    public static final int ORDER_ONLY_ICON = 4;

    /**
     * Cleared by every transition. While it is false, onTouchEvent passes events straight to View
     * without tracking anything.
     */
    private boolean mCanTouchInner = true;
    /**
     * Gate set by the caller. When it is false, connected-scene touches are ignored, but the
     * failed and idle release reports still fire.
     */
    private boolean mCanTouchOuter = true;

    /**
     * The one transition or move set. initAnimSet cancels it before a transition replaces it;
     * continueElasticAnim, elasticAnimMoveToTarget and the tap path overwrite it without
     * cancelling.
     */
    private AnimatorSet mAnimatorSet = null;

    /**
     * Icon animator, text animator and their order for the next finishing glide. A drag release
     * fills them, or callers set them before elasticAnimMoveToTarget.
     */
    private ValueAnimator mAnimatorText = null;
    private ValueAnimator mAnimatorIcon = null;
    private int mOrder = -1;

    /**
     * init() resets the stop to 1, and init() runs on most measure passes and on every change to
     * connecting, so a value set before them is lost. Of the three values, only 0 changes what the
     * connected transition draws: the ball slides to the left stop.
     */
    public void setmOriginalPos(int num) {
        this.mOriginalPos = num;
    }

    public void setmTargetPosForMove(int num) {
        this.mTargetPosForMove = num;
    }


    public int getmElasticIconAlpha() {
        return mElasticIcon.getAlpha();
    }

    public void setmElasticWillText(String text) {
        this.mElasticWillText = text;
    }

    public int getmElasticTextAlpha() {
        return mElasticTextAlpha;
    }

    public boolean ismCanTouchOuter() {
        return mCanTouchOuter;
    }

    public void setmCanTouchOuter(boolean mCanTouchOuter) {
        this.mCanTouchOuter = mCanTouchOuter;
    }


    /**
     * elasticAnimMoveToTarget plays mAnimatorIcon, mAnimatorText and mOrder as they stand, so set
     * all three before calling it.
     */
    public void setmAnimatorIcon(ValueAnimator animatorIcon) {
        this.mAnimatorIcon = animatorIcon;
    }

    public void setmAnimatorText(ValueAnimator animatorText) {
        this.mAnimatorText = animatorText;
    }

    public void setmOrder(int mOrder) {
        this.mOrder = mOrder;
    }

    /**
     * The new status is stored before the duplicate check, so repeating the current value does
     * nothing. Only CONNECTING and CONNECT_FAIL start work here. CONNECTED is picked up by the
     * pulse listener in getScaleAnim, so it has an effect only while the connecting pulse runs.
     */
    public void setmRealConnectionStatus(int status) {
        int temp = mRealConnectionStatus;
        this.mRealConnectionStatus = status;
        if (temp == status) {
            return;
        }
        if (mRealConnectionStatus == ElasticSwitch.REAL_STATUS_CONNECTING) {
            // Rebuilds balls, icons and radii and returns the ball to stop 1, so both connecting
            // animations start from a fresh layout with the inner disk at CONNECTING_RADIUS_MAX.
            init();
            isArrowRunning = false;
            // Coming from failed, the disk shrinks from its failure size. Coming from idle or
            // connected, the colours are reset and the default entry runs.
            if (temp == ElasticSwitch.REAL_STATUS_CONNECT_FAIL) {
                startAnimConnectFailToConnecting();
            } else {
                mElasticBallColor1 = DEFAULT_STATIC_DISCONNECT_BALL_COLOR_TOP;
                mElasticBallColor2 = DEFAULT_STATIC_DISCONNECT_BALL_COLOR_BOTTOM;
                startDefaultToConnecting();
            }
        } else if (mRealConnectionStatus == ElasticSwitch.REAL_STATUS_CONNECT_FAIL) {
            // Failure is animated here only when leaving connected. From connecting, the pulse
            // notices the new status; from idle the scene stays as it is.
            isArrowRunning = false;
            if (temp == ElasticSwitch.REAL_STATUS_CONNECTED) {
                startAnimConnectedToConnectFail();
            }
        }
    }

    /**
     * At construction getMeasuredWidth() is 0, so this first init() lays out a switch of zero
     * size; the first measure pass lays it out again.
     */
    public ElasticSwitch(Context context) {
        super(context);
        init();
    }

    public ElasticSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ElasticSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Rebuilds all geometry and drawing objects from the measured width and resets to the middle
     * stop with the disconnect colours and touch enabled. Example with width 1000: radius 100,
     * stops at x 250, 500, 750 and y 200, pulse maximum 150, outer radius 170.
     */
    public void init() {
        mWidth = getMeasuredWidth();
        DEFAULT_RADIUS = mWidth / 10f;
        mRadius = DEFAULT_RADIUS;
        CONNECTING_RADIUS_MAX = DEFAULT_RADIUS * 1.5f;
        mInnerCircleRadius = CONNECTING_RADIUS_MAX;
        OUTTER_RADIUS = CONNECTING_RADIUS_MAX + 20;
        // Reads the margins left by the previous init(), because they are reassigned only below.
        // With a steady width W, two calls settle it at 0.4·W (400 for 1000), which puts the ball
        // centres at y = 2R, halfway down.
        mHeight = (int) (mMarginTop + mMarginBottom + mRadius * 2);

        // A new Paint on each call. onDraw changes this one object's shader, colour and alpha step
        // by step, so each draw sets what it needs before using it.
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        mMarginLeft = mRadius;
        mMarginRight = mRadius;
        mMarginTop = mRadius;
        mMarginBottom = mRadius;

        mCircles = new ArrayList<>();
        mStaticCirclesPoint = new ArrayList<>();
        for (int i = 0; i < mStaticBallNum; i++) {
            // mWidth / 4 is integer division, so a 1003 px width still places the stops at 250,
            // 500 and 750. mMarginTop already equals mRadius here, so y is 2R.
            ElasticBall ball = new ElasticBall(mWidth / 4 * (i + 1), mMarginTop + mRadius, mRadius);
            mCircles.add(ball);
            // Resting centres kept apart from mCircles, whose x values the translate animations
            // overwrite; transitions read these as the stops' home positions.
            mStaticCirclesPoint.add(new PointF(mWidth / 4 * (i + 1), mMarginTop + mRadius));
        }
        mOriginalPos = 1;
        // Built at the middle ball's x; every stop shares the same y.
        mElasticCircle = new ElasticBall(mCircles.get(1).x, mCircles.get(mOriginalPos).y, mRadius);
        // Each path the ball reports is copied into mPath and redrawn. Tap moves and programmatic
        // moves pass their own callbacks to startElasticAnim instead.
        mElasticCircle.setmElasticBallInterface(new ElasticBall.ElasticBallInterface() {
            @Override
            public void onChange(Path path) {
                mPath = new Path(path);
                invalidate();
            }

            @Override
            public void onFinish() {
            }
        });
        // Starting path for the connected scene; onDraw skips the path only when it is null.
        mPath = mElasticCircle.drawElasticCircle();

        mLinearGradientForConnected = new LinearGradient(0, mElasticCircle.y - mRadius, 0, mElasticCircle.y + mRadius, new int[]{DEFAULT_ELASTIC_BALL_COLOR_TOP, DEFAULT_ELASTIC_BALL_COLOR_BOTTOM}, null, Shader.TileMode.REPEAT);

        // The face icon and both arrows start at alpha 0, and animators fade them in.
        mElasticIcon = new ImgIcon(new PointF(mElasticCircle.x, mElasticCircle.y), R.mipmap.icon_key_white);
        mElasticIcon.setAlpha(0);

        // Arrows sit 30 px beyond the ball's radius on each side until the arrow loop moves them.
        mArrowLeft = new ImgIcon(new PointF(mElasticCircle.x - mElasticCircle.radius - 30, mElasticCircle.y), R.mipmap.icon_to_left);
        mArrowLeft.setAlpha(0);
        mArrowRight = new ImgIcon(new PointF(mElasticCircle.x + mElasticCircle.radius + 30, mElasticCircle.y), R.mipmap.icon_to_right);
        mArrowRight.setAlpha(0);


        mStaticIconLeft = new ImgIcon(new PointF(mCircles.get(0).x, mCircles.get(0).y), R.mipmap.icon_locked_grey);
        mStaticIconMiddle = new ImgIcon(new PointF(mCircles.get(1).x, mCircles.get(1).y), R.mipmap.icon_key_grey);
        mStaticIconRight = new ImgIcon(new PointF(mCircles.get(2).x, mCircles.get(2).y), R.mipmap.icon_unlock_grey);


        // Shares the middle stop's centre; only its radius is ever animated.
        mOutterCircle = new ElasticBall(mCircles.get(1).x, mCircles.get(1).y, OUTTER_RADIUS);

        // Touch is re-enabled here whether or not a transition is running.
        mCanTouchInner = true;
        mCanTouchOuter = true;

        mElasticBallColor1 = DEFAULT_STATIC_DISCONNECT_BALL_COLOR_TOP;
        mElasticBallColor2 = DEFAULT_STATIC_DISCONNECT_BALL_COLOR_BOTTOM;
    }

    /**
     * init() runs after a measure pass, because it reads getMeasuredWidth(); while connected or
     * failed, only when the width changes. Such a pass also rebuilds the balls, returns the ball
     * to stop 1 and greys the colours.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSizeAndState gives the spec size under EXACTLY but keeps the wanted size under
        // AT_MOST and UNSPECIFIED. mWidth starts at 0 and comes only from the measured width, so a
        // width spec that is not exact leaves the switch 0 px wide. The height is the mHeight from
        // the previous init().
        setMeasuredDimension(
                resolveSizeAndState(mWidth, widthMeasureSpec, 0),
                resolveSizeAndState(mHeight, heightMeasureSpec, 0));
        if (getMeasuredWidth() != mWidth
                || (mUIConnectionStatus != UI_STATUS_CONNECTED && mUIConnectionStatus != UI_STATUS_CONNECT_FAIL)) {
            init();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Every scene rebuilds its gradients and icon rectangles from the animated fields on each
        // frame.
        switch (mUIConnectionStatus) {
            // Connecting scene: one disk of the pulsing radius, the face icon in a square of side
            // mRadius, and the label.
            case UI_STATUS_CONNECTING:
                mPaint.setAlpha(255);
                // Spans exactly the disk's height, so the top colour meets its top edge and the
                // bottom colour its bottom edge at any radius.
                mLinearGradientDynamic = new LinearGradient(0, mElasticCircle.y - mInnerCircleRadius, 0, mElasticCircle.y + mInnerCircleRadius, new int[]{mElasticBallColor1, mElasticBallColor2}, null, Shader.TileMode.REPEAT);
                mPaint.setShader(mLinearGradientDynamic);
                canvas.drawCircle(mElasticCircle.x, mElasticCircle.y, mInnerCircleRadius, mPaint);

                mRectFElastic = new RectF(mElasticCircle.x - mRadius / 2, mElasticCircle.y - mRadius / 2,
                        mElasticCircle.x + mRadius / 2, mElasticCircle.y + mRadius / 2);
                mPaint.setAlpha(mElasticIcon.getAlpha());
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), mElasticIcon.getRes()), null, mRectFElastic, mPaint);
                drawText(canvas);
                break;
            // Connected scene, back to front: the track, the three stop icons, the arrows, the
            // elastic path, the face icon and the label.
            case UI_STATUS_CONNECTED:
                // setColor also sets alpha from the colour, which is opaque here, so the stop
                // icons below are drawn fully opaque with this paint.
                mPaint.setColor(mStaticBallColor);
                mPaint.setShader(null);
                float radius = mRadius + PADDING;
                for (int i = 0; i < mCircles.size(); i++) {
                    canvas.drawCircle(mCircles.get(i).x, mCircles.get(i).y, radius, mPaint);
                }
                // Joins the three circles into one capsule. Example with stops 250 and 750 at y
                // 200 and radius 115: the rectangle spans x 250–750 and y 85–315.
                canvas.drawRect(mCircles.get(0).x, mCircles.get(0).y - (radius), mCircles.get(2).x, mCircles.get(2).y + (radius), mPaint);

                mRectFLeft = new RectF(mCircles.get(0).x - mRadius / 2, mCircles.get(0).y - mRadius / 2, mCircles.get(0).x + mRadius / 2, mCircles.get(0).y + mRadius / 2);
                mRectFMiddle = new RectF(mCircles.get(1).x - mRadius / 2, mCircles.get(1).y - mRadius / 2, mCircles.get(1).x + mRadius / 2, mCircles.get(1).y + mRadius / 2);
                mRectFRight = new RectF(mCircles.get(2).x - mRadius / 2, mCircles.get(2).y - mRadius / 2, mCircles.get(2).x + mRadius / 2, mCircles.get(2).y + mRadius / 2);
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), mStaticIconLeft.getRes()), null, mRectFLeft, mPaint);
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), mStaticIconMiddle.getRes()), null, mRectFMiddle, mPaint);
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), mStaticIconRight.getRes()), null, mRectFRight, mPaint);

                // Each arrow is a 30 px square centred on its animated point.
                mArrowLeftRectF = new RectF(mArrowLeft.point.x - 15, mArrowLeft.point.y - 15, mArrowLeft.point.x + 15, mArrowLeft.point.y + 15);
                mPaint.setAlpha(mArrowLeft.getAlpha());
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), mArrowLeft.getRes()), null, mArrowLeftRectF, mPaint);
                mArrowRightRectF = new RectF(mArrowRight.point.x - 15, mArrowRight.point.y - 15, mArrowRight.point.x + 15, mArrowRight.point.y + 15);
                mPaint.setAlpha(mArrowRight.getAlpha());
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), mArrowRight.getRes()), null, mArrowRightRectF, mPaint);

                mPaint.setAlpha(255);
                mPaint.setShader(mLinearGradientForConnected);
                // The shader is cleared only after the path is drawn, and drawText clears it again
                // before the label.
                if (mPath != null) {
                    canvas.drawPath(mPath, mPaint);
                    mPaint.setShader(null);
                }
                // Recomputed here. The failed scene reuses the rectangle last set by this or the
                // connecting scene, the two scenes that lead to it.
                mRectFElastic = new RectF(mElasticCircle.x - mRadius / 2, mElasticCircle.y - mRadius / 2,
                        mElasticCircle.x + mRadius / 2, mElasticCircle.y + mRadius / 2);
                mPaint.setAlpha(mElasticIcon.getAlpha());
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), mElasticIcon.getRes()), null, mRectFElastic, mPaint);

                drawText(canvas);
                break;
            // Failed scene. Three layers make a ring: the outer gradient disk, a white disk 2 px
            // larger than the inner radius, then the inner gradient disk. Example after leaving
            // connected with R 100: outer 170, white 162, inner 160, which leaves an 8 px coloured
            // ring and a 2 px white gap.
            case UI_STATUS_CONNECT_FAIL:
                mPaint.setAlpha(255);
                mLinearGradientDynamic = new LinearGradient(0, mElasticCircle.y - mInnerCircleRadius, 0, mElasticCircle.y + mInnerCircleRadius, new int[]{mElasticBallColor1, mElasticBallColor2}, null, Shader.TileMode.REPEAT);
                mPaint.setShader(mLinearGradientDynamic);
                canvas.drawCircle(mOutterCircle.x, mOutterCircle.y, mOutterCircle.radius, mPaint);

                mPaint.setAlpha(255);
                mPaint.setShader(null);
                mPaint.setColor(0xffffffff);
                canvas.drawCircle(mOutterCircle.x, mOutterCircle.y, mInnerCircleRadius + 2, mPaint);


                mPaint.setAlpha(255);
                mLinearGradientDynamic = new LinearGradient(0, mElasticCircle.y - mInnerCircleRadius, 0, mElasticCircle.y + mInnerCircleRadius, new int[]{mElasticBallColor1, mElasticBallColor2}, null, Shader.TileMode.REPEAT);
                mPaint.setShader(mLinearGradientDynamic);
                canvas.drawCircle(mElasticCircle.x, mElasticCircle.y, mInnerCircleRadius, mPaint);
                mPaint.setAlpha(mElasticIcon.getAlpha());
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), mElasticIcon.getRes()), null, mRectFElastic, mPaint);
                drawText(canvas);
                break;
            // Idle scene before any status: the outer disk at alpha 204 (80%) under the inner disk
            // at full alpha, both with the same gradient. A fixed label is assigned again on every
            // draw.
            case 0:
                mPaint.setAlpha(204);

                mLinearGradientDynamic = new LinearGradient(0, mElasticCircle.y - mInnerCircleRadius, 0, mElasticCircle.y + mInnerCircleRadius, new int[]{mElasticBallColor1, mElasticBallColor2}, null, Shader.TileMode.REPEAT);
                mPaint.setShader(mLinearGradientDynamic);
                canvas.drawCircle(mOutterCircle.x, mOutterCircle.y, mOutterCircle.radius, mPaint);
                mPaint.setAlpha(255);
                mPaint.setShader(mLinearGradientDynamic);
                canvas.drawCircle(mElasticCircle.x, mElasticCircle.y, mInnerCircleRadius, mPaint);
                mElasticText = "去配置";
                drawText(canvas);
                break;
            default:
                break;
        }
    }

    /**
     * Text size is a third of the radius, for example 33 px for R 100. The baseline is the centre
     * y minus the midpoint of FontMetrics top and bottom, which centres the glyph box on the ball.
     * With top −35 and bottom 9 at y 200, the baseline is 213.
     */
    public void drawText(Canvas canvas) {
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setShader(null);
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(mElasticTextAlpha);
        mPaint.setTextSize(mRadius / 3);
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        float top = fontMetrics.top;//基线到字体上边框的距离
        float bottom = fontMetrics.bottom;//基线到字体下边框的距离
        int baseLineY = (int) (mElasticCircle.y - top / 2 - bottom / 2);//基线中间点的y轴计算公式
        canvas.drawText(mElasticText, mElasticCircle.x, baseLineY, mPaint);
    }

    /**
     * Connected scene: a down on the current stop arms a drag, and a down on another stop arms a
     * tap. The release then finishes the tap move, or finishes or undoes the drag. Failed and idle
     * scenes only report releases. Every path returns View.onTouchEvent, so move and up events
     * arrive only if it returned true for the down, as it does for a clickable view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mCanTouchInner) return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mRealConnectionStatus == ElasticSwitch.REAL_STATUS_CONNECTED && mUIConnectionStatus == ElasticSwitch.UI_STATUS_CONNECTED) {
                    if (mCanTouchOuter) {
                        // An active move blocks new downs. mIsTapOnSwitch is not reset here; it
                        // still holds -1 from the last connected release.
                        if (!mIsElastic) {
                            mDown = new PointF(event.getX(), event.getY());
                            ElasticBall elasticBall = mCircles.get(mOriginalPos);
                            PointF pointF = new PointF(mDown.x, mDown.y);
                            if (judgePointOnBall(pointF, elasticBall)) {
                                mIsTapOnSwitch = mOriginalPos;
                            }
                            // Every ball whose box holds the point is reported, and the last such
                            // index becomes the tap target.
                            if (mIsTapOnSwitch == -1) {
                                for (int i = 0; i < mCircles.size(); i++) {
                                    if (judgePointOnBall(pointF, mCircles.get(i))) {
                                        mTargetPosForClick = i;
                                        // The listener is called without a null check, so one must
                                        // be set before touches reach the connected scene. The
                                        // failed and idle branches below and the connected
                                        // transition's end need one too.
                                        mSwitchListener.prepareClickOn(mOriginalPos,i);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRealConnectionStatus == ElasticSwitch.REAL_STATUS_CONNECTED && mUIConnectionStatus == ElasticSwitch.UI_STATUS_CONNECTED) {
                    if (mCanTouchOuter) {
                        if (mIsTapOnSwitch != -1) {
                            // The first move more than 10 px left or right of mDown fixes the
                            // direction and the neighbour target for the rest of the drag. Moving
                            // outward from an end stop picks nothing, so a later move the other
                            // way can still choose. Example at stop 1: a move to mDown.x − 12
                            // targets stop 0.
                            if (!mHasInitOneMove) {
                                if(event.getX()<mDown.x- 10) {
                                    if (mIsTapOnSwitch != 0) {//不在左边
                                        mScrollDirection = DIRECTION_LEFT;
                                        mTargetPointF = new PointF(mCircles.get(mIsTapOnSwitch - 1).x, mCircles.get(mIsTapOnSwitch - 1).y);
                                        mElasticCircle.setEndPoint(mTargetPointF);
                                        mTargetPosForMove = mIsTapOnSwitch -1;
                                        mSwitchListener.prepareMoveTo(mOriginalPos,mTargetPosForMove);
                                        mHasInitOneMove =true;
                                    }
                                }else if(event.getX()>mDown.x+ 10) {
                                    if (mIsTapOnSwitch != 2) {//不在右边
                                        mScrollDirection = DIRECTION_RIGHT;
                                        mTargetPointF = new PointF(mCircles.get(mIsTapOnSwitch + 1).x, mCircles.get(mIsTapOnSwitch + 1).y);
                                        mElasticCircle.setEndPoint(mTargetPointF);
                                        mTargetPosForMove = mIsTapOnSwitch+1;
                                        mSwitchListener.prepareMoveTo(mOriginalPos,mTargetPosForMove);
                                        mHasInitOneMove =true;
                                    }
                                }
                            }
                            // Progress is the finger's distance from the current stop's centre,
                            // not from mDown, divided by the spacing of the two stops, then
                            // squared by AccelerateInterpolator. Example with stops at 500 and
                            // 250, finger at 400 moving left: 100 / 250 = 0.4, which gives 0.16.
                            if (mIsTapOnSwitch != -1) {
                                if(mHasInitOneMove && mIsTapOnSwitch!=-1) {
                                    mIsElastic = true;
                                    float temp = 0;
                                    if (mScrollDirection == DIRECTION_LEFT) {
                                        temp = mCircles.get(mIsTapOnSwitch).x - event.getX();
                                        temp /= (mCircles.get(mIsTapOnSwitch).x - mCircles.get(mIsTapOnSwitch - 1).x);
                                    } else if (mScrollDirection == DIRECTION_RIGHT) {
                                        temp = event.getX() - mCircles.get(mIsTapOnSwitch).x;
                                        temp /= (mCircles.get(mIsTapOnSwitch + 1).x - mCircles.get(mIsTapOnSwitch).x);
                                    }
                                    float percent = new AccelerateInterpolator().getInterpolation(temp);
                                    // The cap keeps a drag from finishing the move by itself;
                                    // continueElasticAnim carries it on after the release.
                                    if (percent >= 0.8) {
                                        percent = 0.8f;
                                    }
                                    // dragging against the direction counts as no progress
                                    if (temp < 0) {
                                        percent = 0;
                                    }
                                    // The final range is 0.01 to 0.8: a finger at or behind the
                                    // stop's centre gives 0.01, and any raw fraction above about
                                    // 0.894 gives 0.8.
                                    if (percent < 0.01) percent = 0.01f;
                                    mElasticCircle.setmAnimPercent(percent);
                                    invalidate();
                                }
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.i("onTouchEvent - Up", "start");
                Log.i("12345", "" + mCanTouchOuter);
                if (mRealConnectionStatus == ElasticSwitch.REAL_STATUS_CONNECTED && mUIConnectionStatus == ElasticSwitch.UI_STATUS_CONNECTED) {
                    if (mCanTouchOuter) {
                        if (!mIsElastic) {
                            // Tap path. No drag started, so a down on another stop may become a
                            // move.
                            if (mTargetPosForClick != -1) {
                                ElasticBall tempCi = null;
                                // The tap counts only when down and up fall in the same ball's
                                // box; if several boxes match, the last one wins.
                                for (int i = 0; i < mCircles.size(); i++) {
                                    ElasticBall ci = mCircles.get(i);
                                    if (judgePointOnBall(new PointF(event.getX(), event.getY()), ci)) {
                                        if (judgePointOnBall(mDown, ci)) {
                                            tempCi = ci;
                                        }
                                    }
                                }
                                if (tempCi != null) {
                                    mIsElastic = true;
                                    // Only a neighbouring stop starts a move. A tap two stops away
                                    // resets the gesture fields and returns before any animation.
                                    if (Math.abs(mOriginalPos - mTargetPosForClick) == 1) {
                                        //可以
                                        mElasticCircle.setDuration(ElasticSwitch.TIME_SWITCH_CHANGE);
                                    } else if (Math.abs(mOriginalPos - mTargetPosForClick) == 2) {
                                        //不要
                                        mTargetPosForClick = -1;
                                        mIsTapOnSwitch = -1;
                                        mTargetPosForMove = -1;
                                        mIsElastic = false;
                                        return super.onTouchEvent(event);
                                    }
                                    PointF pointF = new PointF(tempCi.x, tempCi.y);
                                    // The ball glides to the tapped stop. At the end the listener
                                    // gets the old stop and the new one from elasticBallWhere(),
                                    // before mOriginalPos is updated, and the arrow loop is
                                    // brought in line with the new stop.
                                    mElasticCircle.startElasticAnim(pointF, new ElasticBall.ElasticBallInterface() {
                                        @Override
                                        public void onChange(Path path) {
                                            mPath = new Path(path);
                                            invalidate();
                                        }

                                        @Override
                                        public void onFinish() {
                                            mIsElastic = false;
                                            Log.i("onTouchEvent - up", "anim -end " + mOriginalPos);
                                            if (mSwitchListener != null) {
                                                mSwitchListener.clickOn(mOriginalPos,elasticBallWhere());
                                                mSwitchListener.changeTo(mOriginalPos,elasticBallWhere());
                                            }
                                            mOriginalPos = elasticBallWhere();
                                            stopArrowAnim();
                                        }
                                    });
                                    // Played beside the glide. At either end stop the icon fades
                                    // out in 400 ms and a status label then fades in. At the
                                    // middle stop the icon dips to 0 and back over 800 ms,
                                    // swapping in icon_key_white near alpha 10, while the label is
                                    // blanked.
                                    mAnimatorSet = new AnimatorSet();
                                    if (mTargetPosForClick == 0) {
                                        mAnimatorSet.play(getElasticIconAlphaAnim(new int[]{255, 0}, 400, -1, -1))
                                                .before(getElasticTextAlphaAnim(new int[]{0, 255}, 400, 0, "反锁中..."));
                                    } else if (mTargetPosForClick == 1) {
                                        mAnimatorSet.play(getElasticIconAlphaAnim(new int[]{255, 0, 255}, ElasticSwitch.TIME_TRANSLATE, 10, R.mipmap.icon_key_white))
                                                .with(getElasticTextAlphaAnim(new int[]{0, 0}, ElasticSwitch.TIME_TRANSLATE, 0, ""));
                                    } else if (mTargetPosForClick == 2) {
                                        mAnimatorSet.play(getElasticIconAlphaAnim(new int[]{255, 0}, 400, -1, -1))
                                                .before(getElasticTextAlphaAnim(new int[]{0, 255}, 400, 0, "开锁中..."));
                                    }
                                    mAnimatorSet.start();
                                }
                            }
                        }else{
                            // Drag release. The icon and text choices match the tap path, keyed by
                            // the neighbour the drag aimed at; continueElasticAnim then finishes
                            // or undoes the move depending on progress.
                            if(mIsTapOnSwitch!=-1) {
                                mIsTapOnSwitch = -1;
                                mHasInitOneMove = false;
                                if (mTargetPosForMove == 0) {
                                    mAnimatorIcon = getElasticIconAlphaAnim(new int[]{255, 0}, 400, -1, -1);
                                    mAnimatorText = getElasticTextAlphaAnim(new int[]{0, 255}, 400, 0, "反锁中...");
                                    mOrder = ElasticSwitch.ORDER_TEXT_AFTER_ICON;
                                } else if (mTargetPosForMove == 1) {
                                    mAnimatorIcon = getElasticIconAlphaAnim(new int[]{255, 0, 255}, ElasticSwitch.TIME_TRANSLATE, 10, R.mipmap.icon_key_white);
                                    mAnimatorText = getElasticTextAlphaAnim(new int[]{0, 0}, ElasticSwitch.TIME_TRANSLATE, 0, "");
                                    mOrder = ElasticSwitch.ORDER_TEXT_WITH_ICON;
                                } else if (mTargetPosForMove == 2) {
                                    mAnimatorIcon = getElasticIconAlphaAnim(new int[]{255, 0}, 400, -1, -1);
                                    mAnimatorText = getElasticTextAlphaAnim(new int[]{0, 255}, 400, 0, "开锁中...");
                                    mOrder = ElasticSwitch.ORDER_TEXT_AFTER_ICON;
                                }
                                continueElasticAnim();
                                mScrollDirection = 0;
                            }
                        }
                        // Cleared on every connected release, whether or not a move started.
                        // Animations already built keep what they captured, and their ends rely on
                        // elasticBallWhere().
                        mTargetPosForClick =-1;
                        mIsTapOnSwitch = -1;
                        mTargetPosForMove =-1;
                    }
                } else if (mRealConnectionStatus == ElasticSwitch.REAL_STATUS_CONNECT_FAIL && mUIConnectionStatus == ElasticSwitch.UI_STATUS_CONNECT_FAIL) {
                    mSwitchListener.clickOn(-1, -1);
                }else if(mRealConnectionStatus == 0 && mUIConnectionStatus == 0 ){
                    mSwitchListener.clickOn(-2, -2);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }


    /**
     * Uses strict inequalities, so a point exactly on the edge of the ball's
     * leftX/rightX/topY/bottomY box counts as outside.
     */
    public boolean judgePointOnBall(PointF pointF, ElasticBall circleWithIndex) {
        return
                circleWithIndex.leftX < pointF.x &&
                        pointF.x < circleWithIndex.rightX &&
                        circleWithIndex.topY < pointF.y &&
                        pointF.y < circleWithIndex.bottomY;
    }


    /**
     * Decides at release. Progress above 0.3 plays the rest of the glide to 1 over 800 ms with the
     * icon and text animators in mOrder. For a drag this means the finger passed about 55% of the
     * stop spacing, since progress is that fraction squared. Otherwise the glide returns to 0 over
     * 800 ms and the gesture fields are cleared without any listener call.
     */
    public void continueElasticAnim() {
        Log.i("continueElasticAnim", "start");
        if (mElasticCircle.getmAnimPercent() > 0.3f) {
            ValueAnimator valueAnimator = getElasticAnimGoOn();
            mAnimatorSet = new AnimatorSet();
            // ORDER_TEXT_AFTER_ICON, used for both end stops, runs the glide with the 400 ms icon
            // fade and the text after it. ORDER_TEXT_WITH_ICON, used for the middle stop, runs all
            // three together. Any other mOrder adds no glide to the set.
            if (mOrder == ElasticSwitch.ORDER_TEXT_BEFORE_ICON) {
                mAnimatorSet.play(mAnimatorText).before(mAnimatorIcon);
                mAnimatorSet.play(valueAnimator).with(mAnimatorText);
            } else if (mOrder == ElasticSwitch.ORDER_TEXT_WITH_ICON) {
                mAnimatorSet.play(mAnimatorText).with(mAnimatorIcon);
                mAnimatorSet.play(valueAnimator).with(mAnimatorText);
            } else if (mOrder == ElasticSwitch.ORDER_TEXT_AFTER_ICON) {
                mAnimatorSet.play(mAnimatorText).after(mAnimatorIcon);
                mAnimatorSet.play(valueAnimator).with(mAnimatorIcon);
            }
            mAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mIsElastic = false;
                    Log.i("12345", "反锁动画结束" + mOriginalPos + "||" + elasticBallWhere());
                    if (mSwitchListener != null) {
                        // The listener gets (start stop, reached stop) before mOriginalPos takes
                        // the new value, and a ball resting between stops is reported as -1.
                        mSwitchListener.moveTo(mOriginalPos,elasticBallWhere());
                        mSwitchListener.changeTo(mOriginalPos,elasticBallWhere());
                    }
                    mOriginalPos = elasticBallWhere();
                    stopArrowAnim();
                    mTargetPosForMove = -1;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            mAnimatorSet.start();
        } else {
            // Spring-back: mOriginalPos keeps its value and no listener method is called.
            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mIsElastic = false;
                    mTargetPosForClick =-1;
                    mIsTapOnSwitch = -1;
                    mTargetPosForMove = -1;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            mAnimatorSet.play(getElasticAnimComeBack());
            mAnimatorSet.start();
        }
    }

    /**
     * The same finishing run as the first branch of continueElasticAnim, but without the 0.3 check
     * and with ORDER_ONLY_ICON. The glide starts from the ball's present progress, which setEnd
     * resets to 0, and uses the animators and order from the setters.
     */
    public void elasticAnimMoveToTarget() {
        ValueAnimator valueAnimator = getElasticAnimGoOn();
        mAnimatorSet = new AnimatorSet();
        if (mOrder == ElasticSwitch.ORDER_TEXT_BEFORE_ICON) {
            mAnimatorSet.play(mAnimatorText).before(mAnimatorIcon);
            mAnimatorSet.play(valueAnimator).with(mAnimatorText);
        } else if (mOrder == ElasticSwitch.ORDER_TEXT_WITH_ICON) {
            mAnimatorSet.play(mAnimatorText).with(mAnimatorIcon);
            mAnimatorSet.play(valueAnimator).with(mAnimatorText);
        } else if (mOrder == ElasticSwitch.ORDER_TEXT_AFTER_ICON) {
            mAnimatorSet.play(mAnimatorText).after(mAnimatorIcon);
            mAnimatorSet.play(valueAnimator).with(mAnimatorIcon);
        }else if (mOrder == ElasticSwitch.ORDER_ONLY_ICON) {
            mAnimatorSet.play(mAnimatorIcon).with(valueAnimator);
        }
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mIsElastic = false;
                Log.i("12345", "反锁动画结束" + mOriginalPos + "||" + elasticBallWhere());
                if (mSwitchListener != null) {
                    mSwitchListener.moveTo(mOriginalPos,elasticBallWhere());
                    mSwitchListener.changeTo(mOriginalPos,elasticBallWhere());
                }
                mOriginalPos = elasticBallWhere();
                stopArrowAnim();
                mTargetPosForMove = -1;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimatorSet.start();
    }

    /**
     * Returns the ball from its current progress to 0 over 400 ms. At the end mOriginalPos is
     * recomputed and no listener is told.
     */
    public void backAnim() {
        Log.i("continueElasticAnim", "start");
        Log.i("continueElasticAnim", "now elastic anim per:" + mElasticCircle.getmAnimPercent());
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(mElasticCircle.getmAnimPercent(), 0);
        valueAnimator.setDuration(400);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Log.i("onAnimationUpdate", "per:" + (float) valueAnimator.getAnimatedValue());
                mElasticCircle.setmAnimPercent((float) valueAnimator.getAnimatedValue());
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mIsElastic = false;
                Log.i("continueElasticAnim", "anim -end " + mOriginalPos);
                mOriginalPos = elasticBallWhere();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.start();
    }

    public ValueAnimator getElasticAnimGoOn() {
        // The start value is read when the animator is built, so it must be built just before it
        // starts; getElasticAnimComeBack does the same toward 0.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(mElasticCircle.getmAnimPercent(), 1);
        valueAnimator.setDuration(ElasticSwitch.TIME_SWITCH_CHANGE);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mElasticCircle.setmAnimPercent((float) valueAnimator.getAnimatedValue());
            }
        });
        return valueAnimator;
    }

    public ValueAnimator getElasticAnimComeBack() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(mElasticCircle.getmAnimPercent(), 0);
        valueAnimator.setDuration(ElasticSwitch.TIME_SWITCH_CHANGE);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mElasticCircle.setmAnimPercent((float) valueAnimator.getAnimatedValue());
            }
        });
        return valueAnimator;
    }

    /**
     * Alpha follows the keyframes in list linearly. When changePoint is not -1, every frame whose
     * alpha lies within 9 of it sets the resource to source, so the swap happens while the icon is
     * nearly invisible. Example: {255, 0, 255} with changePoint 10 swaps on frames with alpha 1 to
     * 19, and a frame must land in that range for the swap to happen.
     */
    public ValueAnimator getElasticIconAlphaAnim(int[] list, int duration, final int changePoint, final int source) {
        return AnimUtil.getValueAnimatorOfInt(list, duration, 0, -1, AnimUtil.INTERPOLATOR_LINEAR, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mElasticIcon.setAlpha((int) valueAnimator.getAnimatedValue());
                if (changePoint != -1) {
                    if (mElasticIcon.getAlpha() <= changePoint + 9 && mElasticIcon.getAlpha() >= changePoint - 9) {
                        mElasticIcon.setRes(source);
                    }
                }
                invalidate();
            }
        });
    }

    /**
     * Same as getElasticIconAlphaAnim for any icon, but with a ±6 window and accelerate-decelerate
     * timing. The arrow loop passes -1, so no resource is swapped.
     */
    public ValueAnimator getIconAlphaAnim(final ImgIcon imgIcon, int[] list, int duration, final int changePoint, final int source) {
        return AnimUtil.getValueAnimatorOfInt(list, duration, 0, -1, AnimUtil.INTERPOLATOR_ACCELERATE_DECELERATE, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                imgIcon.setAlpha((int) valueAnimator.getAnimatedValue());
                if (changePoint != -1) {
                    if (imgIcon.getAlpha() <= changePoint + 6 && imgIcon.getAlpha() >= changePoint - 6) {
                        imgIcon.setRes(source);
                    }
                }
                invalidate();
            }
        });
    }

    /**
     * Writes mElasticTextAlpha on each frame. When changePoint is not -1, frames within 6 of it
     * set the label to msg. Example: {255, 0, 255} with changePoint 0 replaces the text around the
     * dip, and {0, 255} replaces it on the first frames, before it shows.
     */
    public ValueAnimator getElasticTextAlphaAnim(int[] list, int duration, final int changePoint, final String msg) {
        return AnimUtil.getValueAnimatorOfInt(list, duration, 0, 0, AnimUtil.INTERPOLATOR_LINEAR, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mElasticTextAlpha = (int) valueAnimator.getAnimatedValue();
                if (changePoint != -1) {
                    if (mElasticTextAlpha <= changePoint + 6 && mElasticTextAlpha >= changePoint - 6) {
                        mElasticText = msg;
                    }
                }
                invalidate();
            }
        });
    }

    /**
     * Moves a ball's centre x. Transitions use it both for the side balls and for the elastic
     * ball.
     */
    public ValueAnimator getStaticTranslateAnim(float start, float end, int duration, final ElasticBall staticIcons) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                staticIcons.x = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        return valueAnimator;
    }

    /**
     * Moves an icon's x only; repeat goes to setRepeatCount, and the arrow loop passes 0 so each
     * run plays once.
     */
    public ValueAnimator getTranslateAnim(final ImgIcon imgIcon, float start, float end, int duration, int repeat) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(duration);
        valueAnimator.setRepeatCount(repeat);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                imgIcon.point.x = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        return valueAnimator;
    }

    /**
     * Pulse between DEFAULT_RADIUS and CONNECTING_RADIUS_MAX: true starts small and grows, false
     * starts large and shrinks. REVERSE makes each repeat swing back, and -1 is
     * ValueAnimator.INFINITE. Every frame also polls mRealConnectionStatus, which is how the
     * connecting scene ends.
     */
    public ValueAnimator getScaleAnim(int repeat, boolean anim) {
        ValueAnimator valueAnimator = null;
        if (anim) {
            valueAnimator = new ValueAnimator();
            valueAnimator = ValueAnimator.ofFloat(DEFAULT_RADIUS, CONNECTING_RADIUS_MAX);
        } else {
            valueAnimator = new ValueAnimator();
            valueAnimator = ValueAnimator.ofFloat(CONNECTING_RADIUS_MAX, DEFAULT_RADIUS);
        }
        valueAnimator.setDuration(ElasticSwitch.TIME_SCALE);
        valueAnimator.setRepeatCount(repeat);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mInnerCircleRadius = (float) valueAnimator.getAnimatedValue();
                invalidate();
                // CONNECTED starts the connected transition on the first frame that sees it. That
                // call cancels mAnimatorSet, which holds this pulse, so it happens once.
                // CONNECT_FAIL waits until the radius is within 2 px of DEFAULT_RADIUS (98 to 102
                // for R 100), at the small end of the swing, where the default
                // accelerate-decelerate timing puts frames close together.
                switch (mRealConnectionStatus) {
                    case REAL_STATUS_CONNECTED:
                        startAnimConnectingToConnected();
                        break;
                    case REAL_STATUS_CONNECT_FAIL:
                        if (Math.abs(mInnerCircleRadius - DEFAULT_RADIUS) < 2) {
                            startConnectingToConnectFail();
                        }
                        break;
                    case REAL_STATUS_CONNECTING:
                    default:
                }
            }
        });
        return valueAnimator;
    }

    /**
     * ArgbEvaluator mixes each ARGB channel separately, so the values pass between the two colours
     * rather than between their integer values.
     */
    public ValueAnimator getArgbAnimTop(int start, int end, int duration) {
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setEvaluator(new ArgbEvaluator());
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mElasticBallColor1 = (int) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        return valueAnimator;
    }

    public ValueAnimator getArgbAnimBottom(int start, int end, int duration) {
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setEvaluator(new ArgbEvaluator());
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mElasticBallColor2 = (int) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        return valueAnimator;
    }


    /**
     * Returns an unstarted set that swaps the ball's face, with four cases: label fully shown or
     * not, new text empty or not. Shown label, empty text: the text fades out in 300 ms, then the
     * icon fades in with its resource set at the start. Shown label, new text: one 300 ms dip
     * swaps the text at the bottom. Otherwise the icon fades out, and back in for empty text, with
     * the resource swapped near 0, then the text animator runs.
     */
    public AnimatorSet getElasticFaceAnim(String elasticText, int resource) {
        AnimatorSet animatorSet = new AnimatorSet();

        if (getmElasticTextAlpha() == 255) {
            if (TextUtils.isEmpty(elasticText)) {
                MyLogger.ddLog(ElasticSwitch.TAG).i("原本有字，文字淡出,图片淡入");
                ValueAnimator valueAnimatorAlphaText = getElasticTextAlphaAnim(new int[]{255, 0}, 300, 0, "");
                ValueAnimator valueAnimatorAlphaIcon = getElasticIconAlphaAnim(new int[]{0, 255}, 300, 0, resource);
                animatorSet.play(valueAnimatorAlphaText).before(valueAnimatorAlphaIcon);
            } else {
                MyLogger.ddLog(ElasticSwitch.TAG).i("原本有字，文字淡出变化淡入");
                ValueAnimator valueAnimatorAlphaText = getElasticTextAlphaAnim(new int[]{255, 0, 255}, 300, 0, elasticText);
                animatorSet.play(valueAnimatorAlphaText);
            }
        } else {
            if (TextUtils.isEmpty(elasticText)) {
                ValueAnimator valueAnimatorAlphaIcon = getElasticIconAlphaAnim(new int[]{getmElasticIconAlpha(), 0, 255}, 300, 0, resource);
                ValueAnimator valueAnimatorAlphaText = getElasticTextAlphaAnim(new int[]{255, 0}, 300, 0, elasticText);
                animatorSet.play(valueAnimatorAlphaIcon).before(valueAnimatorAlphaText);
            } else {
                ValueAnimator valueAnimatorAlphaIcon = getElasticIconAlphaAnim(new int[]{getmElasticIconAlpha(), 0}, 300, 0, resource);
                ValueAnimator valueAnimatorAlphaText = getElasticTextAlphaAnim(new int[]{0, 255}, 300, 0, elasticText);
                animatorSet.play(valueAnimatorAlphaIcon).before(valueAnimatorAlphaText);
            }
        }
        return animatorSet;
    }

    /**
     * Called from the pulse listener. initAnimSet stops the pulse, and touch stays off until the
     * whole set ends. The scene turns connected only when the icon fade ends, so the side balls
     * start from the ball's x just as the track first appears.
     */
    public void startAnimConnectingToConnected() {
        initAnimSet();
        mAnimatorSet = new AnimatorSet();
        mCanTouchInner = false;
        ValueAnimator valueAnimatorAlphaText = getElasticTextAlphaAnim(new int[]{255, 0, 255}, 300, 5, "已连接");
        //整体缩小半径
        ValueAnimator valueAnimatorRadius = AnimUtil.getValueAnimatorOfFloat(new float[]{mInnerCircleRadius, DEFAULT_RADIUS}, 300, 0, -1, AnimUtil.INTERPOLATOR_ACCELERATE, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mInnerCircleRadius = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        ValueAnimator valueAnimatorText = getElasticTextAlphaAnim(new int[]{255, 0}, 300, -1, "");
        ValueAnimator valueAnimatorAlphaIcon = getElasticIconAlphaAnim(new int[]{0, 255}, 300, -1, -1);
        ValueAnimator argbAnimTop = getArgbAnimTop(mElasticBallColor1, DEFAULT_ELASTIC_BALL_COLOR_TOP, 300);
        ValueAnimator argbAnimBottom = getArgbAnimBottom(mElasticBallColor2, DEFAULT_ELASTIC_BALL_COLOR_BOTTOM, 300);
        ValueAnimator valueAmnimatorNew = null;
        Log.i("mOriginalPos", "" + mOriginalPos);
        // Only stop 0 is handled. The face becomes icon_locked_white, and the ball slides to the
        // left stop with the side balls. Each frame it is rebuilt as a fresh ElasticBall, so
        // drawElasticCircle yields a path at the new x.
        if (mOriginalPos == 0) {
            mElasticIcon.setRes(R.mipmap.icon_locked_white);
            valueAmnimatorNew = getStaticTranslateAnim(mElasticCircle.x, mStaticCirclesPoint.get(0).x, ElasticSwitch.TIME_TRANSLATE, mElasticCircle);
            valueAmnimatorNew.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mElasticCircle = new ElasticBall((float) valueAnimator.getAnimatedValue(), mElasticCircle.y, mRadius);
                    mElasticCircle.setmElasticBallInterface(new ElasticBall.ElasticBallInterface() {
                        @Override
                        public void onChange(Path path) {
                            mPath = new Path(path);
                            invalidate();
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                    mPath = mElasticCircle.drawElasticCircle();
                    invalidate();
                }
            });
        }

        valueAnimatorAlphaIcon.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Switching the scene here, not at the set's end, lets the side-ball slide that
                // follows draw in the connected scene.
                mUIConnectionStatus = UI_STATUS_CONNECTED;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        //两侧小球的平移动画
        ValueAnimator smallTranslateAnim0 = getStaticTranslateAnim(mElasticCircle.x, mStaticCirclesPoint.get(0).x, ElasticSwitch.TIME_TRANSLATE, mCircles.get(0));
        smallTranslateAnim0.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                MyLogger.ddLog(ElasticSwitch.TAG).i("fff");
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        ValueAnimator smallTranslateAnim2 = getStaticTranslateAnim(mElasticCircle.x, mStaticCirclesPoint.get(2).x, ElasticSwitch.TIME_TRANSLATE, mCircles.get(2));
        smallTranslateAnim2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                MyLogger.ddLog(ElasticSwitch.TAG).i("fff");
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Timeline from the start: 0–300 ms the label dips and swaps near alpha 5 while both
        // colours turn to the connected pair. At 1000–1300 the label fades out as the disk shrinks
        // to DEFAULT_RADIUS; the later of the 300 ms colour change and the 1000 ms delay sets that
        // start. At 1300–1600 the icon fades in. At 1600–2400 the side balls slide out to their
        // stops.
        mAnimatorSet.play(valueAnimatorAlphaText).with(argbAnimTop);
        mAnimatorSet.play(argbAnimTop).with(argbAnimBottom);
        mAnimatorSet.play(valueAnimatorText).after(argbAnimBottom);
        mAnimatorSet.play(valueAnimatorText).after(1000);
        mAnimatorSet.play(valueAnimatorRadius).with(valueAnimatorText);
        mAnimatorSet.play(valueAnimatorAlphaIcon).after(valueAnimatorText);
        mAnimatorSet.play(smallTranslateAnim0).after(valueAnimatorAlphaIcon);
        mAnimatorSet.play(smallTranslateAnim0).with(smallTranslateAnim2);
        if (valueAmnimatorNew != null) {
            mAnimatorSet.play(smallTranslateAnim0).with(valueAmnimatorNew);
        }
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Touch returns and stage(1) is sent; the arrow loop starts only if the switch is
                // still connected and the loop is not already running.
                mCanTouchInner = true;
                mSwitchListener.stage(1);
                if (mRealConnectionStatus == ElasticSwitch.REAL_STATUS_CONNECTED && mUIConnectionStatus == ElasticSwitch.UI_STATUS_CONNECTED) {
                    if (!isArrowRunning) {
                        isArrowRunning = true;
                        startArrowAnim();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimatorSet.start();
    }

    /**
     * Leaving connected: the ball, if it is not at the middle, and both side balls slide into the
     * middle stop over 800 ms. When the right ball arrives, the colours are reset, the outer
     * radius is set to DEFAULT_RADIUS and the scene becomes failed.
     */
    public void startAnimConnectedToConnectFail() {
        initAnimSet();
        mCanTouchInner = false;
        ValueAnimator valueAmnimatorNew = null;
        if (elasticBallWhere() != 1) {
            valueAmnimatorNew = getStaticTranslateAnim(mElasticCircle.x, mStaticCirclesPoint.get(1).x, ElasticSwitch.TIME_TRANSLATE, mElasticCircle);
            valueAmnimatorNew.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mElasticCircle = new ElasticBall((float) valueAnimator.getAnimatedValue(),
                            mElasticCircle.y,
                            mRadius);
                    mElasticCircle.setmElasticBallInterface(new ElasticBall.ElasticBallInterface() {
                        @Override
                        public void onChange(Path path) {
                            mPath = new Path(path);
                            invalidate();
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                    mPath = mElasticCircle.drawElasticCircle();
                    invalidate();
                }
            });
        }
        ValueAnimator smallTranslateAnim0 = getStaticTranslateAnim(mStaticCirclesPoint.get(0).x, mStaticCirclesPoint.get(1).x, ElasticSwitch.TIME_TRANSLATE, mCircles.get(0));
        ValueAnimator smallTranslateAnim2 = getStaticTranslateAnim(mStaticCirclesPoint.get(2).x, mStaticCirclesPoint.get(1).x, ElasticSwitch.TIME_TRANSLATE, mCircles.get(2));
        smallTranslateAnim2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mElasticBallColor1 = DEFAULT_STATIC_DISCONNECT_BALL_COLOR_TOP;
                mElasticBallColor2 = DEFAULT_STATIC_DISCONNECT_BALL_COLOR_BOTTOM;
                mOutterCircle.radius = DEFAULT_RADIUS;
                mUIConnectionStatus = UI_STATUS_CONNECT_FAIL;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        ValueAnimator valueAnimatorAlphaIcon = getElasticIconAlphaAnim(new int[]{mElasticIcon.alpha, 0}, 300, -1, -1);
        ValueAnimator valueAnimatorAlphaText = getElasticTextAlphaAnim(new int[]{mElasticTextAlpha, 0}, ElasticSwitch.TIME_TEXT, -1, "");
        // Start values here and in the animators below are read when each animator is built, not
        // when it starts.
        ValueAnimator valueAnimatorRadiusInner = AnimUtil.getValueAnimatorOfFloat(new float[]{mInnerCircleRadius, CONNECTING_RADIUS_MAX + 20}, 300, 0, -1, AnimUtil.INTERPOLATOR_ACCELERATE, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mInnerCircleRadius = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        ValueAnimator valueAnimatorRadiusOutter0 = AnimUtil.getValueAnimatorOfFloat(new float[]{CONNECTING_RADIUS_MAX + 20, CONNECTING_RADIUS_MAX + 10}, 300, 0, -1, AnimUtil.INTERPOLATOR_ACCELERATE, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mInnerCircleRadius = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        ValueAnimator valueAnimatorRadiusOutter = AnimUtil.getValueAnimatorOfFloat(new float[]{mOutterCircle.radius, CONNECTING_RADIUS_MAX + 20}, 400, 0, -1, AnimUtil.INTERPOLATOR_ACCELERATE, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mOutterCircle.radius = (float) valueAnimator.getAnimatedValue();
            }
        });
        ValueAnimator argbAnimTop = getArgbAnimTop(mElasticBallColor1, DEFAULT_STATIC_DISCONNECT_BALL_COLOR_TOP, ElasticSwitch.TIME_TRANSLATE);
        ValueAnimator argbAnimBottom = getArgbAnimBottom(mElasticBallColor2, DEFAULT_STATIC_DISCONNECT_BALL_COLOR_BOTTOM, ElasticSwitch.TIME_TRANSLATE);

        // After the slide: a 300 ms icon and text fade-out runs with an 800 ms colour change
        // toward the disconnect pair. Then the failure label fades in while the inner disk grows
        // to MAX + 20. Then the inner disk eases to MAX + 10 as the outer radius runs to MAX + 20,
        // which leaves the ring the failed scene draws. Example with R 100: inner 160 inside outer
        // 170.
        mAnimatorSet = new AnimatorSet();

        if (valueAmnimatorNew != null) {
            mAnimatorSet.play(valueAmnimatorNew).with(smallTranslateAnim0);
        }
        mAnimatorSet.play(smallTranslateAnim0).with(smallTranslateAnim2);
        mAnimatorSet.play(valueAnimatorAlphaIcon).after(smallTranslateAnim0);
        mAnimatorSet.play(valueAnimatorAlphaText).with(valueAnimatorAlphaIcon);
        mAnimatorSet.play(argbAnimTop).with(valueAnimatorAlphaIcon);
        mAnimatorSet.play(argbAnimBottom).with(valueAnimatorAlphaIcon);
        mAnimatorSet.play(getElasticTextAlphaAnim(new int[]{0, 255}, 300, 0, mElasticWillText)).after(valueAnimatorAlphaIcon);
        mAnimatorSet.play(valueAnimatorRadiusInner).after(valueAnimatorAlphaIcon);
        mAnimatorSet.play(valueAnimatorRadiusOutter).after(valueAnimatorRadiusInner);
        mAnimatorSet.play(valueAnimatorRadiusOutter0).after(valueAnimatorRadiusInner);

        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Touch returns, so releases in the failed scene can report clickOn(-1, -1).
                mCanTouchInner = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimatorSet.start();

    }

    /**
     * The scene becomes connecting at once. The disk shrinks from CONNECTING_RADIUS_MAX, which the
     * preceding init() set, to DEFAULT_RADIUS over 500 ms. Then the old label fades out, then the
     * new label fades in while the pulse starts from small. The pulse never ends, so touch stays
     * off until the next connected or failed transition ends.
     */
    public void startAnimConnectFailToConnecting() {
        initAnimSet();
        mUIConnectionStatus = UI_STATUS_CONNECTING;
        mCanTouchInner = false;
        ValueAnimator valueAnimatorAlphaTextOld = getElasticTextAlphaAnim(new int[]{mElasticTextAlpha, 0}, ElasticSwitch.TIME_TEXT, 0, "");
        ValueAnimator valueAnimatorAlphaTextNew = getElasticTextAlphaAnim(new int[]{0, 255}, 300, 0, "连接中");
        //内半径循环缩放动画
        ValueAnimator valueAnimatorScale = getScaleAnim(-1, true);
        //内半径缩小动画
        ValueAnimator valueAnimatorRadius = AnimUtil.getValueAnimatorOfFloat(new float[]{
                mInnerCircleRadius, DEFAULT_RADIUS
        }, ElasticSwitch.TIME_TEXT + 200, 0, -1, AnimUtil.INTERPOLATOR_ACCELERATE, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mInnerCircleRadius = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.play(valueAnimatorRadius).before(valueAnimatorAlphaTextOld);
        mAnimatorSet.play(valueAnimatorAlphaTextOld).before(valueAnimatorAlphaTextNew);
        mAnimatorSet.play(valueAnimatorScale).after(valueAnimatorAlphaTextOld);
        mAnimatorSet.start();
    }

    /**
     * The colours move from white to the disconnect pair in 300 ms while the connecting label
     * fades in and the icon fades out over 1000 ms. The pulse then starts at 300 ms from
     * CONNECTING_RADIUS_MAX, shrinking, which matches the radius init() left. Touch stays off
     * until a later transition ends.
     */
    public void startDefaultToConnecting() {
        initAnimSet();
        mUIConnectionStatus = ElasticSwitch.UI_STATUS_CONNECTING;

        mCanTouchInner = false;
        ValueAnimator argbAnimTop = getArgbAnimTop(0xFFFFFFFF, DEFAULT_STATIC_DISCONNECT_BALL_COLOR_TOP, 300);
        ValueAnimator argbAnimBottom = getArgbAnimBottom(0xFFFFFFFF, DEFAULT_STATIC_DISCONNECT_BALL_COLOR_BOTTOM, 300);
        ValueAnimator valueAnimatorIcon = getElasticTextAlphaAnim(new int[]{0, 255}, 300, 0, "连接中");
        ValueAnimator valueAnimatorTest = getElasticIconAlphaAnim(new int[]{mElasticIcon.alpha, 0}, 1000, -1, -1);
        //内半径循环缩放动画
        ValueAnimator valueAnimatorScale = getScaleAnim(-1, false);
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.play(valueAnimatorIcon).with(argbAnimTop);
        mAnimatorSet.play(valueAnimatorIcon).with(argbAnimBottom);
        mAnimatorSet.play(valueAnimatorIcon).with(valueAnimatorTest);
        mAnimatorSet.play(valueAnimatorScale).after(valueAnimatorIcon);
        mAnimatorSet.start();

    }

    /**
     * Called from the pulse listener; initAnimSet() cancels the set holding the pulse. Over 500ms
     * the text dips and changes to mElasticWillText while the inner disk grows to
     * CONNECTING_RADIUS_MAX, inside the outer circle from init(). Example:
     * inner 150, white to 152, outer 170, an 18px ring.
     */
    public void startConnectingToConnectFail() {
        initAnimSet();
        mUIConnectionStatus = UI_STATUS_CONNECT_FAIL;
        mCanTouchInner = false;
        // The label dips and is replaced by mElasticWillText near alpha 0 while the disk grows
        // over 500 ms.
        ValueAnimator valueAnimatorIcon = getElasticTextAlphaAnim(new int[]{255, 0, 255}, 300, 0, mElasticWillText);
        ValueAnimator valueAnimatorRadius = AnimUtil.getValueAnimatorOfFloat(new float[]{
                mInnerCircleRadius, CONNECTING_RADIUS_MAX
        }, ElasticSwitch.TIME_TEXT + 200, 0, -1, AnimUtil.INTERPOLATOR_ACCELERATE, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mInnerCircleRadius = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.play(valueAnimatorIcon).with(valueAnimatorRadius);
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mCanTouchInner = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimatorSet.start();
    }

    /**
     * One cycle of about 2.2 s: both arrows fade in over 500 ms, slide outward together for 1200
     * ms, then fade out over 500 ms. The left arrow goes from 15 px beyond the middle ball's edge
     * to half a radius right of the left centre, and the right arrow mirrors it. Example with ball
     * radius 100 and stops 250/500/750: left 385 → 300, right 615 → 700.
     */
    public AnimatorSet getArrowAnim() {
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator arrow0 = getIconAlphaAnim(mArrowLeft, new int[]{0, 255}, 500, -1, -1);
        ValueAnimator arrow1 = getTranslateAnim(mArrowLeft, mCircles.get(1).x - mCircles.get(1).radius - 15, mCircles.get(0).x + mCircles.get(0).radius / 2, 1200, 0);
        ValueAnimator arrow2 = getIconAlphaAnim(mArrowLeft, new int[]{255, 0}, 500, -1, -1);
        ValueAnimator arrow3 = getIconAlphaAnim(mArrowRight, new int[]{0, 255}, 500, -1, -1);
        ValueAnimator arrow4 = getTranslateAnim(mArrowRight, mCircles.get(1).x + mCircles.get(1).radius + 15, mCircles.get(2).x - mCircles.get(2).radius / 2, 1200, 0);
        ValueAnimator arrow5 = getIconAlphaAnim(mArrowRight, new int[]{255, 0}, 500, -1, -1);
        animatorSet.play(arrow0).with(arrow3);
        animatorSet.play(arrow1).after(arrow0);
        animatorSet.play(arrow1).with(arrow4);
        animatorSet.play(arrow2).with(arrow5);
        animatorSet.play(arrow2).after(arrow1);
        return animatorSet;
    }

    public void startArrowAnim() {
        // Guard for the loop: a new cycle starts only while the flag is on and the ball rests at
        // the middle stop.
        if (!isArrowRunning || mOriginalPos != 1) return;
        animSetArrow = getArrowAnim();
        MyAnimatorListener myAnimatorListener = new MyAnimatorListener(new MyAnimatorListener.EndListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Arrows go back to their start x before each new cycle, because the slide leaves
                // them at the outer end.
                mArrowLeft.point.x = mCircles.get(1).x - mCircles.get(1).radius - 15;
                mArrowRight.point.x = mCircles.get(1).x + mCircles.get(1).radius + 15;
                startArrowAnim();
            }
        });
        animSetArrow.addListener(myAnimatorListener);
        animSetArrow.start();
    }

    /**
     * Kept apart from mAnimatorSet, so initAnimSet does not stop the arrows; isArrowRunning is the
     * loop's only stop signal, checked at each cycle end.
     */
    private AnimatorSet animSetArrow = null;
    private boolean isArrowRunning = false;

    /**
     * Brings the arrow flag in line with the state: off outside the connected scene or away from
     * the middle stop, on at the middle stop, where a cycle starts if none is running. Move-end
     * callbacks call it after updating mOriginalPos.
     */
    public void stopArrowAnim() {
        if (mUIConnectionStatus != UI_STATUS_CONNECTED) {
            isArrowRunning = false;
            return;
        }
        if (mOriginalPos != 1) {
            isArrowRunning = false;
        } else {
            isArrowRunning = true;
            if (animSetArrow == null || !animSetArrow.isStarted()) {
                startArrowAnim();
            }
        }
    }


    /**
     * Index of the last stop whose box holds the elastic ball's centre, or -1 while the ball sits
     * between stops. End callbacks read it as the new stop.
     */
    public int elasticBallWhere() {
        int temp = -1;
        for (int i = 0; i < mCircles.size(); i++) {
            Log.i("where", "mCircles.0:" + mCircles.get(0).x + "||" + mCircles.get(0).y);
            Log.i("where", "mCircles.1:" + mCircles.get(1).x + "||" + mCircles.get(1).y);
            Log.i("where", "mCircles.2:" + mCircles.get(2).x + "||" + mCircles.get(2).y);
            Log.i("where", "mElastic.Circle:" + mElasticCircle.x + "||" + mElasticCircle.y);
            Log.i("animation- end", "mOriginalPos :" + i);
            if (judgePointOnBall(new PointF(mElasticCircle.x, mElasticCircle.y), mCircles.get(i))) {
                temp = i;
            }
        }
        return temp;
    }

    /**
     * Cancels and drops the shared set, so a new transition never runs beside the one before it;
     * the arrow set is left running.
     */
    public void initAnimSet() {

        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        initAnimSet();
        // The flag is cleared before the arrow set is cancelled. AnimatorSet.cancel also ends the
        // set, and if that end reaches the loop callback, startArrowAnim finds the flag off and
        // returns instead of restarting.
        isArrowRunning = false;
        if (animSetArrow != null) {
            animSetArrow.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Positions are stop indices 0 to 2, with the stop before the change first. clickOn also
     * carries -1, -1 for a release in the failed scene and -2, -2 in the idle scene, and stage(1)
     * follows the connected transition. The prepare methods fire during the gesture; clickOn or
     * moveTo, then changeTo, fire when the glide ends.
     */
    public interface SwitchListener{
        void stage(int stage);
        void prepareClickOn(int postion,int target);
        void prepareMoveTo(int postion,int target);
        void clickOn(int postion,int target);
        void moveTo(int postion,int target);
        void changeTo(int postion,int target);
    }
    SwitchListener mSwitchListener = null;

    public void setmSwitchListener(SwitchListener mSwitchListener) {
        this.mSwitchListener = mSwitchListener;
    }


    /**
     * Moves the ball to the given stop, 0 to 2, over 600 ms without checking touch or status; only
     * changeTo is reported, with (old, new) before mOriginalPos is updated.
     */
    public void moveSwitchTo(int target) {
        mTargetPointF = new PointF(mCircles.get(target).x, mCircles.get(target).y);
        mElasticCircle.setEndPoint(mTargetPointF);
        mElasticCircle.setDuration(600);
        mElasticCircle.startElasticAnim(mTargetPointF, new ElasticBall.ElasticBallInterface() {
            @Override
            public void onChange(Path path) {
                mPath = new Path(path);
                invalidate();
            }

            @Override
            public void onFinish() {
                mIsElastic = false;
                mSwitchListener.changeTo(mOriginalPos,elasticBallWhere());
                mOriginalPos = elasticBallWhere();
                stopArrowAnim();

                Log.i("onTouchEvent - up", "anim -end " + mOriginalPos);
            }
        });
    }

    /**
     * Aims the ball at a stop and resets progress to 0, so an elasticAnimMoveToTarget that follows
     * glides the whole way.
     */
    public void setEnd(int target) {
        mElasticCircle.setEndPoint(new PointF(mCircles.get(target).x, mCircles.get(target).y));
        mElasticCircle.setmAnimPercent(0);
    }
}
