/*
 * A View that draws a single unfilled circle outline with a 4 px stroke, whose colour, radius and
 * center are set by the caller.
 */
package com.norbetro.valtetro.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BallView extends View {
    private Paint mPaint;
    private int mBallColor = Color.BLACK;
    private float mRadius = 10f;
    private float mCx = 0f;
    private float mCy = 0f;



    public BallView(Context context) {
        this(context, null);
    }


    public BallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
    }


    /**
     * Until setCenterPoint is called, the center is (0,0), so only a quarter of the circle falls
     * inside the view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(mBallColor);
        canvas.drawCircle(mCx, mCy, mRadius, mPaint);
    }

    public void setBallColor(int ballColor) {
        mBallColor = ballColor;
        invalidate();
    }

    /**
     * Neither this nor setCenterPoint calls invalidate, so the change only appears on the next
     * redraw, for example one triggered by setBallColor.
     */
    public void setRadius(float radius) {
        mRadius = radius;
    }

    public float getRadius() {
        return mRadius;
    }

    public void setCenterPoint(float cx, float cy) {
        mCx = cx;
        mCy = cy;
    }
}
