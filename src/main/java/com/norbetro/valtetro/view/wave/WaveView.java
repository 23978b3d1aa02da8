/*
 * Draws one stroked sine curve across the width. setAmplitude clamps the value, advances the phase
 * and invalidates; onDraw turns amplitude into peak height and phase into a horizontal shift, so
 * each new sample both resizes and moves the wave.
 */
package com.norbetro.valtetro.view.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A sound wave whose height follows the last loudness given (0..MAX_AMPLITUDE).
 */
public class WaveView extends View {

    public static final int MAX_AMPLITUDE = 180;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mAmplitude;
    private float mPhase;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor("#FDD835"));
    }

    public void setAmplitude(int amplitude) {
        mAmplitude = Math.max(0, Math.min(MAX_AMPLITUDE, amplitude));
        // This step per sample is what animates the wave; without new samples the wave stays
        // still.
        mPhase += 0.6f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float mid = getHeight() / 2f;
        // Peak height is half the view minus 2 px, scaled by amplitude: a 100 px view at amplitude
        // 90 gives 48 * 90 / 180 = 24 px.
        float height = (getHeight() / 2f - 2) * mAmplitude / MAX_AMPLITUDE;
        mPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density * 1.5f));
        mPath.reset();
        mPath.moveTo(0, mid);
        // Samples every 4 px; the 6π factor over the width gives three full periods.
        for (float x = 0; x <= w; x += 4) {
            // The wave fades out towards both ends.
            double envelope = Math.sin(Math.PI * x / w);
            float y = (float) (mid + height * envelope * Math.sin(x / w * 6 * Math.PI + mPhase));
            mPath.lineTo(x, y);
        }
        canvas.drawPath(mPath, mPaint);
    }
}
