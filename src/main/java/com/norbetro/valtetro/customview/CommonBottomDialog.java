/*
 * The constructor is private, so dialogs come only from Builder.build. build inflates the layout,
 * fills in the tips and labels, wires up the buttons and puts the window at the bottom at full
 * width. Each button dismisses the dialog and then passes the dialog to its listener.
 */
package com.norbetro.valtetro.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norbetro.valtetro.R;

/**
 * A tip with a cancel and an optional confirm button, shown at the bottom of the screen; made by
 * its Builder. Either button closes it and calls its listener.
 */
public class CommonBottomDialog extends Dialog {

    public interface BottomDialogClickListener {
        void click(CommonBottomDialog dialog);
    }

    private CommonBottomDialog(Context context) {
        super(context);
        // Has to run before setContentView in build, because Android rejects window features once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        /**
         * Set once. It governs both the back key and outside touches, and both close the dialog
         * without calling a listener.
         */
        private final boolean mCancelable;
        private String mTips;
        private String mCancelText;
        private BottomDialogClickListener mCancelListener;
        private String mConfirmText;
        private BottomDialogClickListener mConfirmListener;

        /** cancelable: the dialog also closes on back or a touch outside. */
        public Builder(boolean cancelable) {
            mCancelable = cancelable;
        }

        public Builder setTips(String tips) {
            mTips = tips;
            return this;
        }

        public Builder setCancel(String text, BottomDialogClickListener listener) {
            mCancelText = text;
            mCancelListener = listener;
            return this;
        }

        public Builder setConfirm(String text, BottomDialogClickListener listener) {
            mConfirmText = text;
            mConfirmListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog. The click handlers read this Builder's listener fields at
         * the moment of the click, so a later setCancel or setConfirm on the same Builder also
         * changes dialogs already built.
         */
        public CommonBottomDialog build(Context context) {
            final CommonBottomDialog dialog = new CommonBottomDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_common_bottom, null);
            ((TextView) view.findViewById(R.id.tv_bottom_dialog_tips)).setText(mTips);
            TextView cancel = (TextView) view.findViewById(R.id.tv_bottom_dialog_cancel);
            TextView confirm = (TextView) view.findViewById(R.id.tv_bottom_dialog_confirm);
            // With no cancel text, a built-in label is used.
            cancel.setText(mCancelText == null ? "取消" : mCancelText);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs; with no listener, a click
                    // just closes it.
                    dialog.dismiss();
                    if (mCancelListener != null) {
                        mCancelListener.click(dialog);
                    }
                }
            });
            // The confirm button is shown and wired up only when setConfirm gave non-null text;
            // otherwise it keeps the visibility the layout gives it.
            if (mConfirmText != null) {
                confirm.setVisibility(View.VISIBLE);
                confirm.setText(mConfirmText);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (mConfirmListener != null) {
                            mConfirmListener.click(dialog);
                        }
                    }
                });
            }
            dialog.setContentView(view);
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCancelable);
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background lets the layout's own shape show.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }
}
