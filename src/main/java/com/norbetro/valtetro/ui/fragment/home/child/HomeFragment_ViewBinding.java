/*
 * Connects HomeFragment's view fields to views in its inflated layout and attaches two click
 * handlers, then undoes both on unbind. The constructor looks each required view up by id and type
 * and fails if one is missing or has another type. unbind nulls the same fields and removes both
 * listeners, and may run only once per binding.
 */
package com.norbetro.valtetro.ui.fragment.home.child;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;

public class HomeFragment_ViewBinding implements Unbinder {
    private HomeFragment target;

    /**
     * These are kept only so unbind can remove the listeners. lv_bottom_text3 has no field on the
     * target.
     */
    private View tvMoreRecordView;
    private View tvTempTestView;

    public HomeFragment_ViewBinding(final HomeFragment target, View source) {
        this.target = target;

        target.ll_animation_range = Utils.findRequiredViewAsType(source, R.id.ll_animation_range, "field 'll_animation_range'", RelativeLayout.class);
        target.ll_device_container = Utils.findRequiredViewAsType(source, R.id.ll_device_container, "field 'll_device_container'", LinearLayout.class);
        target.recycler_devices = Utils.findRequiredViewAsType(source, R.id.recycler_devices, "field 'recycler_devices'", RecyclerView.class);
        target.rl_ball_container = Utils.findRequiredViewAsType(source, R.id.rl_ball_container, "field 'rl_ball_container'", RelativeLayout.class);
        target.ll_ring_out = Utils.findRequiredViewAsType(source, R.id.ll_ring_out, "field 'll_ring_out'", LinearLayout.class);
        target.ll_ring_inner = Utils.findRequiredViewAsType(source, R.id.ll_ring_inner, "field 'll_ring_inner'", LinearLayout.class);
        target.lv_record_list = Utils.findRequiredViewAsType(source, R.id.lv_record_list, "field 'lv_record_list'", ListView.class);
        target.tv_status_descrpition1 = Utils.findRequiredViewAsType(source, R.id.tv_status_descrpition1, "field 'tv_status_descrpition1'", TextView.class);
        target.tv_status_descrpition2 = Utils.findRequiredViewAsType(source, R.id.tv_status_descrpition2, "field 'tv_status_descrpition2'", TextView.class);
        // tv_more_record is both a field and a click target, so it is looked up once as a plain
        // View, cast for the field and kept for unbinding.
        View view = Utils.findRequiredView(source, R.id.tv_more_record, "field 'tv_more_record' and method 'onMoreClicked'");
        target.tv_more_record = Utils.castView(view, R.id.tv_more_record, "field 'tv_more_record'", TextView.class);
        tvMoreRecordView = view;
        // DebouncingOnClickListener filters rapid repeated clicks, so a double tap does not run
        // onMoreClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onMoreClicked();
            }
        });
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
        target.iv_more = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'iv_more'", ImageView.class);
        // This view is only a click target, so the local variable is reused and nothing is stored
        // on the target.
        view = Utils.findRequiredView(source, R.id.lv_bottom_text3, "method 'familyDes'");
        tvTempTestView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.familyDes();
            }
        });
    }

    @Override
    public void unbind() {
        HomeFragment target = this.target;
        // target is cleared before the fields, so a second unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ll_animation_range = null;
        target.ll_device_container = null;
        target.recycler_devices = null;
        target.rl_ball_container = null;
        target.ll_ring_out = null;
        target.ll_ring_inner = null;
        target.lv_record_list = null;
        target.tv_status_descrpition1 = null;
        target.tv_status_descrpition2 = null;
        target.tv_more_record = null;
        target.tvContent = null;
        target.iv_more = null;

        // The listeners capture target, so clearing them stops clicks from reaching the fragment
        // after unbind.
        tvMoreRecordView.setOnClickListener(null);
        tvMoreRecordView = null;
        tvTempTestView.setOnClickListener(null);
        tvTempTestView = null;
    }
}
