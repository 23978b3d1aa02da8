/*
 * Looks up each view the recording screen needs inside the given root, stores it in the activity's
 * field and wires three buttons to activity methods; unbind clears those fields and listeners
 * again. The record button is wired for touch rather than click, so the activity's onTouch sees
 * both press and release. The three button views are also kept here, so unbind can still detach
 * their listeners after the activity's fields are nulled.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.view.wave.HorizontalScaleView;
import com.norbetro.valtetro.view.wave.WaveView;

/**
 * Fills the voice-recording screen's view fields; a touch on the record button goes to onTouch,
 * replay and complete clicks to their handlers. unbind undoes both.
 */
public class LockAudioRecordActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second call is detected.
   */
  private LockAudioRecordActivity target;

  /**
   * Kept apart from the activity's fields so unbind can still reach the view to remove its
   * listener.
   */
  private View view_iv_record;

  private View view_iv_replay;

  private View view_iv_complete;

  public LockAudioRecordActivity_ViewBinding(LockAudioRecordActivity target) {
    // Binds against the window's decor view, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public LockAudioRecordActivity_ViewBinding(final LockAudioRecordActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has another type; the message names the field.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    // A single lookup serves both the field and the listener; castView then checks the view's
    // type.
    view = Utils.findRequiredView(source, R.id.iv_record, "field 'iv_record' and method 'onTouch'");
    target.iv_record = Utils.castView(view, R.id.iv_record, "field 'iv_record'", ImageView.class);
    view_iv_record = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The activity's return value decides whether the touch is consumed, as OnTouchListener
        // requires.
        return target.onTouch(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_complete, "field 'iv_complete' and method 'complete'");
    target.iv_complete = Utils.castView(view, R.id.iv_complete, "field 'iv_complete'", ImageView.class);
    view_iv_complete = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous one has
    // finished being handled, so a quick double tap calls complete once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.complete();
      }
    });
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.rl_play_gather = Utils.findRequiredViewAsType(source, R.id.rl_play_gather, "field 'rl_play_gather'", RelativeLayout.class);
    target.rl_complete_gather = Utils.findRequiredViewAsType(source, R.id.rl_complete_gather, "field 'rl_complete_gather'", RelativeLayout.class);
    target.rl_record_gather = Utils.findRequiredViewAsType(source, R.id.rl_record_gather, "field 'rl_record_gather'", RelativeLayout.class);
    target.tv_record_start = Utils.findRequiredViewAsType(source, R.id.tv_record_start, "field 'tv_record_start'", TextView.class);
    target.tv_record_complete = Utils.findRequiredViewAsType(source, R.id.tv_record_complete, "field 'tv_record_complete'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_replay, "field 'iv_replay' and method 'replaySound'");
    target.iv_replay = Utils.castView(view, R.id.iv_replay, "field 'iv_replay'", ImageView.class);
    view_iv_replay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.replaySound();
      }
    });
    target.tv_play = Utils.findRequiredViewAsType(source, R.id.tv_play, "field 'tv_play'", TextView.class);
    target.horizontalScaleView = Utils.findRequiredViewAsType(source, R.id.horizontal_scale_view, "field 'horizontalScaleView'", HorizontalScaleView.class);
    target.waveView = Utils.findRequiredViewAsType(source, R.id.wave_view, "field 'waveView'", WaveView.class);
  }

  @Override
  public void unbind() {
    LockAudioRecordActivity target = this.target;
    // Allowed once only; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields keeps the activity from reaching views after unbind.
    target.titlebar = null;
    target.iv_record = null;
    target.iv_complete = null;
    target.tv_time = null;
    target.rl_play_gather = null;
    target.rl_complete_gather = null;
    target.rl_record_gather = null;
    target.tv_record_start = null;
    target.tv_record_complete = null;
    target.iv_replay = null;
    target.tv_play = null;
    target.horizontalScaleView = null;
    target.waveView = null;

    // Detaching the listeners drops the views' references to the activity.
    view_iv_record.setOnTouchListener(null);
    view_iv_record = null;
    view_iv_replay.setOnClickListener(null);
    view_iv_replay = null;
    view_iv_complete.setOnClickListener(null);
    view_iv_complete = null;
  }
}
