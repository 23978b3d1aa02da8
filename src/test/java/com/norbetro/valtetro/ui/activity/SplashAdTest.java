/*
 * Covers the splash screen and the ad screen against a local CloudServer prepared by StartSupport.
 * The first test uses two splash starts. The first start only fetches the ad and stores its info;
 * the second shows it, and a tap opens AboutActivity, whose left button leads to MainActivity.
 * Other tests check that a user with no devices, or a failed device request, still leaves the
 * splash for the home. They also check that the ad screen starts its next screen exactly once
 * after skip, and none after back. The pump helper polls a condition while draining the main
 * looper.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.StartSupport;
import com.norbetro.valtetro.newui.MainActivityFrameLayoutRn;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtetro.common_util.SPUtil;
import com.valtetro.ydservice.http.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash's ad: kept from one start, shown at the next; a tap opens it, and its back leads to the native home. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @Test
    public void adFromTheServerShowsAtTheNextStartAndLeadsHome() throws Exception {
        CloudSupport.clicksEnabled();
        CloudServer server = StartSupport.prepare();
        server.register("13800000077", "pw7777");
        // The login result is stored under loginInfo before any splash is built, so every splash
        // in this test starts with this session.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).put("loginInfo", server.login("13800000077"));
        // The ad's link points at a page the same server serves, so the later tap has a reachable
        // address.
        server.addAd("", StartSupport.adImage(), server.url() + "/files/policy/agreement.html");

        // Only create() runs on this first splash; it is used to fetch and store the ad, not to
        // show it.
        Robolectric.buildActivity(SplashActivity.class).create();
        // The first start counts as done once advertisement_info contains a file_path entry.
        pump(() -> ((String) SPUtil.getInstance(RuntimeEnvironment.getApplication()).get("advertisement_info", "")).contains("file_path"));

        // A second, fully set-up splash reads the stored ad, as a following app start would.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View ad = splash.findViewById(R.id.iv_start_ad_icon);
        // Clicking before the ad view is both clickable and shown would not reach its click
        // handling, so the test waits for both.
        pump(() -> ad.isClickable() && ad.isShown());
        ad.performClick();
        Intent about = shadowOf(splash).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The ad click must pass intent_type 9; the default 0 makes the check fail if the extra is
        // absent.
        assertEquals(9, about.getIntExtra("intent_type", 0));

        AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // a link followed in the ad's page, then the back key: back in the page, which stays open
        WebView web = page.findViewById(R.id.wb_mysetting_webview);
        // Two history entries give the WebView exactly one step to go back to, standing for a link
        // followed inside the ad page.
        shadowOf(web).pushEntryToHistory(web.getUrl());
        shadowOf(web).pushEntryToHistory(web.getUrl() + "#more");
        // A full down/up pair is sent. The page stays open and has no history left, which shows
        // the back key was spent on the WebView rather than on the activity.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(page.isFinishing());
        assertFalse(web.canGoBack());
        // The title bar's left button then leaves the page, and the screen it starts must be
        // MainActivity.
        page.findViewById(R.id.iv_left).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userWithoutDevicesLeavesTheSplashForAnEmptyHome() throws Exception {
        CloudServer server = StartSupport.prepare();
        server.register("13800000078", "pw7878");
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).put("loginInfo", server.login("13800000078"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pump(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // This user has no bound devices, so the intent the splash starts must carry device_empty
        // as true.
        assertTrue(shadowOf(splash).getNextStartedActivity().getBooleanExtra("device_empty", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineAtLaunchStillLeavesTheSplashForTheHome() throws Exception {
        CloudServer server = StartSupport.prepare();
        server.register("13800000079", "pw7979");
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).put("loginInfo", server.login("13800000079"));
        // The current URL is kept so the finally block can restore this static field, which later
        // tests in the same JVM read.
        String online = HttpUrl.SERVER_URL;
        HttpUrl.SERVER_URL = "http://127.0.0.1:9"; // nothing answers there: the device list request fails
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            pump(() -> shadowOf(splash).peekNextStartedActivity() != null);
            // Even with the device request failing, the splash must start
            // MainActivityFrameLayoutRn and finish.
            assertEquals(MainActivityFrameLayoutRn.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());
        } finally {
            HttpUrl.SERVER_URL = online;
        }
    }

    @Test
    public void adImageFailingAfterSkipOpensTheNextScreenOnce() throws Exception {
        CloudSupport.clicksEnabled();
        StartSupport.prepare();
        // Pausing the shared ImageLoader holds the ad image load back so skip is tapped first;
        // resuming then lets the load failure arrive after the skip.
        ImageLoader.getInstance().pause();
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        ad.findViewById(R.id.ad_skip_btn).performClick();
        // the ad's address can't be reached: the loader shows its fail image, then tells the screen
        ImageLoader.getInstance().resume();
        ImageView img = ad.findViewById(R.id.iv_ad_img);
        // The wait ends when the image view holds the splash mipmap, the loader's fail image, so
        // the failure path has run.
        pump(() -> img.getDrawable() != null && shadowOf(img.getDrawable()).getCreatedFromResId() == R.mipmap.splash);
        assertNotNull(shadowOf(ad).getNextStartedActivity());
        // The first read finds one started screen, the second finds none: skip and the image
        // failure together started the next screen only once.
        assertNull(shadowOf(ad).getNextStartedActivity());
    }

    @Test
    public void backDuringTheAdCountdownOpensNothingLater() {
        ImageLoader.getInstance().pause();
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class).setup();
        // Back is pressed while the countdown is still running, then the activity goes through
        // pause, stop and destroy.
        ad.get().onBackPressed();
        ad.pause().stop().destroy();
        ImageLoader.getInstance().resume();
        // Five seconds of main looper time let any countdown or image callbacks posted earlier
        // run; none of them may start an activity.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(ad.get()).getNextStartedActivity());
    }

    /** Lets the HTTP client's and the image loader's threads answer; the screen's timers don't run. */
    static void pump(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds for the other threads; the loop ends
        // early as soon as done holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Fails the test if the condition never became true within the rounds.
        assertTrue(done.getAsBoolean());
    }
}
