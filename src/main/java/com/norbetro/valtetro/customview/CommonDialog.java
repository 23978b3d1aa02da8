/*
 * Builds a confirm dialog whose title, message, button text and button count can be set before or
 * after it is shown. Each setter stores its value in a field and calls refreshView, which copies
 * all fields onto the views. Until onCreate has looked up the views, refreshView returns at once,
 * so values set earlier are applied by the refreshView call at the end of onCreate. show calls it
 * again once the dialog exists. The click handlers read mListener at click time, so the listener
 * can be set at any point.
 */
package com.norbetro.valtetro.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norbetro.valtetro.R;

/**
 * A centred dialog with a title, a message and one (setSingle(true)) or two buttons. The buttons
 * only report to OnClickBottomListener; the caller dismisses.
 */
public class CommonDialog extends Dialog {

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    private String mTitle;
    private String mMessage;
    private String mPositive;
    private boolean mIsSingle;
    private OnClickBottomListener mListener;

    private TextView mTvTitle;
    private TextView mTvMessage;
    private TextView mTvPositive;
    private TextView mTvNegtive;

    public CommonDialog(Context context) {
        super(context);
        // This has to come before onCreate's setContentView, because a window feature cannot be
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        // A tap outside the dialog does not close it, but cancelable is left at its default, so
        // the back key still can.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the content view's own drawing visible,
            // without the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mTvTitle = (TextView) findViewById(R.id.tv_common_dialog_title);
        mTvMessage = (TextView) findViewById(R.id.tv_common_dialog_message);
        mTvPositive = (TextView) findViewById(R.id.tv_common_dialog_positive);
        mTvNegtive = (TextView) findViewById(R.id.tv_common_dialog_negative);
        mTvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPositiveClick();
                }
            }
        });
        mTvNegtive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onNegtiveClick();
                }
            }
        });
        refreshView();
    }

    @Override
    public void show() {
        super.show();
        refreshView();
    }

    private void refreshView() {
        // The views exist only after onCreate, so setters called before that only store their
        // values.
        if (mTvTitle == null) {
            return;
        }
        mTvTitle.setText(mTitle);
        // A null or empty title hides the title row instead of leaving an empty gap.
        mTvTitle.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
        mTvMessage.setText(mMessage);
        // An empty positive text leaves the button showing whatever text it already has.
        if (!TextUtils.isEmpty(mPositive)) {
            mTvPositive.setText(mPositive);
        }
        // In single mode only the positive button remains.
        mTvNegtive.setVisibility(mIsSingle ? View.GONE : View.VISIBLE);
    }

    public CommonDialog setTitle(String title) {
        mTitle = title;
        refreshView();
        return this;
    }

    public CommonDialog setMessage(String message) {
        mMessage = message;
        refreshView();
        return this;
    }

    public CommonDialog setPositive(String positive) {
        mPositive = positive;
        refreshView();
        return this;
    }

    public CommonDialog setSingle(boolean single) {
        mIsSingle = single;
        refreshView();
        return this;
    }

    public CommonDialog setOnClickBottomListener(OnClickBottomListener listener) {
        mListener = listener;
        return this;
    }
}
