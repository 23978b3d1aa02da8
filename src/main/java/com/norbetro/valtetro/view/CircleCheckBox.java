/*
 * Draws a round check box as four filled circles, largest first and sharing one center, so each
 * smaller circle covers the middle of the one before and leaves visible rings. setCheck changes
 * the state and all colors at once with no animation. clickCheck flips the state and runs two
 * animators in sequence: the inner radius shrinks to 0 and then grows to 15. The inner colors
 * switch between the two steps, and the outer ring color switches at the end. The canClick flag is
 * shared between clickCheck and the second animator's end listener, so clicks made during an
 * animation are dropped.
 */
package com.norbetro.valtetro.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.norbetro.valtetro.R;

/**
 * A round check box drawn as stacked filled circles. clickCheck toggles it and plays a
 * shrink-and-grow animation of the inner disc.
 */
public class CircleCheckBox extends View {
    /**
     * Milliseconds for each half of the click animation, so a full toggle takes twice this, for
     * example 200 ms at the default.
     */
    private int duration = 100;

    private boolean check;

    /**
     * Radius of the white disc; the colored ring is drawn from here out to inBorder + 5, and the
     * click animation changes this value.
     */
    private float inBorder = 15;

    private float outBorder = 20;

    private float inCircle = 10;

    private Paint bgPaint;

    private int x;

    private int y;

    private Paint borderPaint;

    private Paint pointPaint;

    private Paint changePaint;

    private boolean isShowPoint;

    /**
     * Fallback for inBorder when the layout attribute is absent.
     */
    private final float  finalInBorder = 15;

    private final float  finalOutBorder = 30;

    private final String colorDefault = "#FF8C00";

    private final String colorStart = "#E8E8E8";

    /**
     * Cleared when a click animation starts and set again only when the grow step ends.
     */
    private boolean canClick = true;

    class DynamicCircle {

        float rDynamicBorder;
        float rDynamicPadding;

        Paint paint;
        int color;

        public DynamicCircle(float rDynamicBorder, float rDynamicPadding, int color) {
            super();
            this.rDynamicBorder = rDynamicBorder;
            this.rDynamicPadding = rDynamicPadding;
            this.color = color;
            paint = new Paint();
            paint.setColor(color);
        }

        public void setRDynamicBorder(float rDynamicBorder) {
            this.rDynamicBorder = rDynamicBorder;
        }

        public void setRDynamicPadding(float rDynamicPadding) {
            this.rDynamicPadding = rDynamicPadding;
        }

        /**
         * Sets the stored color and the paint together so the two always match.
         */
        public void setColor(int color) {
            this.color = color;
            paint.setColor(color);
        }

    }

    /**
     * Without attributes, the radii keep their field defaults; the center read here is normally 0
     * until onMeasure sets it.
     */
    public CircleCheckBox(Context context) {
        super(context);
        setLayout();
        initPaint();
    }

