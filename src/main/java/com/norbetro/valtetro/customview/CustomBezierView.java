/*
 * Draws a filled wave whose surface sits at a height set by setPercent and, once started, scrolls
 * sideways in a loop. onMeasure builds a row of Point anchors and control points spread across
 * three wave periods. setPercent moves all their y values to the fill level, and onDraw joins them
 * into quadratic curves, closes the shape along the bottom edge and shifts it by offX. startAnim
 * drives offX from an endless animator. Nothing is drawn until onMeasure has run, because the
 * points, paint and path are only created there.
 */
package com.norbetro.valtetro.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class CustomBezierView extends View {
    private int mColor;
    private Paint mPaint;
    private boolean mHasInit;
    private Path mPath;
    private Point mOutLeft1;
    private Point mOutLeft2;
    private Point mOutControlLeft1;
    private Point mOutControlLeft2;
    private Point mLeft1;
    private Point mLeft2;
    private Point mRight;
    private Point mControlLeft1;
    private Point mControlLeft2;
    private Point mControlSecond;
    private Point mFirst;
    private Point mSecond;
    private Point mControlFirst;
    private float mWidth, mHeight;
    /**
     * One full wave period, set to half the measured width; neighbouring anchors are half a period
     * apart, with one control point between them.
     */
    private float waveWidth;
    /**
     * Total swing of the control points in pixels. setPercent also adds it to every y, so the
     * surface sits this far below the exact fill line.
     */
    private float waveHeight = 6f;
    /**
     * Fill fraction read by setPercent and onDraw; they compare it exactly with 1 and 0 to pick
     * colors, and any other value gets the middle color.
     */
    private float percent;
    /**
     * offX is added to every x in onDraw and is written by the wave animator.
     */
    private float offX, offY;
    private ValueAnimator animWave, upAnim;
    /**
     * When true, onDraw first fills the whole view with a background color chosen by percent.
     */
    private boolean isExistBgCircle = true;

    public CustomBezierView(Context context) {
        super(context);
    }

    public CustomBezierView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomBezierView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets only the wave fill color; setPercent and onDraw can replace it depending on percent.
     */
    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    /**
     * 设置是否绘制背景
     */
    public void setExistBgCircle(boolean isExistBgCircle) {
        this.isExistBgCircle = isExistBgCircle;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // Anchors are placed every half period from -waveWidth to 2*waveWidth, covering three
        // periods. The extra period on the left lets the path shift right by one full period
        // without leaving a gap. For a width of 400, waveWidth is 200 and the anchors run from
        // x=-200 to x=400.
        waveWidth = mWidth / 2;

        // Each control point sits a quarter period after its anchor. First-half controls get
        // +waveHeight/2 so the curve bends down; second-half controls get -waveHeight/2 so it
        // bends up.
        mOutLeft1 = new Point(-waveWidth, mHeight / 2);
        mOutControlLeft1 = new Point(-waveWidth + waveWidth / 4,
                mHeight / 2 + waveHeight / 2);

        mOutLeft2 = new Point(-waveWidth + waveWidth / 2, mHeight / 2);
        mOutControlLeft2 = new Point(-waveWidth + waveWidth * 3 / 4,
                mHeight / 2 - waveHeight / 2);

        mLeft1 = new Point(0, mHeight / 2);
        mControlLeft1 = new Point(waveWidth / 4, mHeight / 2 + waveHeight / 2);

        mLeft2 = new Point(waveWidth / 2, mHeight / 2);
        mControlLeft2 = new Point(waveWidth * 3 / 4, mHeight / 2 - waveHeight
                / 2);

        mFirst = new Point(waveWidth, mHeight / 2);
        mControlFirst = new Point(waveWidth + waveWidth / 4, mHeight / 2
                + waveHeight / 2);

        mSecond = new Point(waveWidth + waveWidth / 2, mHeight / 2);
        mControlSecond = new Point(waveWidth + waveWidth * 3 / 4, mHeight / 2
                - waveHeight / 2);

        mRight = new Point(waveWidth + waveWidth, mHeight / 2);

        // mHasInit is still false here, so setPercent only picks a color and the points keep the
        // mid-height y set above. The color is then overwritten two lines below, and both are
        // applied again once init is done.
        setPercent(percent);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mColor = Color.parseColor("#ccFF8C00");
        mPath = new Path();
        // mHasInit is set before the second setPercent so that this call moves the points to the
        // fill level, and starts the wave when percent is 0.
        mHasInit = true;
        setPercent(percent);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing until onMeasure has built the points, paint and path.
        if (!mHasInit) {
            return;
        }
        if(isExistBgCircle) {
            // The background color depends on whether the view is full, empty or in between.
            if (percent == 1) {
                mPaint.setColor(Color.parseColor("#19FF8C00"));
            }else if(percent == 0){
                mPaint.setColor(Color.parseColor("#7fffffff"));
            }else{
                mPaint.setColor(Color.parseColor("#4d4d4d"));
            }
            canvas.drawRect(0,0,mWidth,mHeight,mPaint);
        }
        // A full view forces the fill color to the percent-1 color, even if setColor changed it
        // after setPercent.
        if (percent == 1){
            setColor(0x19FF8C00);
        }
        mPaint.setColor(mColor);
        // The path is rebuilt each frame. Six quadratic segments trace the surface from the
        // leftmost anchor to mRight, then lines drop to the bottom edge and return, closing a
        // filled region under the wave.
        mPath.reset();
        mPath.moveTo(mOutLeft1.x + offX, mOutLeft1.y);
        mPath.quadTo(mOutControlLeft1.x + offX, mOutControlLeft1.y, mOutLeft2.x + offX, mOutLeft2.y);
        mPath.quadTo(mOutControlLeft2.x + offX, mOutControlLeft2.y, mLeft1.x + offX, mLeft1.y);
        mPath.quadTo(mControlLeft1.x + offX, mControlLeft1.y, mLeft2.x + offX, mLeft2.y);
        mPath.quadTo(mControlLeft2.x + offX, mControlLeft2.y, mFirst.x + offX, mFirst.y);
        mPath.quadTo(mControlFirst.x + offX, mControlFirst.y, mSecond.x + offX, mSecond.y);
        mPath.quadTo(mControlSecond.x + offX, mControlSecond.y, mRight.x + offX, mRight.y);
        mPath.lineTo(mRight.x + offX, mHeight);
        mPath.lineTo(mOutLeft1.x + offX, mHeight);
        mPath.lineTo(mOutLeft1.x + offX, mOutLeft1.y);

       canvas.drawPath(mPath, mPaint);
    }

    /**
     * Any running wave animator is cancelled first, so repeated calls, such as setPercent(0) after
     * each measure, never leave two animators writing offX.
     */
    public void startAnim() {
        if (animWave != null) {
            animWave.cancel();
        }
        animWave = ValueAnimator.ofFloat(0, 1);
        animWave.setDuration(1000);
        animWave.setRepeatCount(ValueAnimator.INFINITE);
        animWave.setInterpolator(new LinearInterpolator());
        animWave.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (Float) animation.getAnimatedValue();
                // offX goes from 0 to half the width, exactly one waveWidth period, once per
                // second, so the end of each cycle matches its start and the loop looks seamless.
                // The int cast moves in whole pixels: width 400 and value 0.25 give offX 50.
                offX = (int) (mWidth * 1.0f / 2 * value);
                invalidate();
            }
        });
        animWave.start();
    }

    /**
     * Stores the fill fraction and picks the fill color. Once initialized, it sets every anchor y
     * to (1 - percent) * mHeight + waveHeight, and every control y to that value plus or minus
     * waveHeight/2. Example: height 200 and percent 0.5 put anchors at y=106 and controls at 109
     * and 103.
     */
    public void setPercent(float percent) {
        this.percent = percent;
        if (percent == 1){
            setColor(0x19FF8C00);
        }else if(percent == 0){
            setColor(0xffffffff);
        }else{
            setColor(0xccFF8C00);
        }
        // Before onMeasure the points do not exist yet, so only the color is set.
        if (!mHasInit) {
            return;
        }

        // An empty view starts the scrolling wave; other values leave any running animation as it
        // is.
        if (this.percent == 0) {
            startAnim();
        }

        mOutLeft1.y = (1 - percent) * mHeight + waveHeight;

        mOutControlLeft1.y = (1 - percent) * mHeight + waveHeight / 2 + waveHeight;
        mOutLeft2.y = (1 - percent) * mHeight + waveHeight;

        mOutControlLeft2.y = (1 - percent) * mHeight - waveHeight / 2 + waveHeight;

        mLeft1.y = (1 - percent) * mHeight + waveHeight;

        mControlLeft1.y = (1 - percent) * mHeight + waveHeight / 2 +
                waveHeight;
        mLeft2.y = (1 - percent) * mHeight + waveHeight;

        mControlLeft2.y = (1 - percent) * mHeight - waveHeight / 2 +
                waveHeight;

        mFirst.y = (1 - percent) * mHeight + waveHeight;

        mControlFirst.y = (1 - percent) * mHeight +
                waveHeight / 2 + waveHeight;
        mSecond.y = (1 - percent) * mHeight + waveHeight;

        mControlSecond.y = (1 - percent) * mHeight - waveHeight / 2 + waveHeight;

        mRight.y = (1 - percent) * mHeight + waveHeight;

        invalidate();
    }
}
