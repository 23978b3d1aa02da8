/*
 * Binds the activity's two @BindView fields: the constructor finds them in the given view, or in
 * the window's decor view by default, and assigns them. unbind clears both fields and the target,
 * and throws if it is called a second time.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CircleImageView;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class UserSettingActivity_ViewBinding implements Unbinder {
    private UserSettingActivity target;

    @UiThread
    public UserSettingActivity_ViewBinding(UserSettingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UserSettingActivity_ViewBinding(UserSettingActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has a different type; the
        // quoted field name is used in that error.
        target.mCtMysettingTitilebar = Utils.findRequiredViewAsType(source, R.id.ct_mysetting_titilebar, "field 'mCtMysettingTitilebar'", CustomTitlebar.class);
        target.mIvMysettingImage = Utils.findRequiredViewAsType(source, R.id.iv_mysetting_image, "field 'mIvMysettingImage'", CircleImageView.class);
    }

    @Override
    public void unbind() {
        UserSettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCtMysettingTitilebar = null;
        target.mIvMysettingImage = null;
    }
}
