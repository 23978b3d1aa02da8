package com.norbetro.valtetro.ui.activity;

import android.view.View;
import android.view.ViewGroup;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.UserInfoBean;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.cloud.CloudServer;

/** Points the app's server setting at the cloud stand-in and waits for its replies. */
public final class CloudSupport {

    private CloudSupport() {
    }

    /**
     * ButterKnife drops clicks until its re-enable message runs on the main looper; a test that
     * ended before that message ran (the looper is reset between tests) leaves clicks dropped.
     */
    public static void clicksEnabled() throws Exception {
        java.lang.reflect.Field f = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        f.setAccessible(true);
        f.setBoolean(null, true);
    }

    static CloudServer cloud() {
        CloudServer server = CloudServer.shared();
        HttpUrl.SERVER_URL = server.url();
        HttpUrl.PASSPORT_SERVER_URL = server.url() + "/";
        return server;
    }

    /** A registered account, logged in as the app keeps it after login. */
    static void loggedIn(String phone) {
        CloudServer server = cloud();
        server.register(phone, "12345678");
        GlobalParam.mUserInfo = GlobalParam.mGson.fromJson(server.login(phone), UserInfoBean.class);
    }

    /** Runs the main looper until done is true (the HTTP replies arrive from a worker thread). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets replies already on their way arrive. */
    static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }
}
