/*
 * Attaches the views of the activity's layout to the activity's fields and routes clicks on six of
 * them to the activity's setter methods. The constructor looks up each view by id, stores it in
 * its target field, and keeps each clickable view in a private field as well. unbind later uses
 * those saved views to remove the listeners. Construct once, then call unbind once. A second
 * unbind throws IllegalStateException.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.ToggleButton;

public class CatCameraLocalSettingActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes it the marker for whether the bindings were already
   * cleared.
   */
  private CatCameraLocalSettingActivity target;

  /**
   * Each of the six private View fields keeps one clickable view found in the constructor, so
   * unbind can remove its listener after the target's fields are cleared.
   */
  private View viewLocalVoiceToggle;

  private View viewPhoneAlarmToggle;

  private View viewPhonePushTime;

  private View viewBodyDetectionToggle;

  private View viewBodyDetectionSensitivity;

  private View viewScreenAutoLightToggle;

  public CatCameraLocalSettingActivity_ViewBinding(CatCameraLocalSettingActivity target) {
    // Searches the whole window decor view, so the activity's content view must already be set
    // when this runs, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public CatCameraLocalSettingActivity_ViewBinding(final CatCameraLocalSettingActivity target,
      View source) {
    this.target = target;

    View view;
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    // The lookup and the cast are separate steps so that one view both fills the field and gets
    // the listener. The description string names both the field and the method and appears in the
    // error if the id is missing.
    view = Utils.findRequiredView(source, R.id.cat_camera_local_voice_toggle, "field 'cat_camera_local_voice_toggle' and method 'setLocalVoiceAlarm'");
    target.cat_camera_local_voice_toggle = Utils.castView(view, R.id.cat_camera_local_voice_toggle, "field 'cat_camera_local_voice_toggle'", ToggleButton.class);
    viewLocalVoiceToggle = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous click's
    // reset has run, so a quick double tap calls setLocalVoiceAlarm once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLocalVoiceAlarm();
      }
    });
    view = Utils.findRequiredView(source, R.id.cat_camera_phone_alarm_toggle, "field 'cat_camera_phone_alarm_toggle' and method 'setPhoneAlarm'");
    target.cat_camera_phone_alarm_toggle = Utils.castView(view, R.id.cat_camera_phone_alarm_toggle, "field 'cat_camera_phone_alarm_toggle'", ToggleButton.class);
    viewPhoneAlarmToggle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPhoneAlarm();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_cat_camera_phone_push_time, "field 'rl_cat_camera_phone_push_time' and method 'setPhonePushTime'");
    target.rl_cat_camera_phone_push_time = Utils.castView(view, R.id.rl_cat_camera_phone_push_time, "field 'rl_cat_camera_phone_push_time'", RelativeLayout.class);
    viewPhonePushTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPhonePushTime();
      }
    });
    // This text view only shows the chosen push time. It has no listener, because taps land on the
    // surrounding layout bound above.
    target.tv_cat_camera_phone_push_time = Utils.findRequiredViewAsType(source, R.id.tv_cat_camera_phone_push_time, "field 'tv_cat_camera_phone_push_time'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cat_camera_body_detection_toggle, "field 'cat_camera_body_detection_toggle' and method 'setBodyDetection'");
    target.cat_camera_body_detection_toggle = Utils.castView(view, R.id.cat_camera_body_detection_toggle, "field 'cat_camera_body_detection_toggle'", ToggleButton.class);
    viewBodyDetectionToggle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setBodyDetection();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_cat_camera_body_detection_sensitivity, "field 'rl_cat_camera_body_detection_sensitivity' and method 'setBodyDetectionSensitivity'");
    target.rl_cat_camera_body_detection_sensitivity = Utils.castView(view, R.id.rl_cat_camera_body_detection_sensitivity, "field 'rl_cat_camera_body_detection_sensitivity'", RelativeLayout.class);
    viewBodyDetectionSensitivity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setBodyDetectionSensitivity();
      }
    });
    target.tv_cat_camera_body_detection_sensitivity = Utils.findRequiredViewAsType(source, R.id.tv_cat_camera_body_detection_sensitivity, "field 'tv_cat_camera_body_detection_sensitivity'", TextView.class);
    // elv_detail is bound as a field only and gets no click handler here.
    target.elv_detail = Utils.findRequiredViewAsType(source, R.id.elv_detail, "field 'elv_detail'", ExpandableListView.class);
    view = Utils.findRequiredView(source, R.id.cat_camera_screen_auto_light_toggle, "field 'cat_camera_screen_auto_light_toggle' and method 'setScreenAutoLight'");
    target.cat_camera_screen_auto_light_toggle = Utils.castView(view, R.id.cat_camera_screen_auto_light_toggle, "field 'cat_camera_screen_auto_light_toggle'", ToggleButton.class);
    viewScreenAutoLightToggle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setScreenAutoLight();
      }
    });
    // The surrounding layout has no listener. Only the toggle inside it reacts to taps.
    target.rl_cat_camera_screen_auto_light = Utils.findRequiredViewAsType(source, R.id.rl_cat_camera_screen_auto_light, "field 'rl_cat_camera_screen_auto_light'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // Copies target to a local before nulling the field, so the clearing below can still reach the
    // activity while a later call sees null and throws.
    CatCameraLocalSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.cat_camera_local_voice_toggle = null;
    target.cat_camera_phone_alarm_toggle = null;
    target.rl_cat_camera_phone_push_time = null;
    target.tv_cat_camera_phone_push_time = null;
    target.cat_camera_body_detection_toggle = null;
    target.rl_cat_camera_body_detection_sensitivity = null;
    target.tv_cat_camera_body_detection_sensitivity = null;
    target.elv_detail = null;
    target.cat_camera_screen_auto_light_toggle = null;
    target.rl_cat_camera_screen_auto_light = null;

    // Each anonymous listener captures target. Clearing it from its view drops the view's
    // reference back to the activity before the saved view is released.
    viewLocalVoiceToggle.setOnClickListener(null);
    viewLocalVoiceToggle = null;
    viewPhoneAlarmToggle.setOnClickListener(null);
    viewPhoneAlarmToggle = null;
    viewPhonePushTime.setOnClickListener(null);
    viewPhonePushTime = null;
    viewBodyDetectionToggle.setOnClickListener(null);
    viewBodyDetectionToggle = null;
    viewBodyDetectionSensitivity.setOnClickListener(null);
    viewBodyDetectionSensitivity = null;
    viewScreenAutoLightToggle.setOnClickListener(null);
    viewScreenAutoLightToggle = null;
  }
}
