/*
 * Common base for the app's activities. onCreate sets the layout from getContentId, then calls
 * initView and then initData, so subclasses bind views before loading data. It also provides a
 * handler that forwards messages back to the activity only while the activity is alive, plus
 * status bar and toast helpers.
 */
package com.norbetro.valtetro.newui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valtetro.rnsdk.utils.Logger;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends AppCompatActivity {

    protected Context CTX;
    /**
     * TAG is static, so all activities share it, and it holds the simple class name of the most
     * recently created one.
     */
    public static String TAG = "BaseActivity";

    public abstract int getContentId();
    public abstract void initView();
    public abstract void initData();

    /**
     * The handler is built during construction, so it uses the looper of the thread that creates
     * the activity.
     */
    protected Handler mHandler = new ActivityHandler(this);

    protected ToastCommon mToastCommon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CTX = this;
        TAG = this.getClass().getSimpleName();
        mToastCommon = ToastCommon.createToastConfig();
        int layoutId = getContentId();
        // A layout id of 0 falls back to activity_default.
        setContentView((layoutId == 0) ? R.layout.activity_default : layoutId);
        initView();
        initData();
    }

    public void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    /**
     * By default this only logs msg.what; subclasses override it to act on messages passed through
     * sendMessage.
     */
    public void handleMessage(Message msg) {
        Logger.getInstance().i(TAG, "handleMessage", msg.what);
    }

    public void setSysStatusBarColor() {
        getWindow().setStatusBarColor(Color.parseColor("#F5F6FA"));
        // The light status bar flag exists from API 23 on; older versions only get the colour.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public void setSysStatusBarTransparent() {
        StatusBarCompat.compat(this, getResources().getColor(R.color.transparent));
    }

    private static class ActivityHandler extends Handler {
        /**
         * The weak reference keeps a queued message from holding the activity in memory after it
         * is gone.
         */
        WeakReference<BaseActivity> mRefActivity;

        private ActivityHandler(BaseActivity activity) {
            mRefActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mRefActivity == null) {
                return;
            }

            BaseActivity activity = mRefActivity.get();
            // Messages are dropped if they arrive after the activity is collected or while it is
            // finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.handleMessage(msg);
        }
    }

    public void showToast(String message) {
        mToastCommon.ToastShow(this, R.drawable.toast_style, -1, message);
    }

    public Activity getActivity() {
        return this;
    }
}
