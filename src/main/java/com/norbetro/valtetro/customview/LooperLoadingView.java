/*
 * Draws a progress ring centred in the largest square that fits the view. The stroke width grows
 * with the view size, the faint background circle is drawn first, and the progress arc is drawn
 * over it clockwise from twelve o'clock. The setters only store a value and invalidate, and onDraw
 * recomputes all geometry, so size changes need no extra handling.
 */
package com.norbetro.valtetro.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download ring: a faint full circle (unless setExistBgCircle(false)) and an arc that grows with
 * setPercent (0..1) in the set colour.
 */
public class LooperLoadingView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mPercent;
    private boolean mExistBgCircle = true;
    private int mColor = Color.parseColor("#FF8C00");
    private int mBgColor = Color.parseColor("#33FFFFFF");

    public LooperLoadingView(Context context) {
        this(context, null);
    }

    public LooperLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setPercent(float percent) {
        // Out-of-range values are clamped, so 1.3 draws as a full ring and -0.2 draws no arc.
        mPercent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    public void setExistBgCircle(boolean existBgCircle) {
        mExistBgCircle = existBgCircle;
        invalidate();
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the shorter side but at least 2 px, so a 120 px view gets 10
        // px.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
        mPaint.setStrokeWidth(stroke);
        float half = stroke / 2f;
        float size = Math.min(getWidth(), getHeight());
        // A stroke straddles its path, so the oval is inset by half the stroke to keep it inside
        // the view: 120x120 with a 10 px stroke gives an oval from 5 to 115.
        float left = (getWidth() - size) / 2f + half;
        float top = (getHeight() - size) / 2f + half;
        mOval.set(left, top, left + size - stroke, top + size - stroke);
        if (mExistBgCircle) {
            mPaint.setColor(mBgColor);
            canvas.drawArc(mOval, 0, 360, false, mPaint);
        }
        if (mPercent > 0) {
            mPaint.setColor(mColor);
            // -90 degrees is twelve o'clock, so 0.25 sweeps 90 degrees to three o'clock.
            canvas.drawArc(mOval, -90, 360 * mPercent, false, mPaint);
        }
    }
}
