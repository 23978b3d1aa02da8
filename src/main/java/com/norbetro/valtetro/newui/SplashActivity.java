/*
 * Decides at launch whether the privacy and user-agreement dialog must be shown, then routes the
 * user into the React Native main screen. checkPrivacy reads the stored login JSON and either
 * checks a locally stored marker (no login) or asks NewPrivacyManager for the account's acceptance
 * state (logged in). Both paths end in enterMainActivity, either directly or after the user agrees
 * in showPrivacyPolicies. enterMainActivity picks a device from the server list, or from the
 * cached "localDevice" copy when the request fails, and opens the matching bundle. The dontFinish
 * flag, set while policy pages are open and cleared in onResume, keeps onStop from closing the
 * splash during that time.
 */
package com.norbetro.valtetro.newui;

import android.content.Intent;

import com.google.gson.Gson;
import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.entity.CommonDevice;
import com.valtetro.ydservice.entity.UserDevicesEntity;
import com.valtetro.ydservice.listener.OnUiCallBackListener;
import com.valtetro.ydservice.manager.impl.NetDeviceManager;
import com.valtetro.ydservice.model.PPInfo;
import com.valtetro.ydservice.model.UserInfoBean;
import com.norbetro.valtetro.Manager.NewPrivacyManager;
import com.norbetro.valtetro.Manager.PrivacyManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.application.ValtetroApplication;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.newui.h5.NewWebViewActivity;
import com.norbetro.valtetro.utils.PushUtils;
import com.norbetro.valtetro.utils.SPUtil;

import java.util.List;

import org.apache.http.util.TextUtils;

public class SplashActivity extends com.valtetro.rnsdk.activity.BaseActivity {

