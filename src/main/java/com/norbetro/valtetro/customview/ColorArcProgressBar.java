package com.norbetro.valtetro.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A 270° gauge (the camera's signal strength): the full scale is setCurrentValues, the arc is
 * filled up to setEndValue and that value is written in the middle. End colour type 1 draws the
 * arc in the warning colour, type 0 in the normal one.
 */
public class ColorArcProgressBar extends View {

    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mMaxValue = 100;
    private float mValue;
    private String mValueText = "0";
    private int mEndColorShowType;

    public ColorArcProgressBar(Context context) {
        this(context, null);
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.parseColor("#333333"));
    }

    /** The value of the full arc. */
    public void setCurrentValues(float maxValue) {
        mMaxValue = maxValue <= 0 ? 1 : maxValue;
        invalidate();
    }

    /** The value shown (a number as text). */
    public void setEndValue(String value) {
        mValueText = value == null ? "" : value;
        try {
            mValue = Float.parseFloat(mValueText);
        } catch (NumberFormatException e) {
            mValue = 0;
        }
        invalidate();
    }

    /** 1: warning colour, 0: normal colour. */
    public void setEndColorShowType(int type) {
        mEndColorShowType = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = Math.max(4f, size / 14f);
        mArcPaint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2f + stroke;
        float top = (getHeight() - size) / 2f + stroke;
        mOval.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);

        mArcPaint.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawArc(mOval, START_ANGLE, SWEEP_ANGLE, false, mArcPaint);
        float fraction = Math.max(0f, Math.min(1f, mValue / mMaxValue));
        mArcPaint.setColor(mEndColorShowType == 1 ? Color.parseColor("#FF5722") : Color.parseColor("#4CAF50"));
        if (fraction > 0) {
            canvas.drawArc(mOval, START_ANGLE, SWEEP_ANGLE * fraction, false, mArcPaint);
        }

        mTextPaint.setTextSize(size / 5f);
        float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mValueText, getWidth() / 2f, y, mTextPaint);
    }
}
