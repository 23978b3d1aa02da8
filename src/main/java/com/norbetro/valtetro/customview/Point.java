package com.norbetro.valtetro.customview;

/**
 * A point with float coordinates, as CustomBezierView's wave keeps them.
 */
public class Point {

    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
