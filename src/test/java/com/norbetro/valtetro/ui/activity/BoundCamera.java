package com.norbetro.valtetro.ui.activity;

import com.google.gson.Gson;
import com.norbetro.valtetro.StartSupport;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.model.UserInfoBean;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import standin.cloud.CloudServer;

/** The owner logged in with a door camera of their own, bound in the cloud stand-in. */
final class BoundCamera {

    private BoundCamera() {
    }

    /**
     * The camera's uuid; sn apart for each test, as the stand-in keeps its devices between tests.
     * ButterKnife's clicks are on again (an earlier test may have ended before its re-enable ran).
     */
    static String uuid(String sn) throws Exception {
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        CloudServer server = StartSupport.prepare();
        server.register(LoggedIn.PHONE, "abc12345");
        GlobalParam.mUserInfo = new Gson().fromJson(server.login(LoggedIn.PHONE), UserInfoBean.class);
        return server.bindDevice(LoggedIn.PHONE, "camera", sn, "DDM-01", "CAM1", null);
    }

    /** Runs the main looper until done is true (the HTTP replies arrive from a worker thread). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }
}
