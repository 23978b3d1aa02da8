package com.norbetro.valtetro.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The "+" menu for adding a device: a lock, a gateway (scanned with the camera, so it asks for the
 * camera with request code 333 first and goes on in requestSuccess) or a door camera. It drops
 * down under the top bar (topOffset pixels from the top of the screen).
 */
public class MoreWindow {

    /** Request code of the camera permission; the screen hands the grant back via requestSuccess. */
    public static final int REQUEST_CAMERA = 333;

    private static final String PKG = "com.norbetro.valtetro.ui.activity.";

    private final Activity mActivity;
    private final int mTopOffset;
    private PopupWindow mPopupWindow;

    public MoreWindow(Activity activity) {
        this(activity, 0);
    }

    public MoreWindow(Activity activity, int topOffset) {
        mActivity = activity;
        mTopOffset = topOffset;
    }

    /** Builds the menu. */
    public void init() {
        float density = mActivity.getResources().getDisplayMetrics().density;
        LinearLayout menu = new LinearLayout(mActivity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        addItem(menu, "添加门锁", density, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start("LockTypeListActivity", null, 0);
            }
        });
        addItem(menu, "添加网关", density, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    requestSuccess();
                } else {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                }
            }
        });
        addItem(menu, "添加猫眼", density, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start("AddCatCameraStep1Activity", "bindCatCameraType", 0);
            }
        });

        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#66000000"));
        root.addView(menu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWindow(v);
            }
        });

        mPopupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
    }

    private void addItem(LinearLayout menu, String text, float density, View.OnClickListener listener) {
        TextView item = new TextView(mActivity);
        item.setText(text);
        item.setTextSize(16);
        item.setTextColor(Color.parseColor("#333333"));
        item.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (20 * density);
        item.setPadding(pad, 0, pad, 0);
        item.setOnClickListener(listener);
        menu.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (52 * density)));
    }

    private void start(String activity, String intKey, int intValue) {
        Intent intent = new Intent();
        intent.setClassName(mActivity, PKG + activity);
        if (intKey != null) {
            intent.putExtra(intKey, intValue);
        }
        closeWindow(null);
        mActivity.startActivity(intent);
    }

    /**
     * Shows the menu under the top bar.
     *
     * @param anchor     the view that opened it
     * @param menuHeight lowest height of the menu, in pixels
     */
    public void showMoreWindow(View anchor, int menuHeight) {
        if (mPopupWindow == null) {
            init();
        }
        View menu = ((ViewGroup) mPopupWindow.getContentView()).getChildAt(0);
        menu.setMinimumHeight(Math.max(0, menuHeight));
        mPopupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, mTopOffset);
    }

    /** The camera was granted: goes on to the gateway scan. */
    public void requestSuccess() {
        Intent intent = new Intent();
        intent.setClassName(mActivity, PKG + "AddCenterStep1Activity");
        // no lock picked here: a type no title matches (the screen keeps its own; the lock pairing after it takes its default)
        intent.putExtra("bind_locker_type", "");
        closeWindow(null);
        mActivity.startActivity(intent);
    }

    public void closeWindow(View anchor) {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public boolean getIsShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }
}
