package com.valtetro.rnsdk;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.AsyncReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.newui.MainActivityFrameLayoutRn;
import com.norbetro.valtetro.newui.ValtetroRnBundle;
import com.valtetro.rnsdk.activity.ReactNativeActivity;
import com.valtetro.rnsdk.activity.ReactNativeNewActivity;
import com.valtetro.rnsdk.activity.RnParamPile;
import com.valtetro.rnsdk.multibundler.RnBundle;
import com.valtetro.rnsdk.rnbridge.BundleControlModule;
import com.valtetro.rnsdk.utils.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The RN pages open without a running JS engine: they wait for the JS context on their loading
 * frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManifestProcess.class)
public class MainShellTest {

    @Test
    public void mainShellTakesItsChannelBundleAndServesBundleControl() {
        // the RN runtime asks for a frame on every frame while its page shows: frames come only as the clock moves
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        RnParamPile.getInstance().offer(new ValtetroRnBundle("demo", "channel", AsyncReactActivity.ScriptType.ASSET));
        MainActivityFrameLayoutRn shell = Robolectric.buildActivity(MainActivityFrameLayoutRn.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivityFrameLayoutRn.class).putExtra("device_empty", true))
                .setup().get();

        assertNull(RnParamPile.getInstance().poll().appKey);
        TextView loading = shell.findViewById(R.id.tv_rn_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("正在加载…", loading.getText().toString());
        // JS may switch channel change off: the shell is the bundle control's handler
        new BundleControlModule(shell, new ReactApplicationContext(shell.getApplication())).setChannelChangeEnable(false);
        new BundleControlModule(shell, new ReactApplicationContext(shell.getApplication())).changeRnBundle("amgpro");
        assertFalse(shell.isFinishing());
    }

    @Test
    public void reactNativeActivityWithoutExtrasOpensOnTheCurrentDevice() {
        DeviceInfo.getInstance().setDeviceUUID("uuid-3");
        DeviceInfo.getInstance().setDeviceMac("11:22:33:44:55:66");
        DeviceInfo.getInstance().setDeviceModel("XMZNMST05YD");
        DeviceInfo.getInstance().setDeviceName("书房");
        // created only: on resume it tells JS through a native map, which needs the JS engine
        ReactNativeActivity page = Robolectric.buildActivity(ReactNativeActivity.class).create().get();
        assertFalse(page.isFinishing());
    }

    @Test
    public void aPageWhoseBundleCantBeLoadedSaysSoAndCloses() throws Exception {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        RnBundle bundle = new ValtetroRnBundle("demo", "page", AsyncReactActivity.ScriptType.NETWORK);
        bundle.scriptUrl = "http://localhost:" + closed.getLocalPort() + "/demo.bundle"; // the download fails
        RnParamPile.getInstance().offer(bundle);
        ReactNativeNewActivity page = Robolectric.buildActivity(ReactNativeNewActivity.class).create().get();
        // the JS instance comes up: the page hears it through the listener it waits on
        java.lang.reflect.Field listener = AsyncReactActivity.class.getDeclaredField("mContextListener");
        listener.setAccessible(true);
        ((ReactInstanceManager.ReactInstanceEventListener) listener.get(page)).onReactContextInitialized(
                new ReactApplicationContext(page.getApplication()) {
                    @Override
                    public CatalystInstance getCatalystInstance() { // not reached: the script is never had
                        return (CatalystInstance) java.lang.reflect.Proxy.newProxyInstance(CatalystInstance.class.getClassLoader(),
                                new Class<?>[]{CatalystInstance.class}, (proxy, method, args) -> {
                                    throw new UnsupportedOperationException(method.getName());
                                });
                    }
                });
        for (int i = 0; i < 500 && !page.isFinishing(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(page.isFinishing());
        assertEquals("加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
