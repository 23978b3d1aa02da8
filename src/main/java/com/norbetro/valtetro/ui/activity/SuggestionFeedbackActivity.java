/*
 * Lets a user type feedback text and an optional contact, shows a live character count, and
 * submits the text through NetAppFeedbackManager. onCreate sets the layout and then binds the
 * views, so initView can use the bound fields. Text changes in the content editor reach
 * editTextDetailChange through the binding. The submit button runs suggestionFeedbackSubmit, which
 * rejects empty text before calling submitSuggestionFeedback. The outcome comes back as a toast
 * from the manager's callback.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.valtetro.ydservice.listener.OnUiCallBackListener;
import com.valtetro.ydservice.manager.impl.NetAppFeedbackManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

public class SuggestionFeedbackActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.et_suggestion_feedback_content)
    EditText mSuggestionFeedbackContent;

    @BindView(R.id.id_editor_detail_font_count)
    TextView meEditorDetailFontCount;

    @BindView(R.id.ct_suggestion_feedback_titlebar)
    CustomTitlebar mCtSuggestionFeedbackTitilebar;

    /**
     * Created in onCreate, and used both for the empty-input toast and for the submit result
     * toast.
     */
    private ToastCommon mToastCommon;

    @BindView(R.id.et_suggestion_feedback_user_id)
    EditText getmSuggestionFeedbackUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_suggestion_feedback);
        // Must follow setContentView, because binding looks the ids up in the window's views;
        // initView then relies on the fields it fills.
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        initView();
    }

    private void initView() {

        // Only the titlebar's left icon does something here, and it finishes the activity; taps on
        // other titlebar ids are ignored.
        colseActivity();
        mSuggestionFeedbackContent.setOnClickListener(this);
        getmSuggestionFeedbackUserId.setOnClickListener(this);
    }

    /**
     * Called for every edit by the TextWatcher the binding adds. The counter shows the current
     * length over 500; for example, 12 characters shows "12/500".
     */
    @OnTextChanged(R.id.et_suggestion_feedback_content)
    public void editTextDetailChange(Editable editable) {
        int count = editable.length();
        meEditorDetailFontCount.setText(count + "" + "/500");
        // The toast needs two steps: the length must first hit 499, which sets the flag, and then
        // hit 500. A jump from below 499 straight to 500, such as a paste, sets no flag and shows
        // no toast.
        if (count == 499) {
            islMaxCount = true;
        }
        if (count == 500 && islMaxCount == true) {
            Toast.makeText(this, "超出字数限制", Toast.LENGTH_LONG).show();
            islMaxCount = false;
        }
    }

    /**
     * Set and cleared only by editTextDetailChange; it starts false.
     */
    private boolean islMaxCount;

    @OnClick(R.id.btn_suggestion_feedback_submit)
    public void suggestionFeedbackSubmit() {
        String content = mSuggestionFeedbackContent.getText().toString();
        // TextUtils.isEmpty is true only for null or zero length, so text made only of spaces
        // still gets submitted.
        if (TextUtils.isEmpty(content)) {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, "请输入反馈内容");
            return;
        }
        submitSuggestionFeedback(content);
    }

    @Override
    public void onClick(View v) {

    }


    protected void submitSuggestionFeedback(final String content) {
        // Sent as an app suggestion (category "2") through the app's feedback call, with the
        // contact typed under it, if any.
        NetAppFeedbackManager.getInstance().feedbackProblem(new OnUiCallBackListener() {
            @Override
            public void onUiCallback(boolean isSuccess, Object object) {
                // On success a fixed message is shown. On failure the callback's object is shown,
                // turned into text with String.valueOf.
                mToastCommon.ToastShow(SuggestionFeedbackActivity.this, R.drawable.toast_style, -1, isSuccess ? "反馈成功" : String.valueOf(object));
            }
        }, "2", content, null, getmSuggestionFeedbackUserId.getText().toString(), null, null, null);
    }


    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void colseActivity() {
        mCtSuggestionFeedbackTitilebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // The listener gets the tapped view, and its id decides the action.
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
