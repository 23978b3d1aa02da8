/*
 * Shows one fingerprint of a lock and deletes it, either over BLE or through a gateway. onCreate
 * reads the device uuid, the fingerprint id and the parent from the intent, and readies the shared
 * YDBleManager for that uuid. Tapping ll_delete runs deletFp, which picks a popup based on the
 * lock's gateway support and the parent value; the chosen option calls deleteFpByBle or
 * deleteFpByGateWay. Both show a progress indicator first and cancel it in their callbacks. On
 * success the screen closes, and a gateway success also saves a timestamp that the fingerprint
 * list uses for its countdown.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.model.LockInfo;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.BottomPopupWnd;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;

public class HistoryFpDetailActivity extends AppCompatActivity {
    @BindView(R.id.ll_delete)
    RelativeLayout ll_delete;
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    /**
     * Fingerprint id from the "fp_id" extra. It is -1 when the extra is absent, and it is passed
     * as-is to both delete calls.
     */
    private int mFpId;
    private String mUuid;
    /**
     * Parent value from the intent. deletFp offers the gateway option only when this is non-null
     * and not "GOD", compared ignoring case.
     */
    private String mParent;
    private ToastCommon mToastCommon;
    private YDBleManager mYDBleManager;
    private LockInfo mLockInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this,getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_history_fp_detail);
        StatusBarCompat.setRootViewFitsSystemWindows(this,true);
        ButterKnife.bind(this);

        mToastCommon = ToastCommon.createToastConfig();

        mUuid = getIntent().getStringExtra("device_id");
        mFpId = getIntent().getIntExtra("fp_id",-1);
        mParent = getIntent().getStringExtra("parent");

        mYDBleManager = YDBleManager.getInstance();
        // Lock info as it stood at creation; deletFp looks it up again when the user taps.
        mLockInfo = DeviceInfoManager.getInstance(this).getLockerInfo(mUuid);
        // Readies the shared manager for this uuid; deleteFpByBle later sends its delete request
        // for the same uuid.
        mYDBleManager.initialize4C(this, mUuid);

        // Looks the title bar up again after binding. Only the left icon (iv_left) is handled, and
        // it closes the screen; any other id falls through without effect.
        titlebar = (CustomTitlebar)findViewById(R.id.titlebar);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()){
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });

        MyLogger.ddLog("").e("mUuid:"+mUuid+"mFpId:"+mFpId);
    }

    /**
     * Chooses the popup by case. A lock that fails isSupportByGatewayDelFp gets only the BLE
     * option. A parent that is non-null and not "GOD" (case-insensitive) gets gateway first and
     * BLE second. A null or "GOD" parent gets only BLE.
     */
    @OnClick(R.id.ll_delete)
    public void deletFp(){
        // Reads the lock info afresh on each tap, so gateway support is judged from what
        // DeviceInfoManager holds now rather than from the copy read in onCreate.
        LockInfo mLockInfo = DeviceInfoManager.getInstance(this).getLockerInfo(mUuid);
        BottomPopupWnd popupWnd = new BottomPopupWnd(this);
        //判断是否支持通过网关删除指纹
        if (!DingUtils.isSupportByGatewayDelFp(mLockInfo)){
            popupWnd.showWnd("删除指纹需要打开手机蓝牙站到门锁前方操作。确定现在进行删除操作吗？", "通过蓝牙删除","",
                    new BottomPopupWnd.actionListener() {
                @Override
                public void onActionClicked() {
                    deleteFpByBle();
                }

                @Override
                public void onSecondActionClicked() {

                }

                @Override
                public void onCancelClicked() {

                }
            });
        }else {
            if (mParent!=null&&!mParent.equalsIgnoreCase("GOD")){
                popupWnd.showWnd("如果您选择“通过蓝牙删除”请打开蓝牙，并站在门前", "使用网关删除",
                        "通过蓝牙删除", new BottomPopupWnd.actionListener() {
                    @Override
                    public void onActionClicked() {
                        deleteFpByGateWay();
                    }

                    @Override
                    public void onSecondActionClicked() {
                        deleteFpByBle();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                });
            }else{
                popupWnd.showWnd("您当前是无网关状态，需打开手机蓝牙站到门锁前方操作。确定现在进行删除操作吗？", "通过蓝牙删除","",
                        new BottomPopupWnd.actionListener() {
                    @Override
                    public void onActionClicked() {
                        deleteFpByBle();
                    }

                    @Override
                    public void onSecondActionClicked() {

                    }

                    @Override
                    public void onCancelClicked() {

                    }
                });
            }
        }
    }

    /**
     * 通过蓝牙删除指纹
     */
    private void deleteFpByBle(){
        ProgressUtils.showProgress2(this);
        // Sends the delete for mFpId on device mUuid, along with the phone number of the signed-in
        // user from GlobalParam.mUserInfo. The outcome arrives only through the other callbacks,
        // since onSuccess does nothing here.
        mYDBleManager.deleteFp(this, mUuid, GlobalParam.mUserInfo.getPhone(), mFpId, new YDBleCallback.OperateFpCallback() {
            @Override
            public void onSuccess(Object... values) {

            }

            @Override
            public void onError(int errorCode, String msg) {
                // Every exit path cancels the progress shown above before showing its toast.
                // runOnUiThread posts the toast to the main thread, whichever thread the callback
                // arrives on.
                ProgressUtils.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mToastCommon.ToastShow(HistoryFpDetailActivity.this,
                                R.drawable.toast_style_red,-1,"删除指纹失败，请重试");
                    }
                });
            }

            @Override
            public void onProgress(int stage, String extra) {
                // Stage 6026 is the only stage treated as success: the progress is closed, a
                // success toast is posted and the screen finishes. All other progress stages are
                // ignored.
                if (stage == 6026){
                    ProgressUtils.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mToastCommon.ToastShow(HistoryFpDetailActivity.this,
                                    R.drawable.toast_style,-1,"删除指纹成功");
                        }
                    });

                    finish();
                }
            }

            @Override
            public void onStage(int stage, Object... values) {
                // Stage 6001 is handled like onError, with the same red failure toast, but the
                // screen stays open so the user can retry.
                if (stage == 6001){
                    ProgressUtils.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mToastCommon.ToastShow(HistoryFpDetailActivity.this,
                                    R.drawable.toast_style_red,-1,"删除指纹失败，请重试");
                        }
                    });
                }
            }
        });
    }

    /**
     * 通过网关删除
     */
    private void deleteFpByGateWay() {
        ProgressUtils.showProgress2(this);
        YDBleManager.getInstance().deleteFpGateway(mFpId, mUuid, "", new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... values) {
                ProgressUtils.cancel();

                // Stores the current time in epoch seconds under a key built from mUuid (from
                // index 10 on) plus the fingerprint id. HistoryFpListActivity's adapter reads the
                // same key to show a 120-second countdown for this fingerprint.
                SPUtil.getInstance(HistoryFpDetailActivity.this).put("delete_fp_refresh_time"+mUuid.substring(10)+mFpId,
                        System.currentTimeMillis() / 1000L);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mToastCommon.ToastShow(HistoryFpDetailActivity.this,
                                R.drawable.toast_style,-1,"指纹删除中");
                    }
                });


                // RESULT_OK marks that the gateway accepted the request, not that the lock has
                // finished; the toast text only says deletion is in progress.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int errorCode, String msg) {
                ProgressUtils.cancel();
                // The gateway's error message becomes the dialog text, and pressing OK in that
                // dialog closes this screen.
                showDeleteFailDialog(msg);
            }

            @Override
            public void onProgress(int stage, String extra) {

            }
        });
    }

    private boolean isLowVersion(String currentVersion) {
        if (currentVersion.isEmpty()) return false;

        String lowVersion = "2.3.0.0";
        String[] lowVersions = lowVersion.split("\\.");
        String[] currentVersions = currentVersion.split("\\.");

        if (currentVersions.length != 4) return false;

        for (int i = 0 ; i < currentVersions.length; i++){
            if (Integer.parseInt(currentVersions[i]) < Integer.parseInt(lowVersions[i]))
                return true;
            if (Integer.parseInt(currentVersions[i]) > Integer.parseInt(lowVersions[i])){
                return false;
            }
        }
        return false;
    }

    /**
     * Builds a one-button notice dialog whose content is err; its OK button finishes the activity.
     */
    private void showDeleteFailDialog(String err){
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("提示");
        dialogUtils.setContent(err);
        dialogUtils.setOkBtnText(getString(R.string.ok));
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                finish();
            }
        });
        dialogUtils.show();
    }
}
