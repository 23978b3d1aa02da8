/*
 * Moves the animated view once around a circle of the given radius whose center lies one radius
 * above the view's resting place. Each frame maps progress to an angle starting at 180 degrees.
 * getNewLocation turns that angle into a point on an origin-centered circle with 0 degrees
 * straight up. The view is translated by that point shifted up one radius, so it starts and ends
 * where it rests.
 */
package com.norbetro.valtetro.customview;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**圆圈动画效果 */
public class CircleAnimation extends Animation {

    private int mRadius = 0;                  //圆的半径

    //创建圆圈动画对象
    public CircleAnimation(int radius) {
        mRadius = radius;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Progress 0 gives 180, the bottom of the circle, and 0.5 gives 360, the top; values over
        // 360 drop by 360, so 1 gives 180 again.
        float angle = interpolatedTime * 360 + 180;
        angle = angle > 360 ? angle-360 : angle;
        int[] loc = getNewLocation((int) angle, mRadius, 0, 0);
        // Subtracting the radius turns the start point (0, r) into a zero offset; the top at
        // progress 0.5 becomes (0, -2r).
        t.getMatrix().setTranslate(loc[0], loc[1]-mRadius);
    }

    /**获取根据角度和半径求坐标值
     *  @param angle :取值0-> 360°
     *  @param radius :半径
     *  @param x0 :原x坐标
     *  @param y0 :原y坐标
     *  @return int[0]:新的x坐标值
     *          int[1]:新的y坐标值 */
    public int[] getNewLocation(int angle, int radius, int x0, int y0) {
        int newLoc[] = null;
        int newx = 0;
        int newy = 0;
        // Axis angles are exact; between them the quadrant branches use sine and cosine with
        // screen y growing downward, so angle 30 and radius 100 give (50, -86) after truncation
        // toward zero.
        if (angle == 0) {
            newx = x0;
            newy = y0 - radius;
        } else if (angle == 90) {
            newx = x0 + radius;
            newy = y0;
        } else if (angle == 180) {
            newx = x0;
            newy = y0 + radius;
        } else if (angle == 270) {
            newx = x0 - radius;
            newy = y0;
        } else if (angle == 360) {
            newx = x0;
            newy = y0 - radius;
        } else if (angle > 0 && angle < 90) {  //1象限
            newx = (int) (x0 + radius * Math.sin(angle * Math.PI / 180));
            newy = (int) (y0 - radius * Math.cos(angle * Math.PI / 180));
        } else if (angle > 90 && angle < 180) {  //2象限
            newx = (int) (x0 + radius * Math.sin((180 - angle) * Math.PI / 180));
            newy = (int) (y0 + radius * Math.cos((180 - angle) * Math.PI / 180));
        } else if (angle > 180 && angle < 270) {  //3象限
            newx = (int) (x0 - radius * Math.cos((270 - angle) * Math.PI / 180));
            newy = (int) (y0 + radius * Math.sin((270 - angle) * Math.PI / 180));
        } else if (angle > 270 && angle < 360) {  //4象限
            newx = (int) (x0 - radius * Math.sin((360 - angle) * Math.PI / 180));
            newy = (int) (y0 - radius * Math.cos((360 - angle) * Math.PI / 180));
        } else if (angle > 360) {
            newx = x0;
            newy = y0 - radius;
        }
        newLoc = new int[]{newx, newy};//记录当前坐标值
        return newLoc;
    }
}
