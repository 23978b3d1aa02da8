/*
 * Keeps at most one waiting dialog at a time, held in static fields. Every show method goes
 * through showDialog, which first cancels any current dialog and then builds the content in code:
 * a vertical layout with a 40 dp spinner and a white label that is hidden when the text is empty.
 * sTextView lets setNoBackgroudProgressTv change the label later, and cancel clears both fields,
 * so label updates after it do nothing. These calls create and change views, so they belong on the
 * main thread.
 */
package com.norbetro.valtetro.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The one waiting dialog of the app: a spinner with an optional text. Each show replaces the
 * dialog shown before; cancel closes it.
 */
public class ProgressUtils {

    /**
     * Holds the dialog and, through it, its Context until cancel clears it.
     */
    private static Dialog sDialog;
    private static TextView sTextView;

    /** A spinner on a dark rounded card, no text. */
    public static void showProgress2(Context context) {
        showDialog(context, null, true);
    }

    /** A spinner with text on a dark rounded card. */
    public static void showProgressRotate(Context context, String text) {
        showDialog(context, text, true);
    }

    /** A spinner with text straight on the dimmed screen. */
    public static void showProgressRotateNoBackgroud(Context context, String text) {
        showDialog(context, text, false);
    }

    /** Changes the text of the dialog shown now. */
    public static void setNoBackgroudProgressTv(String text) {
        if (sTextView != null) {
            sTextView.setText(text);
            sTextView.setVisibility(TextUtils.isEmpty(text) ? TextView.GONE : TextView.VISIBLE);
        }
    }

    /**
     * Shows the same card as showProgressRotate.
     */
    public static void show(Context context, String text) {
        showDialog(context, text, true);
    }

    public static void cancel() {
        if (sDialog != null && sDialog.isShowing()) {
            Context context = sDialog.getContext();
            Activity activity = context instanceof Activity ? (Activity) context : null;
            // Dismissal is skipped when the owning activity is finishing, but the fields below are
            // cleared in every case.
            if (activity == null || !activity.isFinishing()) {
                sDialog.dismiss();
            }
        }
        sDialog = null;
        sTextView = null;
    }

    private static void showDialog(Context context, String text, boolean withCard) {
        cancel();
        // A finishing activity shows nothing new. The earlier cancel has already cleared the
        // fields, so the label setter does nothing afterwards.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // Converts dp to pixels, so at density 3, 20 dp is 60 px.
        int pad = (int) (20 * density);
        content.setPadding(pad, pad, pad, pad);
        content.setMinimumWidth((int) (120 * density));
        if (withCard) {
            GradientDrawable card = new GradientDrawable();
            // Black at alpha 0xCC (about 80%) so that the white spinner and text stand out.
            card.setColor(Color.parseColor("#CC000000"));
            card.setCornerRadius(8 * density);
            content.setBackground(card);
        }

        ProgressBar bar = new ProgressBar(context);
        content.addView(bar, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));

        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(14);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, (int) (12 * density), 0, 0);
        tv.setText(text);
        tv.setVisibility(TextUtils.isEmpty(text) ? TextView.GONE : TextView.VISIBLE);
        content.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        // Neither the back key nor an outside tap closes it; only cancel does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window leaves only the card, or in the no-card form the bare spinner
            // and text, over the dimmed screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Stored before show so that cancel and the label setter reach this dialog.
        sDialog = dialog;
        sTextView = tv;
        dialog.show();
    }
}
