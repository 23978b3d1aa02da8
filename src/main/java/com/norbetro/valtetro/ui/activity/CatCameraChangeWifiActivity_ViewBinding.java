/*
 * Connects CatCameraChangeWifiActivity's fields to views found by id in its layout, and sends taps
 * on btn_change_wifi to enterChangeWifi. The constructor does every lookup and the listener setup
 * in one pass, and fails on the first id that is missing or has the wrong type. unbind undoes this
 * by nulling the activity's fields and detaching the click listener. It may run only once per
 * binding, and a second call throws.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.ColorArcProgressBar;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.Button;

public class CatCameraChangeWifiActivity_ViewBinding implements Unbinder {
  private CatCameraChangeWifiActivity target;

  /**
   * Kept separately because unbind nulls target.btn_change_wifi before it detaches the listener,
   * so this is the only reference left that reaches the button.
   */
  private View btnChangeWifiView;

  public CatCameraChangeWifiActivity_ViewBinding(CatCameraChangeWifiActivity target) {
    // Searching from the window's decor view covers the whole content, so this must run after the
    // activity has set its layout, or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  public CatCameraChangeWifiActivity_ViewBinding(final CatCameraChangeWifiActivity target,
      View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.tv_wifi_name = Utils.findRequiredViewAsType(source, R.id.tv_wifi_name, "field 'tv_wifi_name'", TextView.class);
    target.tv_ip_name = Utils.findRequiredViewAsType(source, R.id.tv_ip_name, "field 'tv_ip_name'", TextView.class);
    target.tv_mac_name = Utils.findRequiredViewAsType(source, R.id.tv_mac_name, "field 'tv_mac_name'", TextView.class);
    // The description names both the field and the click method, so the error for a missing id
    // reports both uses.
    View view = Utils.findRequiredView(source, R.id.btn_change_wifi, "field 'btn_change_wifi' and method 'enterChangeWifi'");
    target.btn_change_wifi = Utils.castView(view, R.id.btn_change_wifi, "field 'btn_change_wifi'", Button.class);
    btnChangeWifiView = view;
    // The debouncing listener drops rapid repeat taps, so a double tap calls enterChangeWifi once.
    // It calls through the final target parameter, not this.target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enterChangeWifi();
      }
    });
    target.custom_color_arc_progress_bar = Utils.findRequiredViewAsType(source, R.id.custom_color_arc_progress_bar, "field 'custom_color_arc_progress_bar'", ColorArcProgressBar.class);
    target.rl_network_cat_and_server = Utils.findRequiredViewAsType(source, R.id.rl_network_cat_and_server, "field 'rl_network_cat_and_server'", RelativeLayout.class);
    target.rl_network_cat_and_phone = Utils.findRequiredViewAsType(source, R.id.rl_network_cat_and_phone, "field 'rl_network_cat_and_phone'", RelativeLayout.class);
    target.tv_network_cat_and_server = Utils.findRequiredViewAsType(source, R.id.tv_network_cat_and_server, "field 'tv_network_cat_and_server'", TextView.class);
    target.tv_network_cat_and_phone = Utils.findRequiredViewAsType(source, R.id.tv_network_cat_and_phone, "field 'tv_network_cat_and_phone'", TextView.class);
  }

  @Override
  public void unbind() {
    CatCameraChangeWifiActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.tv_wifi_name = null;
    target.tv_ip_name = null;
    target.tv_mac_name = null;
    target.btn_change_wifi = null;
    target.custom_color_arc_progress_bar = null;
    target.rl_network_cat_and_server = null;
    target.rl_network_cat_and_phone = null;
    target.tv_network_cat_and_server = null;
    target.tv_network_cat_and_phone = null;

    // The listener holds the activity, so leaving it on the view would keep the activity reachable
    // and let later taps call into it after unbind.
    btnChangeWifiView.setOnClickListener(null);
    btnChangeWifiView = null;
  }
}
