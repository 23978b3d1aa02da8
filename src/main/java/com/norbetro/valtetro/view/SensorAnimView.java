/*
 * Draws a fixed pair of concentric discs at the view's center and, while a run flag is set, an
 * extra disc pair that grows outward and fades to white in repeated cycles. onMeasure derives
 * every radius from the measured width, startAnim drives one DynamicCircle through three
 * ObjectAnimators, and onDraw reads that circle's fields each frame. Callers set the flag with
 * startRun before startAnimFromActivity, because onDraw skips the moving discs while the flag is
 * false. When a cycle ends with the flag cleared, the border animator reference is cleared so a
 * later startAnimFromActivity can begin again.
 */
package com.norbetro.valtetro.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class SensorAnimView extends View {
    private int xStatic, yStatic;
    /**
     * Length in milliseconds of each of the three animations in one cycle.
     */
    private int duration = 1500;
    /**
     * These are defaults only; onMeasure replaces inBorder and outBorder from the view width.
     */
    private float inBorder = 200, outBorder = 300;
    private float lineWidth = 8;
    private float rStaticBorder = inBorder;
    private float rStaticPadding = inBorder - lineWidth;
    private float rDynamicBorder = inBorder;
    private float rDynamicPadding = inBorder - lineWidth;
    /**
     * Start and end radii of one growth cycle; onMeasure places the end 50 px beyond the start.
     */
    private float rDynamicStartBorder = inBorder, rDynamicEndBorder = outBorder;
    private float rDynamicStartPadding = inBorder - lineWidth, rDynamicEndPadding = outBorder;
    private String colorStr = "#4EE4A8";

    private Paint pStaticBorder, pStaticPadding;
    private Paint pDynamicBorder, pDynamicPadding;
    private ValueAnimator animBorder, animPadding, animColor;
    /**
     * Holds the single moving circle created in initPaint; onDraw iterates this list.
     */
    private List<DynamicCircle> circles = new ArrayList<>();

    /**
     * Every constructor calls initPaint, which creates this, so setColor and startAnim can use it.
     */
    private DynamicCircle circle;
    private boolean running;
    private AnimatorSet set;

    public SensorAnimView(Context context) {
        super(context);
        initPaint();
    }

    public SensorAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SensorAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void setrDynamicBorder(float rDynamicBorder) {
        this.rDynamicBorder = rDynamicBorder;
    }

    public void setrDynamicPadding(float rDynamicPadding) {
        this.rDynamicPadding = rDynamicPadding;
    }

    /**
     * Applies the color string to the static paints and the moving circle, then redraws;
     * Color.parseColor throws IllegalArgumentException on an unknown string. A cycle already
     * running keeps fading from its old start color, and the next cycle built by startAnim reads
     * the new colorStr.
     */
    public void setColor(String color) {
        this.colorStr = color;
        pStaticBorder.setColor(Color.parseColor(color));
        pStaticPadding.setColor(Color.parseColor(colorStr));
        pDynamicBorder.setColor(Color.parseColor(colorStr));
        circle.setColor(Color.parseColor(this.colorStr));
        invalidate();
    }

    public void initPaint() {
        //静态
        pStaticBorder = new Paint();
        pStaticBorder.setColor(Color.parseColor(this.colorStr));
        pStaticBorder.setAntiAlias(true);

        pStaticPadding = new Paint();
        pStaticPadding.setColor(Color.parseColor(this.colorStr));
        pStaticPadding.setAntiAlias(true);


        //动态
        pDynamicBorder = new Paint();
        pDynamicBorder.setColor(Color.parseColor(this.colorStr));
        pDynamicPadding = new Paint();
        pDynamicPadding.setColor(Color.WHITE);

        // The moving circle starts at the default radii 200 and 192; the onMeasure radii reach it
        // only once startAnim animates it.
        circle = new DynamicCircle(inBorder, inBorder - lineWidth, Color.parseColor(this.colorStr));
        circles.add(circle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is set by super.onMeasure above, so the radii below follow the
        // current measure pass.
        xStatic = (getMeasuredWidth()) / 2;
        yStatic = (getMeasuredHeight()) / 2;
        // Integer arithmetic on the half width: a 1000 px wide view gives xStatic 500 and 2500 /
        // 12 = 208. The static rings are then 208 and 200, and a cycle grows the moving circle
        // from 208 to 258 and its inner radius from 200 to 250.
        rStaticBorder = inBorder = xStatic * 5 / 12;
        rStaticPadding = inBorder - lineWidth;
        outBorder = inBorder + 50;
        rDynamicStartBorder = xStatic * 5 / 12;
        rDynamicEndBorder = rDynamicStartBorder + 50;
        rDynamicStartPadding = inBorder - lineWidth;
        rDynamicEndPadding = outBorder - lineWidth;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The center is recomputed from the laid-out size on every frame.
        xStatic = (getWidth()) / 2;
        yStatic = (getHeight()) / 2;
        canvas.save();
        // Moving discs are drawn first, so the static pair paints over their inner part. Both
        // moving discs use the circle's one paint, whose color the color animator changes.
        for (int i = 0; i < circles.size(); i++) {
            if (running) {
                DynamicCircle circle = circles.get(i);
                canvas.drawCircle(xStatic, yStatic, circle.rDynamicBorder, circle.paint);
                canvas.drawCircle(xStatic, yStatic, circle.rDynamicPadding, circle.paint);
            }
        }

        canvas.drawCircle(xStatic, yStatic, rStaticBorder, pStaticBorder);
        canvas.drawCircle(xStatic, yStatic, rStaticPadding, pStaticPadding);

        canvas.restore();
    }

    /**
     * Starts a cycle only when none is pending, using animBorder as the marker, so repeated calls
     * during a cycle do nothing.
     */
    public void startAnimFromActivity() {
        if (animBorder == null) {
            startAnim();
        }
    }



    public void startAnim() {
        // Fresh animators are built on each call from the current onMeasure radii, so this should
        // run after layout. ObjectAnimator turns the names "rDynamicBorder", "rDynamicPadding" and
        // "color" into calls to DynamicCircle's setRDynamicBorder, setRDynamicPadding and
        // setColor.
        animBorder = ObjectAnimator.ofFloat(circle, "rDynamicBorder", rDynamicStartBorder, rDynamicEndBorder);
        animBorder.setDuration(duration);
        animBorder.setInterpolator(new AccelerateInterpolator());
        // Only the border animator invalidates, once per frame. The padding and color animators
        // share its duration and interpolator, so their new values are drawn on the same frames.
        animBorder.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rDynamicBorder = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });

        animBorder.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Chains the next cycle while running is true. After stopRun the current cycle
                // finishes first.
                if (running) {
                    startAnim();
                } else {
                    animBorder = null;
                    animColor = null;
                    animBorder = null;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        animPadding = ObjectAnimator.ofFloat(circle, "rDynamicPadding", rDynamicStartPadding, rDynamicEndPadding);
        animPadding.setDuration(duration);
        animPadding.setInterpolator(new AccelerateInterpolator());


        animColor = ObjectAnimator.ofInt(circle, "color", Color.parseColor(this.colorStr), Color.parseColor("#ffffff"));
        // ArgbEvaluator blends each color channel from colorStr to white instead of interpolating
        // the packed int as one number.
        animColor.setEvaluator(new ArgbEvaluator());
        animColor.setDuration(duration);
        animColor.setInterpolator(new AccelerateInterpolator());
        animBorder.start();
        animColor.start();
        animPadding.start();
    }

    public void startRun() {
        // Only sets the flag; the next onDraw shows the moving circle, and the next cycle end
        // decides whether to continue.
        running = true;
    }

    public void stopRun() {
        running = false;
    }

    /**
     * Holds the animated state of one moving circle; the setter names must stay matched to the
     * property strings used in startAnim.
     */
    class DynamicCircle {
        float rDynamicBorder;
        float rDynamicPadding;
        int color;
        Paint paint;

        public DynamicCircle(float rDynamicBorder, float rDynamicPadding, int color) {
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

        public void setColor(int color) {
            // Keeps paint in step with color, since onDraw draws with paint.
            this.color = color;
            paint.setColor(color);
        }
    }
}
