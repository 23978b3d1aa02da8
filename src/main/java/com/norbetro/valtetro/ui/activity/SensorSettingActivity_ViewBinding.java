/*
 * Connects SensorSettingActivity's annotated fields and click handlers to views in its layout, and
 * releases them again in unbind. The constructor looks each id up under a source view, which
 * defaults to the window's decor view. It assigns five fields and attaches debounced listeners
 * that call six handler methods. The view2131363556-style fields keep each clicked view so that
 * unbind can detach its listener. A second unbind call throws.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class SensorSettingActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared in unbind. Null marks the bindings as already released.
     */
    private SensorSettingActivity target;

    private View view2131363556;
    private View view2131363395;
    private View view2131363403;
    private View view2131363370;
    private View view2131363528;
    private View view2131363450;

    /**
     * Searches from the activity's decor view, so the layout has to be set first. onCreate calls
     * setContentView before ButterKnife.bind for this reason.
     */
    public SensorSettingActivity_ViewBinding(SensorSettingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SensorSettingActivity_ViewBinding(final SensorSettingActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws with a message naming the field when the id is missing or
        // the view is of another type.
        target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
        target.tv_sensor_name = Utils.findRequiredViewAsType(source, R.id.tv_sensor_name, "field 'tv_sensor_name'", TextView.class);
        target.tv_center_name = Utils.findRequiredViewAsType(source, R.id.tv_center_name, "field 'tv_center_name'", TextView.class);
        // rl_unbind is both a field and a click target. One lookup therefore feeds the cast, the
        // stored listener holder and the listener itself.
        view = Utils.findRequiredView(source, R.id.rl_unbind, "field 'rl_unbind' and method 'onUnbind'");
        target.rl_unbind = Utils.castView(view, R.id.rl_unbind, "field 'rl_unbind'", RelativeLayout.class);
        view2131363556 = view;
        // DebouncingOnClickListener ignores further clicks until the main thread re-enables it
        // after the current one, so a quick double tap runs onUnbind once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUnbind();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_connect_type, "field 'rl_connect_type' and method 'onConnectTypeClicked'");
        target.rl_connect_type = Utils.castView(view, R.id.rl_connect_type, "field 'rl_connect_type'", RelativeLayout.class);
        view2131363395 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onConnectTypeClicked();
            }
        });

        // These rows have no field, only a handler, so the listener holder is the only reference
        // kept to each view.
        view = Utils.findRequiredView(source, R.id.rl_device_name, "method 'onNameClicked'");
        view2131363403 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNameClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_about, "method 'onAboutClicked'");
        view2131363370 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAboutClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_sensor_guarantee, "method 'onSensorGuaranteeClicked'");
        view2131363528 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSensorGuaranteeClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_legal_information, "method 'enterLegalInformationClicked'");
        view2131363450 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enterLegalInformationClicked();
            }
        });
    }

    @Override
    public void unbind() {
        SensorSettingActivity target = this.target;
        // The first call nulls target, so any later call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to its views.
        target.titlebar = null;
        target.tv_sensor_name = null;
        target.tv_center_name = null;
        target.rl_unbind = null;
        target.rl_connect_type = null;

        // Removing each listener stops the views from holding the anonymous classes that refer to
        // target.
        view2131363556.setOnClickListener(null);
        view2131363556 = null;

        view2131363395.setOnClickListener(null);
        view2131363395 = null;

        view2131363403.setOnClickListener(null);
        view2131363403 = null;

        view2131363370.setOnClickListener(null);
        view2131363370 = null;

        view2131363528.setOnClickListener(null);
        view2131363528 = null;

        view2131363450.setOnClickListener(null);
        view2131363450 = null;

    }
}
