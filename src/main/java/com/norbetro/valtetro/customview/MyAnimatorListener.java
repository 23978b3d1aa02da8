/*
 * Adapts Animator.AnimatorListener to a single callback: start, cancel and repeat do nothing, and
 * onAnimationEnd is forwarded to the EndListener when one was given. The framework also calls
 * onAnimationEnd after a cancel, so the callback runs then too.
 */
package com.norbetro.valtetro.customview;

import android.animation.Animator;

/**
 * An AnimatorListener that only reports the end of the animation.
 */
public class MyAnimatorListener implements Animator.AnimatorListener {

    public interface EndListener {
        void onAnimationEnd(Animator animation);
    }

    private final EndListener mEndListener;

    public MyAnimatorListener(EndListener endListener) {
        mEndListener = endListener;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (mEndListener != null) {
            mEndListener.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
