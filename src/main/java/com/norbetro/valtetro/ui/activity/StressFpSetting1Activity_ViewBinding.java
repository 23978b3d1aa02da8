/*
 * Connects StressFpSetting1Activity's annotated view fields to the views with matching ids under a
 * root view, and routes btn_scheme clicks to clickOnScheme. unbind reverses this: it clears every
 * field and the click listener, and can run only once.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.Button;

/**
 * Provides binding and unbinding functionality for {@link StressFpSetting1Activity}
 */
public class StressFpSetting1Activity_ViewBinding implements Unbinder {
    private StressFpSetting1Activity target;

    private View btnSchemeView;

    /**
     * Uses the window's decor view as the root, so the content view must already be set, as it is
     * when onCreate calls ButterKnife.bind.
     */
    public StressFpSetting1Activity_ViewBinding(StressFpSetting1Activity target) {
        this(target, target.getWindow().getDecorView());
    }

    public StressFpSetting1Activity_ViewBinding(final StressFpSetting1Activity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is not found under the root or the view has
        // another type.
        target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'",
                                                       CustomTitlebar.class);
        target.tv_scheme = Utils.findRequiredViewAsType(source, R.id.tv_scheme, "field 'tv_scheme'",
                                                        TextView.class);
        target.ll_date = Utils.findRequiredViewAsType(source, R.id.ll_date, "field 'll_date'",
                                                      LinearLayout.class);
        target.tv_count = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tv_count'",
                                                       TextView.class);
        target.tv_date = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tv_date'",
                                                      TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_scheme, "field 'btn_scheme' and method 'clickOnScheme'");
        target.btn_scheme = Utils.castView(
                view,
                R.id.btn_scheme,
                "field 'btn_scheme'",
                Button.class);

        // The button is kept here so that unbind can detach its listener after the field on the
        // activity has been cleared.
        btnSchemeView = view;
        // DebouncingOnClickListener ignores rapid repeat clicks, so clickOnScheme is not fired
        // twice by one double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickOnScheme();
            }
        });

        target.lv_member = Utils.findRequiredViewAsType(source, R.id.lv_member, "field 'lv_member'",
                                                        ListView.class);
    }

    @Override
    public void unbind() {
        StressFpSetting1Activity target = this.target;
        // target is set to null on the first unbind, so a second call throws instead of clearing
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titlebar = null;
        target.tv_scheme = null;
        target.ll_date = null;
        target.tv_count = null;
        target.tv_date = null;
        target.btn_scheme = null;
        target.lv_member = null;

        btnSchemeView.setOnClickListener(null);
        btnSchemeView = null;
    }
}
