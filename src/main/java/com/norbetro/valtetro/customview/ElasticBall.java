package com.norbetro.valtetro.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PointF;

/**
 * The ball of ElasticSwitch: a circle (four Bezier quarters) that stretches toward an end point
 * while it moves there (0 = at rest at x/y, 1 = arrived), then settles as a circle at the end.
 */
public class ElasticBall {

    /** Bezier handle length of a quarter circle, as a part of the radius. */
    private static final float C = 0.551915024494f;

    public interface ElasticBallInterface {
        void onChange(Path path);

        void onFinish();
    }

    public float x;
    public float y;
    public float radius;
    public float leftX;
    public float rightX;
    public float topY;
    public float bottomY;

    private PointF mEndPoint;
    private float mAnimPercent;
    private long mDuration = 500;
    private ElasticBallInterface mElasticBallInterface;

    public ElasticBall(float x, float y, float radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        updateBounds(x, y);
    }

    private void updateBounds(float cx, float cy) {
        leftX = cx - radius;
        rightX = cx + radius;
        topY = cy - radius;
        bottomY = cy + radius;
    }

    public void setmElasticBallInterface(ElasticBallInterface elasticBallInterface) {
        mElasticBallInterface = elasticBallInterface;
    }

    public void setEndPoint(PointF endPoint) {
        mEndPoint = endPoint;
    }

    public float getmAnimPercent() {
        return mAnimPercent;
    }

    /** Moves the ball part of the way to the end point and reports the new shape. */
    public void setmAnimPercent(float animPercent) {
        mAnimPercent = Math.max(0f, Math.min(1f, animPercent));
        if (mElasticBallInterface != null) {
            mElasticBallInterface.onChange(drawElasticCircle());
        }
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    /** The shape at the current part of the way: a circle at rest, stretched while moving. */
    public Path drawElasticCircle() {
        float cx = x;
        float cy = y;
        float stretch = 0f;
        float dir = 1f;
        if (mEndPoint != null && mAnimPercent > 0f) {
            cx = x + (mEndPoint.x - x) * mAnimPercent;
            cy = y + (mEndPoint.y - y) * mAnimPercent;
            dir = mEndPoint.x >= x ? 1f : -1f;
            // Longest in the middle of the way, none at the start and the end.
            stretch = radius * 0.6f * (float) Math.sin(Math.PI * mAnimPercent);
        }
        updateBounds(cx, cy);
        float r = radius;
        float front = r + stretch;
        float back = r - stretch * 0.4f;
        float rightR = dir > 0 ? front : back;
        float leftR = dir > 0 ? back : front;
        float vr = r - stretch * 0.2f;

        Path path = new Path();
        path.moveTo(cx, cy - vr);
        path.cubicTo(cx + rightR * C, cy - vr, cx + rightR, cy - vr * C, cx + rightR, cy);
        path.cubicTo(cx + rightR, cy + vr * C, cx + rightR * C, cy + vr, cx, cy + vr);
        path.cubicTo(cx - leftR * C, cy + vr, cx - leftR, cy + vr * C, cx - leftR, cy);
        path.cubicTo(cx - leftR, cy - vr * C, cx - leftR * C, cy - vr, cx, cy - vr);
        path.close();
        return path;
    }

    /** Moves the ball to endPoint, reporting each shape and then the end to listener. */
    public void startElasticAnim(final PointF endPoint, final ElasticBallInterface listener) {
        mEndPoint = endPoint;
        ValueAnimator animator = ValueAnimator.ofFloat(mAnimPercent, 1f);
        animator.setDuration(mDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAnimPercent = (Float) animation.getAnimatedValue();
                if (listener != null) {
                    listener.onChange(drawElasticCircle());
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                x = endPoint.x;
                y = endPoint.y;
                mAnimPercent = 0f;
                mEndPoint = null;
                if (listener != null) {
                    listener.onChange(drawElasticCircle());
                    listener.onFinish();
                }
            }
        });
        animator.start();
    }
}
