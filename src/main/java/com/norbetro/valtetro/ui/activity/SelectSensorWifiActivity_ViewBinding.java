/*
 * Binds the views and click handlers of SelectSensorWifiActivity for ButterKnife. The constructor
 * finds each view under the source root, assigns the activity's fields and attaches debouncing
 * click listeners that call uploadGeoAndWifi and showWifiDialog. unbind clears the fields and
 * listeners, and it may run only once.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.Button;

public class SelectSensorWifiActivity_ViewBinding implements Unbinder {
  private SelectSensorWifiActivity target;

  private View view7f0a00d1;

  private View view7f0a06f7;

  /**
   * Searches the activity's window decor view, so the layout must already be set, as onCreate does
   * before binding.
   */
  public SelectSensorWifiActivity_ViewBinding(SelectSensorWifiActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SelectSensorWifiActivity_ViewBinding(final SelectSensorWifiActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a wrong view type throws, with the quoted description in the message.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.tv_wifi_name = Utils.findRequiredViewAsType(source, R.id.tv_wifi_name, "field 'tv_wifi_name'", TextView.class);
    target.iv_arrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'iv_arrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_next_step, "field 'btn_next_step' and method 'uploadGeoAndWifi'");
    target.btn_next_step = Utils.castView(view, R.id.btn_next_step, "field 'btn_next_step'", Button.class);
    // The clickable views are kept so that unbind can remove their listeners.
    view7f0a00d1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadGeoAndWifi();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_wifi_list, "field 'rl_wifi_list' and method 'showWifiDialog'");
    target.rl_wifi_list = Utils.castView(view, R.id.rl_wifi_list, "field 'rl_wifi_list'", RelativeLayout.class);
    view7f0a06f7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showWifiDialog();
      }
    });
  }

  @Override
  public void unbind() {
    SelectSensorWifiActivity target = this.target;
    // A second call throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.tv_wifi_name = null;
    target.iv_arrow = null;
    target.btn_next_step = null;
    target.rl_wifi_list = null;

    view7f0a00d1.setOnClickListener(null);
    view7f0a00d1 = null;
    view7f0a06f7.setOnClickListener(null);
    view7f0a06f7 = null;
  }
}
