/*
 * Connects HistoryFpDetailActivity's ll_delete and titlebar fields to views found under a root
 * view. Clicks on ll_delete are routed to deletFp through ButterKnife's debouncing listener, which
 * collapses rapid repeat clicks. The one-argument constructor uses the window's decor view as the
 * root. unbind clears both fields and the listener and may run only once; a second call throws
 * IllegalStateException.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class HistoryFpDetailActivity_ViewBinding implements Unbinder {
    private HistoryFpDetailActivity target;

    private View llDeleteView;

    public HistoryFpDetailActivity_ViewBinding(HistoryFpDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public HistoryFpDetailActivity_ViewBinding(final HistoryFpDetailActivity target,
                                           View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.ll_delete, "field 'll_delete' and method 'deletFp'");
        target.ll_delete = Utils.castView(view, R.id.ll_delete, "field 'll_delete'", RelativeLayout.class);
        // Kept so that unbind can remove the click listener from this same view.
        llDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.deletFp();
            }
        });
        // Fails with an exception naming the field if the view is missing or is not a
        // CustomTitlebar.
        target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
    }

    @Override
    public void unbind() {
        HistoryFpDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ll_delete = null;
        target.titlebar = null;

        llDeleteView.setOnClickListener(null);
        llDeleteView = null;
    }
}
