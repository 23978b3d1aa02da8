/*
 * Shows an animated guide for enrolling a fingerprint on a lock. When the start button is pressed,
 * it fetches the device's info, may play a spoken prompt, and then opens the next enrollment
 * screen. Device and user details arrive as intent extras in onCreate, and statrAdd forwards them
 * unchanged. onResume picks the lock and hand images for the lock model and restarts two endlessly
 * repeating animators that move the hand toward the lock. cancelHandAnimation stops them before
 * each restart and in onDestroy. Leaving through the title bar or the back key stores a closed
 * flag in preferences.
 */
package com.norbetro.valtetro.ui.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.LockInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.PrivacyManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.AnimUtil;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.MyLogger;
import com.norbetro.valtetro.utils.PxUtils;
import com.norbetro.valtetro.utils.SPUtil;

import net.qiujuer.genius.ui.widget.Button;

public class AddFpGuideActivity extends BaseActivity{
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.iv_hand)
    ImageView iv_hand;
    @BindView(R.id.iv_lock)
    ImageView iv_lock;
    @BindView(R.id.btn_start_add)
    Button btn_start_add;
    /**
     * Screen width in pixels, filled by initMeasure and used as the hand's starting x.
     */
    private float mScreenWidth;
    private float mHandX;
    /* 设备的uuid */
    private String mUuid;
    /* 设备型号 */
    private String mLockModel;
    private String mUserId;
    private String mUserName;
    private String mParent;
    private int is_danger;
    private String mSn;
    /**
     * The hand's horizontal and vertical animators, kept so they can be cancelled before a restart
     * or on destroy.
     */
    private ValueAnimator mXAnimator;
    private ValueAnimator mYAnimator;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_fp_guide);
        ButterKnife.bind(this);
        mUuid = getIntent().getStringExtra("device_id");
        mUserId = getIntent().getStringExtra("user_id");
        mUserName = getIntent().getStringExtra("user_name");
        mParent = getIntent().getStringExtra("parent");
        is_danger = getIntent().getIntExtra("is_danger", 0);
        mLockModel = getIntent().getStringExtra("lock_model");
        mSn = getIntent().getStringExtra("sn");


        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        // Records in shared preferences that the user closed this screen; the back
                        // key sets the same flag.
                        SPUtil.getInstance(AddFpGuideActivity.this).put("add_fp_activity_is_close", true);
                        finish();
                        break;
                }
            }
        });
    }

    public void getDeviceInfo() {
        final RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_DEVICE_INFO);
        params.put("uuid", mUuid);

        // On success the lock info decides whether to play the prompt and then always moves on. On
        // error or a wrong result only a toast is shown and the user stays here.
        GlobalParam.gHttpMethod.getDeviceInfo(AddFpGuideActivity.this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... resp) {
                LockInfo lockInfo = (LockInfo) resp[0];
                if (lockInfo != null) {
                    String media_version = lockInfo.getHardwareInfo().getVersions().getMedia_version();
                    // A lock reporting no media version gets the prompt unless its model is
                    // TFPL801.
                    if (TextUtils.isEmpty(media_version)) {
                        if (!TextUtils.equals(mLockModel, "TFPL801")) {
                            playPrompt();
                        }
                    } else {
                        long version = Long.parseLong(media_version.replace(".", ""));
                        if (version < 1340 && !TextUtils.equals(mLockModel, "TFPL801")) {
                            playPrompt();
                        }
                    }

                    statrAdd();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                DingUtils.showErrorAndWrongToastCommon(mContext, errorCode, msg);
            }

            @Override
            public void onWrong(int errorCode, String msg) {
                DingUtils.showErrorAndWrongToastCommon(mContext, errorCode, msg);
            }
        });
    }

    private void playPrompt() {
        // The player releases itself when playback completes, so no reference to it is kept.
        MediaPlayer player = MediaPlayer.create(mContext, R.raw.fingerprint_prompt);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }

    @OnClick(R.id.btn_start_add)
    public void startAdd() {
        getDeviceInfo();
    }

    private void statrAdd(){
        // The privacy mark picks the next screen. If set, AddFpActivity opens and this screen
        // finishes. Otherwise CollectionFpActivity opens and this screen stays on the stack to
        // return to.
        boolean isUse = PrivacyManager.getInstance().getMark(mContext, "11", mSn, "11");
        Intent intent = new Intent(this, AddFpActivity.class);
        if (!isUse) {
            intent.setClass(this, CollectionFpActivity.class);
        }
        intent.putExtra("device_id", mUuid);
        intent.putExtra("user_id", mUserId);
        intent.putExtra("user_name", mUserName);
        intent.putExtra("sn", mSn);
        intent.putExtra("lock_model", mLockModel);
        intent.putExtra("is_danger", is_danger);
        intent.putExtra("parent", mParent);
        // Tells the next screen it was reached through this guide's start button.
        intent.putExtra("is_start_add", true);
        startActivity(intent);
        if (isUse) {
            finish();
        }
    }

    /**
     * 设置图片移动的动画
     *
     * @param view
     */
    public void setTranlateAnimation(Context context, View view) {
        // Moves the view from 160 dp right and 130 dp down of its position back to it over one
        // second, accelerating, and keeps the end state.
        TranslateAnimation translateAnimation = new TranslateAnimation(view.getX() + PxUtils.dpToPx(160, context), view.getX(),
                view.getY() + PxUtils.dpToPx(130, context), view.getY());

        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(0);
        translateAnimation.setFillAfter(true);
        //加速器
        translateAnimation.setInterpolator(new AccelerateInterpolator());

        view.setAnimation(translateAnimation);
        translateAnimation.startNow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == event.KEYCODE_BACK) {
            SPUtil.getInstance(this).put("add_fp_activity_is_close", true);
        }
        // Calling the superclass keeps the normal back behavior after the flag is stored.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Models not listed here keep the images set in the layout.
        if (TextUtils.equals(mLockModel, "DSL-C09")) {
            iv_lock.setBackgroundResource(R.mipmap.lock_add_fp_guide_f3p);
            iv_hand.setBackgroundResource(R.mipmap.iv_hand_full);
        } else if (TextUtils.equals(mLockModel, "TFPL801")) {
            iv_lock.setBackgroundResource(R.mipmap.lock_add_fp_guide_chevy);
            iv_hand.setBackgroundResource(R.mipmap.iv_hand_full);
        } else if (TextUtils.equals(mLockModel, "PFPL802")) {
            iv_lock.setBackgroundResource(R.mipmap.lock_add_fp_guide_f4);
            iv_hand.setBackgroundResource(R.mipmap.iv_hand_full_f4);
        }else if (TextUtils.equals(mLockModel, "PFPL803")) {
            iv_lock.setBackgroundResource(R.mipmap.lock_add_fp_guide_p3);
            iv_hand.setBackgroundResource(R.mipmap.iv_hand_full_f4);
        }else if (TextUtils.equals(mLockModel, "PFPL905")) {
            iv_lock.setBackgroundResource(R.mipmap.lock_add_fp_guide_tesla);
            iv_hand.setBackgroundResource(R.mipmap.iv_lock_full_tesla);
        }

        // Runs on every resume, so the hand animation restarts whenever the screen comes back.
        startAnim();

    }

    public void startAnim(){
        // Makes the hand image at least as tall as the lock image's measured height.
        iv_hand.setMinimumHeight(iv_lock.getMeasuredHeight());
        iv_hand.invalidate();

        initMeasure();

        // Cancelling first keeps an older pair of animators from running alongside the new ones
        // after a repeated resume.
        cancelHandAnimation();
        // The hand slides from the right screen edge to 35 pixels left of center; on a
        // 1080-pixel-wide screen that is from 1080 to 505, repeating with ValueAnimator.INFINITE.
        mXAnimator = AnimUtil.getValueAnimatorOfFloat(new float[]{mScreenWidth, mScreenWidth/2 - 35}, 1000, 0, ValueAnimator.INFINITE, AnimUtil.INTERPOLATOR_LINEAR, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                iv_hand.setX((float)animation.getAnimatedValue());
            }
        });
        mXAnimator.start();

        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_hand.getLayoutParams();
        // Animates the hand's bottom margin from its current value down to 0, reapplying the
        // layout params each frame so the view moves vertically while the x animator runs.
        mYAnimator = AnimUtil.getValueAnimatorOfInt(new int[]{layoutParams.bottomMargin, 0}, 1000, 0, ValueAnimator.INFINITE, AnimUtil.INTERPOLATOR_LINEAR, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                MyLogger.ddLog("bottomMargin").i(((int) animation.getAnimatedValue()) + "");
                layoutParams.bottomMargin = (int) animation.getAnimatedValue();
                iv_hand.setLayoutParams(layoutParams);
            }
        });
        mYAnimator.start();

    }

    //初始化手的起始位置
    public void initMeasure() {
        //获取当前窗口管理器
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        //获取屏幕宽度
        mScreenWidth = wm.getDefaultDisplay().getWidth();

    }

    @Override
    protected void onDestroy() {
        // Stopping the endless animators keeps their listeners from touching iv_hand after the
        // activity is gone.
        cancelHandAnimation();
        super.onDestroy();
    }

    private void cancelHandAnimation() {
        if (mXAnimator != null) {
            mXAnimator.cancel();
        }
        if (mYAnimator != null) {
            mYAnimator.cancel();
        }
    }
}
