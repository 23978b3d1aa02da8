/*
 * Drives push notifications end to end under Robolectric. A CloudServer is prepared, a user is
 * registered and logged in, and a camera is bound; the app's push channel is then started and its
 * device id registered. A camera record and a test message follow, and each resulting notification
 * is found by title in the NotificationManager, along with the screen its tap would open. The
 * other tests call DingNotifyUtils directly: one checks that two camera notifications keep
 * separate uuid extras, and one checks that a plain notification uses the app's channel. Because
 * notifications arrive asynchronously, posted polls for them, running the main looper between
 * tries.
 */
package com.norbetro.valtetro.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.norbetro.valtetro.StartSupport;
import com.norbetro.valtetro.ui.activity.CatCameraDetailActivity;
import com.norbetro.valtetro.ui.activity.MainActivity;
import com.norbetro.valtetro.utils.DingNotifyUtils;
import com.norbetro.valtetro.utils.NotificationUtils;
import com.norbetro.valtetro.utils.PushUtils;
import com.valtetro.common_util.SPUtil;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.manager.impl.NetAppManager;
import com.valtetro.ydservice.model.UserInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The cloud's pushes reach the app's receiver and become notifications whose tap opens their screen. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void cameraVisitAndTestPushBecomeNotificationsThatOpenTheirScreens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CloudServer server = StartSupport.prepare();
        server.register("13800000000", "abc12345");
        String login = server.login("13800000000");
        // The login JSON is both saved under loginInfo and parsed into GlobalParam.mUserInfo, so
        // the stored preference and the in-memory user agree with the server's account.
        SPUtil.getInstance(app).put("loginInfo", login);
        GlobalParam.mUserInfo = new Gson().fromJson(login, UserInfoBean.class);
        String uuid = server.bindDevice("13800000000", "camera", "CAM0001", "DDM-01", "CAM1", null);
        // END_POINT is pointed at the test server, so the app's later requests in this test go to
        // it.
        HttpUrl.END_POINT = server.url();
        // as the logged-in start does: the push channel starts (splash), its device id goes to the cloud (home)
        PushUtils.startPush(app);
        // Runs the tasks startPush queued on the main looper before the stored ali_device_id is
        // read on the next lines.
        ShadowLooper.idleMainLooper();
        boolean[] registered = {false};
        NetAppManager.getInstance().registerPushInfo((String) SPUtil.getInstance(app).get("ali_device_id", ""), (ok, r) -> registered[0] = ok);
        // Polls up to 200 times with 25 ms sleeps, about 5 seconds, until the callback reports
        // success; if it never does, the loop ends without failing.
        for (int i = 0; i < 200 && !registered[0]; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }

        server.cameraRecords("CAM0001", 15, "有人出现在门口", StartSupport.adImage());
        Notification visit = posted("CAM1");
        assertEquals("有人出现在门口", visit.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(visit.extras.get(Notification.EXTRA_PICTURE)); // fetched from the stand-in's object store
        // getSavedIntent exposes the Intent wrapped in the notification's PendingIntent, so the
        // screen a tap would open, and its uuid extra, are checked without tapping.
        Intent opens = shadowOf(visit.contentIntent).getSavedIntent();
        assertEquals(CatCameraDetailActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(uuid, opens.getStringExtra("uuid"));

        // Nothing is awaited on this call itself; posted does the waiting by polling for the
        // notification with the expected title.
        NetAppManager.getInstance().testSendMessage(null);
        Notification plain = posted("测试推送");
        assertEquals("test send msg", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void secondCameraVisitOpensItsOwnCamera() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DingNotifyUtils.createNotification(app, "CAM1", "有人出现在门口", "", "", "uuid-cam1");
        Thread.sleep(5);
        DingNotifyUtils.createNotification(app, "CAM2", "有人出现在门口", "", "", "uuid-cam2");
        // Each notification is looked up by its own title and must carry its own uuid, so the
        // second post must not have replaced the first one's intent.
        assertEquals("uuid-cam1", shadowOf(posted("CAM1").contentIntent).getSavedIntent().getStringExtra("uuid"));
        assertEquals("uuid-cam2", shadowOf(posted("CAM2").contentIntent).getSavedIntent().getStringExtra("uuid"));
    }

    @Test
    public void notificationWithItsOwnIdIsPostedOnTheAppsChannel() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DingNotifyUtils.showNormalNotify(app, "门已打开", "LOCK1", 7, new Intent(app, MainActivity.class), Notification.DEFAULT_SOUND);
        Notification n = posted("门已打开");
        assertEquals(NotificationUtils.CHANNEL_ID, n.getChannelId()); // Android 8.0+ shows none without a channel
        // The channel must also exist in the manager, not only be named on the notification.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
    }

    /** The notification titled title, once it is posted (null if it never is). */
    private static Notification posted(String title) throws InterruptedException {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Up to 400 rounds with 25 ms sleeps, roughly 10 seconds, before null is returned; each
        // round compares the title extra of every active notification.
        for (int i = 0; i < 400; i++) {
            for (android.service.notification.StatusBarNotification n : manager.getActiveNotifications()) {
                // String.valueOf turns a missing title into the text "null", so an untitled
                // notification matches only a search for "null".
                if (title.equals(String.valueOf(n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                    return n.getNotification();
                }
            }
            // Running the main looper between rounds lets work queued on the main thread post its
            // notifications before the next check.
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return null;
    }
}
