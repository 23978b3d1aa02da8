/*
 * Wires LockDetailActivity's view fields and click handlers to the views under a root view, and
 * later undoes that wiring. The constructor looks up each required view by id, checks its type and
 * stores it on the activity. Six of those views also get a debouncing click listener that forwards
 * to an activity method, and this object keeps its own reference to each of them. unbind() clears
 * the activity's fields and detaches those listeners, and works only once per binding.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

/**
 * Holds the link between one activity instance and its views until unbind() is called; a new
 * instance is needed to bind again.
 */
public class LockDetailActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled in; unbind() sets it to null and also uses that null as
     * its already-unbound marker.
     */
    private LockDetailActivity target;

    /**
     * Each view that carries a click listener is kept in one of these fields so unbind() can
     * remove the listener even after the activity's fields are cleared.
     */
    private View view7f0a03e4;

    private View view7f0a034a;

    private View view7f0a0828;

    private View view7f0a0943;

    private View view7f0a0485;

    private View view7f0a06b2;

    /**
     * Binds against the window's decor view, so the activity's content must already be set before
     * this runs, or the required lookups below throw.
     */
    public LockDetailActivity_ViewBinding(LockDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Every lookup throws if the id is missing under source or the view has another type; the
     * quoted text names the field in that error. Fields assigned before a failing lookup stay set,
     * so the activity can be left partly bound.
     */
    public LockDetailActivity_ViewBinding(final LockDetailActivity target, View source) {
        this.target = target;

        // Reused temporary for the views that need both a typed field and a click listener.
        View view;
        target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
        target.tv_protected_time = Utils.findRequiredViewAsType(source, R.id.tv_protected_time, "field 'tv_protected_time'", TextView.class);
        target.ll_member_container = Utils.findRequiredViewAsType(source, R.id.ll_member_container, "field 'll_member_container'", RecyclerView.class);
        target.iv_electronic_locked = Utils.findRequiredViewAsType(source, R.id.iv_electronic_locked, "field 'iv_electronic_locked'", ImageView.class);
        target.iv_switch = Utils.findRequiredViewAsType(source, R.id.iv_switch, "field 'iv_switch'", ImageView.class);
        target.iv_open_animation_ring = Utils.findRequiredViewAsType(source, R.id.iv_open_animation_ring, "field 'iv_open_animation_ring'", ImageView.class);
        target.iv_network = Utils.findRequiredViewAsType(source, R.id.iv_network, "field 'iv_network'", ImageView.class);
        target.tv_network = Utils.findRequiredViewAsType(source, R.id.tv_network, "field 'tv_network'", TextView.class);
        target.iv_battery = Utils.findRequiredViewAsType(source, R.id.iv_battery, "field 'iv_battery'", ImageView.class);
        target.tv_battery = Utils.findRequiredViewAsType(source, R.id.tv_battery, "field 'tv_battery'", TextView.class);
        // A clickable view is fetched once untyped and then cast for the field, so the same
        // instance receives the listener and is remembered for unbind().
        view = Utils.findRequiredView(source, R.id.iv_up_locked, "field 'iv_up_locked' and method 'onHardLockHint'");
        target.iv_up_locked = Utils.castView(view, R.id.iv_up_locked, "field 'iv_up_locked'", ImageView.class);
        view7f0a03e4 = view;
        // The debouncing listener ignores repeat clicks that arrive before it re-enables itself,
        // so a quick double tap calls onHardLockHint only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHardLockHint();
            }
        });
        target.tv_up_locked = Utils.findRequiredViewAsType(source, R.id.tv_up_locked, "field 'tv_up_locked'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_insurance, "field 'iv_insurance' and method 'onBackLockHint'");
        target.iv_insurance = Utils.castView(view, R.id.iv_insurance, "field 'iv_insurance'", ImageView.class);
        view7f0a034a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackLockHint();
            }
        });
        target.tv_insurance = Utils.findRequiredViewAsType(source, R.id.tv_insurance, "field 'tv_insurance'", TextView.class);
        target.ll_up_locked = Utils.findRequiredViewAsType(source, R.id.ll_up_locked, "field 'll_up_locked'", LinearLayout.class);
        target.ll_insurance = Utils.findRequiredViewAsType(source, R.id.ll_insurance, "field 'll_insurance'", LinearLayout.class);
        target.rl_guide = Utils.findRequiredViewAsType(source, R.id.rl_guide, "field 'rl_guide'", RelativeLayout.class);
        target.iv_guide_match = Utils.findRequiredViewAsType(source, R.id.iv_guide_match, "field 'iv_guide_match'", ImageView.class);
        target.iv_guide_fp = Utils.findRequiredViewAsType(source, R.id.iv_guide_fp, "field 'iv_guide_fp'", ImageView.class);
        target.iv_guide_set = Utils.findRequiredViewAsType(source, R.id.iv_guide_set, "field 'iv_guide_set'", ImageView.class);
        target.iv_lock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'iv_lock'", ImageView.class);
        target.tv_member = Utils.findRequiredViewAsType(source, R.id.tv_member, "field 'tv_member'", TextView.class);
        target.rl_open_lock = Utils.findRequiredViewAsType(source, R.id.rl_open_lock, "field 'rl_open_lock'", RelativeLayout.class);
        // Bound as a plain View, so no type check is made and any widget with this id is accepted.
        target.rl_open_lock_view = Utils.findRequiredView(source, R.id.rl_open_lock_view, "field 'rl_open_lock_view'");
        target.iv_circle1 = Utils.findRequiredViewAsType(source, R.id.iv_circle1, "field 'iv_circle1'", ImageView.class);
        target.iv_circle2 = Utils.findRequiredViewAsType(source, R.id.iv_circle2, "field 'iv_circle2'", ImageView.class);
        target.iv_circle3 = Utils.findRequiredViewAsType(source, R.id.iv_circle3, "field 'iv_circle3'", ImageView.class);
        target.tv_connect_desc = Utils.findRequiredViewAsType(source, R.id.tv_connect_desc, "field 'tv_connect_desc'", TextView.class);
        target.tv_unlock_text = Utils.findRequiredViewAsType(source, R.id.tv_unlock_text, "field 'tv_unlock_text'", TextView.class);
        target.ll_more = Utils.findRequiredViewAsType(source, R.id.ll_more, "field 'll_more'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.tv_add_open_type, "field 'tv_add_open_type' and method 'onMoreClicked'");
        target.tv_add_open_type = Utils.castView(view, R.id.tv_add_open_type, "field 'tv_add_open_type'", TextView.class);
        view7f0a0828 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMoreClicked();
            }
        });
        target.rl_layoutmember = Utils.findRequiredViewAsType(source, R.id.rl_layoutmember, "field 'rl_layoutmember'", RelativeLayout.class);
        target.ll_status = Utils.findRequiredViewAsType(source, R.id.ll_status, "field 'll_status'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.tv_no_center, "field 'tv_no_center' and method 'enterBindCenter'");
        // The field type is the TextView from the genius UI library, not android.widget.TextView,
        // so the layout must declare that widget or the cast throws.
        target.tv_no_center = Utils.castView(view, R.id.tv_no_center, "field 'tv_no_center'", net.qiujuer.genius.ui.widget.TextView.class);
        view7f0a0943 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enterBindCenter();
            }
        });
        target.tv_clear_cache = Utils.findRequiredViewAsType(source, R.id.tv_clear_cache, "field 'tv_clear_cache'", net.qiujuer.genius.ui.widget.TextView.class);
        // Like rl_open_lock_view, this is bound as a plain View with no type check.
        target.llMemberContainerLine = Utils.findRequiredView(source, R.id.ll_member_container_line, "field 'llMemberContainerLine'");
        target.ivMember = Utils.findRequiredViewAsType(source, R.id.iv_member, "field 'ivMember'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.ll_iv_member, "field 'llIvMember' and method 'enterMemberList'");
        target.llIvMember = Utils.castView(view, R.id.ll_iv_member, "field 'llIvMember'", LinearLayout.class);
        view7f0a0485 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enterMemberList();
            }
        });
        // The view is cast to LinearLayout whatever its field name suggests, so the layout element
        // with this id must be a LinearLayout or a subclass.
        view = Utils.findRequiredView(source, R.id.rl_promption, "field 'rlPromption' and method 'clickOnPromption'");
        target.rlPromption = Utils.castView(view, R.id.rl_promption, "field 'rlPromption'", LinearLayout.class);
        view7f0a06b2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickOnPromption();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field nulled before any clearing, so a second
        // call throws IllegalStateException instead of running again.
        LockDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field the constructor assigned is nulled here, so the activity holds no view
        // references after unbinding.
        target.titlebar = null;
        target.tv_protected_time = null;
        target.ll_member_container = null;
        target.iv_electronic_locked = null;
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
        target.rl_guide = null;
        target.iv_guide_match = null;
        target.iv_guide_fp = null;
        target.iv_guide_set = null;
        target.iv_lock = null;
        target.tv_member = null;
        target.rl_open_lock = null;
        target.rl_open_lock_view = null;
        target.iv_circle1 = null;
        target.iv_circle2 = null;
        target.iv_circle3 = null;
        target.tv_connect_desc = null;
        target.tv_unlock_text = null;
        target.ll_more = null;
        target.tv_add_open_type = null;
        target.rl_layoutmember = null;
        target.ll_status = null;
        target.tv_no_center = null;
        target.tv_clear_cache = null;
        target.llMemberContainerLine = null;
        target.ivMember = null;
        target.llIvMember = null;
        target.rlPromption = null;

        // Listeners are removed from the remembered views rather than through the activity's
        // fields, which are already null. Each listener captures the activity, so leaving one
        // attached would keep the activity reachable from its view.
        view7f0a03e4.setOnClickListener(null);
        view7f0a03e4 = null;
        view7f0a034a.setOnClickListener(null);
        view7f0a034a = null;
        view7f0a0828.setOnClickListener(null);
        view7f0a0828 = null;
        view7f0a0943.setOnClickListener(null);
        view7f0a0943 = null;
        view7f0a0485.setOnClickListener(null);
        view7f0a0485 = null;
        view7f0a06b2.setOnClickListener(null);
        view7f0a06b2 = null;
    }
}
