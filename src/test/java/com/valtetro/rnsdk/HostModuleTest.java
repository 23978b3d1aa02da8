/*
 * Drives the HostModule page-jump calls that JS makes and checks, for each one, the activity
 * started and its extras. Each started intent is read back off the shadow of a plain activity
 * built beforehand. The logout jump reads the device stored by an earlier
 * RnBundleManager.startPageRnActivity call, so that call has to come first.
 */
package com.valtetro.rnsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.norbetro.valtetro.newui.RnBundleManager;
import com.norbetro.valtetro.newui.h5.NewWebViewActivity;
import com.norbetro.valtetro.ui.activity.AddDeviceActivity;
import com.norbetro.valtetro.ui.activity.FeedbackActivity;
import com.norbetro.valtetro.ui.activity.LogoutServerActivity;
import com.valtetro.rnsdk.rnbridge.HostModule;
import com.valtetro.ydservice.entity.CommonDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The JS page jumps of BridgeHost, through the jumper the application sets up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManifestProcess.class)
public class HostModuleTest {

    @Test
    public void pageJumpsOpenTheirScreens() {
        Application app = RuntimeEnvironment.getApplication();
        // It is built before any jump, so the intents the host starts are recorded on its shadow,
        // where next() reads them.
        Activity current = Robolectric.buildActivity(Activity.class).setup().get();
        HostModule host = new HostModule(app, new ReactApplicationContext(app));

        host.openBleDeviceScanPage();
        assertEquals(AddDeviceActivity.class.getName(), next(current).getComponent().getClassName());

        host.openWebview("https://example.com/privacy.html",
                JavaOnlyMap.of("type", "privacy", "downloadUrl", "https://example.com/privacy.pdf", "title", "隐私政策"));
        Intent web = next(current);
        assertEquals(NewWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The "privacy" type in the JS map arrives as int extra 1002, and the page address arrives
        // as the url extra.
        assertEquals(1002, web.getIntExtra("type", 0));
        assertEquals("https://example.com/privacy.html", web.getStringExtra("url"));

        host.openFeedbackPage("XFCL301");
        Intent feedback = next(current);
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("XFCL301", feedback.getStringExtra("deviceModel"));

        // the logout page is about the device the RN page was opened for
        CommonDevice device = new CommonDevice();
        device.setUuid("uuid-7");
        device.setSn("SN7");
        device.setModel("XFCL301");
        device.setNickname("大门");
        RnBundleManager.RnBaseBundleInitConfig config =
                new RnBundleManager.RnBaseBundleInitConfig("uuid-7", "AA:BB:CC:DD:EE:FF", "XFCL301");
        config.device = device;
        // Stores config, and with it device, in the RnBundleManager singleton; openLogoutPage
        // takes the uuid and sn from there rather than from any argument.
        RnBundleManager.getInstance().startPageRnActivity(current, config, "amgpro");
        host.openLogoutPage();
        Intent logout = next(current);
        assertEquals(LogoutServerActivity.class.getName(), logout.getComponent().getClassName());
        assertEquals("uuid-7", logout.getStringExtra("privacy_policy_uuid"));
        assertEquals("SN7", logout.getStringExtra("privacy_policy_sn"));
    }

    /**
     * Each call consumes one recorded start, so every jump is read once.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
