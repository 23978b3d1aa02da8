/*
 * Calls the help page's JavaScript bridge from its own thread, as a WebView does, and checks that
 * the call throws nothing on that thread and leads to a dialog whose text holds the number.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Dialog;
import android.widget.TextView;

import com.norbetro.valtetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The help page's call link asks before dialling. */
@RunWith(RobolectricTestRunner.class)
public class CatCameraUserHelperTest {

    @Test
    public void callFromThePageShowsThePrompt() throws Exception {
        CatCameraUserHelperActivity screen = Robolectric.buildActivity(CatCameraUserHelperActivity.class).setup().get();
        CatCameraUserHelperActivity.WebInterface bridge = screen.new WebInterface();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // The page's script calls the bridge on the WebView's own thread, not the main one.
        Thread js = new Thread(() -> bridge.Call("4008001234"));
        // An exception on the worker thread would not fail the test on its own, so it is kept and
        // checked after join.
        js.setUncaughtExceptionHandler((t, e) -> failure.set(e));
        js.start();
        js.join();
        // Runs what the bridge posted to the main looper before the dialog is looked up.
        ShadowLooper.idleMainLooper();

        assertNull(failure.get());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("确定要拨打 4008001234 吗", ((TextView) prompt.findViewById(R.id.tv_content)).getText().toString());
    }
}
