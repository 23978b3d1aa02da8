/*
 * Shows one fingerprint stored on a lock and lets the user rename it, re-record it, delete it, or
 * flip its duress flag on the server. onCreate reads the lock id, fingerprint id and name, user
 * id, parent and lock model from the launching Intent, then prepares the BLE manager for that
 * lock. Tapping delete opens a bottom sheet whose choices depend on the lock's gateway support and
 * on mParent; the chosen path runs deleteFpByBle or deleteFpByGateWay, and failures go through
 * showDeleteFailDialog, which closes the screen on OK. Rename and re-record open other screens and
 * fold their results back in onActivityResult.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Activity;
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
import com.valtetro.ydservice.model.LockInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.BottomPopupWnd;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.SPUtil;

public class FpDetailActivity extends BaseActivity {

    @BindView(R.id.ll_delete)
    RelativeLayout ll_delete;

    @BindView(R.id.tv_fp_name)
    TextView tv_fp_name;

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    private YDBleManager mYDBleManager;
    private LockInfo mLockInfo;
    /**
     * Duress flag as last known here; stressFp sends its inverse, so 1 is sent as 0 and any other
     * value as 1.
     */
    private int isDanger;
    private String mUuid;
    private String mFpName;
    private int mFpId;
    private String mUserid;
    private String mParent;
    private String mUserName;
    private String mLockModel;
    private ToastCommon mToastCommon;
    private DeviceInfoManager mDeviceInfoManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fp_detail);
        ButterKnife.bind(this);

        mToastCommon = ToastCommon.createToastConfig();
        mUuid = getIntent().getStringExtra("device_id");
        mFpName = getIntent().getStringExtra("fp_name");
        // -1 marks a missing fingerprint id; it is passed on unchanged to the BLE, gateway and
        // server calls.
        mFpId = getIntent().getIntExtra("fp_id", -1);
        mUserid = getIntent().getStringExtra("userid");
        mParent = getIntent().getStringExtra("parent");
        mUserName = getIntent().getStringExtra("user_name");
        mLockModel = getIntent().getStringExtra("lock_model");


        mYDBleManager = YDBleManager.getInstance();
        mLockInfo = DeviceInfoManager.getInstance(this).getLockerInfo(mUuid);

        // Binds the BLE manager to this lock before any BLE delete can run.
        mYDBleManager.initialize4C(this, mUuid);
        titlebar = (CustomTitlebar) this.findViewById(R.id.titlebar);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the left icon is handled, and it simply closes the screen; other title-bar
                // clicks do nothing.
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });

        tv_fp_name.setText(mFpName);

    }

    /**
     * Posts the toggled duress flag with the fingerprint, lock and user ids. If the general params
     * cannot be built it returns without any feedback. On success the toast text is chosen from
     * the old flag and the screen closes; errors and wrong-code replies are ignored.
     */
    public void stressFp() {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/member/nickname");
        if (params == null) {
            return;
        }

        params.put("fp_id", mFpId);
        params.put("is_danger", isDanger == 1 ? 0 : 1);
        params.put("uuid", mUuid);
        params.put("userid", mUserid);
        GlobalParam.gHttpMethod.stressFp(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... object) {
                mToastCommon.ToastShow(FpDetailActivity.this, R.drawable.toast_style, -1, isDanger == 1 ? "修改为非胁迫指纹" : "添加胁迫指纹成功");
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }

            @Override
            public void onWrong(int wrongCode, String wrongMsg) {

            }
        });
    }


    /**
     * Bound to the delete row by the generated binding; it only forwards to deletFp.
     */
    @OnClick(R.id.ll_delete)
    public void showDialog() {
        deletFp();
    }

    /**
     * 比较版本号
     */
    private boolean isLowVersion(String version) {
        // An empty string counts as not low; a null version would throw before this check.
        if (version.isEmpty()) {
            return false;
        }

        String lowVersion = "2.3.0.0";
        String[] lowVersions = lowVersion.split("\\.");

        String[] aVersion = version.split("\\.");
        // Only four-part versions are compared; any other length returns false. A non-numeric part
        // makes parseInt throw NumberFormatException.
        if (aVersion.length == 4) {
            for (int i = 0; i < aVersion.length; i++) {
                if (Integer.parseInt(aVersion[i]) < Integer.parseInt(lowVersions[i])) {
                    return true;
                } else if (Integer.parseInt(aVersion[i]) > Integer.parseInt(lowVersions[i])) {
                    return false;
                }
            }
        }
        return false;
    }

    public void deletFp() {
        // Reads the lock info fresh on each tap, so the gateway-support check uses the current
        // stored state.
        LockInfo lockerInfo = DeviceInfoManager.getInstance(this).getLockerInfo(mUuid);
        final BottomPopupWnd bottomPopupWnd = new BottomPopupWnd(this);
        // When the lock does not support gateway deletion, only BLE deletion is offered, whatever mParent is.
        if (!DingUtils.isSupportByGatewayDelFp(lockerInfo)) {
            bottomPopupWnd.showWnd("删除指纹需要打开手机蓝牙站到门锁前方操作。确定现在进行删除操作吗？", "通过蓝牙删除", "", new BottomPopupWnd.actionListener() {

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
        } else if (mParent == null || mParent.equalsIgnoreCase("GOD")) {
            // The lock supports gateway deletion, but a null parent or "GOD" (any case) still
            // leaves only the BLE option.
            bottomPopupWnd.showWnd("您当前是无网关状态，需打开手机蓝牙站到门锁前方操作。确定现在进行删除操作吗？", "通过蓝牙删除", "", new BottomPopupWnd.actionListener() {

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
        } else {
            // With a real parent, the main action deletes through the gateway and the second
            // action deletes over BLE.
            bottomPopupWnd.showWnd("如果您选择“通过蓝牙删除”请打开蓝牙，并站在门前", "使用网关删除", "通过蓝牙删除", new BottomPopupWnd.actionListener() {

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
        }
    }

    private void deleteFpByBle() {
        // The spinner shown here is cancelled in onError and onStage. The success path closes the
        // screen without cancelling it, and onStop removes it then.
        ProgressUtils.showProgress2(FpDetailActivity.this);
        // The BLE delete is tagged with the logged-in user's phone, so GlobalParam.mUserInfo must
        // be set before this runs.
        mYDBleManager.deleteFp(FpDetailActivity.this, mUuid, GlobalParam.mUserInfo.getPhone(), mFpId, new YDBleCallback.OperateFpCallback() {
            @Override
            public void onProgress(int code, String message) {

            }

            @Override
            public void onSuccess(Object... object) {
                mToastCommon.ToastShow(FpDetailActivity.this, R.drawable.toast_style, -1, "删除指纹成功");
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                ProgressUtils.cancel();
                finish();
                mToastCommon.ToastShow(FpDetailActivity.this, R.drawable.toast_style_red, -1, "删除指纹成功,但同步服务失败");
            }

            @Override
            public void onStage(int id, Object... object) {
                // Stage events can arrive after the screen has started closing; returning early
                // keeps a dialog from opening on a dying activity.
                if (isFinishing()) {
                    return;
                }
                ProgressUtils.cancel();
                // Every stage removes the spinner, but only stage 6001 opens the timeout dialog.
                // Other stage ids close the spinner and leave the screen as it is.
                if (id == 6001) {
                    showDeleteFailDialog("连接超时，请重试");
                }
            }
        });
    }

    private void deleteFpByGateWay() {
        // No spinner is shown for the gateway path; the screen waits until the callback closes it
        // or opens the error dialog.
        mYDBleManager.deleteFpGateway(mFpId, mUuid, mUserid, new YDBleCallback.GeneralCallback() {

            @Override
            public void onProgress(int code, String message) {

            }

            @Override
            public void onSuccess(Object... object) {
                // Stores the deletion time in seconds under a key built from the uuid starting at
                // index 10 plus the fingerprint id. For uuid "0123456789ABCD" and id 3 the key is
                // "delete_fp_refresh_timeABCD3". A uuid shorter than 10 characters would throw
                // here.
                SPUtil.getInstance(mContext).put("delete_fp_refresh_time" + mUuid.substring(10) + mFpId, System.currentTimeMillis() / 1000L);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                showDeleteFailDialog(errorMessage);
            }

        });
    }

    /**
     * A fresh dialog is built on each failure; its only button closes this screen, so the user
     * returns to the list after any failure.
     */
    private void showDeleteFailDialog(String reason) {
        DialogUtils mDialogUtils = new DialogUtils(this);
        mDialogUtils.setTitle("提示");
        mDialogUtils.setContent(reason);
        mDialogUtils.setOkBtnText(this.getString(R.string.ok));
        mDialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                finish();
            }
        });
        mDialogUtils.show();
    }

    /**
     * Opens the recording screen in modify mode with this fingerprint's id and name. Its result
     * arrives under request code 1001.
     */
    @OnClick(R.id.ll_record)
    public void onRecordClicked() {
        Intent intent = new Intent(this, AddFpActivity.class);
        intent.putExtra("device_id", mUuid);
        intent.putExtra("user_id", mUserid);
        intent.putExtra("user_name", mUserName);
        intent.putExtra("parent", mParent);
        intent.putExtra("modify_fp", true);
        intent.putExtra("fp_name", mFpName);
        intent.putExtra("fp_id", mFpId);
        intent.putExtra("lock_model", mLockModel);
        startActivityForResult(intent, 1001);
    }

    /**
     * Opens the naming screen with request code 3007; it returns the new name under "nickname".
     */
    @OnClick(R.id.ll_fp)
    public void modifyFpNameClicked() {
        Intent intent = new Intent(this, NameFpActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("fp_id", mFpId);
        intent.putExtra("nickname", mFpName);
        intent.putExtra("userid", mUserid);
        intent.putExtra("fp_name_type", 1);
        startActivityForResult(intent, 3007);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. For 3007 the name and its label are refreshed.
        // For 1001 only the id is replaced, and it becomes -1 if the result carries none.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3007) {
                mFpName = data.getStringExtra("nickname");
                tv_fp_name.setText(mFpName);
            } else if (requestCode == 1001) {
                mFpId = data.getIntExtra("fp_id", -1);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes any spinner left by the BLE path once the screen is no longer visible.
        ProgressUtils.cancel();
    }
}
