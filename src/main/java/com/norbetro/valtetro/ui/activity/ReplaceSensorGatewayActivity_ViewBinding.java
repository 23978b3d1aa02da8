/*
 * Connects a ReplaceSensorGatewayActivity to its layout: it assigns the titlebar, the center
 * description text and the center layout to the activity's fields and makes the add-gateway button
 * call onAddGatewayClicked. unbind nulls those fields, detaches the button's listener and throws
 * if called a second time.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class ReplaceSensorGatewayActivity_ViewBinding implements Unbinder {
  private ReplaceSensorGatewayActivity target;

  /**
   * Kept only so unbind can remove the button's click listener.
   */
  private View addGatewayView;

  public ReplaceSensorGatewayActivity_ViewBinding(ReplaceSensorGatewayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReplaceSensorGatewayActivity_ViewBinding(final ReplaceSensorGatewayActivity target,
      View source) {
    this.target = target;

    View view;
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.tv_center_desc = Utils.findRequiredViewAsType(source, R.id.tv_center_desc, "field 'tv_center_desc'", TextView.class);
    target.ll_center = Utils.findRequiredViewAsType(source, R.id.ll_center, "field 'll_center'", LinearLayout.class);
    // Throws if the layout has no view with this id; the quoted text names the handler in that
    // error.
    view = Utils.findRequiredView(source, R.id.btn_add_gateway, "method 'onAddGatewayClicked'");
    addGatewayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddGatewayClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ReplaceSensorGatewayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.tv_center_desc = null;
    target.ll_center = null;

    // The listener is cleared before the field is nulled, so the button stops calling into the
    // activity once bindings are released.
    addGatewayView.setOnClickListener(null);
    addGatewayView = null;
  }
}
