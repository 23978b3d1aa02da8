/*
 * Connects AddMemberActivity's annotated fields and click handlers to the views of its layout, and
 * undoes that in unbind. The constructor finds each required view in the given source, or in the
 * activity's decor view, and casts it into its field. It also wires btn_add, the nickname row and
 * the phone row to debounced listeners that call onAddClicked, onNicknameClicked and
 * onPhoneClicked. The three view fields keep those clickable views so unbind can detach their
 * listeners; a second unbind throws IllegalStateException.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.Button;
import net.qiujuer.genius.ui.widget.TextView;

public class AddMemberActivity_ViewBinding implements Unbinder {
    private AddMemberActivity target;

    /**
     * Hold the add button, nickname row and phone row, in that order, only so unbind can remove
     * their click listeners.
     */
    private View view2131361972;
    private View view2131363562;
    private View view2131363502;

    public AddMemberActivity_ViewBinding(AddMemberActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public AddMemberActivity_ViewBinding(final AddMemberActivity target, View source) {
        this.target = target;

        View view;
        target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
        target.tv_nickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tv_nickname'", EditText.class);
        target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
        target.tv_phone_open_lock_detail = Utils.findRequiredViewAsType(source, R.id.tv_phone_open_lock_detail, "field 'tv_phone_open_lock_detail'", LinearLayout.class);
        // This field takes the platform TextView, unlike tv_phone, which uses the imported widget
        // TextView.
        target.tv_no_phone_detail = Utils.findRequiredViewAsType(source, R.id.tv_no_phone_detail, "field 'tv_no_phone_detail'", android.widget.TextView.class);
        // The button is found once as a plain View so the same instance fills the field and
        // receives the click listener.
        view = Utils.findRequiredView(source, R.id.btn_add, "field 'btn_add' and method 'onAddClicked'");
        target.btn_add = Utils.castView(view, R.id.btn_add, "field 'btn_add'", Button.class);
        view2131361972 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_user_nickname, "method 'onNicknameClicked'");
        view2131363562 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNicknameClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_phone, "method 'onPhoneClicked'");
        view2131363502 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPhoneClicked();
            }
        });
    }

    @Override
    public void unbind() {
        AddMemberActivity target = this.target;
        // Clearing target before anything else makes a repeated unbind fail at once instead of
        // clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titlebar = null;
        target.tv_nickname = null;
        target.tv_phone = null;
        target.tv_phone_open_lock_detail = null;
        target.tv_no_phone_detail = null;
        target.btn_add = null;

        view2131361972.setOnClickListener(null);
        view2131361972 = null;
        view2131363562.setOnClickListener(null);
        view2131363562 = null;
        view2131363502.setOnClickListener(null);
        view2131363502 = null;
    }
}
