/*
 * Draws a round progress dial that counts up to a target percent on worker threads, and can then
 * switch to an animated finish mark. onDraw picks its picture from status: by default a filled
 * disc, a band swept clockwise from the top by mCurPercent * 3.6 degrees, and an inner disc;
 * status 5 draws a growing tick with a ring, status 4 draws two growing vertical strokes with a
 * ring. onSizeChanged builds the PathMeasure objects those marks trace, so the view must be laid
 * out before finishSuccess or finishFail can draw anything. The progress setters share mPercent,
 * mCurPercent and lastPercent with the threads they start, which redraw through postInvalidate.
 */
package com.norbetro.valtetro.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.utils.PxUtils;

public class CirclePercentView extends View {
    private RectF mRectF = new RectF();
    /**
     * Picks the onDraw branch: 4 and 5 select the comma and tick drawings, and every other value
     * (0, 1, 3) falls to the progress dial.
     */
    private int status = 0;
    /**
     * Stroke width in pixels for the finish marks, and the margin by which their geometry is
     * offset from the view's left and top edges.
     */
    private int strokeWidth = 7;
    /**
     * Radius of the finish-mark circle, recomputed in onSizeChanged from the measured size; it is
     * separate from mRadius, which sizes the progress dial.
     */
    private float radius = 0;

    /**
     * Fractions from 0 to 1 set by the three ValueAnimators, each giving how much of its path is
     * drawn on the next frame.
     */
    float tickPrecent = 0;
    float forkPrecent = 0;
    float commaPrecent = 0;

    //大的圆的颜色
    private int mBigColor;
    //小的圆环的颜色
    private int mSmallColor;
    //小圆环的宽度
    private float mStripeWidth;
    //当前进度
    private int mCurPercent;
    //圆心圆环内部颜色
    private int mInnerColor;
    //圆心百分比文字的大小
    private float mCenterTextSize;
    //控件整体大小
    private float mRadius;
    private int mWidth;
    private int mHeight;
    //结束的角度
    private int mEndAngle;
    /**
     * Percent that the last finished count reached, so the next counting thread starts from there
     * instead of from zero.
     */
    private int lastPercent;
    //中心点坐标
    private float x;
    private float y;

    /**
     * Built in onSizeChanged and read by the draw helpers, which would fail if a finish animation
     * drew before the first layout.
     */
    private PathMeasure tickPathMeasure, forkPathMeasure1, forkPathMeasure2, forkPathMeasure3,commaPathMeasure1,commaPathMeasure2;

    private Paint tickPaint = new Paint();
    private Paint downRectPaint = new Paint();
    private Paint circlePaint = new Paint();
    private Paint commaPaint = new Paint();

    private ValueAnimator mTickAnimation,mForkAnimation,mCommaAnimation;

    private boolean isRunning = false;

    //启动动画的子线程
    private Thread mAnimThread = null;

    // setPercentSync's counting thread, while it runs
    private Thread mSyncThread = null;

    //创建线程来实现进度变化
    private Runnable mAnimRunnable = new Runnable() {
        @Override
        public void run() {
            // The bound is re-read on each pass, so a setPercent call made during the count moves
            // the target. From lastPercent 20 to mPercent 50 this takes 30 steps of 100 ms (about
            // 3 s), showing 20 to 49; if the target is at or below lastPercent the loop is skipped
            // and the value jumps.
            for (int i = lastPercent; i < mPercent; i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mCurPercent = i;
                postInvalidate();
            }

            // Held on the view's monitor, as in setCurPercent, so a new target cannot land between
            // the final update and clearing mAnimThread, which lets the next call start a fresh
            // thread.
            synchronized (CirclePercentView.this) {
                mCurPercent = mPercent;
                postInvalidate();
                lastPercent = mPercent;

                isRunning = false;
                mAnimThread.interrupt();
                mAnimThread = null;
            }

        }
    };
    /**
     * Target percent, written by the public setters and read by the counting threads while they
     * run.
     */
    private int mPercent;

