package com.norbetro.valtetro.ui.activity.nz;

import android.content.Intent;
import android.widget.TextView;

import com.norbetro.valtetro.R;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screen: WeChat notifications, then logging out at the cloud stand-in. */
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
}
