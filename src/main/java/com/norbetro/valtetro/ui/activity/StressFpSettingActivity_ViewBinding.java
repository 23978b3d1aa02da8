/*
 * Wires views from the StressFpSettingActivity layout into that activity's fields and sends taps
 * on five views to its methods. The constructor looks up each id under the source view, casts the
 * view to the field's type and stores it on the target. For each tapped view it also keeps the
 * view in a private field. unbind can then take back the listener it was given. Call unbind once,
 * after the constructor; a second call throws IllegalStateException.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.view.flowTag.FlowTagLayout;

import net.qiujuer.genius.ui.widget.Button;
import net.qiujuer.genius.ui.widget.EditText;

public class StressFpSettingActivity_ViewBinding implements Unbinder {

    /**
     * Holds the activity until unbind, which sets it to null to mark the binding as cleared.
     */
    private StressFpSettingActivity target;

    /**
     * Each of these five fields keeps a view that was given a click listener, so unbind can remove
     * that listener; without them the views would keep listeners that capture the activity.
     */
    private View view7f080089;
    private View view7f080094;
    private View view7f080087;
    private View view7f080093;
    private View view7f08008c;

    //胁迫指纹设置
    public StressFpSettingActivity_ViewBinding(StressFpSettingActivity target) {
        // Uses the window's decor view as the search root, so ids are found anywhere in the
        // activity's layout. setContentView must already have run, or the required lookups throw
        // because the id is missing.
        this(target, target.getWindow().getDecorView());
    }

    public StressFpSettingActivity_ViewBinding(final StressFpSettingActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view is not of the given class;
        // the quoted text names the field in that error.
        target.edit_fp_name = Utils.findRequiredViewAsType(source, R.id.edit_fp_name, "field 'edit_fp_name'", EditText.class);
        // A view that is both a field and a click target is looked up once, cast for the field,
        // and then reused for the listener.
        View view = Utils.findRequiredView(source, R.id.iv_clear, "field 'iv_clear' and method 'clear'");
        target.iv_clear = Utils.castView(view, R.id.iv_clear, "field 'iv_clear'", ImageView.class);
        view7f080089 = view;
        // The debouncing listener ignores a repeat click that comes before the previous one has
        // settled, so a quick double tap calls clear once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clear();
            }
        });
        target.ft_fp = Utils.findRequiredViewAsType(source, R.id.ft_fp, "field 'ft_fp'", FlowTagLayout.class);
        target.edit_alarm_phone1 = Utils.findRequiredViewAsType(source, R.id.edit_alarm_phone1, "field 'edit_alarm_phone1'", EditText.class);
        target.edit_alarm_phone2 = Utils.findRequiredViewAsType(source, R.id.edit_alarm_phone2, "field 'edit_alarm_phone2'", EditText.class);
        target.lv_phone = Utils.findRequiredViewAsType(source, R.id.lv_phone, "field 'lv_phone'", ListView.class);
        target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
        view = Utils.findRequiredView(source, R.id.iv_clear2, "field 'iv_clear2' and method 'clear2'");
        target.iv_clear2 = Utils.castView(view, R.id.iv_clear2, "field 'iv_clear2'", ImageView.class);
        view7f080094 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clear2();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_clear3, "field 'iv_clear3' and method 'clear3'");
        target.iv_clear3 = Utils.castView(view, R.id.iv_clear3, "field 'iv_clear3'", ImageView.class);
        view7f080087 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clear3();
            }
        });
        target.tv_right = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tv_right'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_delete, "field 'btn_delete' and method 'clickOnDeleteFp'");
        target.btn_delete = Utils.castView(view, R.id.btn_delete, "field 'btn_delete'", Button.class);
        view7f080093 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickOnDeleteFp();
            }
        });
        // This view gets only a click handler and no activity field, so view7f08008c is the only
        // reference unbind has to it.
        view = Utils.findRequiredView(source, R.id.ll_stress_fp_setting, "method 'clickOnStressFpLayout'");
        view7f08008c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickOnStressFpLayout();
            }
        });
    }

    @Override
    public void unbind() {
        StressFpSettingActivity target = this.target;
        // A second unbind fails here, because target was set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Once these are null, any activity code that still reads a bound field after unbind gets
        // null instead of a detached view.
        target.edit_fp_name = null;
        target.iv_clear = null;
        target.ft_fp = null;
        target.edit_alarm_phone1 = null;
        target.edit_alarm_phone2 = null;
        target.lv_phone = null;
        target.titlebar = null;
        target.iv_clear2 = null;
        target.iv_clear3 = null;
        target.tv_right = null;
        target.btn_delete = null;

        // Each listener is removed before its view reference is dropped, because the anonymous
        // listeners hold the activity as target.
        view7f080089.setOnClickListener(null);
        view7f080089 = null;
        view7f080094.setOnClickListener(null);
        view7f080094 = null;
        view7f080087.setOnClickListener(null);
        view7f080087 = null;
        view7f080093.setOnClickListener(null);
        view7f080093 = null;
        view7f08008c.setOnClickListener(null);
        view7f08008c = null;
    }
}
