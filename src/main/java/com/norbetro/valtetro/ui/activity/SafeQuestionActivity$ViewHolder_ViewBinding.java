/*
 * Binds the five row views of a SafeQuestionActivity list-row holder and clears them again.
 * ButterKnife.bind(holder, view), called in the holder's constructor, reaches this constructor,
 * which looks up each child of the row view by id and stores it in the holder. unbind nulls the
 * same five fields and works once per binding.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;

public class SafeQuestionActivity$ViewHolder_ViewBinding implements Unbinder {
  private SafeQuestionActivity.ViewHolder target;

  public SafeQuestionActivity$ViewHolder_ViewBinding(SafeQuestionActivity.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the row or the view is not of the
    // given type, and the quoted field name is used in that error message.
    target.mIvDangerItem = Utils.findRequiredViewAsType(source, R.id.iv_danger_item, "field 'mIvDangerItem'", ImageView.class);
    target.mTvDangerType = Utils.findRequiredViewAsType(source, R.id.tv_danger_type, "field 'mTvDangerType'", TextView.class);
    target.mTvDangerLine = Utils.findRequiredViewAsType(source, R.id.tv_danger_line, "field 'mTvDangerLine'", TextView.class);
    target.mTvDangerInfo = Utils.findRequiredViewAsType(source, R.id.tv_danger_info, "field 'mTvDangerInfo'", TextView.class);
    target.mTvDangerTime = Utils.findRequiredViewAsType(source, R.id.tv_danger_time, "field 'mTvDangerTime'", TextView.class);
  }

  @Override
  public void unbind() {
    SafeQuestionActivity.ViewHolder target = this.target;
    // target is nulled before the fields, so a second unbind hits this check and throws instead of
    // silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvDangerItem = null;
    target.mTvDangerType = null;
    target.mTvDangerLine = null;
    target.mTvDangerInfo = null;
    target.mTvDangerTime = null;
  }
}
