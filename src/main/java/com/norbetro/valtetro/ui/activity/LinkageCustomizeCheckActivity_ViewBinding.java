/*
 * Connects the day-picker screen to its layout. The constructor stores the title bar and the seven
 * check-mark images in the activity's fields. It also gives each of seven day rows a click
 * listener that calls the matching toggle method on the activity. The row views are kept in fields
 * only so unbind can remove their listeners. unbind nulls the activity's fields and those
 * listeners, and it can run once. Rows and marks have different ids, so a tap on a row changes its
 * mark's visibility only through the activity's handler.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

/**
 * 联动自定义重复(ViewBinding) <br/>
 */
public class LinkageCustomizeCheckActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind, which uses its null value to detect a second
     * call.
     */
    private LinkageCustomizeCheckActivity target;

    private View view2131362844;
    private View view2131362842;
    private View view2131362846;
    private View view2131362848;
    private View view2131362847;
    private View view2131362841;
    private View view2131362843;

    public LinkageCustomizeCheckActivity_ViewBinding(LinkageCustomizeCheckActivity target) {
        // The decor view is the search root, so the content view must already be set or the first
        // required lookup throws.
        this(target, target.getWindow().getDecorView());
    }

    public LinkageCustomizeCheckActivity_ViewBinding(final LinkageCustomizeCheckActivity target, View source) {
        this.target = target;

        View view;
        target.mCustomTitlebar = Utils.findRequiredViewAsType(source, R.id.linkage_customize_check_titlebar, "field 'mCustomTitlebar'", CustomTitlebar.class);
        // The marks are bound as imageView7 for sun and imageView1 to imageView6 for mon through
        // std. The activity relies on this mapping when it turns marks into day numbers 1 to 7.
        target.imageView7 = Utils.findRequiredViewAsType(source, R.id.iv_customize_check_sun, "field 'imageView7'", ImageView.class);
        target.imageView1 = Utils.findRequiredViewAsType(source, R.id.iv_customize_check_mon, "field 'imageView1'", ImageView.class);
        target.imageView2 = Utils.findRequiredViewAsType(source, R.id.iv_customize_check_tues, "field 'imageView2'", ImageView.class);
        target.imageView3 = Utils.findRequiredViewAsType(source, R.id.iv_customize_check_wed, "field 'imageView3'", ImageView.class);
        target.imageView4 = Utils.findRequiredViewAsType(source, R.id.iv_customize_check_tur, "field 'imageView4'", ImageView.class);
        target.imageView5 = Utils.findRequiredViewAsType(source, R.id.iv_customize_check_fri, "field 'imageView5'", ImageView.class);
        target.imageView6 = Utils.findRequiredViewAsType(source, R.id.iv_customize_check_std, "field 'imageView6'", ImageView.class);
        // Each row is fetched without a type check, since it is used only as a click source. The
        // description text appears only in the error raised if the row is absent.
        view = Utils.findRequiredView(source, R.id.linkage_customize_check_sun, "method 'sunOclicked'");
        view2131362844 = view;
        // The debouncing listener ignores a repeat tap that arrives before the last click has been
        // handled. A fast double tap therefore toggles the mark once instead of twice back to its
        // old state.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sunOclicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.linkage_customize_check_mon, "method 'monOclicked'");
        view2131362842 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.monOclicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.linkage_customize_check_tues, "method 'tuesOclicked'");
        view2131362846 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.tuesOclicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.linkage_customize_check_wed, "method 'wedOclicked'");
        view2131362848 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.wedOclicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.linkage_customize_check_tur, "method 'turOclicked'");
        view2131362847 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.turOclicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.linkage_customize_check_fri, "method 'friOclicked'");
        view2131362841 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.friOclicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.linkage_customize_check_std, "method 'stdOclicked'");
        view2131362843 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.stdOclicked();
            }
        });
    }

    @Override
    public void unbind() {
        LinkageCustomizeCheckActivity target = this.target;
        // A second call fails here, since the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCustomTitlebar = null;
        target.imageView7 = null;
        target.imageView1 = null;
        target.imageView2 = null;
        target.imageView3 = null;
        target.imageView4 = null;
        target.imageView5 = null;
        target.imageView6 = null;

        // Removing each listener drops the reference to the activity it holds through the captured
        // final target.
        view2131362844.setOnClickListener(null);
        view2131362844 = null;
        view2131362842.setOnClickListener(null);
        view2131362842 = null;
        view2131362846.setOnClickListener(null);
        view2131362846 = null;
        view2131362848.setOnClickListener(null);
        view2131362848 = null;
        view2131362847.setOnClickListener(null);
        view2131362847 = null;
        view2131362841.setOnClickListener(null);
        view2131362841 = null;
        view2131362843.setOnClickListener(null);
        view2131362843 = null;
    }
}
