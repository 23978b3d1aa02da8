/*
 * Binds the activity's views and its click handler. The constructor looks up three required views
 * into the activity's fields. It also attaches a debounced listener to tv_sel_phone that calls
 * onSelPhoneClicked, and keeps that view so unbind can detach it.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.EditText;

public class AddMemberPhoneActivity_ViewBinding implements Unbinder {
    private AddMemberPhoneActivity target;
    private View view7f0a099d;

    public AddMemberPhoneActivity_ViewBinding(AddMemberPhoneActivity target) {
        // Uses the window's decor view as the root, so lookups search the whole window.
        this(target, target.getWindow().getDecorView());
    }

    public AddMemberPhoneActivity_ViewBinding(final AddMemberPhoneActivity target, View source) {
        this.target = target;

        View view;
        target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
        target.et_phone_num = Utils.findRequiredViewAsType(source, R.id.et_phone_num, "field 'et_phone_num'", EditText.class);
        target.tv_right = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tv_right'", TextView.class);
        // The message names the method in the error thrown when the view is missing.
        view = Utils.findRequiredView(source, R.id.tv_sel_phone, "method 'onSelPhoneClicked'");
        view7f0a099d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSelPhoneClicked();
            }
        });
    }

    @Override
    public void unbind() {
        AddMemberPhoneActivity target = this.target;
        // target is nulled after the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titlebar = null;
        target.et_phone_num = null;
        target.tv_right = null;

        // Detaching the listener drops the anonymous class's reference to the activity.
        view7f0a099d.setOnClickListener(null);
        view7f0a099d = null;
    }
}
