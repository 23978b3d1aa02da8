/*
 * Looks up the warranty screen's title bar and five text views under a root view and stores them
 * in the activity's fields. unbind later sets the same six fields back to null, so the activity
 * stops holding the views.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

/**
 * Butter Knife binding for SensorGuaranteeActivity: the title bar and the five warranty texts.
 * unbind() clears them and throws if called twice.
 */
public class SensorGuaranteeActivity_ViewBinding implements Unbinder {
  private SensorGuaranteeActivity target;

  public SensorGuaranteeActivity_ViewBinding(SensorGuaranteeActivity target) {
    // The decor view is the search root here, so setContentView must already have run. Otherwise
    // the first lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  public SensorGuaranteeActivity_ViewBinding(SensorGuaranteeActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field if the id is absent under source
    // or the view is not of the given class. A layout change therefore fails here, at
    // construction, rather than at first use.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_start_time = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tv_start_time'", TextView.class);
    target.tv_end_time = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tv_end_time'", TextView.class);
    target.tv_rest = Utils.findRequiredViewAsType(source, R.id.tv_rest, "field 'tv_rest'", TextView.class);
    target.tv_time_length = Utils.findRequiredViewAsType(source, R.id.tv_time_length, "field 'tv_time_length'", TextView.class);
  }

  @Override
  public void unbind() {
    SensorGuaranteeActivity target = this.target;
    // target is cleared right after this check, so unbind works only once and a second call turns
    // into an exception instead of a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.tv_name = null;
    target.tv_start_time = null;
    target.tv_end_time = null;
    target.tv_rest = null;
    target.tv_time_length = null;
  }
}
