/*
 * Binds four SuggestionFeedbackActivity fields to views and forwards content edits to
 * editTextDetailChange and submit taps to suggestionFeedbackSubmit; unbind undoes both. The
 * content editor and the TextWatcher added to it are kept as a pair. That way unbind removes
 * exactly that watcher instance. Call unbind only once, since the second call throws.
 */
package com.norbetro.valtetro.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;

public class SuggestionFeedbackActivity_ViewBinding implements Unbinder {

    private SuggestionFeedbackActivity target;

    /**
     * removeTextChangedListener needs the same watcher instance that was added, so the watcher and
     * its view are kept together.
     */
    private TextWatcher view7f0800df10;
    private View view7f0800df10View;

    private View view7f080056;

    //意见反馈设置
    public SuggestionFeedbackActivity_ViewBinding(SuggestionFeedbackActivity target) {
        // The decor view is the lookup root, so setContentView must run before this constructor.
        this(target, target.getWindow().getDecorView());
    }

    public SuggestionFeedbackActivity_ViewBinding(final SuggestionFeedbackActivity target, View source) {
        this.target = target;

        target.mCtSuggestionFeedbackTitilebar = Utils.findRequiredViewAsType(source, R.id.ct_suggestion_feedback_titlebar, "field 'mCtSuggestionFeedbackTitilebar'", CustomTitlebar.class);
        View view = Utils.findRequiredView(source, R.id.et_suggestion_feedback_content, "field 'mSuggestionFeedbackContent' and method 'editTextDetailChange'");
        target.mSuggestionFeedbackContent = Utils.castView(view, R.id.et_suggestion_feedback_content, "field 'mSuggestionFeedbackContent'", EditText.class);
        view7f0800df10View = view;
        // Only onTextChanged forwards to the activity; the before and after hooks do nothing.
        // castParam checks that the CharSequence is an Editable, which holds for EditText text.
        view7f0800df10 = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.editTextDetailChange(Utils.castParam(p0, "onTextChanged", 0, "editTextDetailChange", 0, Editable.class));
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

            }

            @Override
            public void afterTextChanged(Editable p0) {

            }
        };
        ((TextView) view).addTextChangedListener(view7f0800df10);
        target.meEditorDetailFontCount = Utils.findRequiredViewAsType(source, R.id.id_editor_detail_font_count, "field 'meEditorDetailFontCount'", TextView.class);
        target.getmSuggestionFeedbackUserId = Utils.findRequiredViewAsType(source, R.id.et_suggestion_feedback_user_id, "field 'getmSuggestionFeedbackUserId'", EditText.class);
        // The submit button has no activity field, so view7f080056 is the only reference kept for
        // unbind.
        view = Utils.findRequiredView(source, R.id.btn_suggestion_feedback_submit, "method 'suggestionFeedbackSubmit'");
        view7f080056 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.suggestionFeedbackSubmit();
            }
        });
    }

    @Override
    public void unbind() {
        SuggestionFeedbackActivity target = this.target;
        // This throws on a repeated unbind, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCtSuggestionFeedbackTitilebar = null;
        target.mSuggestionFeedbackContent = null;
        target.meEditorDetailFontCount = null;
        target.getmSuggestionFeedbackUserId = null;

        ((TextView) view7f0800df10View).removeTextChangedListener(view7f0800df10);
        view7f0800df10 = null;
        view7f0800df10View = null;
        view7f080056.setOnClickListener(null);
        view7f080056 = null;
    }
}
