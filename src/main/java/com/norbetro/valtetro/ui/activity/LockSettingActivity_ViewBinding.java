/*
 * Finds each widget of the lock settings screen inside a given root view, stores it into the
 * matching field of a LockSettingActivity, and attaches click listeners that call the activity's
 * handler methods. The two-argument constructor does all lookups and wiring top to bottom. The
 * one-argument form passes it the activity window's decor view as the root. Each view that gets a
 * listener is also kept in one of this class's private view fields, so that unbind can later
 * detach the listener after nulling the activity's fields. unbind works once: it clears the stored
 * target first and throws if called again.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.ToggleButton;

/**
 * Implements the ButterKnife Unbinder contract: the constructor creates the bindings and unbind
 * undoes them, so the activity must keep this object until it calls unbind.
 */
public class LockSettingActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields and handlers are bound. It stays non-null from construction until
     * unbind, and unbind uses a null value here as the sign that bindings were already cleared.
     */
    private LockSettingActivity target;

    /**
     * This field and each view field below hold one clickable view found in the constructor, so
     * unbind can remove its listener without looking the view up again. There are 38, one per
     * listener set in the constructor. After the constructor returns, all are non-null, because a
     * missing view makes the lookup throw instead of returning null.
     */
    private View view7f0a06df;

    private View view7f0a066a;

    private View view7f0a06a3;

    private View view7f0a0665;

    private View view7f0a06e4;

    private View view7f0a0643;

    private View view7f0a06d5;

    private View view7f0a065f;

    private View view7f0a06f8;

    private View view7f0a0657;

    private View view7f0a06b6;

    private View view7f0a06f1;

    private View view7f0a06cf;

    private View view7f0a0839;

    private View view7f0a07ef;

    private View view7f0a083a;

    private View view7f0a068e;

    private View view7f0a06ce;

    private View view7f0a08e7;

    private View view7f0a07f5;

    private View view7f0a08e8;

    private View view7f0a0383;

    private View view7f0a032c;

    private View view7f0a06dc;

    private View view7f0a06ed;

    private View view7f0a068f;

    private View view7f0a0687;

    private View view7f0a06cc;

    private View view7f0a032a;

    private View view7f0a085f;

    private View view7f0a032b;

    private View view7f0a0860;

    private View view7f0a0897;

    private View view7f0a03ce;

    private View view7f0a07fc;

    /**
     * This field and the next two hold views that get a click handler but have no matching field
     * in the activity, so these fields are the only references unbind has to those views.
     */
    private View view7f0a064b;

    private View view7f0a062a;

    private View view7f0a067a;

    /**
     * Uses the window's decor view, which contains the activity's content view, as the search
     * root. It must run after the activity's layout has been set; otherwise the first required
     * lookup, for titlebar, throws.
     */
    public LockSettingActivity_ViewBinding(LockSettingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * The target parameter is final because every anonymous listener below captures it. Each
     * listener keeps the activity reachable until unbind removes it. If any lookup throws partway
     * through, the fields and listeners set before that point stay assigned, and the views after
     * it are never bound.
     */
    public LockSettingActivity_ViewBinding(final LockSettingActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType looks up the id inside source and casts the result to the given
        // class. If the view is absent or has another type, it throws IllegalStateException, and
        // the message quotes the description, here "field 'titlebar'", so the error names the
        // member that failed.
        target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
        target.tv_lock_name = Utils.findRequiredViewAsType(source, R.id.tv_lock_name, "field 'tv_lock_name'", TextView.class);
        target.tv_center_name = Utils.findRequiredViewAsType(source, R.id.tv_center_name, "field 'tv_center_name'", TextView.class);
        // Views that are both a field and a click target follow four steps. findRequiredView runs
        // first, with a description naming both the field and the handler. castView then checks
        // the type separately. The raw View is stored for unbind, and finally the listener is
        // attached. Field and handler names are written here directly, so renaming either one in
        // the activity means changing this block too, or the build fails.
        View view = Utils.findRequiredView(source, R.id.rl_temp_pwd, "field 'rl_temp_pwd' and method 'toTempPwdListActivity'");
        target.rl_temp_pwd = Utils.castView(view, R.id.rl_temp_pwd, "field 'rl_temp_pwd'", RelativeLayout.class);
        view7f0a06df = view;
        // ButterKnife's DebouncingOnClickListener runs doClick only when its shared enabled flag
        // is set. It clears that flag and posts a re-enable to the view, so a second tap arriving
        // before the main thread runs the re-enable is dropped. This holds even across different
        // rows, because the flag is shared.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view p0 is not passed on. Each handler here takes no arguments, so a
                // handler bound to several views cannot tell which one was tapped.
                target.toTempPwdListActivity();
            }
        });
        View view1 = Utils.findRequiredView(source, R.id.rl_intelligent_key, "field 'rl_intelligent_key' and method 'toIntelligentKeyListActivity'");
        target.rl_intelligent_key = Utils.castView(view1, R.id.rl_intelligent_key, "field 'rl_intelligent_key'", RelativeLayout.class);
        view7f0a066a = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toIntelligentKeyListActivity();
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.rl_nfc_key, "field 'rl_nfc_key' and method 'toNfcKeyListActivity'");
        target.rl_nfc_key = Utils.castView(view2, R.id.rl_nfc_key, "field 'rl_nfc_key'", RelativeLayout.class);
        view7f0a06a3 = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toNfcKeyListActivity();
            }
        });
        // A view bound only as a field gets no listener, needs no view field of its own, and is
        // only nulled in unbind.
        target.tv_nfc_key_count = Utils.findRequiredViewAsType(source, R.id.tv_nfc_key_count, "field 'tv_nfc_key_count'", TextView.class);
        // The row stored in rl_history_data runs toTempFpListActivity when tapped. The handler is
        // whatever method this block names, not one derived from the field's name.
        View view3 = Utils.findRequiredView(source, R.id.rl_history_data, "field 'rl_history_data' and method 'toTempFpListActivity'");
        target.rl_history_data = Utils.castView(view3, R.id.rl_history_data, "field 'rl_history_data'", RelativeLayout.class);
        view7f0a0665 = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toTempFpListActivity();
            }
        });
        target.tv_pwd_count = Utils.findRequiredViewAsType(source, R.id.tv_pwd_count, "field 'tv_pwd_count'", TextView.class);
        target.tv_intelligent_key_count = Utils.findRequiredViewAsType(source, R.id.tv_intelligent_key_count, "field 'tv_intelligent_key_count'", TextView.class);
        // Although it sits among layout rows, rl_unbind is cast to TextView. The layout must
        // declare a TextView, or a subclass of it, under this id, or castView throws.
        View view4 = Utils.findRequiredView(source, R.id.rl_unbind, "field 'rl_unbind' and method 'onUnbind'");
        target.rl_unbind = Utils.castView(view4, R.id.rl_unbind, "field 'rl_unbind'", TextView.class);
        view7f0a06e4 = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUnbind();
            }
        });
        View view5 = Utils.findRequiredView(source, R.id.rl_connect_type, "field 'rl_connect_type' and method 'onConnectTypeClicked'");
        target.rl_connect_type = Utils.castView(view5, R.id.rl_connect_type, "field 'rl_connect_type'", RelativeLayout.class);
        view7f0a0643 = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onConnectTypeClicked();
            }
        });
        // toggle_notify is bound without a listener, so any reaction to its clicks has to be set
        // up by the activity itself.
        target.toggle_notify = Utils.findRequiredViewAsType(source, R.id.toggle_notify, "field 'toggle_notify'", ToggleButton.class);
        View view6 = Utils.findRequiredView(source, R.id.rl_stress_fp, "field 'rl_stress_fp' and method 'enterStressFp'");
        target.rl_stress_fp = Utils.castView(view6, R.id.rl_stress_fp, "field 'rl_stress_fp'", RelativeLayout.class);
        view7f0a06d5 = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enterStressFp();
            }
        });
        target.tv_geo_hint = Utils.findRequiredViewAsType(source, R.id.tv_geo_hint, "field 'tv_geo_hint'", TextView.class);
        target.tv_gps_msg = Utils.findRequiredViewAsType(source, R.id.tv_gps_msg, "field 'tv_gps_msg'", TextView.class);
        target.tv_inet_hint = Utils.findRequiredViewAsType(source, R.id.tv_inet_hint, "field 'tv_inet_hint'", TextView.class);
        target.tv_wifi_msg = Utils.findRequiredViewAsType(source, R.id.tv_wifi_msg, "field 'tv_wifi_msg'", TextView.class);
        // rl_gps_msg and rl_wifi_msg are cast to LinearLayout, unlike the RelativeLayout rows
        // around them. Changing their layout type means changing both this class argument and the
        // activity field type.
        View view7 = Utils.findRequiredView(source, R.id.rl_gps_msg, "field 'rl_gps_msg' and method 'setGeo'");
        target.rl_gps_msg = Utils.castView(view7, R.id.rl_gps_msg, "field 'rl_gps_msg'", LinearLayout.class);
        view7f0a065f = view7;
        view7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setGeo();
            }
        });
        View view8 = Utils.findRequiredView(source, R.id.rl_wifi_msg, "field 'rl_wifi_msg' and method 'setWifi'");
        target.rl_wifi_msg = Utils.castView(view8, R.id.rl_wifi_msg, "field 'rl_wifi_msg'", LinearLayout.class);
        view7f0a06f8 = view8;
        view8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setWifi();
            }
        });
        View view9 = Utils.findRequiredView(source, R.id.rl_family_record, "field 'rl_family_record' and method 'onFamilyRecordClicked'");
        target.rl_family_record = Utils.castView(view9, R.id.rl_family_record, "field 'rl_family_record'", RelativeLayout.class);
        view7f0a0657 = view9;
        view9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFamilyRecordClicked();
            }
        });
        View view10 = Utils.findRequiredView(source, R.id.rl_quality_guarantee, "field 'rl_quality_guarantee' and method 'onQualityGuaranteeClicked'");
        target.rl_quality_guarantee = Utils.castView(view10, R.id.rl_quality_guarantee, "field 'rl_quality_guarantee'", RelativeLayout.class);
        view7f0a06b6 = view10;
        view10.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onQualityGuaranteeClicked();
            }
        });
        target.tv_stress_fp_state = Utils.findRequiredViewAsType(source, R.id.tv_stress_fp_state, "field 'tv_stress_fp_state'", TextView.class);
        target.tv_stress_fp_warn = Utils.findRequiredViewAsType(source, R.id.tv_stress_fp_warn, "field 'tv_stress_fp_warn'", TextView.class);
        View view11 = Utils.findRequiredView(source, R.id.rl_voice_message, "field 'rl_voice_message' and method 'enterVoiceMessage'");
        target.rl_voice_message = Utils.castView(view11, R.id.rl_voice_message, "field 'rl_voice_message'", RelativeLayout.class);
        view7f0a06f1 = view11;
        view11.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enterVoiceMessage();
            }
        });
        // The class is fully qualified because the simple name TextView already refers to
        // android.widget.TextView through the import. The layout must supply this library widget,
        // or a subclass of it, under tv_voice_message_fail.
        target.tv_voice_message_fail = Utils.findRequiredViewAsType(source, R.id.tv_voice_message_fail, "field 'tv_voice_message_fail'", net.qiujuer.genius.ui.widget.TextView.class);
        View view12 = Utils.findRequiredView(source, R.id.rl_set_lock_voice, "field 'rl_set_lock_voice' and method 'setLockVoiceSize'");
        target.rl_set_lock_voice = Utils.castView(view12, R.id.rl_set_lock_voice, "field 'rl_set_lock_voice'", RelativeLayout.class);
        view7f0a06cf = view12;
        view12.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setLockVoiceSize();
            }
        });
        // The back-lock row itself has no listener here. Taps on this group are handled through
        // the failure views and toggle_back_lock below, while the row and its progress bars are
        // only stored.
        target.rl_set_back_lock = Utils.findRequiredViewAsType(source, R.id.rl_set_back_lock, "field 'rl_set_back_lock'", RelativeLayout.class);
        target.progress_back_lock = Utils.findRequiredViewAsType(source, R.id.progress_back_lock, "field 'progress_back_lock'", ProgressBar.class);
        // This is the first of seven views wired to getBackStatus. The others are
        // tv_back_lock_fail_to_right, tv_local_warn_fail, tv_local_warn_fail_to_right,
        // tv_cat_opendoor_fail, tv_cat_opendoor_fail_local and tv_error_warn_fail. A tap on any of
        // them calls the same method.
        View view13 = Utils.findRequiredView(source, R.id.tv_back_lock_fail, "field 'tv_back_lock_fail' and method 'getBackStatus'");
        target.tv_back_lock_fail = Utils.castView(view13, R.id.tv_back_lock_fail, "field 'tv_back_lock_fail'", TextView.class);
        view7f0a0839 = view13;
        view13.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.getBackStatus();
            }
        });
        // ToggleButton here resolves through the import to the project's customview class, not
        // android.widget.ToggleButton. A tap runs setBackStatus, and the debounce means rapid
        // repeated taps yield one call per frame at most.
        View view14 = Utils.findRequiredView(source, R.id.toggle_back_lock, "field 'toggle_back_lock' and method 'setBackStatus'");
        target.toggle_back_lock = Utils.castView(view14, R.id.toggle_back_lock, "field 'toggle_back_lock'", ToggleButton.class);
        view7f0a07ef = view14;
        view14.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setBackStatus();
            }
        });
        // The frame and both progress bars are only stored for the activity to show or hide. They
        // receive no clicks from this class.
        target.fl_toggle_back_lock = Utils.findRequiredViewAsType(source, R.id.fl_toggle_back_lock, "field 'fl_toggle_back_lock'", FrameLayout.class);
        target.progress_back_lock_toggle_right = Utils.findRequiredViewAsType(source, R.id.progress_back_lock_toggle_right, "field 'progress_back_lock_toggle_right'", ProgressBar.class);
        target.progress_back_lock_toggle_left = Utils.findRequiredViewAsType(source, R.id.progress_back_lock_toggle_left, "field 'progress_back_lock_toggle_left'", ProgressBar.class);
        // Despite sharing the tv_ prefix with the failure text above, this view must be a
        // LinearLayout. Its tap still goes to getBackStatus, like tv_back_lock_fail.
        View view15 = Utils.findRequiredView(source, R.id.tv_back_lock_fail_to_right, "field 'tv_back_lock_fail_to_right' and method 'getBackStatus'");
        target.tv_back_lock_fail_to_right = Utils.castView(view15, R.id.tv_back_lock_fail_to_right, "field 'tv_back_lock_fail_to_right'", LinearLayout.class);
        view7f0a083a = view15;
        view15.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.getBackStatus();
            }
        });
        target.img_oval_ota_lock = Utils.findRequiredViewAsType(source, R.id.img_oval_ota_lock, "field 'img_oval_ota_lock'", ImageView.class);
        target.tv_ota_up_to_date = Utils.findRequiredViewAsType(source, R.id.tv_ota_up_to_date, "field 'tv_ota_up_to_date'", TextView.class);
        View view16 = Utils.findRequiredView(source, R.id.rl_lock_ota, "field 'rl_lock_ota' and method 'onLockOtaClicked'");
        target.rl_lock_ota = Utils.castView(view16, R.id.rl_lock_ota, "field 'rl_lock_ota'", RelativeLayout.class);
        view7f0a068e = view16;
        view16.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLockOtaClicked();
            }
        });
        // rl_set_lock_local_warn_new is the tappable row, calling setLocalWarnNew.
        // rl_set_lock_local_warn, bound a few lines below, is a separate view kept as a field
        // only.
        View view17 = Utils.findRequiredView(source, R.id.rl_set_lock_local_warn_new, "field 'rl_set_lock_local_warn_new' and method 'setLocalWarnNew'");
        target.rl_set_lock_local_warn_new = Utils.castView(view17, R.id.rl_set_lock_local_warn_new, "field 'rl_set_lock_local_warn_new'", RelativeLayout.class);
        view7f0a06ce = view17;
        view17.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setLocalWarnNew();
            }
        });
        target.rl_set_lock_local_warn = Utils.findRequiredViewAsType(source, R.id.rl_set_lock_local_warn, "field 'rl_set_lock_local_warn'", RelativeLayout.class);
        target.progress_local_warn = Utils.findRequiredViewAsType(source, R.id.progress_local_warn, "field 'progress_local_warn'", ProgressBar.class);
        // Like the back-lock failure views, this local-warn failure text calls getBackStatus
        // rather than a handler of its own.
        View view18 = Utils.findRequiredView(source, R.id.tv_local_warn_fail, "field 'tv_local_warn_fail' and method 'getBackStatus'");
        target.tv_local_warn_fail = Utils.castView(view18, R.id.tv_local_warn_fail, "field 'tv_local_warn_fail'", TextView.class);
        view7f0a08e7 = view18;
        view18.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.getBackStatus();
            }
        });
        // A tap on toggle_local_warn runs setLocalWarn. It mirrors toggle_back_lock and
        // setBackStatus, with its own frame and left and right progress bars bound right after.
        View view19 = Utils.findRequiredView(source, R.id.toggle_local_warn, "field 'toggle_local_warn' and method 'setLocalWarn'");
        target.toggle_local_warn = Utils.castView(view19, R.id.toggle_local_warn, "field 'toggle_local_warn'", ToggleButton.class);
        view7f0a07f5 = view19;
        view19.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setLocalWarn();
            }
        });
        target.fl_toggle_local_warn = Utils.findRequiredViewAsType(source, R.id.fl_toggle_local_warn, "field 'fl_toggle_local_warn'", FrameLayout.class);
        target.progress_local_warn_toggle_right = Utils.findRequiredViewAsType(source, R.id.progress_local_warn_toggle_right, "field 'progress_local_warn_toggle_right'", ProgressBar.class);
        target.progress_local_warn_toggle_left = Utils.findRequiredViewAsType(source, R.id.progress_local_warn_toggle_left, "field 'progress_local_warn_toggle_left'", ProgressBar.class);
        View view20 = Utils.findRequiredView(source, R.id.tv_local_warn_fail_to_right, "field 'tv_local_warn_fail_to_right' and method 'getBackStatus'");
        target.tv_local_warn_fail_to_right = Utils.castView(view20, R.id.tv_local_warn_fail_to_right, "field 'tv_local_warn_fail_to_right'", LinearLayout.class);
        view7f0a08e8 = view20;
        view20.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.getBackStatus();
            }
        });
        // Handler and field names such as iv_msg_anotation and onElectroncClicked below must match
        // the activity's spelling exactly, since they are plain Java member references.
        View view21 = Utils.findRequiredView(source, R.id.iv_msg_anotation, "field 'iv_msg_anotation' and method 'onMsgClicked'");
        target.iv_msg_anotation = Utils.castView(view21, R.id.iv_msg_anotation, "field 'iv_msg_anotation'", ImageView.class);
        view7f0a0383 = view21;
        view21.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMsgClicked();
            }
        });
        View view22 = Utils.findRequiredView(source, R.id.iv_electronic_locked, "field 'iv_electronic_locked' and method 'onElectroncClicked'");
        target.iv_electronic_locked = Utils.castView(view22, R.id.iv_electronic_locked, "field 'iv_electronic_locked'", ImageView.class);
        view7f0a032c = view22;
        view22.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onElectroncClicked();
            }
        });
        View view23 = Utils.findRequiredView(source, R.id.rl_telephone_alarm, "field 'rl_telephone_alarm' and method 'enterTelephoneAlarm'");
        target.rl_telephone_alarm = Utils.castView(view23, R.id.rl_telephone_alarm, "field 'rl_telephone_alarm'", RelativeLayout.class);
        view7f0a06dc = view23;
        view23.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enterTelephoneAlarm();
            }
        });
        // findRequiredView returns a plain View with no cast, so the activity's
        // view_lock_setting_line field only has to be able to hold a View.
        target.view_lock_setting_line = Utils.findRequiredView(source, R.id.view_lock_setting_line, "field 'view_lock_setting_line'");
        View view24 = Utils.findRequiredView(source, R.id.rl_value_added_services, "field 'rl_value_added_services' and method 'valueAddadServicesActivity'");
        target.rl_value_added_services = Utils.castView(view24, R.id.rl_value_added_services, "field 'rl_value_added_services'", RelativeLayout.class);
        view7f0a06ed = view24;
        view24.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.valueAddadServicesActivity();
            }
        });
        View view25 = Utils.findRequiredView(source, R.id.rl_lock_theme_set, "field 'rl_lock_theme_set' and method 'enterLockThemeSet'");
        target.rl_lock_theme_set = Utils.castView(view25, R.id.rl_lock_theme_set, "field 'rl_lock_theme_set'", RelativeLayout.class);
        view7f0a068f = view25;
        view25.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enterLockThemeSet();
            }
        });
        View view26 = Utils.findRequiredView(source, R.id.rl_lock_basics_set, "field 'rl_lock_basics_set' and method 'enterLockBasicsSet'");
        target.rl_lock_basics_set = Utils.castView(view26, R.id.rl_lock_basics_set, "field 'rl_lock_basics_set'", RelativeLayout.class);
        view7f0a0687 = view26;
        view26.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enterLockBasicsSet();
            }
        });
        // A tap on this row runs toSetLockWarnErrorNum. tv_error_num, bound next, is a plain field
        // that receives no clicks from this class.
        View view27 = Utils.findRequiredView(source, R.id.rl_set_lock_error_warn, "field 'rl_set_lock_error_warn' and method 'toSetLockWarnErrorNum'");
        target.rl_set_lock_error_warn = Utils.castView(view27, R.id.rl_set_lock_error_warn, "field 'rl_set_lock_error_warn'", RelativeLayout.class);
        view7f0a06cc = view27;
        view27.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toSetLockWarnErrorNum();
            }
        });
        target.tv_error_num = Utils.findRequiredViewAsType(source, R.id.tv_error_num, "field 'tv_error_num'", TextView.class);
        target.rl_set_cat_opendoor = Utils.findRequiredViewAsType(source, R.id.rl_set_cat_opendoor, "field 'rl_set_cat_opendoor'", RelativeLayout.class);
        // In the cat-opendoor group, the tap target is iv_electronic_cat, calling onEleCatOpen.
        // toggle_cat_opendoor, bound a few lines below, gets no listener, unlike toggle_back_lock
        // and toggle_local_warn.
        View view28 = Utils.findRequiredView(source, R.id.iv_electronic_cat, "field 'iv_electronic_cat' and method 'onEleCatOpen'");
        target.iv_electronic_cat = Utils.castView(view28, R.id.iv_electronic_cat, "field 'iv_electronic_cat'", ImageView.class);
        view7f0a032a = view28;
        view28.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEleCatOpen();
            }
        });
        View view29 = Utils.findRequiredView(source, R.id.tv_cat_opendoor_fail, "field 'tv_cat_opendoor_fail' and method 'getBackStatus'");
        target.tv_cat_opendoor_fail = Utils.castView(view29, R.id.tv_cat_opendoor_fail, "field 'tv_cat_opendoor_fail'", TextView.class);
        view7f0a085f = view29;
        view29.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.getBackStatus();
            }
        });
        target.fl_toggle_cat_opendoor = Utils.findRequiredViewAsType(source, R.id.fl_toggle_cat_opendoor, "field 'fl_toggle_cat_opendoor'", FrameLayout.class);
        target.toggle_cat_opendoor = Utils.findRequiredViewAsType(source, R.id.toggle_cat_opendoor, "field 'toggle_cat_opendoor'", ToggleButton.class);
        target.progress_cat_opendoor_toggle_right = Utils.findRequiredViewAsType(source, R.id.progress_cat_opendoor_toggle_right, "field 'progress_cat_opendoor_toggle_right'", ProgressBar.class);
        target.progress_cat_opendoor = Utils.findRequiredViewAsType(source, R.id.progress_cat_opendoor, "field 'progress_cat_opendoor'", ProgressBar.class);
        target.rl_set_cat_opendoor_local = Utils.findRequiredViewAsType(source, R.id.rl_set_cat_opendoor_local, "field 'rl_set_cat_opendoor_local'", RelativeLayout.class);
        // The local variant has the same shape: iv_electronic_cat_local calls onEleMetalCatOpen,
        // its failure text calls getBackStatus, and toggle_cat_opendoor_local is stored without a
        // listener.
        View view30 = Utils.findRequiredView(source, R.id.iv_electronic_cat_local, "field 'iv_electronic_cat_local' and method 'onEleMetalCatOpen'");
        target.iv_electronic_cat_local = Utils.castView(view30, R.id.iv_electronic_cat_local, "field 'iv_electronic_cat_local'", ImageView.class);
        view7f0a032b = view30;
        view30.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEleMetalCatOpen();
            }
        });
        View view31 = Utils.findRequiredView(source, R.id.tv_cat_opendoor_fail_local, "field 'tv_cat_opendoor_fail_local' and method 'getBackStatus'");
        target.tv_cat_opendoor_fail_local = Utils.castView(view31, R.id.tv_cat_opendoor_fail_local, "field 'tv_cat_opendoor_fail_local'", TextView.class);
        view7f0a0860 = view31;
        view31.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.getBackStatus();
            }
        });
        target.fl_toggle_cat_opendoor_local = Utils.findRequiredViewAsType(source, R.id.fl_toggle_cat_opendoor_local, "field 'fl_toggle_cat_opendoor_local'", FrameLayout.class);
        target.toggle_cat_opendoor_local = Utils.findRequiredViewAsType(source, R.id.toggle_cat_opendoor_local, "field 'toggle_cat_opendoor_local'", ToggleButton.class);
        target.progress_cat_opendoor_local_toggle_right = Utils.findRequiredViewAsType(source, R.id.progress_cat_opendoor_local_toggle_right, "field 'progress_cat_opendoor_local_toggle_right'", ProgressBar.class);
        target.progress_cat_opendoor_local = Utils.findRequiredViewAsType(source, R.id.progress_cat_opendoor_local, "field 'progress_cat_opendoor_local'", ProgressBar.class);
        // The arrow and the error-warn container are only stored. Within this group, only
        // tv_error_warn_fail reacts to taps.
        target.iv_lock_error_warn_arrow = Utils.findRequiredViewAsType(source, R.id.iv_lock_error_warn_arrow, "field 'iv_lock_error_warn_arrow'", ImageView.class);
        target.ll_error_warn_fail_to_right = Utils.findRequiredViewAsType(source, R.id.ll_error_warn_fail_to_right, "field 'll_error_warn_fail_to_right'", LinearLayout.class);
        View view32 = Utils.findRequiredView(source, R.id.tv_error_warn_fail, "field 'tv_error_warn_fail' and method 'getBackStatus'");
        target.tv_error_warn_fail = Utils.castView(view32, R.id.tv_error_warn_fail, "field 'tv_error_warn_fail'", TextView.class);
        view7f0a0897 = view32;
        view32.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.getBackStatus();
            }
        });
        target.progress_error_warn = Utils.findRequiredViewAsType(source, R.id.progress_error_warn, "field 'progress_error_warn'", ProgressBar.class);
        // The share-record icon and its toggle call two different handlers, onShareRecord and
        // shareRecordEnable. The row rl_share_record is stored without a listener.
        View view33 = Utils.findRequiredView(source, R.id.iv_share_record, "field 'iv_share_record' and method 'onShareRecord'");
        target.iv_share_record = Utils.castView(view33, R.id.iv_share_record, "field 'iv_share_record'", ImageView.class);
        view7f0a03ce = view33;
        view33.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareRecord();
            }
        });
        View view34 = Utils.findRequiredView(source, R.id.toggle_share_record, "field 'toggle_share_record' and method 'shareRecordEnable'");
        target.toggle_share_record = Utils.castView(view34, R.id.toggle_share_record, "field 'toggle_share_record'", ToggleButton.class);
        view7f0a07fc = view34;
        view34.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.shareRecordEnable();
            }
        });
        target.rl_share_record = Utils.findRequiredViewAsType(source, R.id.rl_share_record, "field 'rl_share_record'", RelativeLayout.class);
        target.tv_lock_error_warn = Utils.findRequiredViewAsType(source, R.id.tv_lock_error_warn, "field 'tv_lock_error_warn'", TextView.class);
        // This is a method-only binding: the description names just the handler and nothing is
        // written into the activity. This class's field is therefore the only stored reference to
        // rl_device_name, and unbind needs it to detach the listener.
        view7f0a064b = Utils.findRequiredView(source, R.id.rl_device_name, "method 'onNameClicked'");
        view7f0a064b.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNameClicked();
            }
        });
        view7f0a062a = Utils.findRequiredView(source, R.id.rl_about, "method 'onAboutClicked'");
        view7f0a062a.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAboutClicked();
            }
        });
        // This is the last lookup. An exception at any earlier lookup means this listener and any
        // others after the failure point are never attached.
        view7f0a067a = Utils.findRequiredView(source, R.id.rl_legal_information, "method 'enterLegalInformationClicked'");
        view7f0a067a.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enterLegalInformationClicked();
            }
        });
    }

    /**
     * Copies the target into a local and nulls the stored one before any clearing. A second call
     * then finds null and throws IllegalStateException with "Bindings already cleared." instead of
     * clearing again.
     */
    @Override
    public void unbind() {
        LockSettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls each activity field the constructor assigned, in the same order, so the activity
        // no longer holds those views. Activity code that reads one of these fields after unbind
        // gets null. A field added to the constructor needs a matching line here, or it keeps its
        // view.
        target.titlebar = null;
        target.tv_lock_name = null;
        target.tv_center_name = null;
        target.rl_temp_pwd = null;
        target.rl_intelligent_key = null;
        target.rl_nfc_key = null;
        target.tv_nfc_key_count = null;
        target.rl_history_data = null;
        target.tv_pwd_count = null;
        target.tv_intelligent_key_count = null;
        target.rl_unbind = null;
        target.rl_connect_type = null;
        target.toggle_notify = null;
        target.rl_stress_fp = null;
        target.tv_geo_hint = null;
        target.tv_gps_msg = null;
        target.tv_inet_hint = null;
        target.tv_wifi_msg = null;
        target.rl_gps_msg = null;
        target.rl_wifi_msg = null;
        target.rl_family_record = null;
        target.rl_quality_guarantee = null;
        target.tv_stress_fp_state = null;
        target.tv_stress_fp_warn = null;
        target.rl_voice_message = null;
        target.tv_voice_message_fail = null;
        target.rl_set_lock_voice = null;
        target.rl_set_back_lock = null;
        target.progress_back_lock = null;
        target.tv_back_lock_fail = null;
        target.toggle_back_lock = null;
        target.fl_toggle_back_lock = null;
        target.progress_back_lock_toggle_right = null;
        target.progress_back_lock_toggle_left = null;
        target.tv_back_lock_fail_to_right = null;
        target.img_oval_ota_lock = null;
        target.tv_ota_up_to_date = null;
        target.rl_lock_ota = null;
        target.rl_set_lock_local_warn_new = null;
        target.rl_set_lock_local_warn = null;
        target.progress_local_warn = null;
        target.tv_local_warn_fail = null;
        target.toggle_local_warn = null;
        target.fl_toggle_local_warn = null;
        target.progress_local_warn_toggle_right = null;
        target.progress_local_warn_toggle_left = null;
        target.tv_local_warn_fail_to_right = null;
        target.iv_msg_anotation = null;
        target.iv_electronic_locked = null;
        target.rl_telephone_alarm = null;
        target.view_lock_setting_line = null;
        target.rl_value_added_services = null;
        target.rl_lock_theme_set = null;
        target.rl_lock_basics_set = null;
        target.rl_set_lock_error_warn = null;
        target.tv_error_num = null;
        target.rl_set_cat_opendoor = null;
        target.iv_electronic_cat = null;
        target.tv_cat_opendoor_fail = null;
        target.fl_toggle_cat_opendoor = null;
        target.toggle_cat_opendoor = null;
        target.progress_cat_opendoor_toggle_right = null;
        target.progress_cat_opendoor = null;
        target.rl_set_cat_opendoor_local = null;
        target.iv_electronic_cat_local = null;
        target.tv_cat_opendoor_fail_local = null;
        target.fl_toggle_cat_opendoor_local = null;
        target.toggle_cat_opendoor_local = null;
        target.progress_cat_opendoor_local_toggle_right = null;
        target.progress_cat_opendoor_local = null;
        target.iv_lock_error_warn_arrow = null;
        target.ll_error_warn_fail_to_right = null;
        target.tv_error_warn_fail = null;
        target.progress_error_warn = null;
        target.iv_share_record = null;
        target.toggle_share_record = null;
        target.rl_share_record = null;
        target.tv_lock_error_warn = null;

        // Removing each listener drops the anonymous listener's reference to the activity, so
        // later clicks on these views call nothing. None of these fields can be null here, because
        // a constructor that returned has set all 38. A new listener needs its own pair of lines
        // here as well, or it stays attached and keeps calling the activity after unbind.
        view7f0a06df.setOnClickListener(null);
        view7f0a06df = null;
        view7f0a066a.setOnClickListener(null);
        view7f0a066a = null;
        view7f0a06a3.setOnClickListener(null);
        view7f0a06a3 = null;
        view7f0a0665.setOnClickListener(null);
        view7f0a0665 = null;
        view7f0a06e4.setOnClickListener(null);
        view7f0a06e4 = null;
        view7f0a0643.setOnClickListener(null);
        view7f0a0643 = null;
        view7f0a06d5.setOnClickListener(null);
        view7f0a06d5 = null;
        view7f0a065f.setOnClickListener(null);
        view7f0a065f = null;
        view7f0a06f8.setOnClickListener(null);
        view7f0a06f8 = null;
        view7f0a0657.setOnClickListener(null);
        view7f0a0657 = null;
        view7f0a06b6.setOnClickListener(null);
        view7f0a06b6 = null;
        view7f0a06f1.setOnClickListener(null);
        view7f0a06f1 = null;
        view7f0a06cf.setOnClickListener(null);
        view7f0a06cf = null;
        view7f0a0839.setOnClickListener(null);
        view7f0a0839 = null;
        view7f0a07ef.setOnClickListener(null);
        view7f0a07ef = null;
        view7f0a083a.setOnClickListener(null);
        view7f0a083a = null;
        view7f0a068e.setOnClickListener(null);
        view7f0a068e = null;
        view7f0a06ce.setOnClickListener(null);
        view7f0a06ce = null;
        view7f0a08e7.setOnClickListener(null);
        view7f0a08e7 = null;
        view7f0a07f5.setOnClickListener(null);
        view7f0a07f5 = null;
        view7f0a08e8.setOnClickListener(null);
        view7f0a08e8 = null;
        view7f0a0383.setOnClickListener(null);
        view7f0a0383 = null;
        view7f0a032c.setOnClickListener(null);
        view7f0a032c = null;
        view7f0a06dc.setOnClickListener(null);
        view7f0a06dc = null;
        view7f0a06ed.setOnClickListener(null);
        view7f0a06ed = null;
        view7f0a068f.setOnClickListener(null);
        view7f0a068f = null;
        view7f0a0687.setOnClickListener(null);
        view7f0a0687 = null;
        view7f0a06cc.setOnClickListener(null);
        view7f0a06cc = null;
        view7f0a032a.setOnClickListener(null);
        view7f0a032a = null;
        view7f0a085f.setOnClickListener(null);
        view7f0a085f = null;
        view7f0a032b.setOnClickListener(null);
        view7f0a032b = null;
        view7f0a0860.setOnClickListener(null);
        view7f0a0860 = null;
        view7f0a0897.setOnClickListener(null);
        view7f0a0897 = null;
        view7f0a03ce.setOnClickListener(null);
        view7f0a03ce = null;
        view7f0a07fc.setOnClickListener(null);
        view7f0a07fc = null;
        // These last three pairs clear the method-only bindings for rl_device_name, rl_about and
        // rl_legal_information, whose views the activity never held in fields.
        view7f0a064b.setOnClickListener(null);
        view7f0a064b = null;
        view7f0a062a.setOnClickListener(null);
        view7f0a062a = null;
        view7f0a067a.setOnClickListener(null);
        view7f0a067a = null;
    }
}
