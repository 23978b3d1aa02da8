/*
 * Holds up to six digits in a StringBuilder and draws six outlined boxes with the digits filled in
 * from the left. Every input path keeps only digits and stops at LENGTH, then redraws; getStr
 * reads the current digits.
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
 * Six boxes for a lock password; digits come from the screen's own keypad (inputNumber,
 * deleteNumber) or setText.
 */
public class CodeInput extends View {

    /**
     * Caps how many digits are kept and sets how many boxes are drawn.
     */
    private static final int LENGTH = 6;

    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final StringBuilder mCode = new StringBuilder();

    public CodeInput(Context context) {
        this(context, null);
    }

    public CodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setColor(Color.parseColor("#CCCCCC"));
        mTextPaint.setColor(Color.parseColor("#333333"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows text (its first six digits). */
    public void setText(String text) {
        // Replaces the current digits instead of appending; null clears them.
        mCode.setLength(0);
        if (text != null) {
            for (int i = 0; i < text.length() && mCode.length() < LENGTH; i++) {
                // Non-digits are skipped: "12-34" gives "1234". Character.isDigit also accepts
                // digits from other Unicode scripts.
                if (Character.isDigit(text.charAt(i))) {
                    mCode.append(text.charAt(i));
                }
            }
        }
        invalidate();
    }

    /** The digits entered. */
    public String getStr() {
        return mCode.toString();
    }

    /** Adds digits at the end while there is room. */
    public void inputNumber(String number) {
        if (number == null) {
            return;
        }
        // With six digits already entered nothing is added, though the view still redraws.
        for (int i = 0; i < number.length() && mCode.length() < LENGTH; i++) {
            if (Character.isDigit(number.charAt(i))) {
                mCode.append(number.charAt(i));
            }
        }
        invalidate();
    }

    /** Removes the last digit. */
    public void deleteNumber() {
        // Does nothing, with no redraw, when there are no digits.
        if (mCode.length() > 0) {
            mCode.deleteCharAt(mCode.length() - 1);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Preferred size is 48 dp per box by 48 dp high: at density 2 that is 576 x 96 px, limited
        // by the parent.
        int w = resolveSize((int) (LENGTH * 48 * density), widthMeasureSpec);
        int h = resolveSize((int) (48 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float gap = 6 * density;
        // The width is split into six boxes after five gaps: 600 px wide with 12 px gaps gives
        // (600 - 60) / 6 = 90 px per box.
        float boxW = (getWidth() - gap * (LENGTH - 1)) / LENGTH;
        float boxH = getHeight();
        mBoxPaint.setStrokeWidth(Math.max(1f, density));
        // Text size is half the smaller side of a box.
        mTextPaint.setTextSize(Math.min(boxW, boxH) * 0.5f);
        for (int i = 0; i < LENGTH; i++) {
            float left = i * (boxW + gap);
            // Inset by 1 px so that the stroke is not clipped at the view's edges.
            mRect.set(left + 1, 1, left + boxW - 1, boxH - 1);
            canvas.drawRoundRect(mRect, 4 * density, 4 * density, mBoxPaint);
            if (i < mCode.length()) {
                // ascent is negative, so subtracting half of ascent plus descent centres the
                // glyphs vertically on the box.
                float y = boxH / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
                canvas.drawText(String.valueOf(mCode.charAt(i)), left + boxW / 2f, y, mTextPaint);
            }
        }
    }
}
