/*
 * Shows custom toasts through one shared instance. One kind is a throttled text toast with a
 * chosen background and an optional icon near the bottom; the other is an unthrottled icon toast
 * at the center. Each call inflates a fresh layout and creates a new Toast.
 */
package com.norbetro.valtetro.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.utils.PxUtils;

/**
 * Description:Toast工具
 */
public class ToastCommon {
    private Toast toast;
    private static ToastCommon toastCommom;
    private ToastCommon() {

    }
    public static ToastCommon createToastConfig() {
        // Creates the shared instance on the first call; there is no locking around this check.
        if (toastCommom == null) {
            toastCommom = new ToastCommon();
        }
        return toastCommom;
    }

    /**
     * The starting value of -1 lets the first call pass the throttle.
     */
    private long lastestToastTimestamp = -1;
    public void ToastShow(Context mContext,int layoutId,int imageViewId,String msg){
        long time = System.currentTimeMillis();
        // Calls within 1000 ms of the last shown toast are dropped without updating the timestamp:
        // after a toast at 5000, a call at 5800 is ignored and one at 6000 is shown.
        if (time - lastestToastTimestamp < 1000) {
            return;
        }
        lastestToastTimestamp = time;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.toast_xml, null, false);
        layout.setBackground(mContext.getResources().getDrawable(layoutId));
        TextView tv = (TextView) layout.findViewById(R.id.tv_toast);
        ImageView imv = (ImageView) layout.findViewById(R.id.iv_toast);
        // An imageViewId of -1 means no icon, and the icon view is hidden.
        if(imageViewId != -1){
            imv.setImageResource(imageViewId);
        }else {
            imv.setVisibility(View.GONE);
        }
        tv.setText(msg);
        toast = new Toast(mContext);
        // Raises the toast 200 dp from the bottom, converted to pixels for this context.
        toast.setGravity(Gravity.BOTTOM, 0, PxUtils.dpToPx(200,mContext));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public void ToastShowImage(Context mContext, int imageViewId, String msg){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.toast_image_xml, null, false);
        TextView tv = (TextView) layout.findViewById(R.id.tv_toast);
        ImageView imv = (ImageView) layout.findViewById(R.id.iv_toast);
        imv.setImageResource(imageViewId);
        tv.setText(msg);
        toast = new Toast(mContext);
        // Unlike ToastShow, this skips the 1000 ms throttle and always sets an icon.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
