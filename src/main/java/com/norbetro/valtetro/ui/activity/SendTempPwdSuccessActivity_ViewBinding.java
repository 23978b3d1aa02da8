/*
 * Connects a SendTempPwdSuccessActivity to its layout. It looks up the title bar and the password
 * text view into the activity's fields, and wires two rows to onSendPwdClicked and
 * onCopyPwdClicked. Each lookup fails with an exception naming the field or method if the view is
 * missing or of the wrong type. unbind clears the fields and both listeners, and a second call
 * throws.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.LetterSpacingTextView;

public class SendTempPwdSuccessActivity_ViewBinding implements Unbinder {
    private SendTempPwdSuccessActivity target;

    /**
     * Both row views are kept so unbind can remove their listeners; neither is exposed to the
     * activity as a field.
     */
    private View view2131363003;
    private View view2131362914;

    public SendTempPwdSuccessActivity_ViewBinding(SendTempPwdSuccessActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SendTempPwdSuccessActivity_ViewBinding(final SendTempPwdSuccessActivity target, View source) {
        this.target = target;

        target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
        target.lstv_pwd = Utils.findRequiredViewAsType(source, R.id.lstv_pwd, "field 'lstv_pwd'", LetterSpacingTextView.class);

        view2131363003 = Utils.findRequiredView(source, R.id.ll_send_msg, "method 'onSendPwdClicked'");
        // The debouncing listener drops a second click that arrives before the first one has been
        // handled.
        view2131363003.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onSendPwdClicked();
            }
        });

        view2131362914 = Utils.findRequiredView(source, R.id.ll_copy_pwd, "method 'onCopyPwdClicked'");
        view2131362914.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCopyPwdClicked();
            }
        });
    }

    @Override
    public void unbind() {
        SendTempPwdSuccessActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.titlebar = null;
        target.lstv_pwd = null;

        view2131363003.setOnClickListener(null);
        view2131363003 = null;

        view2131362914.setOnClickListener(null);
        view2131362914 = null;

    }
}
