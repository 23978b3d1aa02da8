/*
 * Runs the pairing step for one lock, whose id arrives as the device_id intent extra, and shows
 * progress with an animated loading image and status text. The BLE manager is initialised for that
 * id and asked to match. Its callbacks only post messages to mUIHandler, which updates the views,
 * shows a toast and, on success or failure, closes the screen. A delayed failure message serves as
 * a timeout, and onDestroy drops pending messages and stops the scan task.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.ydservice.model.LockInfo;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;

/**
 * 绑定锁
 */

public class MatchLockActivity extends BaseActivity {
    private static final int UI_MSG_SHOW_CONNECT_SUCCESS = 0;
    private static final int UI_MSG_SHOW_MATCH_SUCCESS = 1;
    private static final int UI_MSG_SHOW_MATCH_FAIL = 2;
    private static final int UI_MSG_SHOW_CONNECT_FAIL = 3;

    private TextView mTvProcess;
    private ImageView iv_loading;
    private YDBleManager mYDBleManager;
    private LockInfo mLockInfo;
    private String uuid;
    private ToastCommon mToastCommon;

    CustomTitlebar titlebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_connect_lock);
        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if(view.getId() == R.id.iv_left){
                    finish();
                }
            }
        });
        titlebar.setTilte("配置门锁");

        mToastCommon = ToastCommon.createToastConfig();
        // A missing extra leaves uuid null, and that value is passed unchanged to the lock lookup
        // and the BLE calls.
        uuid = getIntent().getStringExtra("device_id");

        mYDBleManager = YDBleManager.getInstance();
        mLockInfo = DeviceInfoManager.getInstance(this).getLockerInfo(uuid);

        mYDBleManager.initialize4C(this, uuid);
        mTvProcess = (TextView) findViewById(R.id.tv_process);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        startConnectingAnim();

        mYDBleManager.startMatchLock(this, uuid, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // Success posts the success message and withdraws the pending timeout, so the
                // failure path does not also run.
                mUIHandler.sendEmptyMessage(UI_MSG_SHOW_MATCH_SUCCESS);
                mUIHandler.removeMessages(UI_MSG_SHOW_MATCH_FAIL);
            }

            @Override
            public void onError(int errorcode, String errorReason) {
                switch (errorcode) {
                    case 5019: {
                        // Error 5019 replaces the pending timeout with an immediate failure, so
                        // failure handling runs once instead of twice.
                        mUIHandler.removeMessages(UI_MSG_SHOW_MATCH_FAIL);
                        mUIHandler.sendEmptyMessage(UI_MSG_SHOW_MATCH_FAIL);
                        break;
                    }
                    case 6001: {
                       // A 6001 error is reported as a lost connection only after progress stage
                       // 5020 has set hasConnect. Before that it is ignored and the timeout
                       // decides the outcome.
                       if(hasConnect)
                        mUIHandler.sendEmptyMessage(UI_MSG_SHOW_CONNECT_FAIL);
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onProgress(int stage, String desc) {
                if (stage == 5020) {
                    hasConnect = true;
                }
            }
        });

        // Unless something removes it first, this fires after 10 × 1000 = 10000 ms, shows the
        // match as failed and closes the screen.
        mUIHandler.sendEmptyMessageDelayed(UI_MSG_SHOW_MATCH_FAIL, 10 * 1000);

    }
   /**
    * Set by the progress callback and read by the error callback. It stays false until stage 5020
    * arrives.
    */
   private boolean hasConnect = false;
    /**
     * Built as a field initialiser, so it binds to the looper of the thread that constructs the
     * activity, and every view change below runs on that thread.
     */
    Handler mUIHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UI_MSG_SHOW_CONNECT_SUCCESS:
                    mTvProcess.setText("门锁已连接");
                    break;
                case UI_MSG_SHOW_MATCH_SUCCESS:
                    showMatchSuccess();
                    mToastCommon.ToastShow(MatchLockActivity.this, R.drawable.toast_style, -1, "配置成功");
                    break;
                case UI_MSG_SHOW_MATCH_FAIL:
                    showMatchFail();
                    mToastCommon.ToastShow(MatchLockActivity.this, R.drawable.toast_style_red, -1, "配置失败，请重试");
                    break;
                case UI_MSG_SHOW_CONNECT_FAIL:
                    mTvProcess.setText("连接已断开");
                    // A lost connection stops the animation and shows the failure icon. Unlike a
                    // match failure, it leaves the screen open.
                    iv_loading.clearAnimation();
                    iv_loading.setImageResource(R.mipmap.loading_fail);

                    break;
                default:
                    break;
            }

        }
    };

    void startConnectingAnim() {
        Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnim.setInterpolator(lin);
        if (rotateAnim != null) {
            iv_loading.startAnimation(rotateAnim);
        }
    }

    /**
     * Sets the final image and text and then finishes the activity, so they are visible only until
     * the screen closes.
     */
    void showMatchSuccess() {
        iv_loading.clearAnimation();
        iv_loading.setImageResource(R.mipmap.loading_success);
        mTvProcess.setText("APP解锁设置成功");
        finish();
    }

    void showMatchFail() {
        iv_loading.clearAnimation();
        iv_loading.setImageResource(R.mipmap.loading_fail);
        mTvProcess.setText("APP解锁设置失败");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message, including the 10-second timeout, so no
        // handler code runs against a destroyed screen.
        mUIHandler.removeCallbacksAndMessages(null);
        mYDBleManager.stopScanTask();
    }
}
