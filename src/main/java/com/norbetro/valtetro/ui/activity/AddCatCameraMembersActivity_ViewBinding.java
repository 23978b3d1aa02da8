/*
 * Binds AddCatCameraMembersActivity's title bar, member list, add button and title text from a
 * root view, requiring each id to exist and casting it to the field's type. The add button gets a
 * debounced listener that calls onAddClicked. unbind clears the fields and the listener and may
 * run only once.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.Button;

public class AddCatCameraMembersActivity_ViewBinding implements Unbinder {
    private AddCatCameraMembersActivity target;

    /**
     * Kept so unbind can remove the add button's listener after the activity field is nulled.
     */
    private View btnAddNewViewRef;

    public AddCatCameraMembersActivity_ViewBinding(AddCatCameraMembersActivity target) {
        // Looks views up under the window's decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public AddCatCameraMembersActivity_ViewBinding(final AddCatCameraMembersActivity target, View source) {
        this.target = target;

        View view;
        target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
        target.lv_exist_member = Utils.findRequiredViewAsType(source, R.id.lv_exist_member, "field 'lv_exist_member'", ListView.class);
        view = Utils.findRequiredView(source, R.id.btn_add_new, "field 'btn_add_new' and method 'onAddClicked'");
        target.btn_add_new = Utils.castView(view, R.id.btn_add_new, "field 'btn_add_new'", Button.class);
        btnAddNewViewRef = view;
        // Setting a click listener makes the view clickable again; the activity's changeOkBtn runs
        // after binding and sets the real clickable state.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddClicked();
            }
        });
        target.tv_title_1 = Utils.findRequiredViewAsType(source, R.id.tv_title_1, "field 'tv_title_1'", TextView.class);
    }

    @Override
    public void unbind() {
        AddCatCameraMembersActivity target = this.target;
        // Guards against a second unbind, which would otherwise call methods on a nulled view
        // reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titlebar = null;
        target.lv_exist_member = null;
        target.btn_add_new = null;
        target.tv_title_1 = null;

        btnAddNewViewRef.setOnClickListener(null);
        btnAddNewViewRef = null;
    }
}