    private static final String TAG = SplashActivity.class.getName();
    /**
     * Holds the dialog so that a second call to showPrivacyPolicies while it is visible does
     * nothing, and so that onStop can dismiss it.
     */
    private DialogUtils mPrivacyDialog;
    /**
     * True only between tapping a policy link and the next onResume, so that opening the web page
     * does not finish this activity.
     */
    private boolean dontFinish = false;

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        checkPrivacy();
    }

    /**
     * The stored "loginInfo" JSON picks the path. An empty value means no login, so only the
     * device-local acceptance marker is consulted. Otherwise the account state is fetched
     * remotely.
     */
    private void checkPrivacy() {
        String json = (String) SPUtil.getInstance(this).get("loginInfo", "");
        if (TextUtils.isEmpty(json)) {
            Logger.getInstance().i(TAG, "无登录信息 获取隐私");
            PPInfo localPP = PrivacyManager.getInstance().getGlobalLocalPPInfo(this);
            // An empty marker under the key for type 1 (no phone, no extra part) means this device
            // has not yet recorded an agreement, so the dialog is shown with the locally bundled
            // policy text.
            String cache_everShow = (String) SPUtil.getInstance(this).get(NewPrivacyManager.getSPKey(1, null, null), "");
            if (TextUtils.isEmpty(cache_everShow)) {
                showPrivacyPolicies(localPP);
            } else {
                enterMainActivity();
            }
        } else {
            // Restores the user into the shared GlobalParam so that the later phone-keyed lookups
            // and markDown calls can read it.
            GlobalParam.mUserInfo = GlobalParam.mGson.fromJson(json, UserInfoBean.class);
            Logger.getInstance().i(TAG, "有登录信息 获取隐私");
            NewPrivacyManager.checkAppPrivacy(GlobalParam.mUserInfo.getPhone(), 1, null, null, new NewPrivacyManager.Callback() {
                @Override
                public void onResult(String everShow, PPInfo pp) {
                    Logger.getInstance().i(TAG, "everShow", everShow);
                    // Only the exact value "same" skips the dialog. Any other value shows the
                    // dialog with the policy returned by the check.
                    if (everShow.equals("same")) {
                        enterMainActivity();
                    } else {
                        showPrivacyPolicies(pp);
                    }
                }

                @Override
                public void onWrong() {
                    enterMainActivity();
                }
            });
        }


    }

    private void showPrivacyPolicies(PPInfo ppInfo) {
        if (mPrivacyDialog != null && mPrivacyDialog.isShowing()) {
            return;
        }
        mPrivacyDialog = new DialogUtils(this);
        mPrivacyDialog.setTitle(getResources().getString(R.string.disclaimer_and_terms));
        // The dialog body comes from the given policy info. The URLs and version numbers used
        // below are read from the same object when a button is pressed.
        mPrivacyDialog.setContent(ppInfo.dlgContent);
        mPrivacyDialog.setCancelBtnText(getResources().getString(R.string.bind_lock_check_channel_disagree));
        mPrivacyDialog.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
                // Disagreeing stores true under "privacy_policies" and closes the splash, so the
                // app goes no further.
                SPUtil.getInstance(SplashActivity.this).put("privacy_policies", true);
                finish();
            }
        });
        mPrivacyDialog.setOkBtnText(getResources().getString(R.string.agree_and_continue));
        mPrivacyDialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                // Agreeing stores false, and push is registered only after consent.
                SPUtil.getInstance(SplashActivity.this).put("privacy_policies", false);
                ValtetroApplication.getInstance().registerPush();
                // The accepted versions are recorded as "userAgreementVer&privacyPolicyVer", for
                // example "3&5". The phone is included only when a user is logged in.
                if (GlobalParam.mUserInfo.isLogin())
                    NewPrivacyManager.markDown(GlobalParam.mUserInfo.getPhone(), 1, null, "" + ppInfo.userAgreementVer + "&" + ppInfo.privacyPolicyVer);
                else {
                    NewPrivacyManager.markDown(null, 1, null, "" + ppInfo.userAgreementVer + "&" + ppInfo.privacyPolicyVer);
                }
                enterMainActivity();
            }
        });
        mPrivacyDialog.setUserAgreementListener(new DialogUtils.UserAgreementListener() {
            @Override
            public void onClicked() {
                // Set before startActivity, because launching the web page stops this activity and
                // onStop would otherwise finish it and dismiss the dialog.
                dontFinish = true;
                Intent intent = new Intent(getActivity(), NewWebViewActivity.class)
                        .putExtra("type", NewWebViewActivity.TYPE_POLICY)
                        .putExtra("url", ppInfo.userAgreementHtmlUrl)
                        .putExtra("downloadUrl", ppInfo.userAgreementPdfUrl)
                        .putExtra("fileName", "用户协议.pdf")
                        .putExtra("title", "用户协议");
                startActivity(intent);
            }
        });
        mPrivacyDialog.setPrivacyPolicyListener(new DialogUtils.PrivacyPolicyListener() {
            @Override
            public void onClicked() {
                dontFinish = true;
                Intent intent = new Intent(getActivity(), NewWebViewActivity.class)
                        .putExtra("type", NewWebViewActivity.TYPE_POLICY)
                        .putExtra("url", ppInfo.privacyPolicyHtmlUrl)
                        .putExtra("downloadUrl", ppInfo.privacyPolicyPdfUrl)
                        .putExtra("fileName", "隐私政策.pdf")
                        .putExtra("title", "隐私政策");
                startActivity(intent);
            }
        });

        mPrivacyDialog.showPrivacyPolicies(true);
    }

    private void enterMainActivity() {
        // Re-reads the stored login rather than trusting GlobalParam. With no login, the demo
        // bundle opens with an empty device config.
        String json = (String) SPUtil.getInstance(this).get("loginInfo", "");
        if (TextUtils.isEmpty(json)) {
            Logger.getInstance().i("卡屏页跳转", "未登录");
            Intent intent = new Intent(this, MainActivityFrameLayoutRn.class);
            intent.putExtra("device_empty", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            RnBundleManager.getInstance().startChannelRnActivity(this, intent, new RnBundleManager.RnBaseBundleInitConfig(), "demo");
        } else {
            PushUtils.startPush(getApplicationContext());
            // The device list request decides which bundle opens. Success with devices picks one,
            // success with none opens the demo, and failure falls back to the cached device.
            NetDeviceManager.getInstance().getUserDevices(new OnUiCallBackListener() {
                @Override
                public void onUiCallback(boolean success, Object json) {
                    if (success) {
                        List<CommonDevice> list = ((UserDevicesEntity) json).getData();

                        if (list != null && list.size() > 0) {
                            // The remembered device per phone is looked up so that the user lands
                            // on the same device as last time.
                            String uuid = (String) SPUtil.getInstance(SplashActivity.this).get(GlobalParam.mUserInfo.getPhone() + "_FIRST_PLUGIN_DEVICE_UUID", "");
                            CommonDevice d1 = list.get(0);
                            // Starts from the first device and takes the last entry whose uuid
                            // matches the remembered one. If none matches, list.get(0) is kept.
                            for (CommonDevice d : list) {
                                if (d.getUuid().equals(uuid)) {
                                    d1 = d;
                                }
                            }

                            // Caches the chosen device as JSON, which the failure branch below
                            // reads when the list request fails.
                            SPUtil.getInstance(SplashActivity.this).put("localDevice", new Gson().toJson(d1));
                            String realmac = d1.getMac();
                            StringBuffer stringBuffer = new StringBuffer();
                            // reverse the byte order of the MAC and separate the bytes with ':'
                            for (int i = realmac.length() - 1; i >= 0; i -= 2) {
                                stringBuffer.append(realmac.charAt(i - 1));
                                stringBuffer.append(realmac.charAt(i));

                                if (i != 1) {
                                    stringBuffer.append(":");
                                }
                            }

                            RnBundleManager.RnBaseBundleInitConfig initConfig = new RnBundleManager.RnBaseBundleInitConfig();
                            initConfig.device = d1;
                            initConfig.device_name = d1.getNickname();
                            initConfig.bindtime = d1.getBindTime();
                            initConfig.device_mac = stringBuffer.toString();
                            initConfig.device_uuid = d1.getUuid();
                            initConfig.device_model = d1.getModel();
                            initConfig.identifier = d1.getId();
                            // Writes the chosen uuid back, so the next launch picks the same
                            // device even if the list order changes.
                            SPUtil.getInstance(SplashActivity.this).put(GlobalParam.mUserInfo.getPhone() + "_FIRST_PLUGIN_DEVICE_UUID", d1.getUuid());
                            Logger.getInstance().i("卡屏页跳转", "有设备");
                            Intent intent = new Intent(SplashActivity.this, MainActivityFrameLayoutRn.class);
                            intent.putExtra("device_empty", false);
                            // With a device, the task is cleared instead of only the top, so back
                            // from the main screen does not return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            RnBundleManager.getInstance().startChannelRnActivity(SplashActivity.this, intent, initConfig, RnBundleManager.getInstance().getBundleNameByModel(d1.getModel()));


                        } else {
                            Logger.getInstance().i("卡屏页跳转", "零设备");
                            Intent intent = new Intent(SplashActivity.this, MainActivityFrameLayoutRn.class);
                            intent.putExtra("device_empty", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            RnBundleManager.getInstance().startChannelRnActivity(SplashActivity.this, intent, new RnBundleManager.RnBaseBundleInitConfig(), "demo");
                        }

                    } else {
                        String localD = (String) SPUtil.getInstance(SplashActivity.this).get("localDevice", "");

                        CommonDevice d = null;
                        if (!TextUtils.isEmpty(localD)) {
                            Logger.getInstance().i("localDevice", localD);
                            d = new Gson().fromJson(localD, CommonDevice.class);
                        }
                        if (d != null) {
                            String realmac = d.getMac();
                            StringBuffer stringBuffer = new StringBuffer();
                            // Same byte-order reversal and colon joining as in the success branch.
                            for (int i = realmac.length() - 1; i >= 0; i -= 2) {
                                stringBuffer.append(realmac.charAt(i - 1));
                                stringBuffer.append(realmac.charAt(i));

                                if (i != 1) {
                                    stringBuffer.append(":");
                                }
                            }

                            RnBundleManager.RnBaseBundleInitConfig initConfig = new RnBundleManager.RnBaseBundleInitConfig();
                            initConfig.device_name = d.getNickname();
                            initConfig.bindtime = d.getBindTime();
                            initConfig.device_mac = stringBuffer.toString();
                            initConfig.device_uuid = d.getUuid();
                            initConfig.device_model = d.getModel();
                            initConfig.identifier = d.getId();
                            initConfig.device = d;
                            SPUtil.getInstance(SplashActivity.this).put(GlobalParam.mUserInfo.getPhone() + "_FIRST_PLUGIN_DEVICE_UUID", d.getUuid());
                            Logger.getInstance().i("卡屏页跳转", "有设备");
                            Intent intent = new Intent(SplashActivity.this, MainActivityFrameLayoutRn.class);
                            intent.putExtra("device_empty", false);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            RnBundleManager.getInstance().startChannelRnActivity(SplashActivity.this, intent, initConfig, RnBundleManager.getInstance().getBundleNameByModel(d.getModel()));

                        } else {


                            // In this branch the callback's payload is treated as the error text.
                            String error = (String) json;
                            Logger.getInstance().d("获取设备列表的接口又他妈出问题了", error);
                            // An error containing "401" removes the stored login and avatar URI,
                            // so the next launch takes the not-logged-in path in checkPrivacy and
                            // here.
                            if (error.contains("401")) {
                                com.valtetro.common_util.SPUtil.getInstance(SplashActivity.this).remove("loginInfo");
                                com.valtetro.common_util.SPUtil.getInstance(SplashActivity.this).remove("headuri");
                            }
                            Logger.getInstance().i("卡屏页跳转", "请求失败");
                            // Whatever the error, the user still reaches the main screen with the
                            // demo bundle and an empty device flag.
                            Intent intent = new Intent(SplashActivity.this, MainActivityFrameLayoutRn.class);
                            intent.putExtra("device_empty", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            RnBundleManager.getInstance().startChannelRnActivity(SplashActivity.this, intent, new RnBundleManager.RnBaseBundleInitConfig(), "demo");
                        }
                    }
                }
            });
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_splash_new;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a policy page clears the flag, so leaving the app later finishes the
        // splash again.
        dontFinish = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop not caused by a policy link dismisses the dialog and finishes the splash. This
        // includes the launch of the main screen and the user leaving the app.
        if (!dontFinish) {
            if (mPrivacyDialog != null && mPrivacyDialog.isShowing()) {
                mPrivacyDialog.disMiss();
            }
            finish();
        }
    }
}
