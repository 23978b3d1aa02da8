package com.norbetro.valtetro;

import android.content.Context;

import com.google.gson.Gson;
import com.valtetro.common_util.SPUtil;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.StringArr;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import standin.cloud.CloudServer;
import standin.lock.LockRadio;
import standin.lock.StandInLock;

/**
 * What the start and the tests do before the app runs: start the cloud stand-in on a loopback port
 * and point the app's server setting at it, as the login page's server switch does (HttpUrl's
 * server and passport addresses, remembered in SP input_server_url / input_passport_url).
 * -Dstart.phone and -Dstart.password register that account in the stand-in; -Dstart.login=true also
 * stores its login the way LoginActivity does after a successful login (SP loginInfo, valtetro_phone),
 * and binds a stand-in lock to the account (bindLock).
 */
public final class StartSupport {

    private StartSupport() {
    }

    public static CloudServer prepare() {
        // Robolectric's media player plays only sources it is told of: each of the app's sounds
        // (the scan beep, alerts) lasts a fifth of a second.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
        // The RN runtime asks for a frame on every frame while a page is shown, as on the phone:
        // frames come only as the clock is moved on, so that waiting for idle ends.
        CloudServer server = CloudServer.shared();
        String url = server.url();
        HttpUrl.SERVER_URL = url;
        HttpUrl.PEEP_HOLE_SERVER_URL = url;
        HttpUrl.PASSPORT_SERVER_URL = url + "/";
        com.norbetro.ydblesdk.httpclient.HttpUrl.SERVER_URL = url;

        Context context = RuntimeEnvironment.getApplication();
        SPUtil sp = SPUtil.getInstance(context);
        sp.put("input_server_url", list(url));
        sp.put("input_passport_url", list(url + "/"));
        sp.put("input_url", url);
        sp.put("input_url2", url + "/");

        String phone = System.getProperty("start.phone", "");
        if (!phone.isEmpty()) {
            server.register(phone, System.getProperty("start.password", ""));
            if (Boolean.getBoolean("start.login")) {
                sp.put("loginInfo", server.login(phone));
                sp.put("valtetro_phone", phone);
                bindLock(phone);
            }
        }
        return server;
    }

    /** Binds a DSL-C05 lock to phone's account in the cloud stand-in and puts the matching stand-in lock on the air. */
    public static StandInLock bindLock(String phone) {
        String[] lock = CloudServer.shared().bindLock(phone, "SN0001", "9E120A517FC4", "DSL-C05", "2.3.0.0");
        return LockRadio.install(StandInLock.install(lock[0], "C4:7F:51:0A:12:9E", "SN0001", lock[1]));
    }

    private static String list(String url) {
        StringArr arr = new StringArr();
        arr.setData(new ArrayList<>(Collections.singletonList(url)));
        return new Gson().toJson(arr);
    }
}
