/*
 * A layout that animates an arc being drawn over a dashed full-circle track. Configure it with the
 * setters, then call render, which adds the track view and the arc view and starts the animation
 * through refresh. The arc view's Runnable reposts itself on a Handler and grows the sweep angle
 * step by step until it reaches mEndAngle. Paint settings are copied when each inner view is
 * constructed, so width, style, shade and dash options must be set before render; only the front
 * colour is re-read on every draw.
 */
package com.norbetro.valtetro.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

public class ArcAnimation extends RelativeLayout {
    private final static String TAG = "ArcAnimation";
    private Context mContext;
    private FrontView mFrontView;
    private ShadeView mShadeView;
    /**
     * Default drawing bounds in pixels, used until setRect is called.
     */
    private RectF mRect = new RectF(10, 10, 160, 160);
    private int mBeginAngle = 0;         // 起始位置
    private int mEndAngle = 270;          // 结束位置

    private int mFactor;
    private int mFrontColor = Color.GREEN;
    private float mFrontLine = 3;
    private Style mFrontStyle = Style.STROKE;

    private int mShadeColor = 0xffeeeeee;
    private float mShadeLine = 3;
    private Style mShadeStyle = Style.STROKE;

    /**
     * Degrees added per frame; together with mEndAngle this fixes the number of frames in refresh.
     */
    private int mRate = 2;             // 多少度
    private int mInterval = 70;        // 每次动画间隔时间(ms)
    private int mSeq = 0;              // 圆弧表
    private int mDrawingAngle = 0;     // 当前刻度
    private int mDrawTimes;   // 画多少次
    private boolean mSolidLine = true;  //是否是实线
    private int mTiem = 1000;//动画持续时间
    private int mDirection = 1;  //1位顺时针 2为逆时针
    public ArcAnimation(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * The shade view is added first, so it is drawn underneath the arc. refresh must run after
     * mFrontView exists, because it calls invalidateView on it.
     */
    public ArcAnimation render() {
        mShadeView = new ShadeView(mContext);
        addView(mShadeView);
        mFrontView = new FrontView(mContext);
        addView(mFrontView);
        refresh();
        return this;
    }

    /**
     * 刷线动画
     */
    public void refresh(){
        mDrawingAngle = 0;
        mSeq = 0;
        // Example with the defaults: |270 / 2| gives 135 frames, and 1000 / 135 gives an interval
        // of 7 ms (integer division). If |mEndAngle| is smaller than mRate, mDrawTimes is 0 and
        // the division throws ArithmeticException.
        mDrawTimes = Math.abs(mEndAngle / mRate);
        // This recomputes the interval from the duration, replacing any interval that setRate
        // derived from fps.
        mInterval = mTiem / mDrawTimes;
        mFrontView.invalidateView();
    }

    /**
     * 设置画弧区域
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void setRect(int left, int top, int right, int bottom) {
        mRect = new RectF(left, top, right, bottom);
    }

    /**
     *
     * @param begin_angle  开始位置
     * @param end_angle    结束位置
     */

    public void setAngle(int begin_angle, int end_angle) {
        mBeginAngle = begin_angle;
        mEndAngle = end_angle;
        // A negative end angle selects counter-clockwise, and the runnable then produces negative
        // sweeps.
        if(end_angle < 0){
            mDirection = 2;
        } else {
            mDirection = 1;
        }
    }

    /**
     *
     * @param time 动画持续时间(ms)
     */

    public void setTime(int time) {
        this.mTiem = time;
    }
    /**
     * 角度与帧率
     *
     * @param rate  每帧多少度
     * @param fps 每秒帧率
     */
    public void setRate(int rate, int fps) {
        this.mRate = rate;
        // For example, fps 25 gives 40 ms. The next refresh, which render also runs, overwrites
        // this value with mTiem / mDrawTimes.
        this.mInterval = 1000 / fps;
    }

    /**
     *
     * @param width (格式如 2.0f、3.0f
     * @param style (格式如 Stype.FILL)
     */
    public void setFront(float width, Style style) {
        this.mFrontLine = width;
        this.mFrontStyle = style;
    }
    /**
     * Only read in the FrontView constructor, so it must be set before render to have any effect.
     */
    public void setFrontSolidLine(boolean solidLine){
        mSolidLine = solidLine;
    }

    /**
     * @param color eg:0xffffff00
     */
    public void setFrontColor(int color) {
        // Safe to call before render, because mFrontView is null-checked; onDraw re-reads
        // mFrontColor, so the change shows on the next draw.
        this.mFrontColor = color;
        invalidate();
        if (mFrontView != null) {
            mFrontView.invalidate();
        }
    }

    /**
     *
     * @param color
     * @param width (格式如 2.0f、3.0f
     * @param style (格式如 Stype.FILL)
     */
    public void setShade(int color, float width, Style style) {
        this.mShadeColor = color;
        this.mShadeLine = width;
        this.mShadeStyle = style;
    }

    // front view
    class FrontView extends View {

        Paint mPaint;
        Paint paint;
        private Handler handler = new Handler();

        /**
         * On each tick the sweep becomes mSeq * mRate, negated when counter-clockwise, and the
         * runnable reposts itself after mInterval. Once |sweep| reaches |mEndAngle|, it snaps to
         * the end angle and stops reposting. For example, with end 271 and rate 2, the sweep
         * reaches 272 on one frame and is then clamped back to 271.
         */
        Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                if (Math.abs(mDrawingAngle) >= Math.abs(mEndAngle)) {
                    mDrawingAngle = mEndAngle;
                    invalidate();
                    handler.removeCallbacks(drawRunnable); // stop
                } else {
                    if(mDirection == 1){
                        mDrawingAngle = mSeq * mRate;
                    } else {
                        mDrawingAngle = -1*mSeq * mRate;
                    }
                    mSeq++;
                    handler.postDelayed(drawRunnable, mInterval);
                    invalidate();
                }
            }
        };

