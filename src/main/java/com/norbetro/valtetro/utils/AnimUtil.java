/*
 * Two factory methods create a float or an int ValueAnimator from the given keyframe values. Both
 * pass it through one shared setup step, which applies the duration, the repeat settings, an
 * interpolator chosen by number and an optional update listener. The caller owns the returned
 * animator and is responsible for starting and cancelling it.
 */
package com.norbetro.valtetro.utils;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * Builds (does not start) value animators.
 * repeatCount: as ValueAnimator.setRepeatCount; repeatMode: ValueAnimator.RESTART or REVERSE, any
 * other value keeps the default; interpolatorType: 1 accelerate-decelerate, 2 accelerate,
 * 3 decelerate, 4 linear, other values the default (accelerate-decelerate).
 */
public class AnimUtil {

    /**
     * These codes are accepted by the interpolatorType parameter; getInterpolator maps each one to
     * a new interpolator instance.
     */
    public static final int INTERPOLATOR_ACCELERATE_DECELERATE = 1;
    public static final int INTERPOLATOR_ACCELERATE = 2;
    public static final int INTERPOLATOR_DECELERATE = 3;
    public static final int INTERPOLATOR_LINEAR = 4;

    public static ValueAnimator getValueAnimatorOfFloat(float[] values, long duration, int repeatCount, int repeatMode,
                                                        int interpolatorType, ValueAnimator.AnimatorUpdateListener listener) {
        // The values are keyframes spread evenly over the duration. For example, {0f, 1f} over 300
        // ms with the linear type gives 0.5 at 150 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        setUp(animator, duration, repeatCount, repeatMode, interpolatorType, listener);
        return animator;
    }

    public static ValueAnimator getValueAnimatorOfInt(int[] values, long duration, int repeatCount, int repeatMode,
                                                      int interpolatorType, ValueAnimator.AnimatorUpdateListener listener) {
        // Int keyframes behave like the float ones, with the animated value rounded to whole
        // numbers, e.g. {0, 10} over 100 ms passes 5 halfway through when linear.
        ValueAnimator animator = ValueAnimator.ofInt(values);
        setUp(animator, duration, repeatCount, repeatMode, interpolatorType, listener);
        return animator;
    }

    private static void setUp(ValueAnimator animator, long duration, int repeatCount, int repeatMode,
                              int interpolatorType, ValueAnimator.AnimatorUpdateListener listener) {
        animator.setDuration(duration);
        // The count is passed on unchecked: ValueAnimator.INFINITE (-1) repeats forever and 0
        // plays once.
        animator.setRepeatCount(repeatCount);
        // For example, a repeatMode of 0 matches neither constant, so the animator stays in
        // RESTART mode and each repeat starts again from the first value.
        if (repeatMode == ValueAnimator.RESTART || repeatMode == ValueAnimator.REVERSE) {
            animator.setRepeatMode(repeatMode);
        }
        animator.setInterpolator(getInterpolator(interpolatorType));
        // A null listener is allowed; the caller can then read getAnimatedValue from the animator
        // itself.
        if (listener != null) {
            animator.addUpdateListener(listener);
        }
    }

    /**
     * A new interpolator is created on every call, so no two animators share an instance.
     */
    private static TimeInterpolator getInterpolator(int type) {
        switch (type) {
            case INTERPOLATOR_ACCELERATE:
                return new AccelerateInterpolator();
            case INTERPOLATOR_DECELERATE:
                return new DecelerateInterpolator();
            case INTERPOLATOR_LINEAR:
                return new LinearInterpolator();
            case INTERPOLATOR_ACCELERATE_DECELERATE:
            default:
                return new AccelerateDecelerateInterpolator();
        }
    }
}
