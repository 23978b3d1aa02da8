package com.norbetro.valtetro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The way in from the start on a phone of 360 by 740 dp, by touch, as the start (Start) follows it: sign-in, the
 * native home and its three tabs, a tile's long press and the delete dialog, the user centre, the lock's page. On each screen every control the
 * code names and every text is seen whole (not 0 px, not off the screen) and takes the touch meant for it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreenTest {

    @Test
    public void theWayInFromTheStartFitsAPhone() throws Exception {
        CloudServer server = StartSupport.prepare();
        org.robolectric.shadows.ShadowChoreographer.setPaused(true); // frames come as time passes, as in the start (the RN page asks for one each frame)
        server.register("13800000090", "abc12345");
        StartSupport.bindLock("13800000090");
        server.addAd("", StartSupport.adImage(), server.url() + "/files/policy/agreement.html");
        Start.grantedWithBle();
        Start.shown.clear();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), "com.norbetro.valtetro.ui.activity.SplashActivity");

        Activity screen = next(Start.open(new Intent(launcher), false), false); // the splash leads to the start page
        screen = tap(screen, R.id.btn_to_login);
        ((TextView) screen.findViewById(R.id.et_phone_num)).setText("13800000090");
        ((TextView) screen.findViewById(R.id.et_password)).setText("abc12345");
        tap(screen, R.id.checkbox_login);
        tap(screen, R.id.btn_login); // signed in: the home

        screen = Start.open(new Intent(launcher), true); // the next start shows the ad, which leads to the native home
        View ad = screen.findViewById(R.id.iv_start_ad_icon);
        await(ad::isClickable); // its picture loads
        screen = tap(screen, R.id.iv_start_ad_icon);
        screen = tap(screen, R.id.iv_left);
        assertEquals(com.norbetro.valtetro.ui.activity.MainActivity.class, screen.getClass());
        for (String tab : new String[] {"设备", "我的", "首页"}) { // the tabs, each checked as it shows
            touch(screen.getWindow().getDecorView(), Start.withText(screen.getWindow().getDecorView(), tab));
            Start.passTime(screen);
            assertEquals(tab, Collections.emptyList(), ScreenCheck.faults(screen.getWindow().getDecorView()));
        }
        screen = tap(screen, R.id.ivUserCenter);
        assertEquals(Collections.emptyList(), ScreenCheck.faults(screen.getWindow().getDecorView()));
        screen.onBackPressed();
        screen = Start.back();
        screen = tap(screen, R.id.ivDeviceIcon);
        View guide = screen.findViewById(R.id.rl_guide);
        await(guide::isShown); // the owner's first visit shows the guide; a tap closes it
        touch(screen.getWindow().getDecorView(), guide);
        await(() -> !guide.isShown());
        assertEquals(Collections.emptyList(), ScreenCheck.faults(screen.getWindow().getDecorView()));
        screen.onBackPressed();
        screen = Start.back();
        touch(screen.getWindow().getDecorView(), Start.byId(screen.getWindow().getDecorView(), R.id.ivDeviceIcon), true); // a long press selects the tile
        Start.passTime(screen); // the choose bar over the title and the delete bar come in
        assertEquals(Collections.emptyList(), ScreenCheck.faults(screen.getWindow().getDecorView()));
        touch(screen.getWindow().getDecorView(), screen.findViewById(R.id.llOptionLayout)); // deleting it asks first
        Start.passTime(screen);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(Collections.emptyList(), ScreenCheck.faults(dialog.getWindow().getDecorView()));
    }

    /** Lets time pass on the screen, up to five seconds, till done holds; fails if it never does. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 25 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        org.junit.Assert.assertTrue(done.getAsBoolean());
    }

    /** Touches the view of that id where the user sees it, after checking the screen; returns the screen it leads to, or this one. */
    static Activity tap(Activity screen, int id) throws Exception {
        assertEquals(screen.getClass().getSimpleName(), Collections.emptyList(), ScreenCheck.faults(screen.getWindow().getDecorView()));
        View view = Start.byId(screen.getWindow().getDecorView(), id);
        assertNotNull(screen.getClass().getSimpleName() + " shows " + screen.getResources().getResourceEntryName(id), view);
        touch(screen.getWindow().getDecorView(), view);
        return next(screen, true);
    }

    static void touch(View root, View view) {
        touch(root, view, false);
    }

    /** A tap at the view's centre, or a long press (held past the long-press time). */
    static void touch(View root, View view, boolean hold) {
        assertNull(ScreenCheck.name(view), ScreenCheck.fault(view));
        Rect seen = new Rect();
        view.getGlobalVisibleRect(seen);
        long down = android.os.SystemClock.uptimeMillis();
        Start.touch(root, down, MotionEvent.ACTION_DOWN, seen.exactCenterX(), seen.exactCenterY());
        if (hold) {
            ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        Start.touch(root, down, MotionEvent.ACTION_UP, seen.exactCenterX(), seen.exactCenterY());
        ShadowLooper.idleMainLooper();
    }

    /** The screen that screen started, opened as the start opens it; else screen, or a failure when one was due. */
    static Activity next(Activity screen, boolean optional) throws Exception {
        Start.passTime(screen);
        Intent next = Start.nextScreen(screen);
        if (next == null && !optional) {
            throw new AssertionError(screen.getClass().getSimpleName() + " leads nowhere");
        }
        return next == null ? screen : Start.open(next, false);
    }
}
