/*
 * Builds a fresh Dialog on each showWnd and holds it in mDialog so closeWnd can dismiss it. An
 * empty message or action text hides that view. Each button closes the sheet first and then calls
 * its listener method; touching outside closes the sheet without any call.
 */
package com.norbetro.valtetro.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norbetro.valtetro.R;

/**
 * A sheet from the bottom of the screen: a message, one or two action buttons (an empty second
 * action is hidden) and a cancel button. Any button closes the sheet and tells the listener.
 */
public class BottomPopupWnd {

    public interface actionListener {
        void onActionClicked();

        void onSecondActionClicked();

        void onCancelClicked();
    }

    private final Context mContext;
    /**
     * The sheet now shown, or null. showWnd closes any earlier one first, so at most one is held.
     */
    private Dialog mDialog;

    public BottomPopupWnd(Context context) {
        mContext = context;
    }

    public void showWnd(String msg, String action1, String action2, final actionListener listener) {
        closeWnd();
        // Inflated with no parent, since the view goes into the dialog through setContentView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_bottom_wnd, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_wnd_msg);
        TextView tvAction1 = (TextView) view.findViewById(R.id.tv_wnd_action1);
        TextView tvAction2 = (TextView) view.findViewById(R.id.tv_wnd_action2);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_wnd_cancel);

        tvMsg.setText(msg);
        tvMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        tvAction1.setText(action1);
        tvAction1.setVisibility(TextUtils.isEmpty(action1) ? View.GONE : View.VISIBLE);
        tvAction2.setText(action2);
        tvAction2.setVisibility(TextUtils.isEmpty(action2) ? View.GONE : View.VISIBLE);

        tvAction1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing comes before the listener, so a listener that opens a new sheet keeps
                // it; the other order would dismiss the new one.
                closeWnd();
                if (listener != null) {
                    listener.onActionClicked();
                }
            }
        });
        tvAction2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWnd();
                if (listener != null) {
                    listener.onSecondActionClicked();
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWnd();
                if (listener != null) {
                    listener.onCancelClicked();
                }
            }
        });

        Dialog dialog = new Dialog(mContext);
        // Has to come before setContentView, because Android accepts window features only before
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // A touch outside dismisses the dialog without reaching the listener. mDialog still refers
        // to it, and closeWnd copes through its isShowing check.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own shape show. The window is
            // pinned to the bottom at full width.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mDialog = dialog;
        dialog.show();
    }

    public void closeWnd() {
        // Does nothing when no sheet is shown; mDialog is cleared either way.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
