/*
 * Connects StressFpDetailActivity to its layout. The constructor finds the four annotated views by
 * id and assigns them to the activity's fields, then attaches click listeners to four rows that
 * call the activity's handler methods. unbind reverses this and can succeed only once.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.TextView;

public class StressFpDetailActivity_ViewBinding implements Unbinder {
    private StressFpDetailActivity target;
    private View alarmPhoneFirstView;
    private View alarmPhoneSecondView;
    private View detailView;
    private View deleteView;

    public StressFpDetailActivity_ViewBinding(StressFpDetailActivity target) {
        // The window's decor view is the search root, so the layout must already be set, as
        // onCreate does by calling setContentView before ButterKnife.bind.
        this(target, target.getWindow().getDecorView());
    }

    public StressFpDetailActivity_ViewBinding(final StressFpDetailActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType throws IllegalStateException when the id is missing or the view
        // has a different type. The quoted description is used only in that message.
        target.stress_fp_detail_titlebar = Utils.findRequiredViewAsType(source, R.id.stress_fp_detail_titlebar, "field 'stress_fp_detail_titlebar'", CustomTitlebar.class);
        target.tv_name_stress_fp_detail = Utils.findRequiredViewAsType(source, R.id.tv_name_stress_fp_detail, "field 'tv_name_stress_fp_detail'", TextView.class);
        target.tv_stress_fp_alarm_phone_first_des = Utils.findRequiredViewAsType(source, R.id.tv_stress_fp_alarm_phone_first_des, "field 'tv_stress_fp_alarm_phone_first_des'", TextView.class);
        target.tv_stress_fp_alarm_phone_second_des = Utils.findRequiredViewAsType(source, R.id.tv_stress_fp_alarm_phone_second_des, "field 'tv_stress_fp_alarm_phone_second_des'", TextView.class);
        // Both alarm rows go to enterAlarmPhoneSetting, which tells them apart by the clicked
        // view's id.
        alarmPhoneFirstView = Utils.findRequiredView(source, R.id.rl_stress_fp_alarm_phone_first, "method 'enterAlarmPhoneSetting'");
        // ButterKnife's DebouncingOnClickListener ignores further clicks until the current one has
        // been handled on the main thread, so a quick double tap triggers the handler once.
        alarmPhoneFirstView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enterAlarmPhoneSetting(p0);
            }
        });
        alarmPhoneSecondView = Utils.findRequiredView(source, R.id.rl_stress_fp_alarm_phone_second, "method 'enterAlarmPhoneSetting'");
        alarmPhoneSecondView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enterAlarmPhoneSetting(p0);
            }
        });
        detailView = Utils.findRequiredView(source, R.id.rl_stress_fp_detail, "method 'modifyStressFpName'");
        detailView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.modifyStressFpName();
            }
        });
        deleteView = Utils.findRequiredView(source, R.id.rl_stress_fp_delete, "method 'deleteStressFp'");
        deleteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.deleteStressFp();
            }
        });
    }

    @Override
    public void unbind() {
        // target is cleared first, so a second unbind throws instead of running twice. Removing
        // the listeners and dropping the row references leaves the row views with no reference
        // back to the activity.
        StressFpDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.stress_fp_detail_titlebar = null;
        target.tv_name_stress_fp_detail = null;
        target.tv_stress_fp_alarm_phone_first_des = null;
        target.tv_stress_fp_alarm_phone_second_des = null;

        alarmPhoneFirstView.setOnClickListener(null);
        alarmPhoneFirstView = null;
        alarmPhoneSecondView.setOnClickListener(null);
        alarmPhoneSecondView = null;
        detailView.setOnClickListener(null);
        detailView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
    }
}
