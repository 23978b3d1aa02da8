/*
 * Shows a lock's detail screen, whose title bar offers a back button and a settings entry guarded
 * by a gesture check. onCreate reads the DeviceBaseInfo passed as "deviceobj". For device type
 * "102" it prefers the lock record kept by DeviceInfoManager and records that lock's uuid and
 * serial. The right title-bar button opens LockRedCardMoreActivity directly when the last check in
 * "memberscurtime" is recent enough; otherwise it goes through UnLockGestureActivity or
 * LockGestureActivity, and onActivityResult opens the settings page when either returns its
 * success code. showPrivacyPolicies builds a terms dialog whose decline button closes this screen.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtetro.ydservice.model.DeviceBaseInfo;
import com.valtetro.ydservice.model.LockInfo;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.application.ValtetroApplication;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.StatusBarCompat;

public class LockRedCardDetailActivity extends BaseActivity {

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    /**
     * Filled only for device type "102"; for any other type it stays null and mUuid stays null as
     * well.
     */
    private LockInfo mLockInfo;
    private DeviceBaseInfo mDeviceInfo = null;
    private String mUuid;
    /**
     * Stays null when the lock carries no hardware info.
     */
    private String mLockSn;
    /**
     * Held so a repeat call to showPrivacyPolicies while the dialog is still showing does nothing.
     */
    private DialogUtils mPrivacyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_lock_redcard_detai);
        ButterKnife.bind(this);
        //设置事件响应函数(按键)
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left: {
                        finish();
                        break;
                    }
                    case R.id.iv_right: {
                        // Whole minutes since the epoch. The value is compared with the stored
                        // minute count, not with a timestamp.
                        curTime = (int) (System.currentTimeMillis() / (1000 * 60));
                        // The stored value is cast to Integer, with 0 as the default meaning that
                        // no time was recorded. For example, lastTime 1000 with curTime 1001 gives
                        // 1, which is not greater than 1, so the page opens directly; at curTime
                        // 1002 the gap is 2 and the gesture check runs again.
                        int lastTime = (Integer) SPUtil.getInstance(LockRedCardDetailActivity.this).get(
                                "memberscurtime", 0);
                        int expireTime = curTime - lastTime;
                        // 进入二级页面间隔1分钟，直接进入；否则需要校验手势密码
                        if (lastTime == 0 || (expireTime > 1)) {
                            //如果开启了手势密码则需要先验证手势密码再进入
                            if (ValtetroApplication.getInstance().getLockPatternUtils().savedPatternExists()) {
                                Intent unlockintent = new Intent();
                                unlockintent.setClass(LockRedCardDetailActivity.this, UnLockGestureActivity.class);
                                unlockintent.putExtra("gestureId", "setting");
                                // Request code 1 is matched in onActivityResult, which opens the
                                // settings page on the "setting" result 4.
                                startActivityForResult(unlockintent, 1);
                            } else {
                                Intent intent = new Intent(LockRedCardDetailActivity.this, LockGestureActivity.class);
                                // With no saved pattern the user first sets one; onActivityResult
                                // treats request 202 with result 1 as done.
                                startActivityForResult(intent, 202);
                            }
                        } else {
                            // Inside the window, the settings page gets the same extras as the
                            // onActivityResult path, with no check.
                            Intent intent = new Intent(LockRedCardDetailActivity.this, LockRedCardMoreActivity.class);
                            intent.putExtra("deviceobj", mDeviceInfo);
                            intent.putExtra("uuid", mUuid);
                            LockRedCardDetailActivity.this.startActivity(intent);
                        }
                        break;
                    }
                }
            }
        });
        // The extra must be present, because its device type is dereferenced on the next line.
        mDeviceInfo = (DeviceBaseInfo) getIntent().getSerializableExtra("deviceobj");
        if (mDeviceInfo.getDeviceType().equals("102")) {
            mLockInfo = (LockInfo) mDeviceInfo.getDeviceObj();
            // the lock as the device list keeps it (name, hardware info), handed on to the settings page
            LockInfo kept = com.norbetro.valtetro.Manager.DeviceInfoManager.getInstance(this).getLockerInfo(mLockInfo.getUuid());
            // When the manager has no record, the lock embedded in the intent is used as it
            // arrived. setDeviceObj makes the forwarded "deviceobj" carry the kept record.
            if (kept != null) {
                mLockInfo = kept;
                mDeviceInfo.setDeviceObj(kept);
            }
            mUuid = mLockInfo.getUuid();
            if (mLockInfo.getHardwareInfo() != null) {
                mLockSn = mLockInfo.getHardwareInfo().getSn();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从手势验证页返回后跳转到设置界面: UnLockGestureActivity answers "setting" with 4,
        // LockGestureActivity (request 202) answers a newly set pattern with 1.
        if((requestCode == 1 && resultCode == 4) || (requestCode == 202 && resultCode == 1)) {
            Intent intent = new Intent(LockRedCardDetailActivity.this, LockRedCardMoreActivity.class);
            intent.putExtra("deviceobj", mDeviceInfo);
            intent.putExtra("uuid", mUuid);
            LockRedCardDetailActivity.this.startActivity(intent);
        }
    }

    /**
     * Written only by the title-bar handler just before use, so its starting 0 is never read.
     */
    private int curTime = 0;

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showPrivacyPolicies() {
        if (mPrivacyDialog != null && mPrivacyDialog.isShowing()) {
            return;
        }

        // Server-provided clause text, if any was stored; an empty or missing value falls back to
        // the text bundled in the app.
        String text = (String) SPUtil.getInstance(this).get("clause_fpTFPL911", "");
        if (TextUtils.isEmpty(text)) {
            text = getString(R.string.representation_warranties);
        }

        // A new dialog is built on each call that gets past the guard, replacing the old
        // reference.
        mPrivacyDialog = new DialogUtils(this);
        // The title and the button labels are escaped string literals, not resources.
        mPrivacyDialog.setTitle("\u58f0\u660e\u4e0e\u6761\u6b3e");
        mPrivacyDialog.setContent(text);

        mPrivacyDialog.setCancelBtnText("\u4e0d\u540c\u610f");
        mPrivacyDialog.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
                // Declining the terms closes this detail screen.
                LockRedCardDetailActivity.this.finish();
            }
        });

        mPrivacyDialog.setOkBtnText("\u540c\u610f\u5e76\u7ee7\u7eed");
        // Accepting runs nothing further in this class.
        mPrivacyDialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
            }
        });

        mPrivacyDialog.setUserAgreementListener(new DialogUtils.UserAgreementListener() {
            @Override
            public void onClicked() {
                // Uses page selector 1; the privacy-policy handler below passes 2. Both share the
                // type "11" and model "TFPL911" that the legal information entry in
                // LockRedCardMoreActivity also sends.
                HttpRequestUtils.enterHtmlPage(LockRedCardDetailActivity.this, 1, "11", "TFPL911");
            }
        });

        mPrivacyDialog.setPrivacyPolicyListener(new DialogUtils.PrivacyPolicyListener() {
            @Override
            public void onClicked() {
                HttpRequestUtils.enterHtmlPage(LockRedCardDetailActivity.this, 2, "11", "TFPL911");
            }
        });

        mPrivacyDialog.showPrivacyPolicies(true);
    }

}
