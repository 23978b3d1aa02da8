/*
 * Binds eight views of the service rating screen into the activity's fields from a root view: the
 * product image, a text view, three rating bars, the confirm button, the title bar and its
 * right-hand text. unbind nulls all eight again. No click listeners are set in this binding.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.Button;

/**
 * Butter Knife binding for ServiceScoreActivity: the product image, the three rating bars, the
 * confirm button and the title bar with its right text. unbind() clears them and throws if called
 * twice.
 */
public class ServiceScoreActivity_ViewBinding implements Unbinder {
  private ServiceScoreActivity target;

  public ServiceScoreActivity_ViewBinding(ServiceScoreActivity target) {
    // Delegates with the decor view as the search root, so the content view has to be set before
    // this constructor is called.
    this(target, target.getWindow().getDecorView());
  }

  public ServiceScoreActivity_ViewBinding(ServiceScoreActivity target, View source) {
    this.target = target;

    // Lookups run in this order and the first missing or mistyped view throws. The fields before
    // it are then already set and the ones after it stay unset.
    target.ivGoods = Utils.findRequiredViewAsType(source, R.id.iv_goods, "field 'ivGoods'", ImageView.class);
    target.textView7 = Utils.findRequiredViewAsType(source, R.id.textView7, "field 'textView7'", TextView.class);
    target.ratingBar1 = Utils.findRequiredViewAsType(source, R.id.ratingBar1, "field 'ratingBar1'", RatingBar.class);
    target.ratingBar2 = Utils.findRequiredViewAsType(source, R.id.ratingBar2, "field 'ratingBar2'", RatingBar.class);
    target.ratingBar3 = Utils.findRequiredViewAsType(source, R.id.ratingBar3, "field 'ratingBar3'", RatingBar.class);
    target.btn_confirm_service_score = Utils.findRequiredViewAsType(source, R.id.btn_confirm_service_score, "field 'btn_confirm_service_score'", Button.class);
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    // tv_right is searched for in the whole root, not inside titlebar, so it binds whichever view
    // with that id the search under source finds first.
    target.tv_right = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tv_right'", TextView.class);
  }

  @Override
  public void unbind() {
    ServiceScoreActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivGoods = null;
    target.textView7 = null;
    target.ratingBar1 = null;
    target.ratingBar2 = null;
    target.ratingBar3 = null;
    target.btn_confirm_service_score = null;
    target.titlebar = null;
    target.tv_right = null;
  }
}
