package com.norbetro.valtetro.ui.activity.nz;

import android.content.Intent;
import android.widget.TextView;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.ui.activity.FeedbackActivity;
import com.norbetro.valtetro.ui.activity.LogoutServerActivity;
import com.norbetro.valtetro.ui.activity.UserSettingActivity;
import com.norbetro.valtetro.ui.activity.WeixinWatchActivity;
import com.norbetro.valtetro.utils.SPUtil;
import com.valtetro.ydservice.GlobalParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screen: WeChat notifications, then logging out at the cloud stand-in; closing the account; feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void weixinNotifyOpensAndLogoutClearsTheLogin() throws Exception {
        NzSupport.clicksEnabled();
        NzSupport.loggedIn("13700000003");
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).put("loginInfo", GlobalParam.mGson.toJson(GlobalParam.mUserInfo));
        final UserSettingActivity account = Robolectric.buildActivity(UserSettingActivity.class).setup().get();

        account.findViewById(R.id.sv_user_setting_weixin_notify).performClick();
        Intent weixin = shadowOf(account).getNextStartedActivity();
        assertEquals(WeixinWatchActivity.class.getName(), weixin.getComponent().getClassName());
        WeixinWatchActivity watch = Robolectric.buildActivity(WeixinWatchActivity.class, weixin).setup().get();
        assertEquals("微信通知", ((TextView) watch.findViewById(R.id.tv_titlebar_title)).getText().toString());

        ShadowLooper.idleMainLooper();
        account.findViewById(R.id.ll_mysetting_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_btn).performClick();
        NzSupport.waitFor(account::isFinishing);
        assertTrue(account.isFinishing());
        assertEquals("", SPUtil.getInstance(account).get("loginInfo", ""));
    }

    @Test
    public void closingTheServiceThenRevokingADeviceShowsTheApplication() throws Exception {
        NzSupport.loggedIn("13700000005");
        standin.cloud.CloudServer server = NzSupport.cloud();
        server.bindLock("13700000005", "SN0705", "05070A517FC4", "DSL-C05", "2.3.0.0");
        LogoutServerActivity close = Robolectric.buildActivity(LogoutServerActivity.class,
                new Intent().putExtra("logoutPage", "1")).setup().get();
        TextView button = close.findViewById(R.id.tv_cancel_authorization);
        button.performClick();
        NzSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog verify = ShadowDialog.getLatestDialog();
        ((EditText) verify.findViewById(R.id.et_verify_image_code)).setText(ReflectionHelpers.<String>getField(verify, "mImageCode"));
        verify.findViewById(R.id.tv_verify_get_code).performClick();
        NzSupport.waitFor(() -> server.lastSmsCode("13700000005") != null);
        NzSupport.settle();
        ((EditText) verify.findViewById(R.id.et_verify_number_code)).setText(server.lastSmsCode("13700000005"));
        verify.findViewById(R.id.tv_verify_ok).performClick();
        NzSupport.waitFor(() -> "知道了".contentEquals(button.getText()));
        assertEquals("知道了", button.getText().toString());

        // the device's consent: the service's closing is already applied for
        LogoutServerActivity revoke = Robolectric.buildActivity(LogoutServerActivity.class, new Intent()
                .putExtra("logoutPage", "2").putExtra("privacy_policy_sn", "SN0705").putExtra("device_name", "LOCK")).setup().get();
        revoke.findViewById(R.id.tv_cancel_authorization).performClick();
        NzSupport.waitFor(() -> ShadowDialog.getLatestDialog() != verify);
        String told = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
        assertTrue(told, told.startsWith("您已申请注销") && told.endsWith("服务，无需再申请撤销对当前设备隐私政策的同意。"));
    }

    @Test
    public void feedbackReachesTheCloud() throws Exception {
        NzSupport.loggedIn("13700000006");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.iv_show_problem_type).performClick();
        ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_problem_type);
        types.performItemClick(null, 0, 0);
        assertEquals("APP使用问题", ((TextView) feedback.findViewById(R.id.tv_problem_type)).getText().toString());
        ((EditText) feedback.findViewById(R.id.ed_feedback_content)).setText("门打不开");
        feedback.findViewById(R.id.submit_feedback).performClick();
        NzSupport.waitFor(feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
    }
}
