/*
 * Connects a SensorDetailActivity to its layout. The constructor finds each required view under
 * the source view and assigns it to a field of the activity, and it also wires the "more" row to
 * call onMoreClicked. unbind nulls every field the constructor set and detaches that row's
 * listener, so the activity must not touch these views afterwards. A second unbind throws
 * IllegalStateException.
 */
package com.norbetro.valtetro.ui.activity;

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
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.view.SensorAnimView;

public class SensorDetailActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind; it is null afterwards and serves as the
     * already-unbound marker.
     */
    private SensorDetailActivity target;

    /**
     * The "more" row, kept so its click listener can be cleared in unbind.
     */
    private View view2131362967;

    /**
     * Searches from the window's decor view, so the activity's content view has to be set before
     * this runs; otherwise the required lookups fail.
     */
    public SensorDetailActivity_ViewBinding(SensorDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SensorDetailActivity_ViewBinding(final SensorDetailActivity target, View source) {
        this.target = target;

        // Each required lookup throws IllegalStateException when the id is not under source or the
        // view is not of the given class. The quoted string names the field in the message.
        target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
        target.tv_protected_time = Utils.findRequiredViewAsType(source, R.id.tv_protected_time, "field 'tv_protected_time'", TextView.class);
        // The field is typed as a RecyclerView, so the layout must hold a RecyclerView under this
        // id.
        target.ll_member_container = Utils.findRequiredViewAsType(source, R.id.ll_member_container, "field 'll_member_container'", RecyclerView.class);
        target.iv_switch = Utils.findRequiredViewAsType(source, R.id.iv_switch, "field 'iv_switch'", ImageView.class);
        target.iv_open_animation_ring = Utils.findRequiredViewAsType(source, R.id.iv_open_animation_ring, "field 'iv_open_animation_ring'", ImageView.class);
        target.iv_network = Utils.findRequiredViewAsType(source, R.id.iv_network, "field 'iv_network'", ImageView.class);
        target.tv_network = Utils.findRequiredViewAsType(source, R.id.tv_network, "field 'tv_network'", TextView.class);
        target.iv_battery = Utils.findRequiredViewAsType(source, R.id.iv_battery, "field 'iv_battery'", ImageView.class);
        target.tv_battery = Utils.findRequiredViewAsType(source, R.id.tv_battery, "field 'tv_battery'", TextView.class);
        target.iv_up_locked = Utils.findRequiredViewAsType(source, R.id.iv_up_locked, "field 'iv_up_locked'", ImageView.class);
        target.tv_up_locked = Utils.findRequiredViewAsType(source, R.id.tv_up_locked, "field 'tv_up_locked'", TextView.class);
        target.iv_insurance = Utils.findRequiredViewAsType(source, R.id.iv_insurance, "field 'iv_insurance'", ImageView.class);
        target.tv_insurance = Utils.findRequiredViewAsType(source, R.id.tv_insurance, "field 'tv_insurance'", TextView.class);
        target.ll_up_locked = Utils.findRequiredViewAsType(source, R.id.ll_up_locked, "field 'll_up_locked'", LinearLayout.class);
        target.ll_insurance = Utils.findRequiredViewAsType(source, R.id.ll_insurance, "field 'll_insurance'", LinearLayout.class);

        // This view serves both as a field and as a click target. It is found once and then cast
        // separately for the field, and the description string covers both uses in error messages.
        View view = Utils.findRequiredView(source, R.id.ll_more, "field 'll_more' and method 'onMoreClicked'");
        target.ll_more = Utils.castView(view, R.id.ll_more, "field 'll_more'", LinearLayout.class);
        // Stored untyped so unbind can detach the listener whether or not the field has been
        // cleared.
        view2131362967 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Clicks are debounced: repeat taps that arrive before the previous one has been
                // handled are dropped, so rapid double taps do not call onMoreClicked twice.
                target.onMoreClicked();
            }
        });

        target.iv_lock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'iv_lock'", ImageView.class);
        target.tv_member = Utils.findRequiredViewAsType(source, R.id.tv_member, "field 'tv_member'", TextView.class);
        target.rl_open_lock = Utils.findRequiredViewAsType(source, R.id.rl_open_lock, "field 'rl_open_lock'", RelativeLayout.class);
        target.iv_circle1 = Utils.findRequiredViewAsType(source, R.id.iv_circle1, "field 'iv_circle1'", ImageView.class);
        target.iv_circle2 = Utils.findRequiredViewAsType(source, R.id.iv_circle2, "field 'iv_circle2'", ImageView.class);
        target.iv_circle3 = Utils.findRequiredViewAsType(source, R.id.iv_circle3, "field 'iv_circle3'", ImageView.class);
        target.tv_connect_desc = Utils.findRequiredViewAsType(source, R.id.tv_connect_desc, "field 'tv_connect_desc'", TextView.class);
        target.ll_sensor_history = Utils.findRequiredViewAsType(source, R.id.ll_sensor_history, "field 'll_sensor_history'", LinearLayout.class);
        target.lv_defend = Utils.findRequiredViewAsType(source, R.id.lv_defend, "field 'lv_defend'",
                ListView.class);
        target.rl_layoutmember = Utils.findRequiredViewAsType(source, R.id.rl_layoutmember, "field 'rl_layoutmember'", RelativeLayout.class);
        // The custom SensorAnimView is bound like the stock views; a layout element of another
        // class under this id makes binding fail.
        target.sensor_anim_view=Utils.findRequiredViewAsType(source, R.id.sensor_anim_view, "field 'sensor_anim_view'", SensorAnimView.class);
        target.tv_sensor_state = Utils.findRequiredViewAsType(source, R.id.tv_sensor_state,"field 'tv_sensor_state'",TextView.class);

            }

    @Override
    public void unbind() {
        SensorDetailActivity target = this.target;
        if (target == null) {
            // Guards against a double unbind, since the fields below would already be null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so the guard above trips on any later call.
        this.target = null;

        target.titlebar = null;
        target.tv_protected_time = null;
        target.ll_member_container = null;
        target.iv_switch = null;
        target.iv_open_animation_ring = null;
        target.iv_network = null;
        target.tv_network = null;
        target.iv_battery = null;
        target.tv_battery = null;
        target.iv_up_locked = null;
        target.tv_up_locked = null;
        target.iv_insurance = null;
        target.tv_insurance = null;
        target.ll_up_locked = null;
        target.ll_insurance = null;
        target.ll_more = null;
        target.iv_lock = null;
        target.tv_member = null;
        target.rl_open_lock = null;
        target.iv_circle1 = null;
        target.iv_circle2 = null;
        target.iv_circle3 = null;
        target.tv_connect_desc = null;
        target.ll_sensor_history = null;
        target.lv_defend = null;
        target.rl_layoutmember = null;
        target.sensor_anim_view=null;
        target.tv_sensor_state = null;
        // Detaching the listener drops the anonymous listener's reference to the activity, which
        // it holds through target.
        view2131362967.setOnClickListener(null);
        view2131362967 = null;
    }
}
