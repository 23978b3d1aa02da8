/*
 * Builder collects strings from resource ids and the button listeners, and create() builds the
 * content in code: a centred title, a message, and a row with up to two buttons. A button without
 * text is left out. A click calls its listener with the dialog and BUTTON_NEGATIVE or
 * BUTTON_POSITIVE, or dismisses the dialog when there is no listener.
 */
package com.norbetro.valtetro.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a message and a left and a right button, made by its Builder.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // requestWindowFeature must come before any content is set; create() calls setContentView
        // only after this constructor returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private String mMessage;
        /**
         * Cancelable by default; applied to the dialog in create().
         */
        private boolean mCancelable = true;
        private String mRightText;
        private DialogInterface.OnClickListener mRightListener;
        private String mLeftText;
        private DialogInterface.OnClickListener mLeftListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int titleRes) {
            // Resolved from resources at once; an unknown id throws Resources.NotFoundException
            // here rather than in create().
            mTitle = mContext.getString(titleRes);
            return this;
        }

        public Builder setMessage(int messageRes) {
            mMessage = mContext.getString(messageRes);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setRightButton(int textRes, DialogInterface.OnClickListener listener) {
            mRightText = mContext.getString(textRes);
            mRightListener = listener;
            return this;
        }

        public Builder setLeftButton(int textRes, DialogInterface.OnClickListener listener) {
            mLeftText = mContext.getString(textRes);
            mLeftListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(mContext);
            float density = mContext.getResources().getDisplayMetrics().density;
            int pad = (int) (16 * density);
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            root.setPadding(pad, pad, pad, pad);

            TextView title = new TextView(mContext);
            // A title or message never set stays null, and the TextView shows no text.
            title.setText(mTitle);
            title.setTextSize(17);
            title.setGravity(Gravity.CENTER);
            root.addView(title);
            TextView message = new TextView(mContext);
            message.setText(mMessage);
            message.setPadding(0, pad, 0, pad);
            root.addView(message);

            LinearLayout buttons = new LinearLayout(mContext);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            root.addView(buttons);
            // The left button is added first so that it sits on the left; the which codes let one
            // shared listener tell the buttons apart.
            addButton(buttons, dialog, mLeftText, mLeftListener, DialogInterface.BUTTON_NEGATIVE);
            addButton(buttons, dialog, mRightText, mRightListener, DialogInterface.BUTTON_POSITIVE);

            dialog.setContentView(root);
            // Controls whether the back key can cancel the dialog.
            dialog.setCancelable(mCancelable);
            return dialog;
        }

        private void addButton(LinearLayout parent, final CustomDialog dialog, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // A button appears only when its text was set; a listener alone adds nothing.
            if (text == null) {
                return;
            }
            TextView button = new TextView(mContext);
            button.setText(text);
            button.setTextSize(16);
            button.setGravity(Gravity.CENTER);
            int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            button.setPadding(pad, pad, pad, pad);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a listener is set, closing the dialog is up to it: the dialog stays
                    // open unless the listener dismisses it.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            // Weight 1 each, so two buttons split the row equally and a single button takes the
            // whole width.
            parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
