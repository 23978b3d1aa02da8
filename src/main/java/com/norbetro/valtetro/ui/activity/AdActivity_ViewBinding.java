/*
 * Binds AdActivity's ad image, time text, skip button, circular progress view and count-down text
 * from a root view, failing at once if a required id is missing. Each lookup result is cast to its
 * field type and stored on the activity. A tap on the image calls enterAd. A tap on any of the
 * three skip controls calls skip. unbind reverses all of this and may be called only once.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.view.CirclePercentView;

public class AdActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled here; unbind sets this to null, which also marks the
     * binding as released.
     */
    private AdActivity target;

    /**
     * Clickable views are kept apart from the activity fields so unbind can still detach their
     * listeners after it has nulled those fields.
     */
    private View adImgViewRef;
    private View adSkipViewRef;
    private View circleCountDownViewRef;
    private View textCountDownViewRef;

    public AdActivity_ViewBinding(AdActivity target) {
        // Uses the window's decor view as the lookup root, so this must run after the activity's
        // content view is set, or the required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    public AdActivity_ViewBinding(final AdActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_ad_img, "field 'iv_ad_img' and method 'enterAd'");
        target.iv_ad_img = Utils.castView(view, R.id.iv_ad_img, "field 'iv_ad_img'", ImageView.class);
        adImgViewRef = view;
        // Debounced listener, so a burst of rapid taps reaches enterAd only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enterAd();
            }
        });
        target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
        // The skip button, circular progress view and count-down text below all route to skip, so
        // tapping any of them ends the ad the same way.
        view = Utils.findRequiredView(source, R.id.ad_skip_btn, "field 'ad_skip_btn' and method 'skip'");
        target.ad_skip_btn = Utils.castView(view, R.id.ad_skip_btn, "field 'ad_skip_btn'", TextView.class);
        adSkipViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.skip();
            }
        });

        view = Utils.findRequiredView(source, R.id.circle_ad_count_down_process, "field 'circle_ad_count_down_process' and method 'skip'");
        target.circle_ad_count_down_process = Utils.castView(view, R.id.circle_ad_count_down_process, "field 'circle_ad_count_down_process'", CirclePercentView.class);
        circleCountDownViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.skip();
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_ad_count_down_process, "field 'tv_ad_count_down_process' and method 'skip'");
        target.tv_ad_count_down_process = Utils.castView(view, R.id.tv_ad_count_down_process, "field 'tv_ad_count_down_process'", TextView.class);
        textCountDownViewRef = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.skip();
            }
        });
    }

    @Override
    public void unbind() {
        AdActivity target = this.target;
        // A second unbind finds target already null and throws instead of clearing the views
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_ad_img = null;
        target.tv_time = null;
        target.ad_skip_btn = null;
        target.circle_ad_count_down_process = null;
        target.tv_ad_count_down_process = null;

        adImgViewRef.setOnClickListener(null);
        adImgViewRef = null;
        adSkipViewRef.setOnClickListener(null);
        adSkipViewRef = null;
        circleCountDownViewRef.setOnClickListener(null);
        circleCountDownViewRef = null;
        textCountDownViewRef.setOnClickListener(null);
        textCountDownViewRef = null;
    }
}
