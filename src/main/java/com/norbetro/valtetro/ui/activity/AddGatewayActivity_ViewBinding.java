/*
 * Connects an AddGatewayActivity to its layout. The constructor fills the title bar, center
 * description, center row and gateway button fields, and sends button clicks to
 * onAddGatewayClicked through a debouncing listener. unbind nulls those fields and detaches the
 * listener, and throws if called a second time.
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

import net.qiujuer.genius.ui.widget.Button;

public class AddGatewayActivity_ViewBinding implements Unbinder {
  private AddGatewayActivity target;

  private View view2131558553;

  public AddGatewayActivity_ViewBinding(AddGatewayActivity target) {
    // Searching from the window's decor view requires the content view to be set already.
    this(target, target.getWindow().getDecorView());
  }

  public AddGatewayActivity_ViewBinding(final AddGatewayActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from the layout or the view has the wrong
    // type.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.tv_center_desc = Utils.findRequiredViewAsType(source, R.id.tv_center_desc, "field 'tv_center_desc'", TextView.class);
    target.ll_center = Utils.findRequiredViewAsType(source, R.id.ll_center, "field 'll_center'", LinearLayout.class);
    // A single lookup backs both the button field and its click binding.
    view = Utils.findRequiredView(source, R.id.btn_add_gateway, "field 'btn_add_gateway' and method 'onAddGatewayClicked'");
    target.btn_add_gateway = Utils.castView(view, R.id.btn_add_gateway, "field 'btn_add_gateway'", Button.class);
    view2131558553 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddGatewayClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AddGatewayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields makes any later unbind fail at the check above.
    this.target = null;

    target.titlebar = null;
    target.tv_center_desc = null;
    target.ll_center = null;
    target.btn_add_gateway = null;

    // Detaching the listener drops its reference to the activity held through target.
    view2131558553.setOnClickListener(null);
    view2131558553 = null;
  }
}
