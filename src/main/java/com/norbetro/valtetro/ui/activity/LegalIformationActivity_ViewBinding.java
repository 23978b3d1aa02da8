/*
 * Wires the legal-information screen's views to its activity. The constructor finds the title bar
 * and the cancel-authorization text in the given root and stores them in the activity's fields. It
 * also gives four views click listeners that call the activity's cancelAuthorization,
 * enterUserAgreement, enterPrivacyPolicies and enterSystemPermission. The clickable views are kept
 * in fields only so unbind can detach their listeners. unbind works once, and afterwards the
 * activity's bound fields are null.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

/**
 * 法律信息(ViewBinding) <br/>
 */
public class LegalIformationActivity_ViewBinding implements Unbinder {
    private LegalIformationActivity target;

    private View view2131362528;
    private View view2131362451;
    private View view2131362719;
    private View view2131362630;

    public LegalIformationActivity_ViewBinding(LegalIformationActivity target) {
        // Uses the window's decor view as the search root, so the activity must already have set
        // its content view or each required lookup throws.
        this(target, target.getWindow().getDecorView());
    }

    public LegalIformationActivity_ViewBinding(final LegalIformationActivity target, View source) {
        this.target = target;

        View view;
        target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
        // This view is both a field and a click source, so it is looked up once and then cast. The
        // description string appears only in the error raised when the view is missing.
        view = Utils.findRequiredView(source, R.id.tv_cancel_authorization, "field 'tv_cancel_authorization' and method 'cancelAuthorization'");
        target.tv_cancel_authorization = Utils.castView(view, R.id.tv_cancel_authorization, "field 'tv_cancel_authorization'", TextView.class);
        view2131362528 = view;
        // DebouncingOnClickListener ignores a repeat tap that arrives before the previous click
        // has been handled, so a quick double tap runs the activity method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancelAuthorization();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_user_agreement, "method 'enterUserAgreement'");
        view2131362451 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enterUserAgreement();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_privacy_policies, "method 'enterPrivacyPolicies'");
        view2131362630 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enterPrivacyPolicies();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_sys_permission, "method 'enterSystemPermission'");
        view2131362719 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enterSystemPermission();
            }
        });
    }

    @Override
    public void unbind() {
        LegalIformationActivity target = this.target;
        // Because target is set to null first, a second unbind fails at once here rather than
        // touching views already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titlebar = null;
        target.tv_cancel_authorization = null;

        // Removing each listener drops the reference to the activity that the anonymous listener
        // captured through the final target.
        view2131362528.setOnClickListener(null);
        view2131362528 = null;
        view2131362451.setOnClickListener(null);
        view2131362451 = null;
        view2131362630.setOnClickListener(null);
        view2131362630 = null;
        view2131362719.setOnClickListener(null);
        view2131362719 = null;
    }
}
