/*
 * Shows the legal-information screen, with links to the user agreement, privacy policy and system
 * permissions, plus a button that starts the revoke-consent or deregistration flow. onCreate reads
 * the device details from intent extras into fields; the click handlers, dialogs and unbind
 * requests later read those fields. The agreement links fetch the current document URLs through
 * NewPrivacyManager and open them in NewWebViewActivity. The unbind helpers call the server for
 * the device type in mPrivacyPolicyType. On success they clear the stored privacy mark through
 * PrivacyManager, show a toast and return to MainActivity.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.cyberplayer.core.PPCSManager;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.CatCameraInfo;
import com.valtetro.ydservice.model.PPInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.Manager.NewPrivacyManager;
import com.norbetro.valtetro.Manager.PrivacyManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.BottomPopupWnd;
import com.norbetro.valtetro.customview.CommonBottomDialog;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.newui.h5.NewWebViewActivity;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.NetUtils;
import com.norbetro.valtetro.view.ToastCommon;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LegalIformationActivity extends BaseActivity {
    /**
     * Set by ButterKnife.bind in onCreate and null before that call.
     */
    @BindView(R.id.tv_cancel_authorization)
    TextView tv_cancel_authorization;
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    // 角色  1: 设备拥有者
    private int mDeviceRole;


    /**
     * All of these are filled from intent extras in onCreate; getStringExtra returns null for a
     * missing extra, so mDeviceName's "" default is replaced even then.
     */
    private String mDeviceUuid;
    private String mDeviceSn;
    private String mDeviceModel;
    private String mPrivacyPolicyType;
    private String mDeviceName = "";

    /**
     * Only read from the "privacy_policy_unbind" extra inside unbindLockPopupWnd, where it picks
     * the warning text.
     */
    private boolean mShowUnbindFirstStep = false;
    /**
     * Kept so showCancelAuthorization can tell whether its dialog is already on screen.
     */
    private DialogUtils mCancelAuthorizationDialog;

    private ToastCommon mToastCommon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSysStatusBarTransparent();
        setContentView(R.layout.activity_legal_information);
        // Must run before any titlebar or tv_cancel_authorization access, or those fields are
        // still null.
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        mDeviceUuid = getIntent().getStringExtra("privacy_policy_uuid");
        mDeviceSn = getIntent().getStringExtra("privacy_policy_sn");
        mDeviceModel = getIntent().getStringExtra("privacy_policy_model");
        // Defaults to 0 when the extra is absent, which counts as not the owner below.
        mDeviceRole = getIntent().getIntExtra("privacy_policy_role", 0);
        mPrivacyPolicyType = getIntent().getStringExtra("privacy_policy_type");
        mDeviceName = getIntent().getStringExtra("device_name");

        titlebar.setLineIsVisible(false);
        titlebar.setTitleBarBackground(Color.parseColor("#F5F6FA"));
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
          @Override
          public void performAction(View view) {
            if (view.getId() == R.id.iv_left) {
              finish();
            }
          }
        });

        // These three checks run in order and later ones override earlier ones: type "01" re-shows
        // the button even for a non-owner, and a logged-out user then gets it greyed out. Example:
        // role 0 with type "01" ends visible; the same while logged out ends visible but grey and
        // not clickable.
        if (mDeviceRole != 1){
            //  不是设备所有者，就不显示撤销授权
            tv_cancel_authorization.setVisibility(View.GONE);
        }

        if (TextUtils.equals(mPrivacyPolicyType, "01")){
            tv_cancel_authorization.setText("申请注销安居管家服务");
            tv_cancel_authorization.setVisibility(View.VISIBLE);
        }

        if (!GlobalParam.mUserInfo.isLogin()){
            tv_cancel_authorization.setBackground(getActivity().getDrawable(R.drawable.circle_btn_grey_bg));
            tv_cancel_authorization.setTextColor(Color.WHITE);
            tv_cancel_authorization.setClickable(false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(R.id.rl_user_agreement)
    public void enterUserAgreement(){

        // onWrong does nothing, so on failure no page opens and no message appears. onResult
        // passes the HTML URL for display and the PDF URL for download.
        NewPrivacyManager.checkAppPrivacy(null, 1, null, null, new NewPrivacyManager.Callback() {
            @Override
            public void onWrong() {

            }

            @Override
            public void onResult(String reDownload, PPInfo mPPInfo) {
                Intent intent = new Intent(LegalIformationActivity.this, NewWebViewActivity.class);
                intent.putExtra("type", NewWebViewActivity.TYPE_POLICY);
                intent.putExtra("url",mPPInfo.userAgreementHtmlUrl);
                intent.putExtra("downloadUrl",mPPInfo.userAgreementPdfUrl);
                intent.putExtra("title","用户协议");
                intent.putExtra("fileName","用户协议.pdf");
                startActivity(intent);
            }
        });
    }

    @OnClick(R.id.rl_privacy_policies)
    public void enterPrivacyPolicies(){

        // Same lookup as enterUserAgreement, but it reads the privacy-policy URLs from the result.
        NewPrivacyManager.checkAppPrivacy(null, 1, null, null, new NewPrivacyManager.Callback() {
            @Override
            public void onWrong() {

            }

            @Override
            public void onResult(String reDownload, PPInfo mPPInfo) {
                Intent intent = new Intent(LegalIformationActivity.this, NewWebViewActivity.class);
                intent.putExtra("type", NewWebViewActivity.TYPE_POLICY);
                intent.putExtra("url",mPPInfo.privacyPolicyHtmlUrl);
                intent.putExtra("downloadUrl",mPPInfo.privacyPolicyPdfUrl);
                intent.putExtra("title","隐私协议");
                intent.putExtra("fileName","隐私协议.pdf");
                startActivity(intent);
            }
        });
    }

    @OnClick(R.id.rl_sys_permission)
    public void enterSystemPermission(){
        startActivity(new Intent(LegalIformationActivity.this,SysPermissionActivity.class));
    }
    @OnClick(R.id.tv_cancel_authorization)
    public void cancelAuthorization(){
        // Repeats the login check, so a tap does nothing while logged out even if the click still
        // reaches this method.
        if (!GlobalParam.mUserInfo.isLogin()){
            return;
        }
        // Type "01" or a non-owner gets logoutPage "1" with no device data. Only an owner of any
        // other type gets page "2" with the device extras forwarded. Example: role 1 with type
        // "40" goes to page "2".
        if (TextUtils.equals( mPrivacyPolicyType, "01") || mDeviceRole != 1){
            Intent intent = new Intent(LegalIformationActivity.this, LogoutServerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("logoutPage", "1");
            intent.putExtras(bundle);
            startActivity(intent);
            return;
        }
        // Reached only by a device owner whose type is not "01".
        Intent intent = new Intent(LegalIformationActivity.this, LogoutServerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("logoutPage", "2");
        bundle.putString("privacy_policy_uuid", mDeviceUuid);
        bundle.putString("privacy_policy_sn", mDeviceSn);
        bundle.putString("privacy_policy_model", mDeviceModel);
        bundle.putString("privacy_policy_type", mPrivacyPolicyType);
        bundle.putString("device_name", mDeviceName);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void showCancelAuthorization() {
        // Returns early while the dialog is still showing, so repeated calls do not stack dialogs.
        if (mCancelAuthorizationDialog != null && mCancelAuthorizationDialog.isShowing()) {
            return;
        }
        String authorizationTip = this.getString(R.string.cancel_authorization);
        mCancelAuthorizationDialog = new DialogUtils(LegalIformationActivity.this);
        mCancelAuthorizationDialog.setTitle("确认撤销同意吗？");
        mCancelAuthorizationDialog.addContent(authorizationTip);
        mCancelAuthorizationDialog.addContent("上述数据在撤销同意后均不可恢复。");
        mCancelAuthorizationDialog.addContent("如要重新使用设备，需再次绑定设备并重新同意。");
        mCancelAuthorizationDialog.setCancelBtnText("取消");
        mCancelAuthorizationDialog.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {

            }
        });
        mCancelAuthorizationDialog.setOkBtnText("确认撤销同意");
        // Confirming goes to unDevice, which picks the request by device type.
        mCancelAuthorizationDialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                unDevice();
            }
        });
        mCancelAuthorizationDialog.showLogout();
    }

    /**
     * Dispatches on the type string: "10" and "11" both unbind a lock; "40" first needs a network
     * connection and stops video upload before unbinding; "30" unbinds a sensor. Any other type
     * does nothing.
     */
    private void unDevice(){
        if (TextUtils.equals(mPrivacyPolicyType, "10")) {
            unbindLock();
        }
        else if (TextUtils.equals(mPrivacyPolicyType, "11")) {
            unbindLock();
        }
        else if (TextUtils.equals(mPrivacyPolicyType, "40")) {   // 可视猫眼
            if (!NetUtils.isConnected(mContext)) {
                mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "网络断开，请检查网络");

            } else {
                HttpRequestUtils.stopUploadVideo(mContext,mDeviceUuid);
                unbindDoorMirror();
            }
        }
        else if(TextUtils.equals(mPrivacyPolicyType, "30")){
            unbindSensor();
        }
    }

    private void unbindLockPopupWnd() {
        mShowUnbindFirstStep = getIntent().getBooleanExtra("privacy_policy_unbind", false);
        BottomPopupWnd popupWnd = new BottomPopupWnd(LegalIformationActivity.this);
        // Both branches differ only in the warning text; confirming either one calls unbindLock.
        if (mShowUnbindFirstStep == true) {
            String text = "删除前，请确认您的门锁没有处于反锁中状态，以免门锁被删除后无法开锁。与门锁连接蓝牙后可以查看当前反锁状态。"
                    + "如果要彻底清除门锁内的指纹和密码,请在删除后长按门锁背面的重置键重置设备";
            popupWnd.showWnd(text, "确认解绑", "", new BottomPopupWnd.actionListener() {
                @Override
                public void onActionClicked() {
                    unbindLock();
                }

                @Override
                public void onSecondActionClicked() {
                }

                @Override
                public void onCancelClicked() {
                }

            });
        } else {
            String text = "解绑后，您将不能在APP中管理当前门锁。如果要彻底清除门锁内的指纹和密码,请在删除后长按门锁背面的重置键重置设备";
            popupWnd.showWnd(text, "确认解绑", "", new BottomPopupWnd.actionListener() {
                @Override
                public void onActionClicked() {
                    unbindLock();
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

    private void unbindLock() {
        String apiName = "/api/lock/v1/operations/unbind_device";

        RequestParams params = HttpManager.getGeneralParam(getApplicationContext(), apiName);
        // A null parameter set ends the request silently, with no toast or callback.
        if (params == null) {
            return;
        }
        params.put("uuid", mDeviceUuid);
        GlobalParam.gHttpMethod.unBindLock(LegalIformationActivity.this, params, new HttpInterface.GeneralCallback() {

            @Override
            public void onSuccess(Object... args) {
                // The mark type comes from the model, not from mPrivacyPolicyType: model "DSL-C04"
                // clears "10" and every other model clears "11".
                PrivacyManager.getInstance().clearMarkSingleDevice(LegalIformationActivity.this,
                        TextUtils.equals(mDeviceModel, "DSL-C04") ? "10" : "11",
                        mDeviceSn, mDeviceModel);

                mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "你已对当前设备成功提交撤销同意申请，我们将尽快处理你的申请");
                // Started without task flags, unlike unbindDoorMirror, so earlier activities stay
                // on the back stack.
                Intent intent = new Intent(LegalIformationActivity.this, MainActivity.class);
                startActivity(intent);
                finish();

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(LegalIformationActivity.this, errorCode, errorMsg);
            }

            @Override
            public void onWrong(int what, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(LegalIformationActivity.this, what, errorMsg);
            }
        });
    }

    private void unBindCatCameraDialog() {
        String content  = "为了保护您的个人隐私，猫眼解绑后，将会为您自动清除卡内录像等所有数据";
        // Confirming repeats the network check from unDevice before stopping video upload and
        // unbinding.
        new CommonBottomDialog.Builder(true)
                .setTips(content)
                .setCancel("取消", new CommonBottomDialog.BottomDialogClickListener() {
                    @Override
                    public void click(CommonBottomDialog dialog) {

                    }
                })
                .setConfirm("删除", new CommonBottomDialog.BottomDialogClickListener() {
                    @Override
                    public void click(CommonBottomDialog dialog) {
                        if (!NetUtils.isConnected(mContext)) {
                            mToastCommon.ToastShow(mContext, R.drawable.toast_style_red, -1, "网络断开，请检查网络");
                        } else {
                            HttpRequestUtils.stopUploadVideo(mContext,mDeviceUuid);
                            unbindDoorMirror();
                        }
                    }
                }).build(mContext).show();
    }

    private void unbindDoorMirror() {
        // Sends the logged-in user's phone number with the uuid to identify the binding.
        String username = GlobalParam.mUserInfo.getPhone();

        GlobalParam.gHttpMethod.unBindDoorMirror(LegalIformationActivity.this,username,mDeviceUuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                // 清除上一次保存的隐私协议的标记位
                PrivacyManager.getInstance().clearMarkSingleDevice(LegalIformationActivity.this, "40", mDeviceSn, mDeviceModel);

                mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "你已对当前设备成功提交撤销同意申请，我们将尽快处理你的申请");
                // Removes the first cached camera whose uuid matches and writes the list back. If
                // none matches, the list is stored unchanged.
                ArrayList<CatCameraInfo> cat_camera_lists  = DeviceInfoManager.getInstance(mContext).getCatCameras();
                for (int index = 0; index < cat_camera_lists.size(); index++) {
                    String uuid = cat_camera_lists.get(index).getUuid();
                    if (uuid.equals(mDeviceUuid)) {
                        cat_camera_lists.remove(index);
                        break;
                    }
                }
                DeviceInfoManager.getInstance(mContext).replaceCatCameraList(cat_camera_lists);
                Intent intent = new Intent(LegalIformationActivity.this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the existing task, so pressing back
                // cannot return to this screen or earlier ones.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(LegalIformationActivity.this, errorCode, errorMsg);
            }

            @Override
            public void onWrong(int what, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(LegalIformationActivity.this, what, errorMsg);
            }
        });
    }

    private String mDevPassword = "123456";
    private String mVideoPath;
    /**
     * A single-thread pool runs sync jobs one at a time, in submit order, off the main thread.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(1);
    /* PPCS参数 */
    private String mPPCSParam = "YOUR_PPCS_INIT_STRING";
    private void sendSyncCmdToDevice() {
        // The password is read from DingUtils for this uuid on each call, so the field's initial
        // value is replaced before any login.
        mDevPassword = DingUtils.getCatCameraDevicePW(mContext,mDeviceUuid);
        mVideoPath = getIntent().getStringExtra("videoPath");

        // 开始同步猫眼
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Runs on the executor thread. Each step needs the one before it; a negative
                // result stops the sequence and handleError disconnects. The success path
                // disconnects at the end itself.
                if (PPCSManager.connect(mVideoPath, mPPCSParam, 10000) < 0) {                                                                   // 连接
                    handleError("连接猫眼设备失败！");
                    return;
                }

                if (PPCSManager.login("admin", mDevPassword, mDeviceUuid) < 0) {                                                         // 登陆
                    handleError("登陆猫眼设备失败！");
                    return;
                }

                if (PPCSManager.devSync() < 0) {                                     // 同步猫眼设备
                    handleError("同步猫眼设备失败，请稍后重试！");
                    return;
                }
                PPCSManager.disconnect();
            }
        });
    }

    /**
     * Called from the worker thread: it disconnects there, then posts the toast so it shows on the
     * main thread.
     */
    private void handleError(final String errMsg) {
        PPCSManager.disconnect();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                DingUtils.showErrorAndWrongToastCommon(LegalIformationActivity.this, -1, errMsg);
            }
        });
    }

    /**
     * Created with the no-arg constructor while the activity is built, so it is tied to the main
     * thread's looper; handleError uses its post to reach that thread. handleMessage reads
     * msg.what but acts on no message.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int what = msg.what;
        }
    };

    private void unbindSensorDialog() {
        // A confirmation step placed in front of unbindSensor.
        DialogUtils dialogUtils = new DialogUtils(LegalIformationActivity.this);
        dialogUtils.setTitle("你确定要删除当前门磁吗？");
        dialogUtils.setCancelBtnText("取消");
        dialogUtils.setOkBtnText("确定");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                unbindSensor();
            }
        });
        dialogUtils.show();

    }

    private void unbindSensor(){
        String apiName = "/api/dds/v1/operations/unbind_device";
        RequestParams params = HttpManager.getGeneralParam(getApplicationContext(), apiName);
        // As in unbindLock, a null parameter set returns without any feedback.
        if (params == null) {
            return;
        }
        params.put("uuid", mDeviceUuid);
        GlobalParam.gHttpMethod.unBindSensor(LegalIformationActivity.this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                Log.i("unBindSensor","onSuccess");
                // 清除上一次保存的隐私协议的标记位
                PrivacyManager.getInstance().clearMarkSingleDevice(LegalIformationActivity.this, "30", mDeviceSn, mDeviceModel);

                mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "你已对当前设备成功提交撤销同意申请，我们将尽快处理你的申请");
                Intent intent = new Intent(LegalIformationActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }

            // Both failure callbacks only log, so unlike the lock and camera paths the user sees
            // no message when this request fails.
            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i("unBindSensor","onError");

            }

            @Override
            public void onWrong(int what, String errorMsg) {
                Log.i("unBindSensor","onWrong");

            }
        });
    }

}
