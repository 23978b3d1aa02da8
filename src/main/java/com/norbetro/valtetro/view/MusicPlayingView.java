/*
 * Draws a round play button: while not playing, a pale circle with a white inner disc and an
 * orange triangle; while playing, a yellow circle with four thin white bars standing on a shared
 * baseline. init lays out the bars from the current size. startAnim attaches one looping animator
 * to each bar's height, and every frame invalidates the view so onDraw repaints the bars. The
 * isPlaying flag decides which picture onDraw paints and whether startAnim and stopAnim act;
 * stopAnim cancels the animators and rebuilds the bars at their starting heights.
 */
package com.norbetro.valtetro.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.norbetro.valtetro.R;

/**
 * 播放音乐动画
 */
public class MusicPlayingView extends View {

    /**
     * Bar width in pixels and the baseline all bars share, both set by init; y stays 0 until init
     * runs with a non-zero height.
     */
    private float w;
    private float y;
    private int count = 4;
    private Paint paint = null;
    private int color = Color.parseColor("#FFFFFF");
    /**
     * Entries are null until init runs, and each init call replaces them with new Line objects.
     */
    private Line[] lArr = new Line[count];

    private boolean isPlaying = false;

    /**
     * Rebuilds the bars on each measure pass while no animation drives them, so their positions
     * follow the current size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A running animation is left alone because init would swap in new Line objects, while the
        // animators would keep writing to the old ones that are no longer drawn.
        if (anim1 == null || !anim1.isRunning()) {
            init();
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Only flips the flag; no animator is started or cancelled, so true shows the bars at whatever
     * heights they currently hold.
     */
    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }


    // 一根柱条：x、y 为底部坐标，h 为高度，w 为宽度，finalH 为初始高度
    class Line {

        float x;
        float y;
        float h;
        float w;
        /**
         * setH changes only h, so finalH keeps the constructor height that each bar's keyframes
         * end on.
         */
        float finalH;


        public Line(float x, float y, float h, float w) {
            super();
            this.x = x;
            this.y = y;
            this.h = h;
            this.w = w;

            this.finalH = h;
        }

        public float getFinalH() {
            return finalH;
        }

        public void setFinalH(float finalH) {
            this.finalH = finalH;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getH() {
            return h;
        }

        /**
         * startAnim's ObjectAnimator calls name the property "h", so this setter receives the
         * animated height on every frame.
         */
        public void setH(float h) {
            this.h = h;
        }

        public float getW() {
            return w;
        }

        public void setW(float w) {
            this.w = w;
        }

    }

    public MusicPlayingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Affects the bars only, at the next draw, because onDraw sets the paint to this colour before
     * each bar.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public MusicPlayingView(Context context) {
        super(context);
    }

    public void init() {
        w = 3;
        // Integer arithmetic on the height: a height of 90 gives 360 / 6 = 60, so the bars stand
        // on y = 60 with heights 15 for even indexes and 30 for odd ones.
        y = getHeight() * 4 / 6;

        // 柱条间距为 10，整体水平居中
        float x = (getWidth() - (w * count + (count - 2) * 10)) / 2;
        // Each bar sits 10 pixels right of the previous one; with a width of 100, x = (100 - (12 +
        // 20)) / 2 = 34, giving bars at 34, 44, 54 and 64.
        for (int i = 0; i < count; i++) {

            Line l;
            if (i == 0) {
                l = new Line(x, y, y / 4, w);
            } else if (i % 2 == 0) {
                l = new Line(10 + lArr[i - 1].getX(), y, y / 4, w);
            } else {
                l = new Line(10 + lArr[i - 1].getX(), y, y / 2, w);
            }

            lArr[i] = l;
        }

        // onDraw uses this paint, so init must have run before the first draw.
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Before layout the height is 0 and y stays below 1, so on the first draw the bars and
        // paint are built here.
        if (y < 1) {
            init();
        }
        if (isPlaying()) {
            paint.setColor(getContext().getResources().getColor(R.color.valtetro_yellow));
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
            for (int i = 0; i < count; i++) {
                Line l = lArr[i];
                paint.setColor(color);
                // Bars grow upward from the baseline, from y - h to y, so a height of 0 leaves
                // nothing visible.
                canvas.drawRect(l.getX(), l.getY() - l.getH(), l.getX() + l.getW(), l.getY(), paint);
            }
            canvas.restore();
        } else {
            paint.setColor(getContext().getResources().getColor(R.color.valtetro_yellow_alpha));
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);

            paint.setColor(Color.WHITE);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, 9 * (getWidth() / 2) / 10, paint);

            Path path = new Path();
            // The triangle points right. Its left edge is at width/3 + width/20 and spans
            // (width/3)/√3 above and below the centre. Its tip is width/3 further right, which
            // makes it equilateral. With a width of 60: left edge at x 23, corners about 11.5
            // above and below the centre, tip at x 43.
            path.moveTo(getWidth() / 3 + getWidth() / 20, (float) (getHeight() / 2+ (getWidth() / 3) / Math.sqrt(3)));
            path.lineTo(getWidth() / 3 + getWidth() / 20, (float) (getHeight() / 2 - (getWidth() / 3) / Math.sqrt(3)));
            path.lineTo(2 * (getWidth() / 3) + getWidth() / 20, getHeight() / 2);
            path.close();
            paint.setColor(Color.parseColor("#FF8C00"));
            canvas.drawPath(path, paint);
        }
    }


    private ValueAnimator anim1;
    private ValueAnimator anim2;
    private ValueAnimator anim3;
    private ValueAnimator anim4;

    public void startAnim() {
        if (!isPlaying()) {


            ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    invalidate();
                }
            };

            // The bars must exist before their heights can seed the keyframes.
            if (lArr[0] == null) {
                init();
            }

            // Each bar moves from its current height through keyframes built from bar 1's starting
            // height and back to its own starting height; with bar 1 at 30 and bar 0 at 15, bar 0
            // goes 15, 22.5, 0, 15. Durations of 3000, 2000, 2500 and 1500 ms keep the four bars
            // out of step.
            anim1 = ObjectAnimator.ofFloat(lArr[0], "h", lArr[0].getH(), (lArr[1].getFinalH() * 3) / 4, 0, lArr[0].getFinalH());
            anim1.setDuration(3000);
            anim1.addUpdateListener(updateListener);
            anim1.setInterpolator(new LinearInterpolator());
            // REVERSE with 1000 repeats plays the keyframes forward and then backward in turn, so
            // heights never jump between cycles.
            anim1.setRepeatMode(ValueAnimator.REVERSE);
            anim1.setRepeatCount(1000);
            anim1.start();

            anim2 = ObjectAnimator.ofFloat(lArr[1], "h", lArr[1].getH(), 0, (lArr[1].getFinalH() * 3) / 4, lArr[1].getFinalH());
            anim2.setDuration(2000);
            anim2.addUpdateListener(updateListener);
            anim2.setInterpolator(new LinearInterpolator());
            anim2.setRepeatMode(ValueAnimator.REVERSE);
            anim2.setRepeatCount(1000);
            anim2.start();


            anim3 = ObjectAnimator.ofFloat(lArr[2], "h", lArr[2].getH(), (lArr[1].getFinalH() * 3) / 4, 0, lArr[2].getFinalH());
            anim3.setDuration(2500);
            anim3.addUpdateListener(updateListener);
            anim3.setInterpolator(new LinearInterpolator());
            anim3.setRepeatMode(ValueAnimator.REVERSE);
            anim3.setRepeatCount(1000);
            anim3.start();

            anim4 = ObjectAnimator.ofFloat(lArr[3], "h", lArr[3].getH(), 0, (lArr[1].getFinalH() * 3) / 4, lArr[3].getFinalH());
            anim4.setDuration(1500);
            anim4.addUpdateListener(updateListener);
            anim4.setInterpolator(new LinearInterpolator());
            anim4.setRepeatMode(ValueAnimator.REVERSE);
            anim4.setRepeatCount(1000);
            anim4.start();
            // Set only after all four animators start; while it is true, further startAnim calls
            // do nothing.
            isPlaying = true;
        }

    }

    public void stopAnim() {
        if (isPlaying()) {
            // Checking anim1 stands for all four, because startAnim always creates them together.
            if (anim1 != null) {
                anim1.cancel();
                anim2.cancel();
                anim3.cancel();
                anim4.cancel();
                // Rebuilding puts fresh bars at their starting heights in place of the ones the
                // cancelled animators left mid-way, and invalidate repaints them.
                init();

                invalidate();
            }
            isPlaying = false;
        }
    }


}
