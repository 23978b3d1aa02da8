/*
 * Settings page for a lock. It shows the lock's nickname and opens the about, quality guarantee
 * and legal information pages, and it handles unbinding. initView reads the "uuid" and "deviceobj"
 * extras sent by LockRedCardDetailActivity and fills mLockInfo only for device type "102".
 * Unbinding runs in this order: a confirmation popup, then a logout-status query with the lock's
 * serial. A status of "1" shows a notice dialog instead; any other status makes unbindLock call
 * the server, and on success the app shows a toast, opens MainActivity and finishes this page.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.DeviceBaseInfo;
import com.valtetro.ydservice.model.LockInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.BottomPopupWnd;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

public class LockRedCardMoreActivity extends BaseActivity {
    /**
     * Created in initView and used only for the success toast after unbinding.
     */
    private ToastCommon mToastCommon;

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.tv_lock_name)
    TextView tv_lock_name;
    @BindView(R.id.rl_device_name)
    RelativeLayout rl_device_name;
    @BindView(R.id.rl_device_detail)
    RelativeLayout rl_device_detail;
    @BindView(R.id.tv_unbind)
    TextView tv_unbind;

    /**
     * Null for device types other than "102". The legal-information and unbind handlers
     * dereference it, so they rely on type "102".
     */
    private LockInfo mLockInfo;
    private DeviceBaseInfo mDeviceInfo = null;
    /**
     * Taken from the "uuid" extra, not from the lock record, and sent to the server by unbindLock.
     */
    private String mUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_lock_redcard_more);
        ButterKnife.bind(this);
        // Has to come after bind, because initView writes to titlebar and tv_lock_name.
        initView();

    }

    @OnClick(R.id.rl_quality_guarantee)
    public void onQualityGuaranteeClicked() {
        Intent intent = new Intent(LockRedCardMoreActivity.this, GuaranteeActivity.class);
        // Passes the lock record, which may be null for other device types.
        intent.putExtra("lockinfo", mLockInfo);
        startActivity(intent);
    }

    private void initView () {
        mUuid = getIntent().getStringExtra("uuid");
        //设置吐司
        mToastCommon = ToastCommon.createToastConfig();

        // 响应Activity事件的函数
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left: {
                        finish();
                        break;
                    }
                }
            }
        });
        // The extra must be present, because its device type is dereferenced on the next line.
        mDeviceInfo = (DeviceBaseInfo) getIntent().getSerializableExtra("deviceobj");
        if (mDeviceInfo.getDeviceType().equals("102")) {
            mLockInfo = (LockInfo) mDeviceInfo.getDeviceObj();
            // The label uses the settings nickname, while the legal-information entry sends
            // getNickname() from the lock itself.
            if (mLockInfo != null && mLockInfo.getSettings() != null) {
                tv_lock_name.setText(mLockInfo.getSettings().getNickname());
            }
        }
    }

    @OnClick(R.id.rl_device_detail)
    public void DeviceInfo (){
        Intent aboutintent = new Intent(LockRedCardMoreActivity.this, LockRedCardAboutActivity.class);
        aboutintent.putExtra("lockinfo", mLockInfo);
        aboutintent.putExtra("uuid", mUuid);
        LockRedCardMoreActivity.this.startActivity(aboutintent);
    }

    @OnClick(R.id.rl_legal_information)
    public void enterLegalInformationClicked() {
        Intent enterintent = new Intent(LockRedCardMoreActivity.this, LegalIformationActivity.class);
        enterintent.putExtra("privacy_policy_uuid",mUuid);
        enterintent.putExtra("device_name", mLockInfo.getNickname());
        enterintent.putExtra("privacy_policy_model", "TFPL911");
        // When the lock has no hardware info, the serial extra is left out entirely rather than
        // sent empty.
        if (mLockInfo.getHardwareInfo() != null) {
            enterintent.putExtra("privacy_policy_sn", mLockInfo.getHardwareInfo().getSn());
        }
        // Role 1 and type "11" are fixed for this page, together with the "TFPL911" model above.
        enterintent.putExtra("privacy_policy_role", 1);
        enterintent.putExtra("privacy_policy_type", "11");
        LockRedCardMoreActivity.this.startActivity(enterintent);
    }

    @OnClick(R.id.tv_unbind)
    public void unBind (){
        BottomPopupWnd popupWnd = new BottomPopupWnd(this);
        // The confirmation popup's texts are escaped literals; the empty third argument is the
        // label of the second action, which does nothing here.
        popupWnd.showWnd("\u89e3\u7ed1\u540e\uff0c\u60a8\u5c06\u4e0d\u80fd\u5728APP\u4e2d\u7ba1\u7406\u5f53\u524d\u95e8\u9501\u3002\u5982\u679c\u60a8\u8981\u5f7b\u5e95\u6e05\u9664\u95e8\u9501\u5185\u7684\u6307\u7eb9\u548c\u5bc6\u7801\uff0c\u8bf7\u5728\u89e3\u7ed1\u540e\u957f\u6309\u95e8\u9501\u80cc\u9762\u7684\u91cd\u7f6e\u952e\u91cd\u7f6e\u5f53\u524d\u95e8\u9501", "\u786e\u8ba4\u89e3\u7ed1", "", new BottomPopupWnd.actionListener() {
            @Override
            public void onActionClicked() {
                // The status query needs a serial; when there is no hardware info it sends an
                // empty string.
                HttpRequestUtils.getLogoutServerStatus(LockRedCardMoreActivity.this, 3, mLockInfo.getHardwareInfo() == null ? "" : mLockInfo.getHardwareInfo().getSn(), new HttpInterface.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... objects) {
                        // objects[0] is expected to be a String. Only "1" stops the unbind and
                        // shows the notice; any other value goes on to the server.
                        if (((String)objects[0]).equals("1")) {
                            logoutServerStatusDialog("\u60a8\u5df2\u7533\u8bf7\u64a4\u9500\u5bf9\u5f53\u524d\u8bbe\u5907\u9690\u79c1\u653f\u7b56\u7684\u540c\u610f\uff0c\u65e0\u9700\u518d\u89e3\u7ed1\u8be5\u8bbe\u5907\u3002");
                        } else {
                            unbindLock();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // A failed status query shows the server's message and does not unbind.
                        ydShowToast(1, errorMsg);
                    }

                    @Override
                    public void onWrong(int errorCode, String errorMsg) {
                        ydShowToast(1, errorMsg);
                    }
                });
            }

            @Override
            public void onSecondActionClicked() {
            }

            @Override
            public void onCancelClicked() {
            }
        });
    }

    //解绑门锁
    private void unbindLock() {
        // A null parameter set ends the call here with no message to the user.
        RequestParams rp = HttpManager.getGeneralParam(getApplicationContext(), "register_check");
        if (rp == null) {
            return;
        }

        // String concatenation turns a null mUuid into the text "null" instead of failing.
        rp.put("uuid", "" + mUuid);

        GlobalParam.gHttpMethod.unBindLock(LockRedCardMoreActivity.this, rp, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                mToastCommon.ToastShow(LockRedCardMoreActivity.this, R.drawable.toast_style, -1, "\u89e3\u9664\u6210\u529f");
                // Returns to MainActivity, and finishing removes this page from the back stack.
                Intent intent = new Intent(LockRedCardMoreActivity.this, MainActivity.class);
                LockRedCardMoreActivity.this.startActivity(intent);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Error and wrong-result callbacks share one display routine.
                DingUtils.showErrorAndWrongToastCommon(LockRedCardMoreActivity.this, errorCode, errorMsg);
            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(LockRedCardMoreActivity.this, errorCode, errorMsg);
            }
        });
    }

    // 提示注销服务器状态
    private void logoutServerStatusDialog(String tip) {
        // Declared final so the OK listener can dismiss this same dialog.
        final DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("\u63d0\u793a");
        dialogUtils.setContent(tip);
        dialogUtils.setOkBtnText("\u6211\u77e5\u9053\u4e86");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                dialogUtils.disMiss();
            }
        });
        dialogUtils.show();
    }

}
