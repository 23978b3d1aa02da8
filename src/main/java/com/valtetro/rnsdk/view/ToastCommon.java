/*
 * Shows custom toasts built from inflated layouts through one shared instance obtained with
 * createToastConfig. ToastShow draws a toast near the bottom with a chosen background and an
 * optional icon. It drops any call that arrives within one second of the last toast it showed.
 * ToastShowImage draws a centred icon-and-text toast and has no such throttle. Both methods keep
 * the newest Toast in the same field.
 */
package com.valtetro.rnsdk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.rnsdk.R;
import com.valtetro.rnsdk.utils.PxUtils;

public class ToastCommon {
    private ToastCommon() {
    }

    private static ToastCommon toastCommom;

    public static ToastCommon createToastConfig() {

        if (toastCommom == null) {
            toastCommom = new ToastCommon();
        }
        return toastCommom;
    }

    /**
     * Time in milliseconds of the last toast ToastShow let through. Starting at -1 lets the first
     * call pass.
     */
    private long lastestToastTimestamp=-1;

    public void ToastShow(Context context, int textBg, int ivId, String msg) {
        long cur=System.currentTimeMillis();
        // Example: a call at 1500 ms after one shown at 1000 ms is dropped and does not move the
        // timestamp. Dropped calls therefore never extend the one-second quiet window.
        if(cur-lastestToastTimestamp<1000){
            return;
        }else {
            lastestToastTimestamp=cur;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.toast_xml, null, false);
        v.setBackground(context.getResources().getDrawable(textBg));
        TextView tvToast = v.findViewById(R.id.tv_toast);
        ImageView imageView = v.findViewById(R.id.iv_toast);
        // Passing -1 as ivId hides the icon instead of setting an image.
        if(ivId!=-1){
            imageView.setImageResource(ivId);
        }else {
            imageView.setVisibility(View.GONE);
        }

        tvToast.setText(msg);
        toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, PxUtils.dpToPx(200,context));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(v);
        toast.show();
    }

    public void ToastShowImage(Context context, int ivId, String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.toast_image_xml, null, false);
        TextView tvToast = v.findViewById(R.id.tv_toast);
        ImageView imageView = v.findViewById(R.id.iv_toast);
        imageView.setImageResource(ivId);
        tvToast.setText(msg);
        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(v);
        toast.show();
    }

    private Toast toast;

}
