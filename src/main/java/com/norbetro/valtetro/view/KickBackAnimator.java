/*
 * Float evaluator for Android animations that eases from the start value to the end value along a
 * back-out curve, briefly overshooting the end.
 */
package com.norbetro.valtetro.view;

import android.animation.TypeEvaluator;

public class KickBackAnimator implements TypeEvaluator<Float> {

    private final float s = 1.70158f;

    float mDuration = 0;

    public void setDuration(float duration) {
        mDuration = duration;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        float t = mDuration * fraction;
        // 初始值
        float start = startValue;
        // 偏移量
        float offset = endValue - startValue;
        float duration = mDuration;

        return calculate(t, start, offset , duration).floatValue();
    }

    // 回弹缓出曲线
    public Float calculate(float t, float start, float offset, float duration) {
        // Here t is rescaled to run from -1 to 0. At -1 the bracket gives 0, which returns start,
        // and at 0 it gives 1, which returns start plus offset.
        return offset * ((t=t/duration-1)*t*((s+1)*t + s) + 1) + start;
    }
}
