/*
 * Exercises account-related screens under Robolectric against the CloudServer that CloudSupport
 * provides. Each test logs a phone number in, builds an activity, and drives it by clicking views
 * or answering its dialogs, popups and activity results. It then waits with CloudSupport.waitFor
 * until the cloud or the screen reflects the action. State shared across tests sits in static
 * fields such as GlobalParam.mUserInfo, the HttpUrl endpoints, OssServiceManager's ossMap and
 * FileProvider's cache, so some tests reset the ones they depend on. Two helpers reset and read
 * ToastCommon's toasts, because it throttles them and draws their text in its own view.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norbetro.valtetro.PhoneMedia;
import com.norbetro.valtetro.ShadowNumericAddress;
import com.norbetro.valtetro.oss.OssServiceManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.MemberInfo;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import android.content.Intent;
import android.widget.TextView;

import com.norbetro.valtetro.R;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screen: WeChat notifications, then logging out at the cloud stand-in; closing the account; feedback and suggestions; the avatar; the official account's picture; the camera album; renaming oneself. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void weixinNotifyOpensAndLogoutClearsTheLogin() throws Exception {
        CloudSupport.clicksEnabled();
        CloudSupport.loggedIn("13700000003");
        // The login is also saved under loginInfo, which gives logout a stored value to clear and
        // lets the last assertion see it become empty.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).put("loginInfo", GlobalParam.mGson.toJson(GlobalParam.mUserInfo));
        final UserSettingActivity account = Robolectric.buildActivity(UserSettingActivity.class).setup().get();

        account.findViewById(R.id.sv_user_setting_weixin_notify).performClick();
        // getNextStartedActivity returns the intent the click started without launching anything;
        // the test then builds WeixinWatchActivity from that intent to check its title.
        Intent weixin = shadowOf(account).getNextStartedActivity();
        assertEquals(WeixinWatchActivity.class.getName(), weixin.getComponent().getClassName());
        WeixinWatchActivity watch = Robolectric.buildActivity(WeixinWatchActivity.class, weixin).setup().get();
        assertEquals("微信通知", ((TextView) watch.findViewById(R.id.tv_titlebar_title)).getText().toString());

        ShadowLooper.idleMainLooper();
        account.findViewById(R.id.ll_mysetting_exit).performClick();
        // The exit click opens a confirmation dialog whose right button confirms; the test then
        // waits for the screen to finish before checking the stored login.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_btn).performClick();
        CloudSupport.waitFor(account::isFinishing);
        assertTrue(account.isFinishing());
        assertEquals("", SPUtil.getInstance(account).get("loginInfo", ""));
    }

    @Test
    public void closingTheServiceThenRevokingADeviceShowsTheApplication() throws Exception {
        CloudSupport.loggedIn("13700000005");
        standin.cloud.CloudServer server = CloudSupport.cloud();
        // The second half of the test revokes consent for this lock, addressed by its SN0705
        // serial.
        server.bindLock("13700000005", "SN0705", "05070A517FC4", "DSL-C05", "2.3.0.0");
        // The logoutPage extra picks the flow the screen runs: "1" here, and "2" below together
        // with a serial and a device name.
        LogoutServerActivity close = Robolectric.buildActivity(LogoutServerActivity.class,
                new Intent().putExtra("logoutPage", "1")).setup().get();
        TextView button = close.findViewById(R.id.tv_cancel_authorization);
        button.performClick();
        CloudSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The verify dialog holds its image code in the private field mImageCode; reading it by
        // reflection lets the test type the right code without reading the image.
        Dialog verify = ShadowDialog.getLatestDialog();
        ((EditText) verify.findViewById(R.id.et_verify_image_code)).setText(ReflectionHelpers.<String>getField(verify, "mImageCode"));
        verify.findViewById(R.id.tv_verify_get_code).performClick();
        // The SMS code exists only once the server has handled the send request, so the test waits
        // for it and settles pending work before typing it in.
        CloudSupport.waitFor(() -> server.lastSmsCode("13700000005") != null);
        CloudSupport.settle();
        ((EditText) verify.findViewById(R.id.et_verify_number_code)).setText(server.lastSmsCode("13700000005"));
        verify.findViewById(R.id.tv_verify_ok).performClick();
        // The button's text changing to the acknowledged label is what the test takes as the
        // closing request having succeeded.
        CloudSupport.waitFor(() -> "知道了".contentEquals(button.getText()));
        assertEquals("知道了", button.getText().toString());

        // the device's consent: the service's closing is already applied for
        LogoutServerActivity revoke = Robolectric.buildActivity(LogoutServerActivity.class, new Intent()
                .putExtra("logoutPage", "2").putExtra("privacy_policy_sn", "SN0705").putExtra("device_name", "LOCK")).setup().get();
        revoke.findViewById(R.id.tv_cancel_authorization).performClick();
        // Waits until the latest dialog is a different one from the verify dialog. Only the start
        // and end of its message are fixed by the assertion, and the message text is printed if
        // the check fails.
        CloudSupport.waitFor(() -> ShadowDialog.getLatestDialog() != verify);
        String told = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
        assertTrue(told, told.startsWith("您已申请注销") && told.endsWith("服务，无需再申请撤销对当前设备隐私政策的同意。"));
    }

    @Test
    public void feedbackReachesTheCloud() throws Exception {
        CloudSupport.loggedIn("13700000006");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.iv_show_problem_type).performClick();
        // The type list opens in a PopupWindow, which is reached through the application's shadow;
        // clicking position 0 picks the first type, whose label the screen must then show.
        ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_problem_type);
        types.performItemClick(null, 0, 0);
        assertEquals("APP使用问题", ((TextView) feedback.findViewById(R.id.tv_problem_type)).getText().toString());
        ((EditText) feedback.findViewById(R.id.ed_feedback_content)).setText("门打不开");
        feedback.findViewById(R.id.submit_feedback).performClick();
        // Waiting for the screen to finish and then reading the latest toast covers both the
        // request and the screen's reaction to the reply.
        CloudSupport.waitFor(feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackKeepsOpenWhenThePickedFileHasNoType() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Request code 2 is answered with a file Uri whose name has no extension, the no-type case
        // the test name refers to; the screen must not finish.
        shadowOf(feedback).callOnActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/notes"))));
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void suggestionIsRefusedEmptyAndReachesTheCloud() throws Exception {
        CloudSupport.clicksEnabled();
        CloudSupport.loggedIn("13700000034");
        SuggestionFeedbackActivity page = Robolectric.buildActivity(SuggestionFeedbackActivity.class).setup().get();
        // Resets the toast throttle so the refusal toast is actually shown and can be read.
        toastsDue();
        page.findViewById(R.id.btn_suggestion_feedback_submit).performClick();
        assertEquals("请输入反馈内容", toast());
        // Reset again so the success toast is not held back by the refusal shown just before it.
        toastsDue();
        ((EditText) page.findViewById(R.id.et_suggestion_feedback_content)).setText("门锁很好用");
        ShadowLooper.idleMainLooper(); // ButterKnife takes the next click once its looper ran
        page.findViewById(R.id.btn_suggestion_feedback_submit).performClick();
        CloudSupport.waitFor(() -> "反馈成功".equals(toast()));
        assertEquals("反馈成功", toast());
    }

    @Test
    public void avatarPickedFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
        CloudSupport.clicksEnabled();
        CloudSupport.loggedIn("13700000035");
        PhoneMedia.install();
        // FileProvider keeps the folders it first saw, per process, and each test has folders of its own
        java.util.Map<?, ?> roots = ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache");
        roots.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        UserSettingActivity account = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        account.findViewById(R.id.ll_mysetting_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
        for (String app : new String[] {"pick", "crop"}) { // the picker, then the crop app the screen opens with its picture
            // Each round takes the next activity the screen started for a result and feeds
            // PhoneMedia's answer back under the same request code, so the screen handles pick and
            // then crop, in that order.
            ShadowActivity.IntentForResult opened = shadowOf(account).getNextStartedActivityForResult();
            shadowOf(account).callOnActivityResult(opened.requestCode, Activity.RESULT_OK, PhoneMedia.answer(app, account, opened));
        }
        // The upload counts as done once the server's login JSON for this user contains an avatar/
        // path starting with the phone number.
        CloudSupport.waitFor(() -> CloudSupport.cloud().login("13700000035").contains("avatar/13700000035_"));
        assertTrue(CloudSupport.cloud().login("13700000035").contains("avatar/13700000035_"));
        ImageView shown = account.findViewById(R.id.iv_mysetting_image);
        CloudSupport.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
        // The displayed bitmap must be 180 pixels wide, the width the test expects the cropped
        // avatar to be shown at.
        assertEquals(180, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        // Cleared again so later tests do not inherit this test's folders.
        roots.clear();
    }

    @Test
    @Config(shadows = PhoneMedia.FileDecoder.class)
    public void officialAccountPictureIsSavedInTheCameraFolder() throws Exception {
        CloudSupport.clicksEnabled();
        PhoneMedia.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        FanBaseActivity page = Robolectric.buildActivity(FanBaseActivity.class).setup().get();
        assertEquals("拨打客服电话", ((TextView) page.findViewById(R.id.tv_phone_call)).getText().toString());
        page.findViewById(R.id.iv_weichat).performClick();
        // The dialog's first action saves the picture. length() is 0 both for a missing file and
        // for an empty one, so the check proves the file was written with content.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wnd_action1).performClick();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/valtetro_offical_weixin.jpg").length() > 0);
    }

    @Test
    @Config(shadows = ShadowNumericAddress.class)
    public void cameraAlbumOpensOnceAPushsPictureWasFetched() throws Exception {
        CloudSupport.loggedIn("13700000036");
        standin.cloud.CloudServer server = CloudSupport.cloud();
        // Both URLs point at the test server, and ossMap is replaced with an empty map so no OSS
        // client built by an earlier test is reused.
        HttpUrl.PEEP_HOLE_SERVER_URL = server.url();
        HttpUrl.END_POINT = server.url();
        ReflectionHelpers.setStaticField(OssServiceManager.class, "ossMap", new java.util.HashMap<>());
        String uuid = server.bindDevice("13700000036", "camera", "CAM0036", "DDM-01", "CAM36", null);
        server.cameraRecords("CAM0036", 15, "有人出现在门口", new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        String[] picture = {null}; // the push's picture, signed with an OSS token whose endpoint the app then takes
        // Either callback fills picture[0], with the URL or the error message, and either ends the
        // wait; the assertion that follows checks END_POINT, not that value.
        OssServiceManager.getInstance(RuntimeEnvironment.getApplication(), uuid).getUrl(uuid, "files", "ddm/x.jpg", new OssServiceManager.GetUrlCallback() {
            @Override
            public void onSuccess(String url) {
                picture[0] = url;
            }

            @Override
            public void onError(int errorCode, String msg) {
                picture[0] = msg;
            }
        });
        CloudSupport.waitFor(() -> picture[0] != null);
        // The failure message prints END_POINT, so a wrong endpoint shows what was actually taken.
        assertTrue(HttpUrl.END_POINT, HttpUrl.END_POINT.startsWith("https://localhost:"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        CatCameraAlbumActivity album = Robolectric.buildActivity(CatCameraAlbumActivity.class, new Intent().putExtra("uuid", uuid)).setup().get();
        // The RecyclerView is checked for null first, since the album may not have built it yet
        // when polling starts.
        CloudSupport.waitFor(() -> album.findViewById(R.id.rv) != null && ((RecyclerView) album.findViewById(R.id.rv)).getAdapter().getItemCount() == 2);
        assertEquals(2, ((RecyclerView) album.findViewById(R.id.rv)).getAdapter().getItemCount()); // a day header and the recording
    }

    @Test
    public void userRenamesThemselfAsASensorMember() throws Exception {
        CloudSupport.loggedIn("13700000037");
        MemberInfo me = new MemberInfo(); // the row 我 of api/v1/member
        me.setUserid("13700000037");
        me.setNickname("13700000037");
        // The member passed in is the logged-in user, with the uuid extra "sensor"; saving must
        // change the user's own nickname.
        ModifyMemberNameActivity page = Robolectric.buildActivity(ModifyMemberNameActivity.class, new Intent()
                .putExtra("memberInfo", me).putExtra("uuid", "sensor")).setup().get();
        ((EditText) page.findViewById(R.id.et_name)).setText("Owner");
        page.findViewById(R.id.btn_save).performClick();
        CloudSupport.waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
        // The nickname is checked in the login JSON the server returns, so it must have reached
        // the user's own record.
        assertTrue(CloudSupport.cloud().login("13700000037").contains("\"nickname\":\"Owner\""));
    }

    /** ToastCommon shows one toast a second: the next may come at once. */
    private static void toastsDue() {
        // The throttle state sits in the config object returned by createToastConfig; setting
        // lastestToastTimestamp to -1 makes the last toast look long past.
        ReflectionHelpers.setField(com.norbetro.valtetro.view.ToastCommon.createToastConfig(), "lastestToastTimestamp", -1L);
    }

    /** The text of the latest toast: ToastCommon's shows it in its own view. */
    private static String toast() {
        // Returns null when no toast has been shown; otherwise it reads the text from the tv_toast
        // view inside the toast's custom view.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    @Test
    public void theAccountPageKeepsOneSettingsPageWhenTurned() {
        CloudSupport.loggedIn("13700000038");
        // recreate() destroys and rebuilds the activity, as turning the device does; exactly one
        // fragment afterwards means the restored settings page was not joined by a second copy.
        MySettingActivity page = Robolectric.buildActivity(MySettingActivity.class).setup().recreate().get();
        assertEquals(1, page.getSupportFragmentManager().getFragments().size());
    }
}
