/*
 * Wires CatCameraDetailActivityOld's video, control-bar, full-screen, history and member-list
 * views to its fields, and sends taps on fifteen views to its handler methods. The two-argument
 * constructor looks up each id under source in one pass and casts each view to the field's
 * declared type. It raises an error on the first id that is missing or mismatched. It then puts a
 * debouncing click listener on each clickable view and remembers that view in a private field.
 * unbind nulls every activity field, then uses those private references to detach each listener,
 * and may run only once.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.Button;

public class CatCameraDetailActivityOld_ViewBinding implements Unbinder {
  private CatCameraDetailActivityOld target;

  /**
   * Each of these fields holds a view that received a click listener, so unbind can still detach
   * it after the matching activity field has been nulled. The view held by
   * ivFullScreenScreenshotView has no activity field at all.
   */
  private View rlVideoViewView;
  private View ivVideoBackView;
  private View ivLivePlayBtnView;
  private View btnWarningActionView;
  private View ivFullScreenPlayBtnView;
  private View ivFullScreenRecordBtnView;
  private View ivFullScreenAudioView;
  private View ivPlayView;
  private View ivHignDefinitionView;
  private View ivAudioBtnView;
  private View ivRecordView;
  private View ivScreenshotView;
  private View rlHistoryView;
  private View ivFullScreenView;
  private View ivFullScreenScreenshotView;

  public CatCameraDetailActivityOld_ViewBinding(CatCameraDetailActivityOld target) {
    // Uses the window's decor view as the search root, so it finds the views only once the
    // activity's layout has been set.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source is the root searched for every id, so a caller may pass any view that contains these
   * ids, not only the window.
   */
  public CatCameraDetailActivityOld_ViewBinding(final CatCameraDetailActivityOld target,
      View source) {
    this.target = target;

    // Lookups run one after another. If one fails, it throws with the fields before it already set
    // on the activity and the ones after it left unset.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.fl_video_container = Utils.findRequiredViewAsType(source, R.id.fl_video_container, "field 'fl_video_container'", FrameLayout.class);
    // The local view is reused for every clickable lookup, so each result is copied to its private
    // field before the next lookup overwrites it.
    View view = Utils.findRequiredView(source, R.id.rl_video_view, "field 'rl_video_view' and method 'onVideoViewClicked'");
    target.rl_video_view = Utils.castView(view, R.id.rl_video_view, "field 'rl_video_view'", RelativeLayout.class);
    rlVideoViewView = view;
    // Anonymous listeners capture the final target parameter, so nulling this.target does not
    // reach them. They can call the activity until unbind removes them from their views.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoViewClicked();
      }
    });
    // Same find, cast, remember and listen sequence as above, which every clickable view below
    // follows.
    view = Utils.findRequiredView(source, R.id.iv_video_back, "field 'iv_video_back' and method 'onVideoBackClicked'");
    target.iv_video_back = Utils.castView(view, R.id.iv_video_back, "field 'iv_video_back'", ImageView.class);
    ivVideoBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoBackClicked();
      }
    });
    // rl_live_video_info and rl_live_video_infos are separate ids with separate fields, and each
    // must exist in the layout.
    target.rl_live_video_info = Utils.findRequiredViewAsType(source, R.id.rl_live_video_info, "field 'rl_live_video_info'", RelativeLayout.class);
    target.rl_live_video_infos = Utils.findRequiredViewAsType(source, R.id.rl_live_video_infos, "field 'rl_live_video_infos'", RelativeLayout.class);
    target.iv_battery = Utils.findRequiredViewAsType(source, R.id.iv_battery, "field 'iv_battery'", ImageView.class);
    target.iv_wifi_info = Utils.findRequiredViewAsType(source, R.id.iv_wifi_info, "field 'iv_wifi_info'", ImageView.class);
    target.tv_video_rate = Utils.findRequiredViewAsType(source, R.id.tv_video_rate, "field 'tv_video_rate'", TextView.class);
    target.iv_video_logo = Utils.findRequiredViewAsType(source, R.id.iv_video_logo, "field 'iv_video_logo'", ImageView.class);
    // iv_live_play_btn calls onPlayVideoClicked, while iv_play further down calls
    // onPlayVideoClicked2, so the two play controls reach separate methods.
    view = Utils.findRequiredView(source, R.id.iv_live_play_btn, "field 'iv_live_play_btn' and method 'onPlayVideoClicked'");
    target.iv_live_play_btn = Utils.castView(view, R.id.iv_live_play_btn, "field 'iv_live_play_btn'", ImageView.class);
    ivLivePlayBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayVideoClicked();
      }
    });
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
    target.iv_warning_prompt = Utils.findRequiredViewAsType(source, R.id.iv_warning_prompt, "field 'iv_warning_prompt'", ImageView.class);
    // Cast to the Genius UI Button imported at the top, not android.widget.Button, so the layout
    // must use that widget for the cast to pass.
    view = Utils.findRequiredView(source, R.id.btn_warning_action, "field 'btn_warning_action' and method 'onWarningActionBtnClicked'");
    target.btn_warning_action = Utils.castView(view, R.id.btn_warning_action, "field 'btn_warning_action'", Button.class);
    btnWarningActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWarningActionBtnClicked();
      }
    });
    // In the full-screen control bar, the play, record and audio icons get listeners here. The
    // talk icon is field-only, and the definition icon's listener is added later.
    target.rl_full_screen_control_bar = Utils.findRequiredViewAsType(source, R.id.rl_full_screen_control_bar, "field 'rl_full_screen_control_bar'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_full_screen_play_btn, "field 'iv_full_screen_play_btn' and method 'onFullScreenPlayBtnClicked'");
    target.iv_full_screen_play_btn = Utils.castView(view, R.id.iv_full_screen_play_btn, "field 'iv_full_screen_play_btn'", ImageView.class);
    ivFullScreenPlayBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFullScreenPlayBtnClicked();
      }
    });
    target.iv_full_screen_talk_btn = Utils.findRequiredViewAsType(source, R.id.iv_full_screen_talk_btn, "field 'iv_full_screen_talk_btn'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_full_screen_record_btn, "field 'iv_full_screen_record_btn' and method 'onFullScreenRecordBtnClicked'");
    target.iv_full_screen_record_btn = Utils.castView(view, R.id.iv_full_screen_record_btn, "field 'iv_full_screen_record_btn'", ImageView.class);
    ivFullScreenRecordBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFullScreenRecordBtnClicked();
      }
    });
    // Only the field is set here. The listener for this id is added by a separate lookup near the
    // end, which finds the same view object.
    target.iv_full_screen_definition = Utils.findRequiredViewAsType(source, R.id.iv_full_screen_definition, "field 'iv_full_screen_definition'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_full_screen_audio, "field 'iv_full_screen_audio' and method 'onFullScreenAudioClicked'");
    target.iv_full_screen_audio = Utils.castView(view, R.id.iv_full_screen_audio, "field 'iv_full_screen_audio'", ImageView.class);
    ivFullScreenAudioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFullScreenAudioClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'iv_play' and method 'onPlayVideoClicked2'");
    target.iv_play = Utils.castView(view, R.id.iv_play, "field 'iv_play'", ImageView.class);
    ivPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayVideoClicked2();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_hign_definition, "field 'iv_hign_definition' and method 'onHighDefinitionClicked'");
    target.iv_hign_definition = Utils.castView(view, R.id.iv_hign_definition, "field 'iv_hign_definition'", ImageView.class);
    ivHignDefinitionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHighDefinitionClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_audio_btn, "field 'iv_audio_btn' and method 'onAudioBtnClicked'");
    target.iv_audio_btn = Utils.castView(view, R.id.iv_audio_btn, "field 'iv_audio_btn'", ImageView.class);
    ivAudioBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAudioBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_record, "field 'iv_record' and method 'onRecordClicked'");
    target.iv_record = Utils.castView(view, R.id.iv_record, "field 'iv_record'", ImageView.class);
    ivRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecordClicked();
      }
    });
    // iv_talking is field-only, so taps on it reach no handler through this binding.
    target.iv_talking = Utils.findRequiredViewAsType(source, R.id.iv_talking, "field 'iv_talking'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_screenshot, "field 'iv_screenshot' and method 'onScreenshotClicked'");
    target.iv_screenshot = Utils.castView(view, R.id.iv_screenshot, "field 'iv_screenshot'", ImageView.class);
    ivScreenshotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScreenshotClicked();
      }
    });
    target.ll_promption = Utils.findRequiredViewAsType(source, R.id.ll_promption, "field 'll_promption'", LinearLayout.class);
    target.ll_HD_full = Utils.findRequiredViewAsType(source, R.id.ll_HD_full, "field 'll_HD_full'", LinearLayout.class);
    target.ll_function_area = Utils.findRequiredViewAsType(source, R.id.ll_function_area, "field 'll_function_area'", LinearLayout.class);
    // The rl_history container is itself clickable and sends taps to onHistoryClicked.
    view = Utils.findRequiredView(source, R.id.rl_history, "field 'rl_history' and method 'onHistoryClicked'");
    target.rl_history = Utils.castView(view, R.id.rl_history, "field 'rl_history'", RelativeLayout.class);
    rlHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHistoryClicked();
      }
    });
    // The cast requires a RecyclerView under ll_member_container in the layout, and any other view
    // type fails the binding.
    target.ll_member_container = Utils.findRequiredViewAsType(source, R.id.ll_member_container, "field 'll_member_container'", RecyclerView.class);
    target.tv_protected_time = Utils.findRequiredViewAsType(source, R.id.tv_protected_time, "field 'tv_protected_time'", TextView.class);
    target.rl_layoutmember = Utils.findRequiredViewAsType(source, R.id.rl_layoutmember, "field 'rl_layoutmember'", RelativeLayout.class);
    target.tv_record = Utils.findRequiredViewAsType(source, R.id.tv_record, "field 'tv_record'", TextView.class);
    target.ll_record = Utils.findRequiredViewAsType(source, R.id.ll_record, "field 'll_record'", LinearLayout.class);
    target.tv_record_2 = Utils.findRequiredViewAsType(source, R.id.tv_record_2, "field 'tv_record_2'", TextView.class);
    // textView6 is the last field-only lookup; the two lookups after it exist only to attach click
    // listeners.
    target.textView6 = Utils.findRequiredViewAsType(source, R.id.textView6, "field 'textView6'", TextView.class);
    // iv_full_screen_definition also carries onFullScreenClicked, as the activity annotates it.
    view = Utils.findRequiredView(source, R.id.iv_full_screen_definition, "method 'onFullScreenClicked'");
    ivFullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFullScreenClicked();
      }
    });
    // This view is found only for its click method and has no activity field.
    view = Utils.findRequiredView(source, R.id.iv_full_screen_screenshot, "method 'onFullScreenScreenshot'");
    ivFullScreenScreenshotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFullScreenScreenshot();
      }
    });
  }

  @Override
  public void unbind() {
    CatCameraDetailActivityOld target = this.target;
    // Checked before anything is cleared, so a repeated unbind throws without touching any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled first so the activity stops holding views. The listeners are detached
    // afterward through this binding's own references.
    target.titlebar = null;
    target.fl_video_container = null;
    target.rl_video_view = null;
    target.iv_video_back = null;
    target.rl_live_video_info = null;
    target.rl_live_video_infos = null;
    target.iv_battery = null;
    target.iv_wifi_info = null;
    target.tv_video_rate = null;
    target.iv_video_logo = null;
    target.iv_live_play_btn = null;
    target.progressbar = null;
    target.iv_warning_prompt = null;
    target.btn_warning_action = null;
    target.rl_full_screen_control_bar = null;
    target.iv_full_screen_play_btn = null;
    target.iv_full_screen_talk_btn = null;
    target.iv_full_screen_record_btn = null;
    target.iv_full_screen_definition = null;
    target.iv_full_screen_audio = null;
    target.iv_play = null;
    target.iv_hign_definition = null;
    target.iv_audio_btn = null;
    target.iv_record = null;
    target.iv_talking = null;
    target.iv_screenshot = null;
    target.ll_promption = null;
    target.ll_HD_full = null;
    target.ll_function_area = null;
    target.rl_history = null;
    target.ll_member_container = null;
    target.tv_protected_time = null;
    target.rl_layoutmember = null;
    target.tv_record = null;
    target.ll_record = null;
    target.tv_record_2 = null;
    target.textView6 = null;

    // Each listener holds the activity, so each must come off its view. Otherwise a view kept
    // alive elsewhere would keep the activity reachable and could still call its handlers.
    rlVideoViewView.setOnClickListener(null);
    rlVideoViewView = null;
    ivVideoBackView.setOnClickListener(null);
    ivVideoBackView = null;
    ivLivePlayBtnView.setOnClickListener(null);
    ivLivePlayBtnView = null;
    btnWarningActionView.setOnClickListener(null);
    btnWarningActionView = null;
    ivFullScreenPlayBtnView.setOnClickListener(null);
    ivFullScreenPlayBtnView = null;
    ivFullScreenRecordBtnView.setOnClickListener(null);
    ivFullScreenRecordBtnView = null;
    ivFullScreenAudioView.setOnClickListener(null);
    ivFullScreenAudioView = null;
    ivPlayView.setOnClickListener(null);
    ivPlayView = null;
    ivHignDefinitionView.setOnClickListener(null);
    ivHignDefinitionView = null;
    ivAudioBtnView.setOnClickListener(null);
    ivAudioBtnView = null;
    ivRecordView.setOnClickListener(null);
    ivRecordView = null;
    ivScreenshotView.setOnClickListener(null);
    ivScreenshotView = null;
    rlHistoryView.setOnClickListener(null);
    rlHistoryView = null;
    // ivFullScreenView refers to the same view as iv_full_screen_definition, so this removes the
    // listener that the field reset above left in place.
    ivFullScreenView.setOnClickListener(null);
    ivFullScreenView = null;
    // Detached last. With no activity field, this reference is the binding's only link to the
    // full-screen screenshot view.
    ivFullScreenScreenshotView.setOnClickListener(null);
    ivFullScreenScreenshotView = null;
  }
}