    public CircleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributeSet(context, attrs);
        setLayout();
        initPaint();
    }

    public CircleCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributeSet(context, attrs);
        setLayout();
        initPaint();
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Read each time startAnim builds new animators, so a change applies from the next click.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getInBorder() {
        return inBorder;
    }

    /**
     * ObjectAnimator calls this by reflection for the "inBorder" property; it does not redraw, so
     * the update listeners also call invalidate.
     */
    public void setInBorder(float inBorder) {
        this.inBorder = inBorder;
    }


    //自定义样式
    private void initAttributeSet(Context context, AttributeSet attrs) {
        // getDimension returns pixels, but the fallbacks 15, 20 and 10 are used as raw pixel
        // values.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleCheckBox);
        inBorder = a.getDimension(R.styleable.CircleCheckBox_inCircleBorder, finalInBorder);
        outBorder = a.getDimension(R.styleable.CircleCheckBox_outcircle_border,
                20);
        inCircle = a.getDimension(R.styleable.CircleCheckBox_incircle_radius, 10);
        a.recycle();
    }

    public void setLayout() {
        x = getWidth() / 2;
        y = getHeight() / 2;
    }

    //初始化相关
    public void initPaint() {
        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#ffffff"));
        bgPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#E8E8E8"));
        borderPaint.setAntiAlias(true);

        changePaint = new Paint();
        changePaint.setColor(Color.parseColor("#E8E8E8"));
        changePaint.setAntiAlias(true);

        pointPaint = new Paint();
        pointPaint.setColor(Color.parseColor("#ffffff"));
        pointPaint.setAntiAlias(true);
    }

    /**
     * Centers the circles in the measured box; a 60 by 40 view gives a center of (30, 20).
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        x = getMeasuredWidth() / 2;
        y = getMeasuredHeight() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // With the defaults, the outer circle of radius 20 is hidden under the ring circle of
        // radius 15 + 5, and it shows only while inBorder is shrinking.
        canvas.drawCircle(x, y, outBorder, borderPaint);
        //隔壁的bar
        canvas.drawCircle(x, y, inBorder + 5, changePaint);
        //底色
        canvas.drawCircle(x, y, inBorder, bgPaint);
        //小圆
        canvas.drawCircle(x, y, inCircle, pointPaint);
        canvas.restore();
    }

    /**
     * Applies the state and all three colors at once; it leaves canClick and any running animation
     * alone.
     */
    public void setCheck(boolean check) {
        this.check = check;
        if (check) {
            pointPaint.setColor(Color.parseColor(colorDefault));
            changePaint.setColor(Color.parseColor(colorDefault));
            borderPaint.setColor(Color.parseColor(colorDefault));
        } else {
            changePaint.setColor(Color.parseColor(colorStart));
            pointPaint.setColor(Color.parseColor("#ffffff"));
            borderPaint.setColor(Color.parseColor(colorStart));
        }
        invalidate();
    }

    public boolean isCheck() {
        return check;
    }

    /**
     * Toggles with animation; a call made while the previous toggle is still animating is ignored.
     */
    public void clickCheck() {
        // 如果正在执行动画，则不处理
        if (canClick) {
            canClick = false;
        } else {
            return;
        }
        // Flipped before the animation so both end listeners see the new state.
        check = !check;
        startAnim();
    }

    //动画的实现
    public void startAnim() {
        ValueAnimator va = null;
        ValueAnimator va2 = null;

        // Shrinks the disc from its current radius down to 0.
        va = ObjectAnimator.ofFloat(this, "inBorder", inBorder, 0);
        va.setDuration(duration);
        va.setInterpolator(new AccelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Mirrors the animated value into the field and redraws each frame.
                inBorder = (Float) animation.getAnimatedValue();
                invalidate();
            }

        });

        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The inner colors switch only at the end of the shrink, while the disc is at
                // radius 0, so the grow-back reveals the new colors. The value of check at that
                // moment is used; clickCheck flips it before the animation starts.
                if (check) {
                    changePaint.setColor(Color.parseColor(colorDefault));
                    pointPaint.setColor(Color.parseColor(colorDefault));
                } else {
                    changePaint.setColor(Color.parseColor(colorStart));
                    pointPaint.setColor(Color.parseColor("#ffffff"));
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Grows the disc from 0 to a fixed 15 pixels, whatever inBorder was before the click.
        va2 = ObjectAnimator.ofFloat(this, "inBorder", 0, 15);
        va2.setDuration(duration);
        va2.setInterpolator(new AccelerateInterpolator());

        va2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                inBorder = (Float) animation.getAnimatedValue();
                invalidate();
            }

        });

        va2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The outer ring takes its new color only after the grow step has finished.
                if (check) {
                    borderPaint.setColor(Color.parseColor(colorDefault));
                } else {
                    borderPaint.setColor(Color.parseColor(colorStart));
                }
                // Unlocks clickCheck for the next toggle.
                canClick = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        AnimatorSet as = new AnimatorSet();
        // Runs the shrink step first and the grow step after it, so the color swap in va's end
        // listener happens while the radius is 0.
        as.play(va).before(va2);
        as.start();
    }
}
