/*
 * Runs a React Native bundle chosen at launch through the async base activity, taking its
 * parameters from the RnParamPile queue. The first call to getMainComponentName or getBundle pulls
 * one RnBundle from the queue and keeps it in mRnBundle, so both return the same bundle. One
 * second after creation, a weakly held Handler cycles onPause and onResume once, unless the
 * Activity is finishing. The same Handler is used to apply status-bar colour changes on its
 * thread; showToast passes a message to the shared toast helper.
 */
package com.valtetro.rnsdk.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.facebook.react.AsyncReactActivity;
import com.valtetro.rnsdk.R;
import com.valtetro.rnsdk.multibundler.RnBundle;
import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.rnsdk.view.ToastCommon;

import java.lang.ref.WeakReference;

public class ReactNativeNewActivity extends AsyncReactActivity {

    public static final String TAG = "RnActivity";

    /**
     * Created during construction, so it binds to the constructing thread's looper, which the
     * posts in setSysStatusBarColor rely on.
     */
    private Handler mHandler = new ActivityHandler(ReactNativeNewActivity.this);
    protected ToastCommon mToastCommon = ToastCommon.createToastConfig();

    public volatile RnBundle mRnBundle;


    /**
     * Synchronized so concurrent first calls poll the queue only once. poll returns an empty
     * RnBundle instead of null when nothing was offered, so the appKey read here works on an empty
     * queue too.
     */
    public synchronized RnBundle getRnBundle() {
        if (mRnBundle == null) {
            mRnBundle = RnParamPile.getInstance().poll();
            Logger.getInstance().i("调试跳转", mRnBundle.appKey);
        }
        return mRnBundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Message 100 arrives after 1000 ms; its what value is not checked by the receiver.
        mHandler.sendEmptyMessageDelayed(100, 1000);
    }

    @Override
    protected String getMainComponentName() {
        Logger.getInstance().i("ReactNative_RnAc", "getMainComponentName。");
        return getRnBundle().appKey;
    }

    @Override
    protected RnBundle getBundle() {
        Logger.getInstance().i("ReactNative_RnAc", "getBundle。");
        return getRnBundle();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs on the handler's thread and calls the Activity's own pause and resume callbacks, not
     * the system's.
     */
    protected void handleMessage(Message msg) {
        onPause();
        onResume();
    }

    /**
     * Static with a WeakReference, so a pending delayed message does not keep a finished Activity
     * in memory.
     */
    private static class ActivityHandler extends Handler {

        WeakReference<ReactNativeNewActivity> mRefActivity;

        private ActivityHandler(ReactNativeNewActivity activity) {
            super();
            mRefActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mRefActivity != null) {
                ReactNativeNewActivity activity = mRefActivity.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.handleMessage(msg);
                }
            }
        }
    }

    public void showToast(String args) {
        Logger.getInstance().i(TAG, "showToast", args);
        mToastCommon.ToastShow(this, R.drawable.toast_style, 0xFFFFFFFF, args);
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it can't parse, such as one
     * without a leading '#'. From API 23 the light-status-bar flag replaces all other system UI
     * visibility flags on the decor view.
     */
    public void setSysStatusBarColor(String colorStr){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 设置状态栏的颜色
                getWindow().setStatusBarColor(Color.parseColor(colorStr));
                // 在6.0以上的版本中，View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR用来设置暗色的状态栏图标
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0
                    // 获取根视图
                    // 并设置根视图为 Flag View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        });

    }

}
