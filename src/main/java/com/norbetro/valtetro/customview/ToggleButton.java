/*
 * Draws a pill-shaped switch whose look is driven by one float, mPosition, from 0 (off) to 1 (on).
 * mToggleOn, the logical state, changes at once, while mPosition follows it either immediately or
 * through a 200 ms animation. toggle and the setToggle methods all go through moveTo, which
 * cancels any running animation so that two animators never drive mPosition at once. onDraw blends
 * the track colour, shrinks the inner fill and slides the knob according to mPosition.
 */
package com.norbetro.valtetro.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A tap flips it and tells OnToggleChanged (unless the screen sets its own click
 * listener); setToggleOn/setToggleOff only set the state shown (no callback), toggle flips it and
 * calls back.
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private static final long ANIM_DURATION = 200;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mOnColor = Color.parseColor("#FDD835");
    private int mOffBorderColor = Color.parseColor("#DADBDA");
    private int mOffColor = Color.WHITE;
    private int mSpotColor = Color.WHITE;
    private boolean mToggleOn;
    /** 0 = off position, 1 = on position. */
    private float mPosition;
    private ValueAnimator mAnimator;
    private OnToggleChanged mListener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps always animate and always call the listener. A screen that replaces the
                // click listener loses both.
                toggle(true);
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        mListener = listener;
    }

    public boolean isToggleOn() {
        return mToggleOn;
    }

    public void setOnColor(int color) {
        mOnColor = color;
        invalidate();
    }

    /** Flips the switch and tells the listener. */
    public void toggle(boolean animate) {
        mToggleOn = !mToggleOn;
        // The state flips before the listener runs, so the listener receives the new value.
        moveTo(mToggleOn, animate);
        if (mListener != null) {
            mListener.onToggle(mToggleOn);
        }
    }

    public void setToggleOn() {
        setToggleOn(false);
    }

    public void setToggleOn(boolean animate) {
        mToggleOn = true;
        // Unlike toggle, this never calls the listener, so code that sets the state from stored
        // data does not trigger a change event.
        moveTo(true, animate);
    }

    public void setToggleOff() {
        setToggleOff(false);
    }

    public void setToggleOff(boolean animate) {
        mToggleOn = false;
        moveTo(false, animate);
    }

    private void moveTo(boolean on, boolean animate) {
        if (mAnimator != null) {
            // A cancelled animator leaves mPosition partway, and the new animation starts from
            // there. Turning off at 0.4 animates 0.4 to 0, still over 200 ms.
            mAnimator.cancel();
            mAnimator = null;
        }
        float target = on ? 1f : 0f;
        if (!animate) {
            mPosition = target;
            invalidate();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mPosition, target);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 50x30 dp unless the parent's spec forces another size.
        int w = resolveSize((int) (50 * density), widthMeasureSpec);
        int h = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    /**
     * Interpolates each ARGB channel linearly, so f = 0.5 between 0 and 255 gives 127.
     */
    private static int blend(int from, int to, float f) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
        return Color.argb(a, r, g, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2f;
        // The border is a twentieth of the height but at least 1 px, so a 30 px high view gets 1.5
        // px.
        float border = Math.max(1f, h / 20f);

        mPaint.setStyle(Paint.Style.FILL);
        mRect.set(0, 0, w, h);
        mPaint.setColor(blend(mOffBorderColor, mOnColor, mPosition));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        if (mPosition < 1f) {
            // The inner fill shrinks from a border-wide ring at 0 to nothing at 1, where inset
            // equals radius. That is why it is skipped at exactly 1.
            float inset = border + (radius - border) * mPosition;
            mRect.set(inset, inset, w - inset, h - inset);
            mPaint.setColor(mOffColor);
            float r = radius - inset;
            canvas.drawRoundRect(mRect, r, r, mPaint);
        }

        float spotRadius = radius - border;
        // The knob centre slides from radius to w - radius: for w = 100 and h = 60 it goes from 30
        // to 70.
        float cx = radius + (w - 2 * radius) * mPosition;
        mPaint.setColor(mSpotColor);
        canvas.drawCircle(cx, radius, spotRadius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(border / 2f);
        mPaint.setColor(mOffBorderColor);
        // A thin grey outline keeps the white knob visible against the white inner fill.
        canvas.drawCircle(cx, radius, spotRadius, mPaint);
    }
}
