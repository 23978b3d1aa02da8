/*
 * Connects a SendPwdActivity to its layout. The constructor looks up the code-input view and the
 * hint text view, stores them in the activity's fields, and attaches a click listener that calls
 * the activity's generate method. unbind reverses this and may run only once per binding.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.view.CodeInput;

public class SendPwdActivity_ViewBinding implements Unbinder {
    private SendPwdActivity target;

    private View view2131364010;

    /**
     * Uses the window's decor view as the search root, so the activity's content view must already
     * be set.
     */
    public SendPwdActivity_ViewBinding(SendPwdActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SendPwdActivity_ViewBinding(final SendPwdActivity target, View source) {
        this.target = target;

        target.input_pwd = Utils.findRequiredViewAsType(source, R.id.input_pwd, "field 'input_pwd'", CodeInput.class);
        target.tv_input_pwd_hint = Utils.findRequiredViewAsType(source, R.id.tv_input_pwd_hint, "field 'tv_input_pwd_hint'", TextView.class);

        // Kept in a field only so unbind can detach the listener later.
        view2131364010 = Utils.findRequiredView(source, R.id.tv_generate_random_pwd, "method 'generate'");
        view2131364010.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.generate();
            }
        });
    }

    @Override
    public void unbind() {
        SendPwdActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.input_pwd = null;
        target.tv_input_pwd_hint = null;

        view2131364010.setOnClickListener(null);
        view2131364010 = null;
    }
}