        public FrontView(Context context) {
            super(context);
            paint = new Paint();
            paint.setAntiAlias(true);  //消除锯齿
            paint.setDither(true);
            paint.setColor(mFrontColor);  //设置画笔颜色
            paint.setStrokeWidth(mFrontLine); //设置画笔宽度
            paint.setStyle(mFrontStyle);
            paint.setStrokeCap(Paint.Cap.ROUND);
            if(!mSolidLine){
                // Dash pattern of 8 px drawn followed by 11 px gap, starting at phase 0.
                DashPathEffect dash=new DashPathEffect(new float[] { 8, 11 }, 0);
                paint.setPathEffect(dash);
            }

            this.mPaint = paint;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            mPaint.setColor(mFrontColor);
            // Sweeps mDrawingAngle degrees from mBeginAngle, where 0 degrees is at 3 o'clock and
            // positive values go clockwise; useCenter is false, so no radius lines are drawn to
            // the center.
            canvas.drawArc(mRect, mBeginAngle, mDrawingAngle, false, mPaint);

        }

        public void invalidateView() {
            // Posting with zero delay runs the first tick on the handler's next pass rather than
            // synchronously.
            handler.postDelayed(drawRunnable, 0); // draw
        }

    }

    // shade view
    class ShadeView extends View {

        Paint paint;

        public ShadeView(Context context) {
            super(context);
            paint = new Paint();
            paint.setAntiAlias(true);  //消除锯齿
            paint.setDither(true);
            paint.setColor(mShadeColor);  //设置画笔颜色
            paint.setStrokeWidth(mShadeLine); //设置画笔宽度
            paint.setStyle(mShadeStyle);
            DashPathEffect dash=new DashPathEffect(new float[] { 8, 11 }, 0);
            paint.setPathEffect(dash);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Always draws the full 360 degrees, so the dashed ring marks the whole track the arc
            // will cover.
            canvas.drawArc(mRect, mBeginAngle, 360, false, paint);
        }

    }
}
