/*
 * Checks a drawn gesture against the saved pattern before letting the user continue. On a match it
 * records per-user flags and a minute-based timestamp, sets a result code chosen by the
 * "gestureId" extra, and finishes. Wrong patterns of four or more cells are counted, and the fifth
 * one triggers logout. Shorter patterns only show a toast. Each time the screen resumes it checks
 * that a saved pattern exists and otherwise redirects to LockGestureActivity. The forgot-password
 * link logs out through exitUser1, which also removes stored login info and the saved pattern.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.DeviceBaseInfo;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.application.ValtetroApplication;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.LoginUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.utils.gestureUtils.LockPatternView;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.util.FileUtils;

import java.io.File;
import java.util.List;

public class UnLockGestureActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "UnlockGesturePasswordActivity";
    /**
     * One Toast is reused, so a new message replaces the text of the one already shown instead of
     * queueing another toast.
     */
    private Toast mToast;
    private Animation mShakeAnim;
    private LockPatternView mLockPatternView;
    private TextView mTvForgetPwd;
    /**
     * Counts wrong patterns of at least four cells; five is the limit. It is only reset in
     * attemptLockout's onFinish.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;
    /**
     * Only created inside attemptLockout; onDestroy cancels it so its ticks stop touching views
     * after the screen is gone.
     */
    private CountDownTimer mCountdownTimer = null;
    private Handler mHandler = new Handler();
    private DeviceBaseInfo mDeviceInfo = null;
    private CustomTitlebar mCtTitle;
    private TextView mHeadTextView;
    private ImageView mImage;
    private ToastCommon mToastCommon;

    private void showToast(CharSequence message) {
        if (null == mToast) {
            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(message);
        }
        mToast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_un_lock_gesture);
        mToastCommon = ToastCommon.createToastConfig();
        initView();
    }

    private void initView() {
        mCtTitle = (CustomTitlebar) findViewById(R.id.ct_resetactivity_titilebar);
        mImage = (ImageView) findViewById(R.id.iv_mysetting_image);
        mHeadTextView = (TextView) findViewById(R.id.tv_point);
        mCtTitle.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
        mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(true);
        mTvForgetPwd = (TextView) findViewById(R.id.gesturepwd_unlock_forget);
        // exitUser1 works asynchronously, so this toast appears immediately, before the logout
        // request answers.
        mTvForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitUser1();
                mToastCommon.ToastShow(UnLockGestureActivity.this,
                        R.drawable.toast_style_yellow, -1, "系统需验证您的身份，请重新登录。");
            }
        });
        // Played on the hint text each time a counted wrong attempt updates it.
        mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
    }

    /**
     * A local file path stored under "headuri" wins over the account's remote avatar URL. If both
     * are empty, the image keeps whatever the layout set.
     */
    private void setImage() {
        String s = (String) SPUtil.getInstance(this).get("headuri", "");
        String original_avatar_url = GlobalParam.mUserInfo.getOriginal_avatar_url();
        if (!TextUtils.isEmpty(s)) {
            Bitmap diskBitmap = FileUtils.getDiskBitmap(new File(s).getAbsolutePath());
            mImage.setImageBitmap(diskBitmap);
        } else if (!TextUtils.isEmpty(original_avatar_url)) {
            ImageLoader.getInstance().displayImage(original_avatar_url, mImage);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setImage();
        // Checked on every resume so that a pattern removed while this screen was away sends the
        // user to create one. Finishing keeps back navigation from returning here.
        if (!ValtetroApplication.getInstance().getLockPatternUtils().savedPatternExists()) {
            startActivity(new Intent(this, LockGestureActivity.class));
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mCountdownTimer)
            mCountdownTimer.cancel();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    /**
     * Receives drawing events from mLockPatternView; onPatternDetected does all verification and
     * bookkeeping.
     */
    protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            // Cancels a pending delayed clear from an earlier wrong attempt so it cannot wipe the
            // pattern now being drawn.
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
            patternInProgress();
        }

        @Override
        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {

            // A null pattern is ignored and leaves the display mode and counters unchanged.
            if (pattern == null)
                return;
            if (ValtetroApplication.getInstance().getLockPatternUtils().checkPattern(pattern)) {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                // Both flag keys are prefixed with the current user name, so each account keeps
                // its own flags.
                LoginUtils.putBooleanSetting(getApplicationContext(),
                        LoginUtils.getUserName(getApplicationContext()) +
                                "sp_has_gesture_confirm", true);
                LoginUtils.putBooleanSetting(getApplicationContext(),
                        LoginUtils.getUserName(getApplicationContext()) +
                                "sp_jump_from_unlock", true);
                String stringExtra = getIntent().getStringExtra("gestureId");
                long l = System.currentTimeMillis();
                // Whole minutes since the epoch; for example 1,200,000 ms / 60,000 = 20. Every
                // known gestureId stores this under "memberscurtime".
                int i = (int) (l / (1000 * 60));
                // The result code depends on the caller: member 1, sendtemppwd 2, memberdetail 3,
                // setting 4, more 5. Any other id finishes without setting a result.
                if (stringExtra.equals("member")) {
                    SPUtil.getInstance(UnLockGestureActivity.this).put("memberscurtime", i);
                    Intent intent = new Intent();
                    setResult(1, intent);

                } else if (stringExtra.equals("sendtemppwd")) {
                    SPUtil.getInstance(UnLockGestureActivity.this).put("memberscurtime", i);
                    Intent intent = new Intent();
                    setResult(2, intent);
                } else if (stringExtra.equals("memberdetail")) {
                    SPUtil.getInstance(UnLockGestureActivity.this).put("memberscurtime", i);
                    Intent intent = new Intent();
                    setResult(3, intent);
                } else if (stringExtra.equals("setting")) {
                    SPUtil.getInstance(UnLockGestureActivity.this).put("memberscurtime", i);
                    Intent intent = new Intent();
                    setResult(4, intent);
                } else if (stringExtra.equals("more")) {
                    SPUtil.getInstance(UnLockGestureActivity.this).put("memberscurtime", i);
                    Intent intent = new Intent();
                    setResult(5, intent);
                }
                finish();
            } else {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // Patterns under four cells are not counted as failures; they only produce the
                // toast.
                if (pattern.size() >= 4) {
                    mFailedPatternAttemptsSinceLastTimeout++;
                    // Example: the third counted failure gives 5 - 3 = 2 in the hint. The fifth
                    // gives 0, which starts logout and still shows the hint. A sixth would go
                    // negative and leave the text unchanged.
                    int retry = 5
                            - mFailedPatternAttemptsSinceLastTimeout;
                    if (retry >= 0) {
                        if (retry == 0) {
                            hintExitUserInputWrong();
                        }
                        mHeadTextView.setText("密码错误，还可以再输入" + retry + "次");
                        mHeadTextView.setTextColor(Color.RED);
                        mHeadTextView.startAnimation(mShakeAnim);
                    }
                } else {
                    showToast("输入长度不够，请重试");
                }
                // Once five failures are reached, no clear is scheduled, so the wrong pattern
                // stays on screen while logout runs.
                if (mFailedPatternAttemptsSinceLastTimeout < 5) {
                    // Wrong pattern, give another chance.
                    mLockPatternView.postDelayed(
                            mClearPatternRunnable, 2000);
                }
            }
        }

        private void patternInProgress() {

        }
    };
    /**
     * Posted on the pattern view two seconds after a wrong attempt; onPatternStart and
     * onPatternCleared remove it.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };


    /**
     * Clears and disables the pattern view, then runs a 30-second countdown in the hint text and
     * re-enables input at the end.
     */
    Runnable attemptLockout = new Runnable() {

        @Override
        public void run() {
            mLockPatternView.clearPattern();
            mLockPatternView.setEnabled(false);
            mCountdownTimer = new CountDownTimer(
                    30001L, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Example: on the first tick, about 30001 ms remain, so 30001 / 1000 - 1 = 29
                    // seconds are shown. Below 2000 ms the value drops to 0 or less, and the
                    // normal prompt comes back in white.
                    int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
                    if (secondsRemaining > 0) {
                        mHeadTextView.setText(secondsRemaining + " 秒后重试");
                    } else {
                        mHeadTextView.setText("请绘制手势密码");
                        mHeadTextView.setTextColor(Color.WHITE);
                    }

                }

                @Override
                public void onFinish() {
                    // Re-enabling and zeroing the counter gives the user five fresh counted
                    // attempts.
                    mLockPatternView.setEnabled(true);
                    mFailedPatternAttemptsSinceLastTimeout = 0;
                }
            }.start();
        }
    };


    private void hintExitUserInputWrong() {

        mToastCommon.ToastShow(this, R.drawable.toast_style_yellow, -1, "输错次数过多，请重新登录。");
        exitUser();
    }

    /**
     * Sends a logout request with the current access token. On success it opens LoginActivity,
     * finishes MainActivity's instance if one is set, and finishes this screen. Both failure
     * callbacks only show the re-login hint. Unlike exitUser1, it leaves stored login info and the
     * saved pattern in place.
     */
    private void exitUser() {

        RequestParams params = HttpManager.getGeneralParam(mContext, HttpUrl.METHOD_LOGOUT);
        params.put("AccessToken", GlobalParam.mUserInfo.getAccessToken());

        GlobalParam.gHttpMethod.logout(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... object) {
                startActivity(new Intent(mContext, LoginActivity.class));
                if (MainActivity.instance != null) {
                    MainActivity.instance.finish();
                }

                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                DingUtils.hintReLogin(mContext, "您的登录已经过期，请重新登录");
            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {
                DingUtils.hintReLogin(mContext, "您的登录已经过期，请重新登录");
            }
        });
    }

    /**
     * Same logout request as exitUser, but every outcome also removes "loginInfo" and clears the
     * saved lock pattern, so the next login starts without a gesture.
     */
    private void exitUser1() {

        RequestParams params = HttpManager.getGeneralParam(mContext, HttpUrl.METHOD_LOGOUT);
        params.put("AccessToken", GlobalParam.mUserInfo.getAccessToken());
        GlobalParam.gHttpMethod.logout(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... object) {
                startActivity(new Intent(mContext, LoginActivity.class));
                SPUtil.getInstance(mContext).remove("loginInfo");
                ValtetroApplication.getInstance().getLockPatternUtils().clearLock();
                if (MainActivity.instance != null) {
                    MainActivity.instance.finish();
                }

                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                SPUtil.getInstance(mContext).remove("loginInfo");
                ValtetroApplication.getInstance().getLockPatternUtils().clearLock();
                DingUtils.hintReLogin(mContext, "您的登录已经过期，请重新登录");
            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {
                SPUtil.getInstance(mContext).remove("loginInfo");
                ValtetroApplication.getInstance().getLockPatternUtils().clearLock();
                DingUtils.hintReLogin(mContext, "您的登录已经过期，请重新登录");
            }
        });
    }
}
