/*
 * Wires HistoryDataActivity's annotated fields and click methods to views in its layout, and
 * undoes the wiring in unbind. Each row is looked up by id and stored in the activity field, and
 * its clicks are routed to the matching navigation method. The row views are also kept here so
 * their listeners can be detached later.
 */
package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

import net.qiujuer.genius.ui.widget.TextView;

public class HistoryDataActivity_ViewBinding implements Unbinder {
	/**
	 * Set to null by unbind. A null value marks the bindings as cleared.
	 */
	private HistoryDataActivity target;

	/**
	 * Kept only so that unbind can remove the click listeners.
	 */
	private View rlHistoryFpView;
	private View rlHistoryPwdView;
	private View rlHistoryNfcView;

	public HistoryDataActivity_ViewBinding(HistoryDataActivity target) {
		// With only the activity given, the window's decor view is used as the root for every
		// lookup.
		this(target, target.getWindow().getDecorView());
	}

	public HistoryDataActivity_ViewBinding(final HistoryDataActivity target, View source) {
		this.target = target;

		View view;
		// findRequiredView throws if the id is missing, with this text naming the field and method
		// in the message.
		view = Utils.findRequiredView(source, R.id.rl_history_fp, "field 'rl_history_fp' and method 'toHistoryFpList'");
		target.rl_history_fp = Utils.castView(view, R.id.rl_history_fp, "field 'rl_history_fp'", RelativeLayout.class);
		rlHistoryFpView = view;
		// The debouncing listener drops a second click that arrives right after the first, so a
		// double tap opens one screen.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.toHistoryFpList();
			}
		});

		view = Utils.findRequiredView(source, R.id.rl_history_pwd, "field 'rl_history_pwd' and method 'toHistoryPwdList'");
		target.rl_history_pwd = Utils.castView(view, R.id.rl_history_pwd, "field 'rl_history_pwd'", RelativeLayout.class);
		rlHistoryPwdView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.toHistoryPwdList();
			}
		});

		target.tv_fp_count = Utils.findRequiredViewAsType(source, R.id.tv_fp_count, "field 'tv_fp_count'", TextView.class);
		target.tv_pwd_count = Utils.findRequiredViewAsType(source, R.id.tv_pwd_count, "field 'tv_pwd_count'", TextView.class);

		view = Utils.findRequiredView(source, R.id.rl_history_nfc, "field 'rl_history_nfc' and method 'toHistorynfcList'");
		target.rl_history_nfc = Utils.castView(view, R.id.rl_history_nfc, "field 'rl_history_nfc'", RelativeLayout.class);
		rlHistoryNfcView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.toHistorynfcList();
			}
		});

		target.tv_nfc_count = Utils.findRequiredViewAsType(source, R.id.tv_nfc_count, "field 'tv_nfc_count'", TextView.class);
		target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", CustomTitlebar.class);
	}

	@Override
	public void unbind() {
		HistoryDataActivity target = this.target;
		// A second unbind call fails here instead of clearing the bindings twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.rl_history_fp = null;
		target.rl_history_pwd = null;
		target.tv_fp_count = null;
		target.tv_pwd_count = null;
		target.rl_history_nfc = null;
		target.tv_nfc_count = null;
		target.titlebar = null;

		// Removing the listeners lets the anonymous click handlers, and through them the activity,
		// be released.
		rlHistoryFpView.setOnClickListener(null);
		rlHistoryFpView = null;
		rlHistoryPwdView.setOnClickListener(null);
		rlHistoryPwdView = null;
		rlHistoryNfcView.setOnClickListener(null);
		rlHistoryNfcView = null;
	}
}
