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
 * stores its login the way LoginActivity does after a successful login (SP loginInfo, the BLE SDK's
 * access token and phone number, valtetro_phone),
 * and binds a stand-in lock to the account (bindLock); -Dstart.lock=true binds it without the stored login.
 * -Dstart.devices=gateway,camera,sensor also binds a gateway (GW1), a door camera (CAM1) and a door sensor
 * under the gateway (DS1) to the account.
 * -Dstart.ad=true puts up an ad in the stand-in (shown by the splash screen from the second start).
 */
public final class StartSupport {

    private StartSupport() {
    }

    public static CloudServer prepare() {
        // Robolectric's media player plays only sources it is told of: each of the app's sounds
        // (the scan beep, alerts) lasts a fifth of a second.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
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
                String login = server.login(phone);
                sp.put("loginInfo", login);
                // as LoginActivity.loginSuccess does on a phone with BLE (the start's phone has it):
                // the BLE SDK's token and account (SP access_token, phone_number, the key file's name)
                com.norbetro.ydbleapi.manager.YDBleManager.getInstance().setAccessToken4C(context,
                        new Gson().fromJson(login, com.valtetro.ydservice.model.UserInfoBean.class).getAccessToken());
                com.norbetro.ydbleapi.manager.YDBleManager.getInstance().setPhoneNum(context, phone);
                sp.put("valtetro_phone", phone);
                // its check of the phone (resetBleTokens) then clears the local BLE keys: an empty key file
                com.norbetro.ydbleapi.manager.DeviceInfoManager.getInstance(context).clear();
            }
            if (Boolean.getBoolean("start.login") || Boolean.getBoolean("start.lock")) {
                bindLock(phone);
            }
            // -Dstart.firmware=VERSION puts up a firmware of the lock's model (DSL-C05) in the cloud stand-in
            String firmware = System.getProperty("start.firmware", "");
            if (!firmware.isEmpty()) {
                server.addFirmware("DSL-C05", firmware, "修复已知问题", new byte[]{'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            }
            // -Dstart.devices=gateway,camera,sensor binds those too, as their binding screens leave them
            String devices = System.getProperty("start.devices", "");
            String gateway = devices.contains("gateway") || devices.contains("sensor")
                    ? server.bindDevice(phone, "gateway", "GW0001", "DC-MC01", "GW1", null) : null;
            if (devices.contains("camera")) {
                server.bindDevice(phone, "camera", "CAM0001", "DDM-01", "CAM1", null);
            }
            if (devices.contains("sensor")) { // a door sensor under the gateway
                server.bindDevice(phone, "sensor", "DS0001", "DDS-02", "DS1", gateway);
            }
        }
        if (Boolean.getBoolean("start.ad")) {
            server.addAd("", adImage(), url + "/files/policy/agreement.html");
        }
        return server;
    }

    /** Binds a DSL-C05 lock to phone's account in the cloud stand-in and puts the matching stand-in lock on the air. */
    public static StandInLock bindLock(String phone) {
        String[] lock = CloudServer.shared().bindLock(phone, "SN0001", "9E120A517FC4", "DSL-C05", "2.3.0.0");
        return LockRadio.install(StandInLock.install(lock[0], "C4:7F:51:0A:12:9E", "SN0001", lock[1]));
    }

    /** A plain placeholder ad picture: a solid orange PNG. */
    public static byte[] adImage() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, 0xF08020);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", png);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    private static String list(String url) {
        StringArr arr = new StringArr();
        arr.setData(new ArrayList<>(Collections.singletonList(url)));
        return new Gson().toJson(arr);
    }
}
