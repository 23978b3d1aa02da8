/*
 * Builds dialogs whose window shows a caller-supplied view on a transparent background, at full
 * width and wrapped height. One shared instance is created on the first call to getInstance() and
 * reused after that. Each builder shows the dialog before setting layout params and content, so
 * the supplied view replaces the content the dialog installs when it is first shown. Gravity and
 * window animation are optional: a negative gravity or a style id of zero or less skips them.
 */
package com.norbetro.valtetro.customview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norbetro.valtetro.R;

public class DialogBulid {
    /**
     * Created lazily by getInstance(). The private constructor keeps this as the only instance.
     */
    private static DialogBulid instance;

    private DialogBulid() {
    }

    public static DialogBulid getInstance() {
        if (instance == null) {
            instance = new DialogBulid();
        }

        return instance;
    }

    public Dialog buildDialog(Context context, View v, boolean canceledOnTouchOutside) {
        // Passing -1 for gravity and style id skips both settings. The final gravity then comes
        // from the boolean, which here means centre.
        return this.buildDialog(context, v, -1, -1, canceledOnTouchOutside, false);
    }

    public Dialog buildDialog(Context context, View v, boolean canceledOnTouchOutside, boolean isButtom) {
        return this.buildDialog(context, v, -1, -1, canceledOnTouchOutside, isButtom);
    }

    public Dialog buildDialog(Context mContext, View v, int gravity, int styleId, boolean canceledOnTouchOutside, boolean isButtom) {
        AlertDialog dialog = (new AlertDialog.Builder(mContext)).create();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (gravity >= 0) {
            window.setGravity(gravity);
        }

        if (styleId > 0) {
            window.setWindowAnimations(styleId);
        }

        // show() runs first so that the layout params and the content view set next are not
        // replaced when the dialog builds its own layout.
        dialog.show();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
        window.setContentView(v);
        // Either branch replaces the gravity argument.
        if (isButtom) {
            window.setGravity(Gravity.BOTTOM);
        } else {
            window.setGravity(Gravity.CENTER);
        }

        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    public ProgressDialog buildProgressDialog(Context mContext, View v, boolean canceledOnTouchOutside) {
        return buildProgressDialog(mContext, v, -1, -1, canceledOnTouchOutside);
    }

    /**
     * Unlike buildDialog, a negative gravity here falls back to Gravity.BOTTOM, and a gravity that
     * is passed in is kept.
     */
    public ProgressDialog buildProgressDialog(Context mContext, View v, int gravity, int styleId, boolean canceledOnTouchOutside) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (gravity >= 0) {
            window.setGravity(gravity);
        } else {
            window.setGravity(Gravity.BOTTOM);
        }

        if (styleId > 0) {
            window.setWindowAnimations(styleId);
        }

        dialog.show();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
        window.setContentView(v);

        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    /**
     * Uses the IntelligentKeyPrepareDialog theme and keeps the window's own size, since no layout
     * params are changed. Touches outside the dialog never dismiss it.
     */
    public ProgressDialog buildProgressDialogNoBackgroud(Context mContext, View v) {
        ProgressDialog dialog = new ProgressDialog(mContext, R.style.IntelligentKeyPrepareDialog);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
        window.setContentView(v);

        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