    /**
     * Attribute defaults used when a value is absent: a 30 dp band, a 100 dp radius, 20 sp text
     * and 0 percent. The TypedArray is recycled before init so that it is not held.
     */
    public CirclePercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CirclePercentView, defStyleAttr, 0);
        mStripeWidth = typedArray.getDimension(R.styleable.CirclePercentView_stripeWidth, PxUtils.dpToPx(30, context));
        mCurPercent = typedArray.getInteger(R.styleable.CirclePercentView_percent, 0);
        mSmallColor = typedArray.getColor(R.styleable.CirclePercentView_smallColor, 0xffafb4db);
        mBigColor = typedArray.getColor(R.styleable.CirclePercentView_bigColor, 0xff6950a1);
        mInnerColor = typedArray.getColor(R.styleable.CirclePercentView_innerColor, 0xffffffff);
        mCenterTextSize = typedArray.getDimensionPixelSize(R.styleable.CirclePercentView_centerTextSize, PxUtils.spToPx(20, context));
        mRadius = typedArray.getDimensionPixelSize(R.styleable.CirclePercentView_radius, PxUtils.dpToPx(100, context));
        typedArray.recycle();
        init();
    }

    public CirclePercentView(Context context) {
        this(context, null);
        init();
    }

    public CirclePercentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    void init() {
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.argb(0xff, 0x30, 0x3f, 0x9f));
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setStyle(Paint.Style.STROKE);

        downRectPaint.setAntiAlias(true);
        downRectPaint.setColor(Color.argb(0xff, 0x30, 0x3f, 0x9f));
        downRectPaint.setStrokeWidth(strokeWidth);
        downRectPaint.setStyle(Paint.Style.FILL);

        tickPaint.setColor(getResources().getColor(R.color.valtetro_yellow_bg));
        tickPaint.setAntiAlias(true);
        tickPaint.setStrokeWidth(strokeWidth);
        tickPaint.setStyle(Paint.Style.STROKE);

        commaPaint.setAntiAlias(true);
        commaPaint.setColor(Color.argb(0xff, 0xe5, 0x39, 0x35));
        commaPaint.setStrokeWidth(strokeWidth);
        commaPaint.setStyle(Paint.Style.STROKE);

        // Fork animation: 100 ms, linear. On start it sets status 3, which onDraw draws as the
        // dial, and on end it starts the tick animation.
        mForkAnimation = ValueAnimator.ofFloat(0, 1);
        mForkAnimation.setDuration(100);
        mForkAnimation.setInterpolator(new LinearInterpolator());
        mForkAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                forkPrecent = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });

        mForkAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                status = 3;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mTickAnimation.start();
            }
        });

        // Tick animation waits 1000 ms after start() and then runs for 500 ms with an accelerating
        // curve. Status becomes 5 when it reports its start, so onDraw switches to drawTick.
        mTickAnimation = ValueAnimator.ofFloat(0, 1);
        mTickAnimation.setStartDelay(1000);
        mTickAnimation.setDuration(500);
        mTickAnimation.setInterpolator(new AccelerateInterpolator());
        mTickAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tickPrecent = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mTickAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                status = 5;
            }

        });

        // Comma animation runs for 300 ms, and its start sets status 4 so that onDraw calls
        // drawComma; its end listener adds no behaviour.
        mCommaAnimation = ValueAnimator.ofFloat(0, 1);
        mCommaAnimation.setDuration(300);
        mCommaAnimation.setInterpolator(new AccelerateInterpolator());
        mCommaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                commaPrecent = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mCommaAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                status = 4;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });


    }

    /**
     * Builds the finish-mark geometry for the new size. Every point is offset by strokeWidth, so
     * the mark circle's centre is (radius + strokeWidth, radius + strokeWidth).
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
        radius = mRadius;
        mRectF.set(new RectF(radius + strokeWidth,radius + strokeWidth,radius*2 + strokeWidth,radius*2 + strokeWidth));

        // Integer arithmetic, because Math.min of two ints gives an int: for a 201 by 201 view,
        // 201 / 2 = 100, and 100 - 7 gives a radius of 93.
        radius = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 2 - strokeWidth;

        Path path = new Path();
        // Tick from (0.75r, r) down to (0.9r, 1.15r), then up to (1.25r, 0.85r). With r = 93 and a
        // stroke of 7, it starts at (76.75, 100).
        path.moveTo(strokeWidth + radius * 0.75f, strokeWidth + radius * 1f);
        path.lineTo(radius * 0.75f + radius * 0.15f + strokeWidth, radius * 1f + radius * 0.15f + + strokeWidth);
        path.lineTo(radius * 1f + radius * 0.25f + strokeWidth, radius * 1f - radius * 0.15f + strokeWidth);
        tickPathMeasure = new PathMeasure(path, false);

        Path pathFork1 = new Path();
        // Three spokes of length r from the centre: one straight down, and two 60 degrees to
        // either side of it (sin 60 across, cos 60 = 0.5 down).
        pathFork1.moveTo(strokeWidth + radius * 1f, strokeWidth + radius * 1f);
        pathFork1.lineTo(radius * 1f + strokeWidth, (float) (radius * 1.5 + strokeWidth));

        float sin = (float) Math.sin(Math.PI / 3);
        float cos = (float) Math.cos(Math.PI / 3);

        Path pathFork2 = new Path();
        pathFork2.moveTo(strokeWidth + radius * 1f, strokeWidth + radius * 1f);
        pathFork2.lineTo(radius * 1f - sin * radius + strokeWidth, radius * 1f + cos * radius + strokeWidth);

        Path pathFork3 = new Path();
        pathFork3.moveTo(strokeWidth + radius * 1f, strokeWidth + radius * 1f);
        pathFork3.lineTo(radius * 1f + sin * radius + strokeWidth, radius * 1f + cos * radius + strokeWidth);

        forkPathMeasure1 = new PathMeasure(pathFork1, false);
        forkPathMeasure2 = new PathMeasure(pathFork2, false);
        forkPathMeasure3 = new PathMeasure(pathFork3, false);

        super.onSizeChanged(w, h, oldw, oldh);
        Path commaPath1 = new Path();
        Path commaPath2 = new Path();

        // A long vertical stroke from 0.625r to 1.125r, then a short one from 1.375r up to 1.25r,
        // both on the centre line.
        commaPath1.moveTo(strokeWidth + radius * 1f, strokeWidth + radius * 0.625f);
        commaPath1.lineTo(strokeWidth + radius * 1f, strokeWidth + radius * 1.125f);

        commaPath2.moveTo(strokeWidth + radius * 1f, strokeWidth + radius * 1.375f);
        commaPath2.lineTo(strokeWidth + radius * 1f, strokeWidth + radius * 1.25f);

        commaPathMeasure1 = new PathMeasure(commaPath1, false);
        commaPathMeasure2 = new PathMeasure(commaPath2, false);
    }

    /**
     * 通过设置布局参数强制设置view的大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        //match_parent 或固定大小
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            // Exact size: mRadius becomes half the width, using integer division, and the dial
            // centre is (mRadius, height / 2), so the band assumes a square view.
            mRadius = widthSize / 2;
            x = mRadius;
            y = heightSize / 2;
            mWidth = widthSize;
            mHeight = heightSize;
        }
        //wrap_content
        else {
            // Otherwise the view asks for a square 2 * mRadius on each side, which is 100 dp of
            // radius by default, centred at (mRadius, mRadius).
            mWidth = (int) (2 * mRadius);
            mHeight = (int) (2 * mRadius);
            x = mRadius;
            y = mRadius;
        }
        setMeasuredDimension(mWidth, mHeight);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The view's own background is not cleared here, so each branch draws only its own
        // picture.
        switch (status){
            case 4:

                // Resets the ring bounds to a square from strokeWidth to 2r + strokeWidth,
                // matching the mark paths; the dial branch replaces mRectF with its own oval.
                mRectF.set(new RectF(strokeWidth,strokeWidth,radius*2 + strokeWidth,radius*2 + strokeWidth));

                drawComma(canvas);
                break;
            case 5:

                mRectF.set(new RectF(strokeWidth,strokeWidth,radius*2 + strokeWidth,radius*2 + strokeWidth));

                drawTick(canvas);
                break;
            default:

                // Sweep in degrees: 25 percent gives 90, and 100 percent gives 360.
                mEndAngle = (int) (mCurPercent * 3.6);
                Paint pbackground = new Paint();
                pbackground.setAntiAlias(true);
                pbackground.setColor(mBigColor);
                canvas.drawCircle(x, y, mRadius, pbackground);

                Paint pbar = new Paint();
                pbar.setColor(mSmallColor);
                pbar.setAntiAlias(true);  //设置画笔为抗锯齿
                pbar.setStyle(Paint.Style.STROKE);
                // The stroke is centred on an oval inset by mStripeWidth, and is 2 * mStripeWidth
                // wide, so it spans from the outer edge inward by 2 * mStripeWidth. The inner disc
                // of radius mRadius - mStripeWidth then covers the inner half, leaving a visible
                // band mStripeWidth wide.
                pbar.setStrokeWidth(2 * mStripeWidth); //设置画笔宽度
                mRectF = new RectF(mStripeWidth, mStripeWidth, 2 * mRadius - mStripeWidth, 2 * mRadius - mStripeWidth);  //用于定义的圆弧的形状
                // Starts at 270 degrees, which is 12 o'clock, and sweeps clockwise.
                canvas.drawArc(mRectF, 270, mEndAngle, false, pbar);  //根据进度画圆弧

                Paint pcircle = new Paint();
                pcircle.setAntiAlias(true);
                pcircle.setColor(mInnerColor);
                canvas.drawCircle(x, y, mRadius - mStripeWidth, pcircle);

                Paint ptext = new Paint();
                String stPercent = mCurPercent + "%";
                ptext.setTextSize(mCenterTextSize);
                ptext.measureText(stPercent);
                ptext.setColor(getResources().getColor(R.color.valtetro_yellow));
                break;
        }


    }

    /**
     * All three spokes grow from the centre by forkPrecent of their length, and a vertical line
     * joins the centre to a point one radius above it.
     */
    private void drawFork(Canvas canvas) {

        float[] pos1 = new float[2];
        float[] tan1 = new float[2];
        forkPathMeasure1.getPosTan(forkPrecent * forkPathMeasure1.getLength(), pos1, tan1);

        float[] pos2 = new float[2];
        float[] tan2 = new float[2];
        forkPathMeasure2.getPosTan(forkPrecent * forkPathMeasure2.getLength(), pos2, tan2);

        float[] pos3 = new float[2];
        float[] tan3 = new float[2];
        forkPathMeasure3.getPosTan(forkPrecent * forkPathMeasure3.getLength(), pos3, tan3);

        canvas.drawLine(radius * 2 + strokeWidth,radius + strokeWidth,radius*2 + strokeWidth,radius*2 + strokeWidth,downRectPaint);

        canvas.drawLine(radius * 2 + strokeWidth, radius * 2 + strokeWidth, pos1[0], pos1[1], downRectPaint);
        canvas.drawLine(radius * 2 + strokeWidth, radius * 2 + strokeWidth, pos2[0], pos2[1], downRectPaint);
        canvas.drawLine(radius * 2 + strokeWidth, radius * 2 + strokeWidth, pos3[0], pos3[1], downRectPaint);

        // The oval starts with 10 percent of its height cut from both top and bottom when
        // forkPrecent is 0, and opens to the full mRectF when it reaches 1.
        float top = mRectF.top + mRectF.height() * 0.1f * (1 - forkPrecent);
        float bottom = mRectF.bottom - mRectF.height() * 0.1f * (1 - forkPrecent);
        RectF cicleRect = new RectF(mRectF.left, top, mRectF.right, bottom);

        canvas.drawArc(cicleRect, 0, 360, false, circlePaint);

    }


    private void drawTick(Canvas canvas) {
        Path path = new Path();

        // Copies the first tickPrecent of the tick's length into a new path each frame, so the
        // mark grows along its lines as the animation advances.
        tickPathMeasure.getSegment(0, tickPrecent * tickPathMeasure.getLength(), path, true);
        path.rLineTo(0, 0);

        canvas.drawPath(path, tickPaint);

        canvas.drawArc(mRectF, 0, 360, false, tickPaint);

    }

    /**
     * Both strokes grow by the same fraction of their own lengths, and the ring is drawn complete
     * from the first frame.
     */
    private void drawComma(Canvas canvas) {
        Path path1 = new Path();

        commaPathMeasure1.getSegment(0, commaPrecent * commaPathMeasure1.getLength(), path1, true);
        path1.rLineTo(0, 0);

        Path path2 = new Path();

        commaPathMeasure2.getSegment(0, commaPrecent * commaPathMeasure2.getLength(), path2, true);
        path2.rLineTo(0, 0);


        canvas.drawPath(path1, commaPaint);

        canvas.drawPath(path2, commaPaint);

        canvas.drawArc(mRectF, 0, 360, false, commaPaint);

    }


    //外界调用设置进度
    public void setPercent(int percent) {
        // Only values above 100 are rejected, so 100 itself and negative values pass.
        if (percent > 100){
            throw new IllegalArgumentException("percent must less than 100!");
        }

        setCurPercent(percent);


    }

    //设置当前进度
    private void setCurPercent(int percent) {
        // If a counting thread is already running, only the target changes and that loop picks it
        // up; otherwise a new thread starts from lastPercent.
        synchronized (this) {
            mPercent = percent;
            if (mAnimThread == null){
                mAnimThread = new Thread(mAnimRunnable);
                isRunning = true;

                mAnimThread.start();
            }
        }
    }

    /**
     * Status 1 keeps the dial on screen until the tick animation reports its start and sets status
     * 5. The postInvalidate call comes before the status change, so the next frame may see either
     * value.
     */
    public void finishSuccess() {
        this.postInvalidate();
        status = 1;
        mTickAnimation.start();
    }

    /**
     * Same as finishSuccess, but starts the comma animation, which sets status 4.
     */
    public void finishFail() {
        this.postInvalidate();
        status = 1;
        mCommaAnimation.start();
    }


    //同步进度
    public synchronized void setPercentSync(int percent) {
        if (percent > 100){
            throw new IllegalArgumentException("percent must less than 100!");
        }

        this.mPercent = percent;

        // One counting thread at a time, with 20 ms per step, so 0 to 100 takes about 2 s. A call
        // while it runs just retargets it, as in setCurPercent.
        if (mSyncThread != null) {
            return;
        }
        mSyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Counts at 20 ms per step, from lastPercent up to one below the target read on
                // each pass.
                for (int i = lastPercent; i < mPercent; i++) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mCurPercent = i;
                    postInvalidate();
                }

                // lastPercent takes the target, so the next call resumes counting from it, and the
                // slot is freed for a new thread under the same monitor as the method.
                synchronized (CirclePercentView.this) {
                    lastPercent = mPercent;
                    mSyncThread = null;
                }
            }
        });
        mSyncThread.start();
    }


    //同步当前进度
    public void setCurPercentSync(int percent) {
        // Shows the target at once, with no counting, and leaves lastPercent unchanged.
        if (percent > 100){
            throw new IllegalArgumentException("percent must less than 100!");
        }

        this.mPercent = percent;
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCurPercent = mPercent;
                postInvalidate();
            }
        }).start();

    }

    //外界调用设置进度
    public void setPercentAd(int percent) {
        // Counts mCurPercent from -mPercent up to 0 at 39 ms per step: a target of 50 gives 51
        // steps, about 2 s, with mEndAngle negative until the last one.
        if (percent > 100){
            throw new IllegalArgumentException("percent must less than 100!");
        }

        mPercent = percent;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts its own thread with no guard, so overlapping calls write
                // mCurPercent from separate threads.
                for (int i = mPercent; i >= 0; i--){
                    try {
                        Thread.sleep(39);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mCurPercent = -i;
                    postInvalidate();
                }
            }
        }).start();

    }


    //同步进度
    public void setCurPercentAd(int percent) {
        // Same as setCurPercentSync: one short thread copies the target into mCurPercent and asks
        // for a redraw.
        if (percent > 100){
            throw new IllegalArgumentException("percent must less than 100!");
        }


        mPercent = percent;
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCurPercent = mPercent;
                postInvalidate();
            }
        }).start();

    }


    /**
     * Read only by the dial branch of onDraw, and no redraw is requested here, so the new width
     * shows on the next frame.
     */
    public void setmStripeWidth(float stripeWidth){
        mStripeWidth = stripeWidth;
    }

}
