/*
 * Runs a two-step flow held in mFirstPattern. Null means the first drawing is awaited; non-null
 * means the next drawing must repeat it. The pattern listener drives every step, while restart and
 * showError reset the screen or flag the drawing. After an error, the view is cleared one second
 * later by a posted runnable, which the start of a new stroke cancels. Only a matching second
 * drawing reaches the save, the timestamp and the result.
 */
package com.norbetro.valtetro.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.application.ValtetroApplication;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.utils.gestureUtils.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets a new gesture pattern: the user draws it (at least 4 points), then draws it again to
 * confirm. On a match the pattern is saved, the gesture gate's "memberscurtime" is set to now (as
 * UnLockGestureActivity does after a passed check) and the screen returns result 1, which the
 * callers' SET_GESTUR_* request codes continue on. "重新绘制" starts over.
 */
public class LockGestureActivity extends BaseActivity {

    /**
     * Checked only for the first drawing; the second only has to equal it.
     */
    private static final int MIN_POINTS = 4;

    private CustomTitlebar mCtTitle;
    private TextView mTvPoint;
    private TextView mTvReset;
    private LockPatternView mLockPatternView;
    /**
     * Shake played on the prompt text for each error.
     */
    private Animation mShakeAnim;

    /**
     * The first drawing, kept until the second one confirms it; null while the first is awaited.
     */
    private List<LockPatternView.Cell> mFirstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_lock_gesture);
        initView();
    }

    private void initView() {
        mCtTitle = (CustomTitlebar) findViewById(R.id.ct_lock_gesture_titlebar);
        mTvPoint = (TextView) findViewById(R.id.tv_point);
        mTvReset = (TextView) findViewById(R.id.tv_gesture_reset);
        mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
        mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
        mCtTitle.setTilte("设置手势密码");

        mCtTitle.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
        mTvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restart();
            }
        });
        mLockPatternView.setOnPatternListener(mPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(true);
        // Puts the screen into its first-drawing state.
        restart();
    }

    private void restart() {
        mFirstPattern = null;
        mLockPatternView.clearPattern();
        mTvPoint.setText("请绘制手势密码，至少连接4个点");
        mTvPoint.setTextColor(Color.BLACK);
        // The reset link stays hidden until a first drawing has been kept.
        mTvReset.setVisibility(View.INVISIBLE);
    }

    private void showError(String msg) {
        mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        mTvPoint.setText(msg);
        mTvPoint.setTextColor(Color.RED);
        mTvPoint.startAnimation(mShakeAnim);
        // The wrong drawing stays visible for 1000 ms before the view is cleared.
        mLockPatternView.postDelayed(mClearPatternRunnable, 1000);
    }

    private final Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    protected LockPatternView.OnPatternListener mPatternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            // A new stroke cancels any pending clear so the drawing in progress is not wiped.
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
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
            if (pattern == null) {
                return;
            }
            // First stage: a short drawing is rejected and nothing is kept, so the user stays in
            // this stage.
            if (mFirstPattern == null) {
                if (pattern.size() < MIN_POINTS) {
                    showError("至少连接4个点，请重新绘制");
                    return;
                }
                // The view may reuse its list, so the cells are copied.
                mFirstPattern = new ArrayList<>(pattern);
                mLockPatternView.clearPattern();
                mTvPoint.setText("请再次绘制手势密码");
                mTvPoint.setTextColor(Color.BLACK);
                mTvReset.setVisibility(View.VISIBLE);
            } else if (mFirstPattern.equals(pattern)) {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                ValtetroApplication.getInstance().getLockPatternUtils().saveLockPattern(pattern);
                // Stored as minutes since the epoch cast to int; for example, 1,700,000,000,000 ms
                // gives 28,333,333, well inside int range.
                SPUtil.getInstance(LockGestureActivity.this).put("memberscurtime",
                        (int) (System.currentTimeMillis() / (1000 * 60)));
                mToastCommon.ToastShow(LockGestureActivity.this, R.drawable.toast_style, -1, "手势密码设置成功");
                setResult(1);
                finish();
            } else {
                showError("与上次绘制不一致，请重新绘制");
            }
        }
    };
}
