/*
 * Shows a full-screen popup with a text message and a cancel button, and dims the host activity
 * while the popup is open. showAnotation builds a new PopupWindow on each call and stores it in
 * mPopupWindow. closeWnd and the two click handlers then dismiss that stored window. Whichever way
 * the popup is closed, the dismiss listener restores the activity's alpha to fully opaque.
 */
package com.norbetro.valtetro.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.utils.SoftInputUtils;

public class AnotationPopupWnd {

    /**
     * Must be an Activity: showAnotation and setBackgroundAlpha cast it to Activity and would
     * throw ClassCastException otherwise.
     */
    private Context mContext = null;
    private PopupWindow mPopupWindow;

    public AnotationPopupWnd(Context context) {
        mContext = context;
    }

    /**
     * Hides the soft keyboard first so it does not stay over the popup. Each call replaces
     * mPopupWindow, so a window from an earlier call is no longer reachable through this object.
     */
    public void showAnotation(String annotation) {
        SoftInputUtils.hideSoftKeyboard(mContext);

        View view = LayoutInflater.from(mContext).inflate(R.layout.annotation_popupwnd, null);
        LinearLayout llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        TextView tvText = (TextView) view.findViewById(R.id.tv_text);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);

        tvText.setText(annotation);

        // Tapping anywhere on the container, not just the cancel button, closes the popup; the
        // dismiss listener then undoes the dimming.
        llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWnd();
            }
        });

        mPopupWindow = new PopupWindow(mContext);
        mPopupWindow.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        mPopupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        // A PopupWindow only reacts to outside touches when it has a background drawable, so this
        // empty BitmapDrawable is what lets setOutsideTouchable take effect.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setContentView(view);
        mPopupWindow.setAnimationStyle(R.style.popwnd_anim_style);    //设置动画效果
        mPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        mPopupWindow.update();

        // Registered after showing, but it still runs on every later dismiss, whether from a
        // click, an outside touch or closeWnd.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        setBackgroundAlpha(0.6f);//设置透明度

    }

    /**
     * Requires an earlier showAnotation call, because mPopupWindow is null until then.
     */
    public void closeWnd() {
        mPopupWindow.dismiss();
        setBackgroundAlpha(1f);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // The alpha is applied to the whole activity window, with 1 meaning opaque; 0.6 dims it
        // while the popup is open.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        ((Activity) mContext).getWindow().setAttributes(lp);
    }
}
