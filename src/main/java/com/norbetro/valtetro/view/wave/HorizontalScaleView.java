package com.norbetro.valtetro.view.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A time ruler for a voice recording: ticks from the range start to its end (seconds, a long tick
 * per second), a bar for each loudness sample added (scaled to the voice maximum) and a cursor at
 * the current time.
 */
public class HorizontalScaleView extends View {

    private static final int TICKS_PER_SECOND = 10;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> mVoices = new ArrayList<>();
    private int mMin = 0;
    private int mMax = 5;
    private int mVoiceMax = 100;
    private float mTime;
    private OnValueChangeListener mListener;

    public HorizontalScaleView(Context context) {
        this(context, null);
    }

    public HorizontalScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The ruler's first and last second. */
    public void setRange(int min, int max) {
        mMin = min;
        mMax = Math.max(min + 1, max);
        invalidate();
    }

    /** The loudness that fills a bar's full height. */
    public void setVoiceMax(int voiceMax) {
        mVoiceMax = Math.max(1, voiceMax);
        invalidate();
    }

    /** Adds one loudness sample at the end. */
    public void addVoice(int voice) {
        mVoices.add(voice);
        invalidate();
    }

    /** Forgets the loudness samples. */
    public void resetVoiceArr() {
        mVoices.clear();
        invalidate();
    }

    /** Moves the cursor to time (seconds) and tells the listener. */
    public void setScallViewTime(float time) {
        mTime = Math.max(mMin, Math.min(mMax, time));
        invalidate();
        if (mListener != null) {
            mListener.onValueChanged(mTime);
        }
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    private float xOf(float second) {
        float usable = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + usable * (second - mMin) / (mMax - mMin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float h = getHeight();
        float baseY = h * 0.75f;
        mPaint.setStrokeWidth(Math.max(1f, density));
        mPaint.setColor(Color.parseColor("#CCCCCC"));
        canvas.drawLine(getPaddingLeft(), baseY, getWidth() - getPaddingRight(), baseY, mPaint);

        int ticks = (mMax - mMin) * TICKS_PER_SECOND;
        mPaint.setTextSize(10 * density);
        for (int i = 0; i <= ticks; i++) {
            float second = mMin + i / (float) TICKS_PER_SECOND;
            float x = xOf(second);
            boolean major = i % TICKS_PER_SECOND == 0;
            canvas.drawLine(x, baseY, x, baseY + (major ? 8 : 4) * density, mPaint);
            if (major) {
                canvas.drawText(String.valueOf((int) second), x, baseY + 20 * density, mPaint);
            }
        }

        if (!mVoices.isEmpty()) {
            mPaint.setColor(Color.parseColor("#FDD835"));
            float step = (xOf(mTime) - xOf(mMin)) / Math.max(1, mVoices.size());
            for (int i = 0; i < mVoices.size(); i++) {
                float x = xOf(mMin) + step * i;
                float barH = baseY * 0.9f * Math.min(1f, mVoices.get(i) / (float) mVoiceMax);
                canvas.drawLine(x, baseY, x, baseY - barH, mPaint);
            }
        }

        mPaint.setColor(Color.parseColor("#FF8C00"));
        float cx = xOf(mTime);
        canvas.drawLine(cx, 0, cx, baseY, mPaint);
    }
}
