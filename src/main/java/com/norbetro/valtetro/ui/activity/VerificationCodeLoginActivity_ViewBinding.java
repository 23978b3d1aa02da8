/*
 * Connects VerificationCodeLoginActivity to its layout. The constructor looks up each view by id,
 * stores the typed views in the activity's fields, and attaches click listeners that forward to
 * the activity's handler methods. Each view that received a listener is kept in a field so unbind
 * can detach it. The checkbox is bound without a click handler here; its listener is set in the
 * activity's initView.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;

import net.qiujuer.genius.ui.widget.Button;
import net.qiujuer.genius.ui.widget.EditText;

public class VerificationCodeLoginActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which also marks the bindings as cleared.
     */
    private VerificationCodeLoginActivity target;

    /**
     * These fields hold every view that was given a click listener below, kept only so unbind can
     * remove the listeners.
     */
    private View view2131362297;
    private View view2131362306;
    private View view2131364344;
    private View view2131361986;
    private View view2131362640;
    private View view2131364332;
    private View view2131364202;
    private View view2131364187;

    /**
     * Uses the window's decor view as the root, so lookups search the activity's whole content.
     */
    public VerificationCodeLoginActivity_ViewBinding(VerificationCodeLoginActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public VerificationCodeLoginActivity_ViewBinding(final VerificationCodeLoginActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws with the given description if the id is missing, and castView
        // checks the view type, so a layout mismatch fails here at bind time.
        view = Utils.findRequiredView(source, R.id.et_phone_num, "field 'et_phone_num' and method 'onPhoneFocus'");
        target.et_phone_num = Utils.castView(view, R.id.et_phone_num, "field 'et_phone_num'", EditText.class);
        view2131362297 = view;
        // ButterKnife's DebouncingOnClickListener drops clicks that come in rapid succession, so a
        // fast double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPhoneFocus();
            }
        });
        view = Utils.findRequiredView(source, R.id.et_verify_code, "field 'et_verify_code' and method 'onCodeFocus'");
        target.et_verify_code = Utils.castView(view, R.id.et_verify_code, "field 'et_verify_code'", EditText.class);
        view2131362306 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCodeFocus();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_verify_code, "field 'tv_verify_code' and method 'onVerifyClicked'");
        target.tv_verify_code = Utils.castView(view, R.id.tv_verify_code, "field 'tv_verify_code'", TextView.class);
        view2131364344 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onVerifyClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btn_confirm' and method 'onRegisterClicked'");
        target.btn_confirm = Utils.castView(view, R.id.btn_confirm, "field 'btn_confirm'", Button.class);
        view2131361986 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRegisterClicked();
            }
        });

        // The checkbox only gets a typed lookup; no click handler is bound for it here.
        target.checkbox_verification_code = Utils.findRequiredViewAsType(source, R.id.checkbox_verification_code, "field 'checkbox_verification_code'", CheckBox.class);
        // iv_left has no field in the activity, only a click method.
        view = Utils.findRequiredView(source, R.id.iv_left, "method 'onCloseClicked'");
        view2131362640 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCloseClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_password_login, "method 'onPasswordLoginClicked'");
        view2131364187 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPasswordLoginClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_user_agreement, "method 'onUserAgreementClicked'");
        view2131364332 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUserAgreementClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_privacy_policy, "method 'onPrivacyPolicyClicked'");
        view2131364202 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPrivacyPolicyClicked();
            }
        });
    }

    @Override
    public void unbind() {
        VerificationCodeLoginActivity target = this.target;
        // A second call throws, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The activity's view fields are cleared so they no longer point at the layout.
        target.et_phone_num = null;
        target.et_verify_code = null;
        target.tv_verify_code = null;
        target.btn_confirm = null;
        target.checkbox_verification_code = null;

        // Each listener is removed before its reference is dropped, so the views no longer call
        // back into the activity.
        view2131362297.setOnClickListener(null);
        view2131362297 = null;
        view2131362306.setOnClickListener(null);
        view2131362306 = null;
        view2131364344.setOnClickListener(null);
        view2131364344 = null;
        view2131361986.setOnClickListener(null);
        view2131361986 = null;
        view2131362640.setOnClickListener(null);
        view2131362640 = null;
        view2131364332.setOnClickListener(null);
        view2131364332 = null;
        view2131364202.setOnClickListener(null);
        view2131364202 = null;
        view2131364187.setOnClickListener(null);
        view2131364187 = null;
    }
}
