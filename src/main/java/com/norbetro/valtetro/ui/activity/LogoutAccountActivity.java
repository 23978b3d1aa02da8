/*
 * Lets the signed-in user apply to cancel their account. The page shows the account's phone number
 * and what cancellation removes, and the bottom button asks the server whether an application is
 * already pending. If one is, a notice dialog opens. Otherwise a verification dialog requests a
 * code, and its OK button submits the cancellation with the apply id returned by that code
 * request. A successful submission sets flag and posts a message to the handler, which swaps the
 * page to a confirmation state; from then on, the back and bottom buttons close the screens
 * instead of starting the check again.
 */
package com.norbetro.valtetro.ui.activity;

import android.graphics.Color;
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

import com.valtetro.ydservice.GlobalParam;
import com.norbetro.valtetro.Manager.AppManager;
import com.norbetro.valtetro.Manager.NewPrivacyManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.VerifyDialog;
import com.norbetro.valtetro.utils.DingUtils;

import org.json.JSONObject;

/**
 * Keeps the dialogs it opens in fields so later calls can test whether one is still showing and
 * dismiss or reuse that check.
 */
public class LogoutAccountActivity extends BaseActivity {

    private LinearLayout ll_context;
    private TextView tv_action;
    private TextView tv_careful_title;
    private TextView tv_careful;
    private ImageView iv_warning;
    private TextView tv_logout_account1;
    private TextView tv_logout_account2;
    private TextView tv_linkage, tv_cancel_authorization;
    /**
     * Holds the HTML warning shown in tv_careful; after a successful submission the handler
     * overwrites that view with plain text, so this string stops being displayed.
     */
    String context = "";
    private VerifyDialog verifyDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout_server);

        CustomTitlebar titleBar = (CustomTitlebar) findViewById(R.id.titlebar);

        init();

        titleBar.setTilte("申请注销鹿客账号");
        titleBar.setLineIsVisible(false);
        titleBar.setTitleBarBackground(Color.parseColor("#F5F6FA"));
        titleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // The back arrow always closes this screen, and once flag is set it also closes
                // any open LogoutServerActivity through AppManager.
                if (view.getId() == R.id.iv_left) {
                    if (flag) {
                        AppManager.finishActivity(LogoutServerActivity.class);
                    }
                    finish();
                }
            }
        });

        tv_cancel_authorization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before a submission succeeds, the button starts the status check with type 2;
                // afterwards its label reads as a return button and it closes both screens.
                if (flag) {
                    AppManager.finishActivity(LogoutServerActivity.class);
                    finish();
                } else {
                    checkLogoutStatus(2);
                }
            }
        });

    }

    private DialogUtils mCancelAuthorizationDialog;

    /**
     * Must run right after setContentView, because every lookup here needs the inflated layout,
     * and onCreate attaches a listener to tv_cancel_authorization as soon as this returns.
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
        tv_cancel_authorization = (TextView) findViewById(R.id.tv_cancel_authorization);

        // The warning icon, the two account texts and the linkage text in the layout are hidden on
        // this screen.
        iv_warning.setVisibility(View.GONE);
        tv_logout_account1.setVisibility(View.GONE);
        tv_logout_account2.setVisibility(View.GONE);
        tv_linkage.setVisibility(View.GONE);

        // Html.fromHtml treats the \n characters as ordinary whitespace, so line breaks come only
        // from the <br> tags; the phone number is read from GlobalParam.mUserInfo, which must
        // already be set.
        tv_action.setText(Html.fromHtml("在此页面，你可申请注销账号 <br>" +
                "<font color=\"#333333\"><b>" + GlobalParam.mUserInfo.getPhone() + "</b></font> " +
                "（当前登录的手机号）\n" +
                "<br><br>" +
                "<font color=\"#333333\"><b>申请注销前，请确保：</b></font> \n" +
                "<br>1.你的鹿客账号处于安全状态；" +
                "<br>2.注销由你本人发起；" +
                "<br>3.如有需要，请自行备份重要数据和信息。"
        ));

        context = "完成注销后，当前账号下的所有设备都将被解除绑定，这些设备上传到服务端的数据（如猫眼上传到云端的视频和人脸信息、门锁开锁记录等）也将被清除。" +
                "鹿客设备中存储的数据需要你人工重置后清除（若设备支持，你可直接在设备上进行重置或参照“隐私政策”中的撤销授权进行重置）。" +
                "<br><font color=\"#D9001B\">当前账号所享有的其他产品或服务（如登录和使用云丁助手APP）也将失效。</font><br>" +
                "<font color=\"#D9001B\">上述数据在注销鹿客账号后均不可恢复。</font><br>如要重新使用设备，需重新注册并登录鹿客账号，再次绑定设备后重新授权。";
        tv_careful.setText(Html.fromHtml(context));
        tv_cancel_authorization.setText("申请注销鹿客账号");

    }

    /**
     * Dismisses any earlier instance that is still showing, so at most one is visible; the cancel
     * listener does nothing here, while OK passes the same three arguments straight to netLogout.
     */
    private void showLogoutAcccountDlg(final String apply_id,final int type,final String verification_code) {
        if (mCancelAuthorizationDialog != null) {
            if (mCancelAuthorizationDialog.isShowing()) {
                mCancelAuthorizationDialog.disMiss();
            }
        }

        mCancelAuthorizationDialog = new DialogUtils(this);
        mCancelAuthorizationDialog.setTitle("确认申请注销鹿客账号吗？");
        mCancelAuthorizationDialog.setContent("系统检测到你购买了云存储服务，注销鹿客账号后你的云存储服务将失效，如需再次使用云存储，则需要重新购买。" +
                "确认要申请注销鹿客账号吗？");
        mCancelAuthorizationDialog.setCancelBtnText("取消");
        mCancelAuthorizationDialog.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {

            }
        });

        mCancelAuthorizationDialog.setOkBtnText("继续申请注销");
        mCancelAuthorizationDialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                netLogout(apply_id,type,verification_code);
            }
        });

        mCancelAuthorizationDialog.show();
    }

    /**
     * Set to true only in netLogout's success callback and never reset, so it permanently switches
     * both buttons from starting a check to closing the screens.
     */
    private Boolean flag = false;

    /**
     * Sends the apply id, type and entered code to NewPrivacyManager.logoutServer; onFailure does
     * nothing, so the verification dialog stays open and OK can be pressed again.
     */
    private void netLogout(final String apply_id, final int type, final String verification_code) {
        NewPrivacyManager.logoutServer(apply_id, type, verification_code, new NewPrivacyManager.LogoutCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // On success, the stored mark for the current phone is cleared, the page update is
                // posted and the verification dialog is closed, so verifyDialog must be non-null
                // when this runs.
                NewPrivacyManager.clearMarkByPhone(GlobalParam.mUserInfo.getPhone());
                // The message is sent from a new thread, but the handler belongs to the thread
                // that constructed this activity, so the view changes in handleMessage run on that
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = UPDATE_TEXT;
                        handler.sendMessage(message);
                    }
                }).start();
                flag = true;
                verifyDialog.dismiss();
                ydShowToast(0, "你已成功提交注销鹿客账号的申请，我们将尽快处理你的申请");
            }

            @Override
            public void onFailure() {

            }
        });
    }

    public static final int UPDATE_TEXT = 1;

    /**
     * Acts only on UPDATE_TEXT: it greys the content area, replaces the warning with the
     * confirmation text and relabels the button. It hides the intro and title with INVISIBLE, so
     * the layout keeps their space.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_TEXT) {
                ll_context.setBackgroundColor(Color.parseColor("#F2F2F2"));
                tv_careful.setText("你已成功提交注销鹿客账号的申请。\n\n我们将在收到申请后的15个工作日内处理完成，并以短信方式通知你处理结果。\n\n请勿重复申请");
                tv_cancel_authorization.setText("返回");
                tv_action.setVisibility(View.INVISIBLE);
                tv_careful_title.setVisibility(View.INVISIBLE);
            }
        }
    };

    private void showDlg(final int type) {
        // The one-element array lets the anonymous code callback store the applyId it receives;
        // until that request succeeds the slot is null, and null is what netLogout gets if OK is
        // pressed first.
        final String[] isApplying = new String[1];
        // Returns early while a verification dialog is showing, so repeated taps never stack a
        // second one.
        if (verifyDialog != null && verifyDialog.isShowing()) {
            return;
        }
        verifyDialog = new VerifyDialog(LogoutAccountActivity.this, "申请注销鹿客账号", "正在申请注销账号 " + GlobalParam.mUserInfo.getPhone() + "。" + "\n\n" + "请先输入图形验证码，验证通过后系统将发送短信验证码给当前手机号。" + "\n\n" + "请确保是本人操作。", 60 * 1000, 1000);
        verifyDialog.setCanceledOnTouchOutside(false);
        verifyDialog.setmGetCode(new VerifyDialog.GetCode() {
            @Override
            public void onGetCode() {
                // Each code request overwrites the stored applyId; if the response lacks that key,
                // the exception is swallowed and the previous value stays.
                NewPrivacyManager.getDestroyVerifyCode(new NewPrivacyManager.LogoutCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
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
                // The code must be exactly six characters: an empty field or "12345" shows an
                // error toast and returns without submitting, while "123456" goes on to netLogout
                // with the stored applyId.
                if (TextUtils.isEmpty(verifyDialog.getNumberCode()) || verifyDialog.getNumberCode().length() != 6) {
                    DingUtils.showErrorAndWrongToastCommon(LogoutAccountActivity.this, 110, "验证码长度是6位，请输入正确的验证码");
                    return;
                }
                netLogout(isApplying[0], type, verifyDialog.getNumberCode());
            }
        });
        verifyDialog.show();
    }

    private void checkLogoutStatus(final int type) {
        // Asks the server whether an application of this type is pending, passing an empty second
        // argument; onFailure does nothing, so a failed request opens no dialog.
        NewPrivacyManager.getLogoutServerStatus(type, "", new NewPrivacyManager.LogoutCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // isApplying is read as an int and compared as text, so only the value 1 opens
                    // the notice and any other number opens the verification dialog; if the key is
                    // absent or not an int, getInt throws and neither dialog opens.
                    String str = "" + jsonObject.getInt("isApplying");
                    if (str.equals("1")) {
                        logoutServerStatusDialog("您已提交过该申请，请勿重复提交。我们将在收到申请后的15个工作日内处理完成，并以短信方式通知您处理结果。");
                    } else {
                        showDlg(type);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Shows a one-button notice that dismisses itself on OK; each call creates a new DialogUtils
     * that is not kept in a field.
     */
    private void logoutServerStatusDialog(String content) {
        final DialogUtils dialogUtils = new DialogUtils(this);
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
