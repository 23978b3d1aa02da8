package com.norbetro.valtetro.customview;

import android.graphics.PointF;

/**
 * An icon drawn by ElasticSwitch: where (its centre), which image, and how opaque (0..255).
 */
public class ImgIcon {

    public PointF point;
    public int alpha = 255;
    private int res;

    public ImgIcon(PointF point, int res) {
        this.point = point;
        this.res = res;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
