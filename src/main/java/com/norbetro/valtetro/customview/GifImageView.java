/*
 * Draws one frame of an android.graphics.Movie on each draw pass, picking the frame from the
 * elapsed uptime modulo the movie's duration, and asks for another pass while it is playing.
 * setMovieResource decodes the movie and resets the clock. onMeasure sizes the view to the movie,
 * and onLayout computes a uniform scale and centring offsets that onDraw then applies. Pausing
 * freezes mCurrentAnimationTime, and resuming shifts mMovieStart back by that amount so that play
 * continues from the same frame.
 */
package com.norbetro.valtetro.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays a GIF from res/raw in a loop; it can be paused on its current frame.
 */
public class GifImageView extends View {

    private Movie mMovie;
    private long mMovieStart;
    private int mCurrentAnimationTime;
    private boolean mPaused;
    private float mScale = 1f;
    private float mLeft;
    private float mTop;

    public GifImageView(Context context) {
        this(context, null);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int movieResId) {
        InputStream is = getResources().openRawResource(movieResId);
        mMovie = Movie.decodeStream(is);
        try {
            is.close();
        } catch (Exception ignored) {
        }
        // A start time of 0 means not started yet, so onDraw begins the clock at the first frame
        // it draws.
        mMovieStart = 0;
        mCurrentAnimationTime = 0;
        requestLayout();
        invalidate();
    }

    /** Stops on the current frame (true) or plays on from it (false). */
    public void setPaused(boolean paused) {
        if (mPaused && !paused) {
            // Moves the start back so the frozen frame comes next: paused at 300 ms and resumed at
            // uptime 10000 gives a start of 9700, and the next draw computes (10000 - 9700) %
            // duration = 300.
            mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
        }
        mPaused = paused;
        invalidate();
    }

    public boolean isPaused() {
        return mPaused;
    }

    /** Length of one play of the GIF in ms, 0 when none is loaded. */
    public int getVideotime() {
        return mMovie == null ? 0 : mMovie.duration();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // resolveSize keeps the movie's own size unless the spec is EXACTLY, or is AT_MOST with a
        // smaller limit.
        int w = resolveSize(mMovie.width(), widthMeasureSpec);
        int h = resolveSize(mMovie.height(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mMovie != null && mMovie.width() > 0 && mMovie.height() > 0) {
            // Fits the whole movie inside the view. A 200x100 movie in a 400x400 view gives a
            // scale of 2, mLeft = 0 and mTop = (400 - 200) / 2 / 2 = 50. The offsets are divided
            // by the scale because the canvas is scaled before drawing.
            mScale = Math.min(getWidth() / (float) mMovie.width(), getHeight() / (float) mMovie.height());
            mLeft = (getWidth() - mMovie.width() * mScale) / 2f / mScale;
            mTop = (getHeight() - mMovie.height() * mScale) / 2f / mScale;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            return;
        }
        if (!mPaused) {
            long now = SystemClock.uptimeMillis();
            if (mMovieStart == 0) {
                mMovieStart = now;
            }
            int duration = mMovie.duration();
            // A duration of 0 would make the modulo divide by zero, so it always shows time 0.
            mCurrentAnimationTime = duration > 0 ? (int) ((now - mMovieStart) % duration) : 0;
        }
        mMovie.setTime(mCurrentAnimationTime);
        canvas.save();
        canvas.scale(mScale, mScale);
        mMovie.draw(canvas, mLeft, mTop);
        canvas.restore();
        if (!mPaused) {
            // Schedules the next frame only while playing, so a paused view draws once and then
            // stops.
            postInvalidateOnAnimation();
        }
    }
}
