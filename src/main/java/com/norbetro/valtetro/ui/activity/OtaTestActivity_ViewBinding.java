/*
 * Connects three buttons in the OTA test screen to the activity's scanLock, getLockVersionInfo and
 * startOta methods. The constructor looks up each button under the given root view and sets a
 * debouncing click listener on it. It keeps a reference to each button so that unbind can remove
 * the listeners later. unbind may run only once; a second call throws.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;

public class OtaTestActivity_ViewBinding implements Unbinder {
  private OtaTestActivity target;

  private View connectLockView;

  private View lockVersionView;

  private View readyCmdView;

  /**
   * Uses the activity window's decor view as the root, so every id below must exist somewhere in
   * the activity's current layout.
   */
  public OtaTestActivity_ViewBinding(OtaTestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OtaTestActivity_ViewBinding(final OtaTestActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if R.id.btn_connect_lock is not under source; the quoted text names
    // the bound method in that error.
    view = Utils.findRequiredView(source, R.id.btn_connect_lock, "method 'scanLock'");
    connectLockView = view;
    // ButterKnife's DebouncingOnClickListener drops quick repeat clicks, so one tap does not start
    // the action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanLock();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_get_lock_version, "method 'getLockVersionInfo'");
    lockVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getLockVersionInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_send_ready_cmd, "method 'startOta'");
    readyCmdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startOta();
      }
    });
  }

  @Override
  public void unbind() {
    // A null target means unbind already ran, so a repeat call fails here before touching the
    // listeners.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    connectLockView.setOnClickListener(null);
    connectLockView = null;
    lockVersionView.setOnClickListener(null);
    lockVersionView = null;
    readyCmdView.setOnClickListener(null);
    readyCmdView = null;
  }
}
