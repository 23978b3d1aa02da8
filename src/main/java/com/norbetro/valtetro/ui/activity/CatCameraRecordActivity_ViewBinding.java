/*
 * Binds CatCameraRecordActivity's layout views to the activity's fields and connects click
 * listeners on thirteen of those views to the activity's no-argument handler methods, through
 * ButterKnife's Unbinder interface. The constructor finds each view by id under a root view and
 * casts it to the field's type. For each clickable view it also stores the view in a private field
 * of this class and attaches a debounced listener. unbind() reverses both steps, clearing the
 * activity's fields and detaching the listeners, and may run only once per binding.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CircleImageView;
import com.norbetro.valtetro.customview.CustomBezierView;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.LooperLoadingView;
import com.norbetro.valtetro.view.MyProgressBarView;
import com.norbetro.valtetro.view.refreshlayout.HorizontalRefreshLayout;
import com.norbetro.valtetro.view.swipeview.CustomRecycleView;

import net.qiujuer.genius.ui.widget.Button;

/**
 * Each instance serves one activity for one binding; it has no use after unbind().
 */
public class CatCameraRecordActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled and whose handlers the listeners call; unbind() sets it to
   * null, and that null is how a second unbind() call is detected.
   */
  private CatCameraRecordActivity target;

  /**
   * Each of these thirteen fields holds a view that received a click listener, kept only so
   * unbind() can remove that listener; views bound without a handler are not held here.
   */
  private View view2131755382;

  private View view2131756515;

  private View view2131756518;

  private View view2131756529;

  private View view2131756533;

  private View view2131756535;

  private View view2131756538;

  private View view2131756541;

  private View view2131756543;

  private View view2131756547;

  private View view2131756548;

  private View view2131756552;

  private View view2131756557;

  /**
   * Searches the window's decor view, so ids are looked up across the whole window; the content
   * view must already be set, or the required lookups fail and the constructor throws.
   */
  public CatCameraRecordActivity_ViewBinding(CatCameraRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because the anonymous listeners below capture it. If any lookup throws,
   * construction stops partway: fields assigned before that point stay set and no Unbinder is
   * returned.
   */
  public CatCameraRecordActivity_ViewBinding(final CatCameraRecordActivity target, View source) {
    this.target = target;

    // Scratch reference reused for every view that is both a field and a click source.
    View view;
    // findRequiredViewAsType finds and casts in one call; a missing id or a view of another class
    // raises IllegalStateException whose message includes the quoted description, e.g. "field
    // 'iv_video_logo'".
    target.iv_video_logo = Utils.findRequiredViewAsType(source, R.id.iv_video_logo, "field 'iv_video_logo'", ImageView.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.iv_left = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'iv_left'", ImageView.class);
    target.iv_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'iv_right'", ImageView.class);
    target.tv_left = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tv_left'", TextView.class);
    target.tv_right = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tv_right'", TextView.class);
    // No class argument: line is declared as a plain View, so no cast is needed.
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.relay_background = Utils.findRequiredViewAsType(source, R.id.relay_background, "field 'relay_background'", RelativeLayout.class);
    // Lookup and cast are split here so the same View reference can be cast for the field, saved
    // and given a listener; the description names both the field and the handler so a failed
    // lookup reports each.
    view = Utils.findRequiredView(source, R.id.pb, "field 'myProgressBar' and method 'setPercentage'");
    // castView only checks the class; the id and description are passed again only for its error
    // message.
    target.myProgressBar = Utils.castView(view, R.id.pb, "field 'myProgressBar'", MyProgressBarView.class);
    view2131755382 = view;
    // ButterKnife's DebouncingOnClickListener drops clicks that arrive before the main thread runs
    // again after an accepted click, and its guard is shared by all such listeners, so a quick tap
    // on a second bound button in the same frame is ignored too. The View argument is unused
    // because the handler takes none.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPercentage();
      }
    });
    target.custom_looper = Utils.findRequiredViewAsType(source, R.id.custom_looper, "field 'custom_looper'", LooperLoadingView.class);
    target.custom_download = Utils.findRequiredViewAsType(source, R.id.custom_download, "field 'custom_download'", CustomBezierView.class);
    target.rl_empty = Utils.findRequiredViewAsType(source, R.id.rl_empty, "field 'rl_empty'", RelativeLayout.class);
    target.fl_video_container = Utils.findRequiredViewAsType(source, R.id.fl_video_container, "field 'fl_video_container'", FrameLayout.class);
    // The video container is both kept as a field and made clickable, so a tap anywhere on it
    // calls onVideoViewClicked().
    view = Utils.findRequiredView(source, R.id.rl_video_view, "field 'rl_video_view' and method 'onVideoViewClicked'");
    target.rl_video_view = Utils.castView(view, R.id.rl_video_view, "field 'rl_video_view'", RelativeLayout.class);
    view2131756515 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_video_back, "field 'iv_video_back' and method 'onVideoBackClicked'");
    target.iv_video_back = Utils.castView(view, R.id.iv_video_back, "field 'iv_video_back'", ImageView.class);
    view2131756518 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoBackClicked();
      }
    });
    target.rl_record_function_area = Utils.findRequiredViewAsType(source, R.id.rl_record_function_area, "field 'rl_record_function_area'", RelativeLayout.class);
    target.rl_full_screen_control_bar = Utils.findRequiredViewAsType(source, R.id.rl_full_screen_control_bar, "field 'rl_full_screen_control_bar'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_record_play_btn, "field 'iv_record_play_btn' and method 'onRecordPlayBtnClicked'");
    target.iv_record_play_btn = Utils.castView(view, R.id.iv_record_play_btn, "field 'iv_record_play_btn'", ImageView.class);
    view2131756529 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecordPlayBtnClicked();
      }
    });
    target.tv_record_played_time = Utils.findRequiredViewAsType(source, R.id.tv_record_played_time, "field 'tv_record_played_time'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_record_full_screen, "field 'iv_record_full_screen' and method 'onFullScreenBtnClicked'");
    target.iv_record_full_screen = Utils.castView(view, R.id.iv_record_full_screen, "field 'iv_record_full_screen'", ImageView.class);
    view2131756533 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFullScreenBtnClicked();
      }
    });
    // Bindings do not follow the declaration order of the saved-view fields; only the pairing
    // matters, e.g. iv_record_audio is saved in view2131756543, and unbind() detaches the listener
    // through that same field.
    view = Utils.findRequiredView(source, R.id.iv_record_audio, "field 'iv_record_audio' and method 'onAudioClicked'");
    target.iv_record_audio = Utils.castView(view, R.id.iv_record_audio, "field 'iv_record_audio'", ImageView.class);
    view2131756543 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAudioClicked();
      }
    });
    target.tv_record_total_time = Utils.findRequiredViewAsType(source, R.id.tv_record_total_time, "field 'tv_record_total_time'", TextView.class);
    target.record_seekbar = Utils.findRequiredViewAsType(source, R.id.record_seekbar, "field 'record_seekbar'", SeekBar.class);
    target.record_full_screen_seekbar = Utils.findRequiredViewAsType(source, R.id.record_full_screen_seekbar, "field 'record_full_screen_seekbar'", SeekBar.class);
    target.rl_download_video = Utils.findRequiredViewAsType(source, R.id.rl_download_video, "field 'rl_download_video'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_full_screen_play_btn, "field 'iv_full_screen_play_btn' and method 'onFullScreenPlayBtnClicked'");
    target.iv_full_screen_play_btn = Utils.castView(view, R.id.iv_full_screen_play_btn, "field 'iv_full_screen_play_btn'", ImageView.class);
    view2131756541 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFullScreenPlayBtnClicked();
      }
    });
    target.tv_record_full_screen_played_time = Utils.findRequiredViewAsType(source, R.id.tv_record_full_screen_played_time, "field 'tv_record_full_screen_played_time'", TextView.class);
    target.tv_record_full_screen_total_time = Utils.findRequiredViewAsType(source, R.id.tv_record_full_screen_total_time, "field 'tv_record_full_screen_total_time'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_full_screen_audio, "field 'iv_full_screen_audio' and method 'onFullScreenAudioClicked'");
    target.iv_full_screen_audio = Utils.castView(view, R.id.iv_full_screen_audio, "field 'iv_full_screen_audio'", ImageView.class);
    view2131756547 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFullScreenAudioClicked();
      }
    });
    target.rl_record_video_info = Utils.findRequiredViewAsType(source, R.id.rl_record_video_info, "field 'rl_record_video_info'", RelativeLayout.class);
    target.tv_kbps = Utils.findRequiredViewAsType(source, R.id.tv_kbps, "field 'tv_kbps'", TextView.class);
    target.ll_promption = Utils.findRequiredViewAsType(source, R.id.ll_promption, "field 'll_promption'", LinearLayout.class);
    // The share button is the only view routed to the generically named onViewClicked().
    view = Utils.findRequiredView(source, R.id.iv_share_btn, "field 'iv_share_btn' and method 'onViewClicked'");
    target.iv_share_btn = Utils.castView(view, R.id.iv_share_btn, "field 'iv_share_btn'", ImageView.class);
    view2131756538 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_record_play_btn_inner, "field 'iv_record_play_btn_inner' and method 'onInnerPlayBtnClicked'");
    target.iv_record_play_btn_inner = Utils.castView(view, R.id.iv_record_play_btn_inner, "field 'iv_record_play_btn_inner'", ImageView.class);
    view2131756548 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInnerPlayBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_record_half_screen, "field 'iv_record_half_screen' and method 'onHalfScreenBtnClicked'");
    target.iv_record_half_screen = Utils.castView(view, R.id.iv_record_half_screen, "field 'iv_record_half_screen'", ImageView.class);
    view2131756535 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHalfScreenBtnClicked();
      }
    });
    target.ll_loading = Utils.findRequiredViewAsType(source, R.id.ll_loading, "field 'll_loading'", LinearLayout.class);
    target.rl_face_distinguish = Utils.findRequiredViewAsType(source, R.id.rl_face_distinguish, "field 'rl_face_distinguish'", RelativeLayout.class);
    target.civ_member_portrait = Utils.findRequiredViewAsType(source, R.id.civ_member_portrait, "field 'civ_member_portrait'", CircleImageView.class);
    target.tv_video_title = Utils.findRequiredViewAsType(source, R.id.tv_video_title, "field 'tv_video_title'", TextView.class);
    target.tv_backup_prompt = Utils.findRequiredViewAsType(source, R.id.tv_backup_prompt, "field 'tv_backup_prompt'", TextView.class);
    // The field's type is Button from the net.qiujuer.genius UI library, not
    // android.widget.Button; the cast fails if the layout declares a different class for this id.
    view = Utils.findRequiredView(source, R.id.btn_remark, "field 'btn_remark' and method 'onRemarkClicked'");
    target.btn_remark = Utils.castView(view, R.id.btn_remark, "field 'btn_remark'", Button.class);
    view2131756552 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemarkClicked();
      }
    });
    target.customrecyclerView = Utils.findRequiredViewAsType(source, R.id.customrecyclerView, "field 'customrecyclerView'", CustomRecycleView.class);
    // The id here is refresh while the field is refreshLayout; the description string uses the
    // field name, so an error message shows refreshLayout.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refreshLayout'", HorizontalRefreshLayout.class);
    // The field was bound above; here its click is bound. It runs the same setPercentage() as
    // the pb view above, so either view triggers it.
    view = Utils.findRequiredView(source, R.id.rl_download_video, "method 'setPercentage'");
    // Saved in its own field because this lookup, not the earlier field binding, attached the
    // listener; unbind() needs this reference to detach it.
    view2131756557 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPercentage();
      }
    });
  }

  /**
   * Must be called at most once per binding: a second call throws. After it returns, the
   * activity's bound fields are null and no bound view calls back into it.
   */
  @Override
  public void unbind() {
    // Read into a local first so the field can be cleared before the views are released.
    CatCameraRecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work, so if a later step throws, a retry fails fast with the
    // already-cleared message.
    this.target = null;

    // Every field set by the constructor is nulled here, rl_download_video included, so the
    // activity holds no view references afterwards; code reading these fields after unbind() gets
    // null.
    target.iv_video_logo = null;
    target.progressbar = null;
    target.titlebar = null;
    target.tv_title = null;
    target.iv_left = null;
    target.iv_right = null;
    target.tv_left = null;
    target.tv_right = null;
    target.line = null;
    target.relay_background = null;
    target.myProgressBar = null;
    target.custom_looper = null;
    target.custom_download = null;
    target.rl_empty = null;
    target.fl_video_container = null;
    target.rl_video_view = null;
    target.iv_video_back = null;
    target.rl_record_function_area = null;
    target.rl_full_screen_control_bar = null;
    target.iv_record_play_btn = null;
    target.tv_record_played_time = null;
    target.iv_record_full_screen = null;
    target.iv_record_audio = null;
    target.tv_record_total_time = null;
    target.record_seekbar = null;
    target.record_full_screen_seekbar = null;
    target.rl_download_video = null;
    target.iv_full_screen_play_btn = null;
    target.tv_record_full_screen_played_time = null;
    target.tv_record_full_screen_total_time = null;
    target.iv_full_screen_audio = null;
    target.rl_record_video_info = null;
    target.tv_kbps = null;
    target.ll_promption = null;
    target.iv_share_btn = null;
    target.iv_record_play_btn_inner = null;
    target.iv_record_half_screen = null;
    target.ll_loading = null;
    target.rl_face_distinguish = null;
    target.civ_member_portrait = null;
    target.tv_video_title = null;
    target.tv_backup_prompt = null;
    target.btn_remark = null;
    target.customrecyclerView = null;
    target.refreshLayout = null;

    // Detaching each listener drops the anonymous listener objects, which reach the activity
    // through the captured target; each saved view field is then nulled. The listener on
    // rl_download_video is removed through view2131756557 even though the activity's field for it
    // was already cleared above.
    view2131755382.setOnClickListener(null);
    view2131755382 = null;
    view2131756515.setOnClickListener(null);
    view2131756515 = null;
    view2131756518.setOnClickListener(null);
    view2131756518 = null;
    view2131756529.setOnClickListener(null);
    view2131756529 = null;
    view2131756533.setOnClickListener(null);
    view2131756533 = null;
    view2131756543.setOnClickListener(null);
    view2131756543 = null;
    view2131756541.setOnClickListener(null);
    view2131756541 = null;
    view2131756547.setOnClickListener(null);
    view2131756547 = null;
    view2131756538.setOnClickListener(null);
    view2131756538 = null;
    view2131756548.setOnClickListener(null);
    view2131756548 = null;
    view2131756535.setOnClickListener(null);
    view2131756535 = null;
    view2131756552.setOnClickListener(null);
    view2131756552 = null;
    view2131756557.setOnClickListener(null);
    view2131756557 = null;
  }
}
