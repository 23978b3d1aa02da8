/*
 * Draws three dots in a row on a light grey background and animates their radii between 12 and 23.
 * Each dot's opacity follows its radius. onMeasure calls init(), which reads the measured size,
 * rebuilds the three circles at minimum radius and creates the paint, so drawing and the animators
 * depend on measurement having happened first. Three builders return animations that the caller
 * starts: a repeating animator driven by shared enlarge and narrow indices, a chained AnimatorSet,
 * and a set of staggered grow-then-shrink pulses. Each one writes radii into mCircles and calls
 * invalidate() to redraw.
 */
package com.norbetro.valtetro.customview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.norbetro.valtetro.utils.AnimUtil;
import com.norbetro.valtetro.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class CustomPtrLoadingView extends View {
    private String TAG = CustomPtrLoadingView.class.getSimpleName();
    private Paint mPaint;
    private float mWidth;
    private float mHeight;
    /**
     * Gap between neighbouring dots at minimum radius, so the dot centres are 2 *
     * DEFAULT_MIN_RADIUS + mMargin apart.
     */
    private float mMargin = DEFAULT_MARGIN;
    private int DEFAULT_COLOR  = 0xFF999999;
    private int LIGHT_COLOR  = 0xFFCDCDCD;
    private static final float DEFAULT_MAX_RADIUS = 23f;
    private static final float DEFAULT_MIN_RADIUS = 12f;
    private static final float DEFAULT_MARGIN = 20f;
    private List<Circle> mCircles = new ArrayList<>();
    private ValueAnimator mAnim;
    private AnimatorSet mAnimSet;
    /**
     * Index of the dot that shrinks in getCircleAnim. -1 means no dot shrinks yet, and the update
     * listener ignores any value outside 0..2.
     */
    private int mNarrowPos = -1;
    /**
     * Index of the dot that grows in getCircleAnim. It always runs one step ahead of mNarrowPos.
     */
    private int mEnlargePos = 0;
    private boolean isMeasure = false;
    /**
     * Set on each repeat of mAnim. The first update after that whose value exceeds
     * DEFAULT_MAX_RADIUS clears it and is skipped.
     */
    private boolean isRepeat = false;
    private ValueAnimator colorLightAnim;
    private ValueAnimator colorDarkAnim;

    public CustomPtrLoadingView(Context context) {
        super(context);
    }

    public CustomPtrLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPtrLoadingView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        init();
        isMeasure = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // mPaint is created in init(), so this relies on onMeasure having run before the first
        // draw.
        mPaint.setColor(0xFFf2f2f2);
        canvas.drawRect(0, 0, mWidth, mHeight, mPaint);
        canvas.drawRect(0, 0, mWidth, mHeight, mPaint);
        mPaint.setColor(DEFAULT_COLOR);
        for (int i = 0; i < mCircles.size(); i++){
            Circle circle = mCircles.get(i);
            // Opacity scales with radius: a dot at 12 gets 12 * 255 / 23 = 133 after the int cast,
            // and a dot at 23 gets 255.
            mPaint.setAlpha((int) (circle.radius * 255 / DEFAULT_MAX_RADIUS));
            canvas.drawCircle(circle.pointF.x, circle.pointF.y, circle.radius, mPaint);
        }
    }

    public void init(){
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // Clearing first keeps exactly three circles when onMeasure runs again, because the
        // animators index 0..2 directly.
        mCircles.clear();
        // Centres sit on the vertical middle. With a measured width of 200 and height of 100 they
        // land at (56, 50), (100, 50) and (144, 50), since 2 * 12 + 20 = 44.
        mCircles.add(new Circle(new PointF(mWidth / 2 - DEFAULT_MIN_RADIUS * 2 - mMargin, mHeight / 2), DEFAULT_MIN_RADIUS, DEFAULT_COLOR));
        mCircles.add(new Circle(new PointF(mWidth / 2, mHeight / 2), DEFAULT_MIN_RADIUS, DEFAULT_COLOR));
        mCircles.add(new Circle(new PointF(mWidth / 2 + DEFAULT_MIN_RADIUS * 2 + mMargin, mHeight / 2), DEFAULT_MIN_RADIUS, DEFAULT_COLOR));
        // The paint is rebuilt on every measure pass, which also resets its colour.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(DEFAULT_COLOR);
    }

    /**
     * Starts with initParams(), so any previous mAnim is cancelled and every dot is back at radius
     * 12 before the new animator from AnimUtil replaces it.
     */
    public ValueAnimator getCircleAnim(){
        initParams();
        mAnim = AnimUtil.getValueAnimatorOfFloat(new float[]{DEFAULT_MIN_RADIUS, DEFAULT_MAX_RADIUS}, 200, 4, ValueAnimator.RESTART, AnimUtil.INTERPOLATOR_LINEAR, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float argetV = (float) animation.getAnimatedValue();
                if(argetV > DEFAULT_MAX_RADIUS && isRepeat){
                    isRepeat = false;
                    return;
                }
                // These bounds checks turn the indices -1 and 3 into no-ops. As a result the first
                // cycle only grows dot 0 and the last cycle only shrinks dot 2.
                if(mEnlargePos <= 2 && mEnlargePos >=0) {
                    Circle enlargeCircle = mCircles.get(mEnlargePos);
                    enlargeCircle.radius = argetV;
                    Log.i("CJH", "EnlargePos " + mEnlargePos + " value:" + argetV);
                }
                if(mNarrowPos <= 2 && mNarrowPos >=0) {
                    Circle narrowCircle = mCircles.get(mNarrowPos);
                    // The shrinking dot mirrors the growing one, so the two radii sum to 35. At a
                    // value of 17 the shrinking dot has 23 - (17 - 12) = 18.
                    narrowCircle.radius = DEFAULT_MAX_RADIUS - (argetV - DEFAULT_MIN_RADIUS);
                    Log.i("CJH", "NarrowPos " + mNarrowPos + " value:" + argetV);
                }
                invalidate();
            }
        });
        mAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.i("CJH", "onAnimationStart EnlargePos" + mEnlargePos + " mNarrowPos" + mNarrowPos + " hash:" + toString());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting the indices lets the same animator start again from dot 0.
                mEnlargePos = 0;
                mNarrowPos = -1;
                Log.i("CJH", "onAnimationEnd EnlargePos" + mEnlargePos + " mNarrowPos" + mNarrowPos+" hash:"+toString());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.i("CJH", "onAnimationCancel EnlargePos" + mEnlargePos + " mNarrowPos" + mNarrowPos+" hash:"+toString());
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Each repeat shifts the pair one dot to the right: (enlarge, narrow) goes (0,
                // -1), (1, 0), (2, 1), (3, 2).
                mEnlargePos += 1;
                mNarrowPos += 1;
                isRepeat = true;
                Log.i("CJH", "onAnimationRepeat EnlargePos" + mEnlargePos + " mNarrowPos" + mNarrowPos+" hash:"+toString());
            }
        });
        return mAnim;
    }

    /**
     * Builds a fresh set in which each dot grows and then shrinks while the next dot grows. It is
     * kept in mAnimSet so that cancelAnim can stop it.
     */
    public AnimatorSet getCircleAnim2(){
        initParams();
        mAnimSet = new AnimatorSet();
        ValueAnimator[] enlargeAnim = new ValueAnimator[3];
        for (int i = 0; i < enlargeAnim.length; i++){
            final int index = i;
            enlargeAnim[i] = AnimUtil.getValueAnimatorOfFloat(new float[]{DEFAULT_MIN_RADIUS, DEFAULT_MAX_RADIUS}, 250, 0, ValueAnimator.RESTART, AnimUtil.INTERPOLATOR_LINEAR, new ValueAnimator.AnimatorUpdateListener(){
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The circle is looked up on every frame, so the list must already hold three
                    // circles from init() when the set runs.
                    Circle circle = mCircles.get(index);
                    circle.radius = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        ValueAnimator[] narrowAnim = new ValueAnimator[3];
        for (int i = 0; i < narrowAnim.length; i++){
            final int index = i;
            narrowAnim[i] = AnimUtil.getValueAnimatorOfFloat(new float[]{DEFAULT_MAX_RADIUS, DEFAULT_MIN_RADIUS}, 250, 0, ValueAnimator.RESTART, AnimUtil.INTERPOLATOR_LINEAR, new ValueAnimator.AnimatorUpdateListener(){
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Circle circle = mCircles.get(index);
                    circle.radius = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        // Resulting order: grow 0, then shrink 0 together with grow 1, then shrink 1 together with
        // grow 2, then shrink 2.
        mAnimSet.play(enlargeAnim[0]).before(narrowAnim[0]);
        mAnimSet.play(narrowAnim[0]).with(enlargeAnim[1]);
        mAnimSet.play(narrowAnim[1]).with(enlargeAnim[2]).after(enlargeAnim[1]);
        mAnimSet.play(narrowAnim[2]).after(enlargeAnim[2]);
        return mAnimSet;
    }
    /**
     * Puts every dot back to minimum radius and the indices to their starting pair, then cancels
     * and drops mAnim. mAnimSet is left untouched.
     */
    public void initParams() {
        mEnlargePos = 0;
        mNarrowPos = -1;
        for (Circle circle : mCircles) {
            circle.radius = DEFAULT_MIN_RADIUS;
        }
        if(mAnim != null){
            mAnim.cancel();
            mAnim = null;
        }
    }

    /**
     * Gives each dot a pulse from 12 to 23 and back to 12, started with delays of 0, 75 and 150 so
     * the pulse travels left to right. The set is not stored in a field, so cancelAnim does not
     * stop it.
     */
    public AnimatorSet getAnimSet(){
        List<ValueAnimator> animators = new ArrayList<>();
        for (int i = 0; i < mCircles.size(); i++) {
            final int position = i;
            ValueAnimator valueAnimator = AnimUtil.getValueAnimatorOfFloat(new float[]{DEFAULT_MIN_RADIUS, DEFAULT_MAX_RADIUS, DEFAULT_MIN_RADIUS}, 150, 0, -1, AnimUtil.INTERPOLATOR_LINEAR, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCircles.get(position).radius = (float) animation.getAnimatedValue();
                    MyLogger.ddLog(TAG).i(position+"  "+mCircles.get(position).radius);
                    invalidate();
                }
            });
            animators.add(valueAnimator);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // get(0..2) needs the three circles from init(). With an empty mCircles these calls throw
        // IndexOutOfBoundsException.
        animatorSet.play(animators.get(0));
        animatorSet.play(animators.get(1)).after(75);
        animatorSet.play(animators.get(2)).after(150);

        return animatorSet;
    }

    /**
     * Stops whichever stored animations exist and clears both references, so a later builder call
     * starts from nothing.
     */
    public void cancelAnim() {
        if (mAnim != null) {
            mAnim.cancel();
            mAnim = null;
        }
        if(mAnimSet != null){
            mAnimSet.cancel();
            mAnimSet = null;
        }
    }
    /**
     * Mutable dot state: pointF is the centre, and the animators rewrite radius on every frame.
     */
    class Circle{
        public PointF pointF;
        public float radius;
        public int color;

        public Circle(PointF pointF, float radius, int color) {
            this.pointF = pointF;
            this.radius = radius;
            this.color = color;
        }
    }
}
