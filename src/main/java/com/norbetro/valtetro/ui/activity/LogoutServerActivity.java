/*
 * Shows one of two confirmation pages, chosen by the intent extra "logoutPage": "1" asks to cancel
 * the service for the whole account, and "2" withdraws consent to one device's privacy policy. The
 * bottom button starts a chain of server status checks. If none finds an earlier request, it opens
 * a VerifyDialog that fetches an apply id and takes a six-digit code. On OK, the code goes to
 * netLogout or netDisagree. A success clears the stored privacy marks and posts UPDATE_TEXT to the
 * Handler, which switches the page to its submitted state; flag then makes the same button close
 * the activity.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.ydservice.GlobalParam;
import com.norbetro.valtetro.Manager.NewPrivacyManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.VerifyDialog;
import com.norbetro.valtetro.utils.DingUtils;

import org.json.JSONObject;

public class LogoutServerActivity extends BaseActivity {

    /**
     * Device fields are filled only when logoutPage is "2"; on page "1" mDeviceUuid, mDeviceSn and
     * mDeviceModel stay null and mDeviceName keeps its empty default.
     */
    private String mDeviceName = "";
    private String mDeviceUuid;
    private String mDeviceModel;
    private String mDeviceSn;


    private CustomTitlebar titlebar;
    private LinearLayout ll_context;
    private TextView tv_action, tv_careful, tv_careful_title, tv_cancel_authorization, tv_linkage,tv_logout_account1,tv_logout_account2;
    private ImageView iv_warning;
    private View iv_logout_commit_success;
    /**
     * title and context hold HTML markup that init renders with Html.fromHtml; each page mode
     * fills them with its own text.
     */
    String title = "";
    String context = "";

    private VerifyDialog verifyDialog;
    /**
     * Becomes true after a successful submission; from then on the bottom button finishes the
     * activity instead of starting the status checks again.
     */
    private Boolean flag = false;

    /**
     * init treats any value other than "2" as the service-cancellation page, while
     * checkLogoutStatus and the dialog's OK handler test for "1".
     */
    private String logoutPage;

    @Override
    protected void onResume() {
        super.onResume();
        // Matches the titlebar background set in onCreate; it is set in onResume so the colour is
        // applied again each time the page returns to the foreground.
        getWindow().setStatusBarColor(Color.parseColor("#F5F6FA"));
       /*
          设置状态栏字体为黑色的代码
           */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light-status-bar flag exists only from API 23, so older devices skip it.
            // setSystemUiVisibility replaces the whole flag set with this single flag.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout_server);
        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        // Must be read before init, because init branches on it to build the page text and
        // listeners.
        logoutPage = getIntent().getExtras().getString("logoutPage");//1为注销账号 2为隐私授权

        if (logoutPage.equals("2")){
            mDeviceUuid = getIntent().getStringExtra("privacy_policy_uuid");
            mDeviceSn = getIntent().getStringExtra("privacy_policy_sn");
            mDeviceModel = getIntent().getStringExtra("privacy_policy_model");
            mDeviceName = getIntent().getStringExtra("device_name");
        }

        // Runs after the extras are read, because the page-2 text embeds mDeviceName. It also runs
        // after titlebar is found, since init sets the title.
        init();


        titlebar.setLineIsVisible(false);
        titlebar.setTitleBarBackground(Color.parseColor("#F5F6FA"));

        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // Only the left icon reacts; other titlebar clicks are ignored.
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
    }

    /**
     * Looks up the views, builds the HTML text for the current mode and wires the bottom button.
     * In both modes the button checks flag first, so the same view either submits or closes.
     */
    private void init() {
        ll_context = (LinearLayout) findViewById(R.id.ll_als_context);
        tv_action = (TextView) findViewById(R.id.tv_als_action);
        tv_careful_title = (TextView) findViewById(R.id.tv_als_careful_title);
        tv_careful = (TextView) findViewById(R.id.tv_als_careful);
        iv_warning = (ImageView) findViewById(R.id.iv_als_warning);
        tv_logout_account1 = (TextView) findViewById(R.id.tv_als_logout_account1);
        tv_logout_account2 = (TextView) findViewById(R.id.tv_als_logout_account2);
        tv_linkage = (TextView) findViewById(R.id.tv_linkage);
        iv_logout_commit_success = findViewById(R.id.iv_logout_commit_success);
        tv_cancel_authorization = (TextView) findViewById(R.id.tv_cancel_authorization);


        if (logoutPage.equals("2")){
            title = "在此页面，你可撤销对设备 "+mDeviceName+" 隐私政策的同意。<br>" +
                    "<br>" +
                    "撤销同意前，请确保：<br>" +
                    "1.你的鹿客账号处于安全状态；<br>" +
                    "2.撤销由你本人发起；<br>" +
                    "3.如有需要，请自行备份重要数据和信息。" ;

            context = "完成撤销同意后，该设备将与当前登录的账号解除绑定，该设备上传到服务端的数据" +
                    "（如猫眼上传到云端的视频和人脸信息、门锁开锁记录等）也将被清除。设备中存储的数据需要你人" +
                    "工重置后清除（若设备支持，你可直接在设备上进行重置或参照“隐私政策”中的撤销授权进行重置）" +
                    "。<br><font color=\"#F71313\">上述数据在撤销同意后均不可恢复。</font><br>" +
                    "如要重新使用设备，需再次绑定设备并重新同意该设备的隐私政策。";

            //进入页面时隐藏部分内容只显示撤销同意功能
            iv_warning.setVisibility(View.GONE);
            // On the device page the account-related notes and their link are hidden, leaving only
            // the consent withdrawal.
            tv_logout_account1.setVisibility(View.GONE);
            tv_logout_account2.setVisibility(View.GONE);
            tv_linkage.setVisibility(View.GONE);

            tv_cancel_authorization.setText("撤销同意");
            titlebar.setTilte("申请撤销同意");

            tv_cancel_authorization.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flag){
                        finish();
                    }else {
                        // Starts the device chain at type 3 with this device's serial; later steps
                        // in the chain pass an empty serial.
                        checkLogoutStatus(3,mDeviceSn,logoutPage);
                    }
                }
            });
        }else {
            // Line breaks here come from the <br> tags; the "\n" is treated as ordinary whitespace
            // when rendered as HTML.
            title = "在此页面，你可申请注销账号：<br><font color=\"#333333\"><b>" + GlobalParam.mUserInfo.getNickname() + "（注：" + GlobalParam.mUserInfo.getPhone() + "）</b></font>下的鹿客管家服务。" +
                    "\n" +
                    "<br>申请注销前，请确保：<br>1.你的鹿客账号处于安全状态；<br>2.注销由你本人发起；<br>3.如有需要，请自行备份重要数据和信息。";

            context = "完成注销后，当前账号下的所有设备都将被解除绑定，这些设备上传到服务端的数据" +
                    "（如猫眼上传到云端的视频和人脸信息、门锁开锁记录等）也将被清除。鹿客设备中存储的数" +
                    "据需要你人工重置后清除（若设备支持，你可直接在设备上进行重置或参照“隐私政策”中的撤销授权进行" +
                    "重置）。<br><font color=\"#F71313\">上述数据在注销鹿客管家服务后均不可恢复。</font><br>如要重新使用设备，需再次绑定设备并重新授权。";

            titlebar.setTilte("申请注销鹿客服务");

            tv_logout_account1.setText("注销鹿客管家服务，不会影响当前账号所能享有的其他产品或服务（如登录和使用云丁助手APP）。如果你希望注销鹿客账号");

            // Wired only on the account page, because on page "2" this link is hidden.
            tv_linkage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //当前是注销账号，点击详情跳转到注销账号界面
                    startActivity(new Intent(mContext, LogoutAccountActivity.class));
                }
            });

            tv_cancel_authorization.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flag){
                        finish();
                    }else {
                        // Starts the account chain at type 1; no device serial is needed.
                        checkLogoutStatus(1, "",logoutPage);
                    }
                }
            });
        }

        tv_action.setText(Html.fromHtml(title));
        // Reset to start alignment here because the success handler later switches this view to
        // centred text.
        tv_careful.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        tv_careful.setText(Html.fromHtml(context));

    }

    public static final int UPDATE_TEXT = 1;
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it. This
     * field is initialised on the main thread, so handleMessage can touch views even when the
     * message is sent from the worker thread in netLogout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //注销成功界面修改 和不同意成功后界面修改
                case UPDATE_TEXT:
                    ll_context.setBackgroundColor(Color.parseColor("#F5F6FA"));

                    tv_careful.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    // Plain text, not HTML, so "\n" produces real line breaks; the wording follows
                    // logoutPage the same way init does.
                    tv_careful.setText(logoutPage.equals("2") ? "你已成功提交撤销设备 "+mDeviceName+" 隐私政策的同意。" +
                            "\n" +
                            "\n我们将在收到申请后的15个工作日内处理完成，并以短信方式通知你处理结果。" +
                            "\n" +
                            "\n请勿重复申请。" :
                            "你已成功提交注销鹿客管家服务的申请。" +
                            "\n" +
                            "\n我们将在收到申请后的15个工作日内处理完成，并以短信方式通知你处理结果。" +
                            "\n" +
                            "\n请勿重复申请。");

                    // With flag set to true by the caller, a tap on this "got it" button now
                    // finishes the activity.
                    tv_cancel_authorization.setText("知道了");

                    // INVISIBLE rather than GONE keeps the hidden views' space, so the success
                    // image and text stay where the layout puts them.
                    tv_action.setVisibility(View.INVISIBLE);
                    iv_warning.setVisibility(View.INVISIBLE);
                    tv_careful_title.setVisibility(View.INVISIBLE);
                    tv_logout_account1.setVisibility(View.INVISIBLE);
                    tv_logout_account2.setVisibility(View.INVISIBLE);
                    tv_linkage.setVisibility(View.INVISIBLE);

                    iv_logout_commit_success.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * apply_id is the applyId stored by showDlg's code request. Types 1 and 2 clear the marks for
     * every device under the user's phone; any other type clears only mDeviceUuid. In the shown
     * calls type is always 1.
     */
    private void netLogout(String apply_id,int type,String verification_code) {
        NewPrivacyManager.logoutServer(apply_id,type, verification_code, new NewPrivacyManager.LogoutCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (type == 1 || type == 2) {
                    //清除所有设备的标记
                    NewPrivacyManager.clearMarkByPhone(GlobalParam.mUserInfo.getPhone());
                } else {
                    //只清除这个设备的标记
                    NewPrivacyManager.clearMarkByDevice(GlobalParam.mUserInfo.getPhone(), mDeviceUuid);
                }

                // The thread only posts UPDATE_TEXT; the view changes run later on the handler's
                // thread, so they may land after flag is set and the dialog is dismissed below.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = UPDATE_TEXT;
                        handler.sendMessage(message);
                    }
                }).start();
                flag = true;
                // verifyDialog is non-null here because this callback can only follow an OK click
                // in the dialog that showDlg created.
                verifyDialog.dismiss();
                ydShowToast(0, "你已成功提交注销鹿客服务的申请，我们将尽快处理你的申请");
            }

            @Override
            public void onFailure() {
                // On failure only a toast appears; the dialog stays open so the user can try
                // again.
                ydShowToast(1, "erorr");
            }
        });
    }

    private void netDisagree(String apply_id,String verification_code) {
        // Sends the device serial instead of a type. The apply id and code come from the same
        // dialog flow as netLogout.
        NewPrivacyManager.logoutServiceDevice(apply_id,mDeviceSn, verification_code, new NewPrivacyManager.LogoutCallback() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Same ending as netLogout for one device: its mark is cleared and the page shows
                // the submitted text.
                NewPrivacyManager.clearMarkByDevice(GlobalParam.mUserInfo.getPhone(), mDeviceUuid);
                handler.sendEmptyMessage(UPDATE_TEXT);
                flag = true;
                verifyDialog.dismiss();
            }

            @Override
            public void onFailure() {
                ydShowToast(1, "error");
            }
        });
    }

    /**
     * 显示申请注销鹿客服务或撤销同意的验证对话框
     */
    private void showDlg(int type) {
        // Stops a second tap from stacking another dialog while one is showing; a dismissed dialog
        // is simply replaced by a new one.
        if (verifyDialog != null) {
            if (verifyDialog.isShowing()) {
                return;
            }
        }
        // A one-element array lets the anonymous callback store the applyId. It stays null until
        // getDestroyVerifyCode succeeds, so an OK pressed before that passes a null apply id.
        final String[] isApplying = new String[1];
        String content = logoutPage.equals("2") ? "正在申请撤销对设备 "+mDeviceName+" 隐私政策的同意。\n\n请先输入图形验证码，验证通过后系统将发送短信验证码给当前手机号。\n\n请确保是本人操作。"
                : "正在申请注销账号 " + GlobalParam.mUserInfo.getPhone() + " 下的鹿客管家服务。\n\n请先输入图形验证码，验证通过后系统将发送短信验证码给当前手机号。\n\n请确保是本人操作。";
        verifyDialog = new VerifyDialog(this,
                "申请注销鹿客管家服务",
                content,
                60000, 1000);

        verifyDialog.setCanceledOnTouchOutside(false);
        verifyDialog.setmGetCode(new VerifyDialog.GetCode() {
            @Override
            public void onGetCode() {
                NewPrivacyManager.getDestroyVerifyCode(new NewPrivacyManager.LogoutCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            // If the response has no applyId, getString throws, the exception is
                            // swallowed and isApplying[0] keeps its earlier value.
                            isApplying[0] = jsonObject.getString("applyId");
                            Log.d("LogoutServerActivity", "onSuccess: " + isApplying[0]);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        });
        verifyDialog.setmNoListener(new VerifyDialog.NOListener() {
            @Override
            public void onNOClicked() {
                verifyDialog.dismiss();
            }
        });
        verifyDialog.setmErrorVerifyCode(new VerifyDialog.ErrorVerifyCode() {
            @Override
            public void onErrorVerifyCode() {
                ydShowToast(1, "请输入正确的验证码");
            }
        });
        verifyDialog.setmOkListener(new VerifyDialog.OKListener() {
            @Override
            public void onOKClicked() {
                // Rejects empty or wrongly sized codes before any request: "12345" shows the error
                // toast and returns, while "123456" goes on to submit.
                if (TextUtils.isEmpty(verifyDialog.getNumberCode()) || verifyDialog.getNumberCode().length() != 6) {
                    DingUtils.showErrorAndWrongToastCommon(LogoutServerActivity.this, 110, "验证码长度是6位，请输入正确的验证码");
                    return;
                }
                // Only page "1" submits through netLogout; every other page value goes to
                // netDisagree with the device serial.
                if (logoutPage.equals("1")){
                    netLogout(isApplying[0], type,verifyDialog.getNumberCode());
                }else {
                    netDisagree(isApplying[0],verifyDialog.getNumberCode());
                }
            }
        });
        verifyDialog.show();
    }

    /**
     * 请求并判断账号是否已提交相应的申请
     * @param type 1=注销鹿客管家服务 2=注销鹿客账号 3=撤销设备隐私政策的同意
     */
    private void checkLogoutStatus(int type, String sn,String logoutPage) {
        // Checks run as a chain, and the verify dialog opens only when every check returns
        // isApplying 0. For page "1" the order is type 1, then type 2, then showDlg(1). For page
        // "2" it is type 3, then type 2, then type 1, then showDlg(3). If the request fails or the
        // JSON has no isApplying, an error toast is shown.
        NewPrivacyManager.getLogoutServerStatus(type,sn, new NewPrivacyManager.LogoutCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.getInstance().i("check logout status result", jsonObject.toString());
                try {
                    // The number is turned into a string for comparison: isApplying 1 gives "1"
                    // and stops the chain with a notice, while 0 gives "0" and moves to the next
                    // step. A missing key throws and falls to the catch below.
                    String status = jsonObject.getInt("isApplying") + "";
                    // Branches on the parameter, which shadows the field but always receives the
                    // field's value from the callers shown.
                    if (logoutPage.equals("1")) {
                        if (type == 1) {
                            //是否已经申请过注销鹿客管家服务
                            if (status.equals("1")) {
                                logoutServerStatusDialog("您已提交过该申请，请勿重复提交。我们将在收到申请后的15个工作日内处理完成，并以短信方式通知您处理结果。");
                            } else {
                                // Service not yet requested, so the next step asks whether an
                                // account cancellation is already pending before the dialog may
                                // open.
                                checkLogoutStatus(2, "",logoutPage);
                            }
                        } else if (type == 2) {
                            //是否已经申请过注销鹿客账号
                            if (status.equals("1")) {
                                logoutServerStatusDialog("您已申请注销鹿客账号，无需再申请注销鹿客管家服务。");
                            } else {
                                //请求申请鹿客服务的验证码
                                showDlg(1);
                            }
                        }
                    } else {
                        if (type == 3) {
                            //是否已经申请过撤销该设备隐私政策的同意
                            if (status.equals("1")) {
                                logoutServerStatusDialog("您已提交过该申请，请勿重复提交。我们将在收到申请后的15个工作日内处理完成，并以短信方式通知您处理结果。");
                            } else {
                                // Device consent not yet withdrawn; an earlier account
                                // cancellation or service cancellation would cover this device, so
                                // both are checked next.
                                checkLogoutStatus(2, "",logoutPage);
                            }
                        } else if (type == 2) {
                            //是否已经申请过注销鹿客账号
                            if (status.equals("1")) {
                                logoutServerStatusDialog("您已申请注销鹿客账号，无需再申请撤销对当前设备隐私政策的同意。");
                            } else {
                                checkLogoutStatus(1, "",logoutPage);
                            }
                        } else if (type == 1){
                            //是否已经申请过注销鹿客管家服务
                            if (status.equals("1")) {
                                logoutServerStatusDialog("您已申请注销鹿客服务，无需再申请撤销对当前设备隐私政策的同意。");
                            } else {
                                //请求申请鹿客服务的验证码
                                showDlg(3);
                            }
                        }
                    }
                } catch (Exception e) {
                    ydShowToast(1, "查询申请状态失败，请稍后重试");
                }
            }

            @Override
            public void onFailure() {
                ydShowToast(1, "查询申请状态失败，请稍后重试");
            }
        });
    }

    /**
     * Shows a one-button notice that only dismisses itself; once it appears the chain has stopped
     * and no verify dialog opens.
     */
    private void logoutServerStatusDialog(String content) {
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("提示");
        dialogUtils.setContent(content);
        dialogUtils.setOkBtnText("我知道了");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                dialogUtils.disMiss();
            }
        });
        dialogUtils.show();
    }

}
