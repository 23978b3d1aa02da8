/*
 * Puts the layout's image view into EmptyHomeFragment's field when ButterKnife.bind runs, and
 * nulls it again on unbind.
 */
package com.norbetro.valtetro.ui.fragment.home.child;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;

public class EmptyHomeFragment_ViewBinding implements Unbinder {
    private EmptyHomeFragment target;

    public EmptyHomeFragment_ViewBinding(EmptyHomeFragment target, View source) {
        this.target = target;

        target.iv_add_device = Utils.findRequiredViewAsType(source, R.id.iv_add_device, "field 'iv_add_device'", ImageView.class);
    }

    @Override
    public void unbind() {
        EmptyHomeFragment target = this.target;
        // unbind works once per binding: it clears target first, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_add_device = null;
    }
}
