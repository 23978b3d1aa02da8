/*
 * Wraps one Toast whose custom view is inflated once in the constructor and reused. Each show call
 * swaps the background drawable and the text on that same view and then shows the toast again, so
 * all calls share one position near the top and one duration.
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
 * Toast 提示类
 */
public class ToastUtil {
    private Toast mToast = null;
    private Context mContext = null;

    private View mView = null;
    private TextView mTextView = null;
    private ImageView mImageView = null;

    public ToastUtil(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.public_toast_default, null, false);
        mTextView = (TextView) mView.findViewById(R.id.tv_toast_text);
        mImageView = (ImageView) mView.findViewById(R.id.iv_toast_img);
        mToast = new Toast(mContext);
        mToast.setView(mView);
        // Places the toast 32 dp below the top, converted to pixels.
        mToast.setGravity(Gravity.TOP, 0, PxUtils.dpToPx(32,mContext));
        mToast.setDuration(Toast.LENGTH_SHORT);
    }
    /**
     * 显示文字
     * @param text 要显示的文字
     */
    public void showText(String text) {
        mView.setBackgroundDrawable(null);
        mView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.public_toast_style));
        mTextView.setText(text);
        mToast.show();
    }

    /**
     * Differs from showText only in its error background drawable.
     */
    public void showError(String text) {
        mView.setBackgroundDrawable(null);
        mView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.public_toast_style_error));
        mTextView.setText(text);
        mToast.show();
    }
}
