/*
 * Binds the five row views of a SecureRecordActivity list-row holder and clears them again. The
 * constructor looks up each child of the row view by id, casts it and stores it in the holder.
 * unbind nulls those same five fields and works once per binding.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;

public class SecureRecordActivity$ViewHolder_ViewBinding implements Unbinder {
  private SecureRecordActivity.ViewHolder target;

  public SecureRecordActivity$ViewHolder_ViewBinding(SecureRecordActivity.ViewHolder target,
      View source) {
    this.target = target;

    // Throws if the id is missing from the row or the view has another type; the quoted field name
    // goes into that message.
    target.mIvDangerItem = Utils.findRequiredViewAsType(source, R.id.iv_danger_item, "field 'mIvDangerItem'", ImageView.class);
    target.mTvDangerType = Utils.findRequiredViewAsType(source, R.id.tv_danger_type, "field 'mTvDangerType'", TextView.class);
    target.mTvDangerLine = Utils.findRequiredViewAsType(source, R.id.tv_danger_line, "field 'mTvDangerLine'", TextView.class);
    target.mTvDangerInfo = Utils.findRequiredViewAsType(source, R.id.tv_danger_info, "field 'mTvDangerInfo'", TextView.class);
    target.mTvDangerTime = Utils.findRequiredViewAsType(source, R.id.tv_danger_time, "field 'mTvDangerTime'", TextView.class);
  }

  @Override
  public void unbind() {
    SecureRecordActivity.ViewHolder target = this.target;
    // Because target is nulled first, a repeated unbind fails here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvDangerItem = null;
    target.mTvDangerType = null;
    target.mTvDangerLine = null;
    target.mTvDangerInfo = null;
    target.mTvDangerTime = null;
  }
}
