/*
 * Assigns GestureActivity's annotated fields from views in its layout, wires the delete icon's
 * clicks to onDelPwdClicked, and undoes all of it on unbind. The delete view is also kept in its
 * own field, because unbind must still reach it to remove the click listener after the activity's
 * field has been nulled.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class GestureActivity_ViewBinding implements Unbinder {
    private GestureActivity target;

    private View ivDelPwdView;

    public GestureActivity_ViewBinding(GestureActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public GestureActivity_ViewBinding(final GestureActivity target, View source) {
        this.target = target;

        target.mCtResetactivityTitilebar = Utils.findRequiredViewAsType(source, R.id.ct_resetactivity_titilebar, "field 'mCtResetactivityTitilebar'", CustomTitlebar.class);
        target.mTvMysettingPwd = Utils.findRequiredViewAsType(source, R.id.tv_mysetting_pwd, "field 'mTvMysettingPwd'", EditText.class);
        target.tv_right = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tv_right'", TextView.class);
        // One lookup serves both the field and the click method; castView then checks that the
        // view is an ImageView.
        View view = Utils.findRequiredView(source, R.id.iv_del_pwd, "field 'iv_del_pwd' and method 'onDelPwdClicked'");
        target.iv_del_pwd = Utils.castView(view, R.id.iv_del_pwd, "field 'iv_del_pwd'", ImageView.class);
        ivDelPwdView = view;
        // DebouncingOnClickListener ignores rapid repeated taps before forwarding to
        // onDelPwdClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDelPwdClicked();
            }
        });
    }

    @Override
    public void unbind() {
        GestureActivity target = this.target;
        // Unbinding twice throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCtResetactivityTitilebar = null;
        target.mTvMysettingPwd = null;
        target.tv_right = null;
        target.iv_del_pwd = null;

        // Removing the listener drops its reference to the activity, which the anonymous listener
        // captured as target.
        ivDelPwdView.setOnClickListener(null);
        ivDelPwdView = null;
    }
}
