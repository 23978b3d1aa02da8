/*
 * Draws a pill-shaped button whose look depends on one state field: a border ring, an inner fill
 * and, while downloading or paused, a progress fill cut off at the percentage, with a centered
 * label chosen by state. Each setter stores its value and calls invalidate, so state and
 * percentage can be set in any order and show on the next onDraw.
 */
package com.norbetro.valtetro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download/upgrade button with its progress inside. States: STATE_UNSTART (its start text),
 * STATE_DOWNLOADING (fills by setPercentage, 0..100, and shows the percent), STATE_PAUSE and
 * STATE_DONE (its done text).
 */
public class MyProgressBarView extends View {

    /**
     * onDraw tests only downloading, paused and done; any other int, STATE_UNSTART included, shows
     * the unstarted text.
     */
    public static final int STATE_UNSTART = 100;
    public static final int STATE_DOWNLOADING = 101;
    public static final int STATE_PAUSE = 102;
    public static final int STATE_DONE = 103;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mState = STATE_UNSTART;
    /**
     * stop leaves this untouched, so a paused bar still shows the fill it reached.
     */
    private float mPercentage;
    private int mBorderColor = Color.parseColor("#FDD835");
    private int mInnerColor = Color.WHITE;
    private int mProgressColor = Color.parseColor("#FDD835");
    private String mTxtUnStart = "下载";
    private int mTxtUnStartColor = Color.parseColor("#333333");
    private String mTxtDone = "完成";
    private int mTxtDoneColor = Color.parseColor("#333333");

    public MyProgressBarView(Context context) {
        this(context, null);
    }

    public MyProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setState(int state) {
        mState = state;
        invalidate();
    }

    public int getState() {
        return mState;
    }

    /** Progress in percent (0..100). */
    public void setPercentage(float percentage) {
        // Clamps before storing, so 150 becomes 100 and -5 becomes 0, keeping the fill inside the
        // ring.
        mPercentage = Math.max(0f, Math.min(100f, percentage));
        invalidate();
    }

    /** Stops at the current progress (paused). */
    public void stop() {
        mState = STATE_PAUSE;
        invalidate();
    }

    public void setTxtInDone(String text, int color) {
        mTxtDone = text;
        mTxtDoneColor = color;
        invalidate();
    }

    public void setTxtInUnStart(String text, int color) {
        mTxtUnStart = text;
        mTxtUnStartColor = color;
        invalidate();
    }

    public void setBgBorderAndInnerBg(int borderColor, int innerColor) {
        mBorderColor = borderColor;
        mInnerColor = innerColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // The ring is one density-independent pixel wide but never thinner than one pixel; a
        // radius of half the height rounds both ends.
        float border = Math.max(1f, density);
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBorderColor);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // Painting this inset rectangle over the border-colored one leaves a ring of border color;
        // the same rectangle is then the shape of the progress fill.
        mRect.set(border, border, getWidth() - border, getHeight() - border);
        mPaint.setColor(mInnerColor);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        String text;
        int textColor;
        if (mState == STATE_DOWNLOADING || mState == STATE_PAUSE) {
            // With width 200 and density 2, the border is 2 and 50 percent gives right = 2 + 196 *
            // 0.5 = 100.
            float right = border + (getWidth() - 2 * border) * mPercentage / 100f;
            if (right > border) {
                // Clipping the whole inner shape keeps its left end rounded and cuts the right
                // edge straight; restoreToCount removes the clip before the text is drawn.
                int save = canvas.save();
                canvas.clipRect(0, 0, right, getHeight());
                mPaint.setColor(mProgressColor);
                canvas.drawRoundRect(mRect, radius, radius, mPaint);
                canvas.restoreToCount(save);
            }
            // Paused shows a fixed label; downloading truncates the percent, so 99.9 shows as 99%.
            text = mState == STATE_PAUSE ? "继续" : (int) mPercentage + "%";
            textColor = Color.parseColor("#333333");
        } else if (mState == STATE_DONE) {
            text = mTxtDone;
            textColor = mTxtDoneColor;
        } else {
            text = mTxtUnStart;
            textColor = mTxtUnStartColor;
        }
        mTextPaint.setColor(textColor);
        mTextPaint.setTextSize(getHeight() * 0.4f);
        // Ascent is negative, so subtracting half of descent plus ascent centers the glyphs
        // vertically.
        float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(text == null ? "" : text, getWidth() / 2f, y, mTextPaint);
    }
}
