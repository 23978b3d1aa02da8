// Stand-in for material-dialogs 0.9's MaterialDialog (not served by any registry): the Builder
// makes a platform AlertDialog with a title, an optional text input and positive/neutral
// buttons. Pressing the positive button hands the input to the InputCallback, then calls
// onPositive; every button closes the dialog (onNegative is only called from a negative button,
// which this app never gives a text, so it never shows). With empty input not allowed, the positive button
// stays disabled while the input is empty.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Extends the platform AlertDialog and uses its title, view and button slots, unlike the library's
 * MaterialDialog, which builds its own layout on a plain Dialog.
 */
public class MaterialDialog extends AlertDialog {

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    private final Builder mBuilder;
    private EditText mInput;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        mBuilder = builder;
        build();
    }

    private void build() {
        final Builder b = mBuilder;
        Context context = b.context;
        if (b.title != null) {
            TextView title = new TextView(context);
            title.setText(b.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            int pad = dp(context, 16);
            title.setPadding(pad, pad, pad, pad / 2);
            title.setGravity(b.titleGravity.getGravityInt());
            if (b.titleColor != null) {
                title.setTextColor(b.titleColor);
            }
            setCustomTitle(title);
        }
        if (b.inputCallback != null) {
            mInput = new EditText(context);
            mInput.setHint(b.inputHint);
            if (b.inputPrefill != null) {
                mInput.setText(b.inputPrefill);
                mInput.setSelection(mInput.getText().length());
            }
            FrameLayout frame = new FrameLayout(context);
            int pad = dp(context, 20);
            frame.setPadding(pad, 0, pad, 0);
            frame.addView(mInput);
            setView(frame);
        }
        if (b.positiveText != null) {
            setButton(BUTTON_POSITIVE, b.positiveText, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (b.inputCallback != null) {
                        b.inputCallback.onInput(MaterialDialog.this, mInput.getText());
                    }
                    if (b.onPositive != null) {
                        b.onPositive.onClick(MaterialDialog.this, DialogAction.POSITIVE);
                    }
                }
            });
        }

        if (b.neutralText != null) {
            // No neutral callback is set by this app: the neutral button only closes the dialog.
            setButton(BUTTON_NEUTRAL, b.neutralText, (OnClickListener) null);
        }
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (b.backgroundColor != null && getWindow() != null) {
                    getWindow().setBackgroundDrawable(new ColorDrawable(b.backgroundColor));
                }
                tint(getButton(BUTTON_POSITIVE), b.positiveColor);
                tint(getButton(BUTTON_NEUTRAL), b.neutralColor);
                if (mInput != null && !b.inputAllowEmpty) {
                    updatePositiveEnabled();
                    mInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            updatePositiveEnabled();
                        }
                    });
                }
            }
        });
    }

    private void updatePositiveEnabled() {
        Button positive = getButton(BUTTON_POSITIVE);
        if (positive != null) {
            positive.setEnabled(mInput.getText().length() > 0);
        }
    }

    private static void tint(Button button, Integer color) {
        if (button != null && color != null) {
            button.setTextColor(color);
        }
    }

    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence title;
        protected GravityEnum titleGravity = GravityEnum.START;
        protected Integer titleColor;
        protected Integer backgroundColor;
        protected CharSequence positiveText;
        protected CharSequence neutralText;
        protected Integer positiveColor;
        protected Integer neutralColor;
        protected CharSequence inputHint;
        protected CharSequence inputPrefill;
        protected boolean inputAllowEmpty = true;
        protected InputCallback inputCallback;
        protected SingleButtonCallback onPositive;
        protected SingleButtonCallback onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            this.title = context.getText(titleRes);
            return this;
        }

        public Builder titleGravity(GravityEnum gravity) {
            this.titleGravity = gravity;
            return this;
        }

        public Builder titleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder positiveText(int positiveRes) {
            this.positiveText = context.getText(positiveRes);
            return this;
        }

        public Builder neutralText(int neutralRes) {
            this.neutralText = context.getText(neutralRes);
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder neutralColor(int color) {
            this.neutralColor = color;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmptyInput, InputCallback callback) {
            this.inputHint = hint;
            this.inputPrefill = prefill;
            this.inputAllowEmpty = allowEmptyInput;
            this.inputCallback = callback;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
