package com.norbetro.valtetro;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.valtetro.common_util.SPUtil;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.StringArr;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import standin.cloud.CloudServer;
import standin.lock.LockRadio;
import standin.lock.StandInLock;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the start and the tests do before the app runs: start the cloud stand-in on a loopback port
 * and point the app's server setting at it, as the login page's server switch does (HttpUrl's
 * server and passport addresses, remembered in SP input_server_url / input_passport_url).
 * -Dstart.phone and -Dstart.password register that account in the stand-in; -Dstart.login=true also
 * stores its login the way LoginActivity does after a successful login (SP loginInfo, the BLE SDK's
 * access token and phone number, valtetro_phone),
 * and binds a stand-in lock to the account (bindLock); -Dstart.lock=true binds it without the stored login.
 * -Dstart.devices=gateway,camera,sensor also binds a gateway (GW1), a door camera (CAM1) and a door sensor
 * under the gateway (DS1) to the account; the camera has uploaded one recording (someone at the door).
 * With key, entries, c04, v2 or k1 in that list: a BLE key on the lock (KEY1), the lock's fingerprints,
 * cards and an initial password (FP3 the owner's duress fingerprint), a DSL-C04 lock (LOCK2), a later-generation lock (V2LOCK), a K1 lock.
 * -Dstart.lockmodel=MODEL, -Dstart.lockversion=VERSION: the lock is of that model and app version (DSL-C05, 2.3.0.0 by default).
 * -Dstart.voicedelivery=S: the lock checks in every S seconds and takes the voice messages waiting for it.
 * -Dstart.firmware=VERSION puts up a newer lock firmware (the lock then at 2.8, which takes it over BLE);
 * -Dstart.keyfirmware=VERSION (with key) a newer firmware of the key, which is on the air.
 * -Dstart.camerafirmware=VERSION puts up a newer camera firmware; -Dstart.cameraupgrade=N has the
 * camera installing it while the app checks N times.
 * -Dstart.newlock=true puts a new lock on the air in pairing mode; -Dstart.newlock=PWD one with that owner password
 * typed on its keypad, which someone types there again when the lock asks (-Dstart.keypad=D,D,…: those entries).
 * -Dstart.newdevice=true: the phone on the home Wi-Fi and a new lock of the later generation on the air in bind mode.
 * -Dstart.newgateway=true: a new gateway registered with the cloud stand-in and bound to no one (NEW_GATEWAY).
 * -Dstart.ad=true puts up an ad in the stand-in (shown by the splash screen from the second start).
 * -Dstart.app=VERSION puts up a newer build of the app, which the About page offers and downloads.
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
                // stored as LoginActivity.loginSuccess stores it: the Login answer with its login flag set
                com.valtetro.ydservice.model.UserInfoBean bean = new Gson().fromJson(server.login(phone),
                        com.valtetro.ydservice.model.UserInfoBean.class);
                bean.setLogin(true);
                String login = new Gson().toJson(bean);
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
            String lock = null;
            if (Boolean.getBoolean("start.login") || Boolean.getBoolean("start.lock")) {
                // with a button key to add, the lock is of the new protocol's generation (app 2.4), which takes them
                // with a firmware to take over BLE, at 2.8 (the SDK upgrades a DSL-C05 over BLE from 2.7.3.0)
                // -Dstart.lockmodel=MODEL, -Dstart.lockversion=VERSION: a lock of that model and app version
                lock = bindLock(phone, System.getProperty("start.lockmodel", "DSL-C05"),
                        System.getProperty("start.lockversion", Boolean.getBoolean("start.buttonkey") ? "2.4.0.0"
                                : !System.getProperty("start.firmware", "").isEmpty() ? "2.8.0.0" : "2.3.0.0")).uuid;
            }
            // -Dstart.voicedelivery=S: the lock checks in every S seconds and takes the voice messages waiting for it
            int delivery = Integer.getInteger("start.voicedelivery", 0);
            if (lock != null && delivery > 0) {
                java.util.concurrent.Executors.newSingleThreadScheduledExecutor(run -> {
                    Thread thread = new Thread(run, "lock check-in");
                    thread.setDaemon(true);
                    return thread;
                }).scheduleAtFixedRate(() -> server.lockTakesVoices("SN0001"), delivery, delivery, java.util.concurrent.TimeUnit.SECONDS);
            }
            if (lock != null && Boolean.getBoolean("start.tryout")) { // -Dstart.tryout=true: the lock is lent on a free trial
                server.lockOnTrial("SN0001");
            }
            // -Dstart.firmware=VERSION puts up a firmware of the lock's model (DSL-C05) in the cloud stand-in
            String firmware = System.getProperty("start.firmware", "");
            if (!firmware.isEmpty()) {
                server.addFirmware("DSL-C05", firmware, "修复已知问题", CloudServer.lockFirmware("DSL-C05", firmware));
            }
            // -Dstart.devices=gateway,camera,sensor binds those too, as their binding screens leave them
            String devices = System.getProperty("start.devices", "");
            String gateway = devices.contains("gateway") || devices.contains("sensor")
                    ? server.bindDevice(phone, "gateway", "GW0001", "DC-MC01", "GW1", null) : null;
            if (devices.contains("camera")) {
                server.bindDevice(phone, "camera", "CAM0001", "DDM-01", "CAM1", null);
                // its recordings are in the stand-in's object store: the app's OSS client goes there
                HttpUrl.END_POINT = url;
                // someone came to the door: the camera uploads what it recorded
                server.cameraRecords("CAM0001", 15, "有人出现在门口", adImage());
                // -Dstart.camerafirmware=VERSION puts up a firmware of the camera's model (DDM-01);
                // -Dstart.cameraupgrade=N: the camera is installing it, as it tells the next N checks
                String cameraFirmware = System.getProperty("start.camerafirmware", "");
                if (!cameraFirmware.isEmpty()) {
                    server.addFirmware("DDM-01", cameraFirmware, "修复已知问题", new byte[]{'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
                    if (Integer.getInteger("start.cameraupgrade", 0) > 0) {
                        server.cameraUpgrades("CAM0001", Integer.getInteger("start.cameraupgrade"));
                    }
                }
            }
            if (devices.contains("sensor")) { // a door sensor under the gateway
                server.bindDevice(phone, "sensor", "DS0001", "DDS-02", "DS1", gateway);
                // the phone is at home, on the home Wi-Fi (HomeNet), which the sensor's settings take as its home Wi-Fi
                standin.camera.PhoneWifi.onAir("HomeNet", java.net.InetAddress.getLoopbackAddress());
                standin.camera.PhoneWifi.join("HomeNet");
            }
            if (lock != null && devices.contains("key")) { // a button BLE key added to the lock
                server.bindDevice(phone, "blekey", "BK0001", "BK-01", "KEY1", lock);
                // -Dstart.keyfirmware=VERSION puts up a firmware of the key's model (BK-01), and the key is on the air
                String keyFirmware = System.getProperty("start.keyfirmware", "");
                if (!keyFirmware.isEmpty()) {
                    server.addFirmware("BK-01", keyFirmware, "修复已知问题", standin.lock.StandInKey.image(keyFirmware));
                    server.deviceOnline("blekey", "BK0001", "B1120A517FC4", "BK-01", null); // its MAC as it told it when added
                    LockRadio.install(standin.lock.StandInKey.install("C4:7F:51:0A:12:B1", "BK0001")).lockUuid = lock;
                }
            }
            if (lock != null && devices.contains("entries")) { // the owner's fingerprint, card and initial password, and one of each without a member
                server.addLockEntry(lock, "fp", 1, phone, "FP1");
                server.addLockEntry(lock, "fp", 2, "", "FP2");
                server.addDuressFp(lock, 3, phone, "FP3"); // the owner's duress fingerprint
                StandInLock.find(lock).addFingerprints(1, 2, 3).addCards(1, 2); // enrolled on the lock's reader, the cards added on it
                server.addLockEntry(lock, "card", 1, phone, "CARD1");
                server.addLockEntry(lock, "card", 2, "", "CARD2");
                server.addLockEntry(lock, "pwd", 2, "", "PWD2");
                server.addLockEntry(lock, "pwd", 999, phone, "ADMIN");
            }
            if (devices.contains("c04")) { // a DSL-C04 lock, outside the F3 family (its settings differ)
                // bound as the start's lock, with its uuid and trans key, and on the air
                String[] c04 = server.bindLock(phone, "SN0004", "A4120A517FC4", "DSL-C04", "1.0.0", "LOCK2");
                LockRadio.install(StandInLock.install(c04[0], "C4:7F:51:0A:12:A4", "SN0004", c04[1], "1.0.0"));
            }
            if (devices.contains("v2")) { // a lock of the later (v2) generation, which the device manager lists
                server.bindDevice(phone, "v2", "V20001", "XFCL301", "V2LOCK", null);
            }
            if (devices.contains("k1")) { // a K1 lock (model TFPL911), whose tile opens its own page
                server.bindDevice(phone, "lock", "K10001", "TFPL911", "K1", null);
            }
        }
        if (Boolean.getBoolean("start.ad")) {
            server.addAd("", adImage(), url + "/files/policy/agreement.html");
        }
        // -Dstart.app=VERSION puts up a build of the app (a placeholder APK) in the cloud stand-in, offered by the About page
        String app = System.getProperty("start.app", "");
        if (!app.isEmpty()) {
            server.addApp(app, "修复已知问题", new byte[]{'P', 'K', 3, 4, 20, 0, 0, 0, 8, 0, 'a', 'p', 'p', ' ', 'v', '2'});
        }
        // -Dstart.newlock=true puts a new DSL-C05 lock on the air, in pairing mode (no owner, keys or
        // passwords yet), for the add-lock screens to bind
        if (Boolean.getBoolean("start.newlock")) {
            LockRadio.install(StandInLock.installNew("C4:7F:51:0A:12:A0", "SN0002"));
        }
        // -Dstart.newlock=PWD (digits): that lock with PWD set as owner password on its keypad; when it asks, someone
        // at the lock types PWD (or the entries of -Dstart.keypad=D,D,… in turn) on its keypad
        String ownerPwd = System.getProperty("start.newlock", "");
        if (ownerPwd.matches("\\d+")) {
            StandInLock lock = LockRadio.install(StandInLock.installNew("C4:7F:51:0A:12:A0", "SN0002", ownerPwd));
            String[] entries = System.getProperty("start.keypad", ownerPwd).split(",");
            Thread typist = new Thread(() -> {
                try {
                    for (String digits : entries) {
                        while (!lock.asksOwnerPassword()) {
                            Thread.sleep(200);
                        }
                        Thread.sleep(2000); // reads the app's hint, then types
                        System.out.println("[stand-in lock] keypad: " + digits + "# -> " + (lock.typeOnKeypad(digits) ? "right" : "wrong"));
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }, "keypad");
            typist.setDaemon(true);
            typist.start();
        }
        // -Dstart.buttonkey=true puts a new button BLE key on the air, for adding it to a member of the lock
        if (Boolean.getBoolean("start.buttonkey")) {
            LockRadio.install(standin.lock.StandInKey.install("C4:7F:51:0A:12:B0", "BK0002"));
        }
        // -Dstart.newcamera=true: the phone is on the home Wi-Fi (HomeNet, password home1234) and a new
        // door camera (CAM0002) in setup mode opens its hotspot, for the camera's Wi-Fi setup to bind; with the camera
        // bound (-Dstart.devices=camera) that one (CAM0001) is in setup mode, reset by its user to change its Wi-Fi
        if (Boolean.getBoolean("start.newcamera")) {
            String sn = System.getProperty("start.devices", "").contains("camera") ? "CAM0001" : "CAM0002";
            standin.camera.StandInCamera camera = standin.camera.StandInCamera.installNew(server, sn, "9C:A5:25:3F:2A:10", "DDM-01", "HomeNet", "home1234");
            standin.camera.PhoneWifi.onAir("HomeNet", java.net.InetAddress.getLoopbackAddress());
            standin.camera.PhoneWifi.onAir(camera.ssid, camera.address());
            standin.camera.PhoneWifi.join("HomeNet");
        }
        // -Dstart.newdevice=true: the phone is on the home Wi-Fi (HomeNet, password home1234) and a new lock of the
        // later generation (V20002) is on the air in bind mode, for the home's "+" (AddDeviceActivity) to bind
        if (Boolean.getBoolean("start.newdevice")) {
            standin.camera.PhoneWifi.onAir("HomeNet", java.net.InetAddress.getLoopbackAddress());
            standin.camera.PhoneWifi.join("HomeNet");
            LockRadio.install(standin.lock.StandInV2Lock.installNew("C4:7F:51:0A:12:C0", "V20002", "HomeNet", "home1234"));
        }
        // -Dstart.newgateway=true: a new gateway (sn CNJL0010000000000002, on its label "CNJL0 01000 00000 00002")
        // has gone online and registered itself with the cloud stand-in, bound to no one yet, for the add-gateway screens
        if (Boolean.getBoolean("start.newgateway")) {
            server.deviceOnline("gateway", NEW_GATEWAY, "9C:A5:25:3F:2B:20", "DC-MC01", null);
        }
        return server;
    }

    /** The app's services that it started, running as Android runs them (Robolectric only records the start). */
    private static final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.LinkedHashMap<>();
    private static int startId;
    /** The application they run in: a test's own, from which the services of an earlier test's are gone. */
    private static android.app.Application runningIn;

    /** Runs the services the app started since: created once, each start handed to onStartCommand; destroyed once stopped by themselves. */
    @SuppressWarnings("unchecked")
    public static void services() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        if (runningIn != app) {
            services.clear();
            runningIn = app;
        }
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() == null || !started.getComponent().getPackageName().equals(app.getPackageName())) {
                continue;
            }
            String name = started.getComponent().getClassName();
            System.out.println("-> service " + name);
            if (!services.containsKey(name)) {
                try {
                    services.put(name, Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), started).create());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            services.get(name).withIntent(started).startCommand(0, ++startId);
        }
        for (java.util.Iterator<org.robolectric.android.controller.ServiceController<?>> it = services.values().iterator(); it.hasNext(); ) {
            org.robolectric.android.controller.ServiceController<?> running = it.next();
            if (shadowOf(running.get()).isStoppedBySelf()) {
                running.destroy();
                it.remove();
            }
        }
    }

    /** The sn of -Dstart.newgateway's gateway. */
    public static final String NEW_GATEWAY = "CNJL0010000000000002";

    /** Binds a DSL-C05 lock to phone's account in the cloud stand-in and puts the matching stand-in lock on the air. */
    public static StandInLock bindLock(String phone) {
        return bindLock(phone, "2.3.0.0");
    }

    /** As bindLock, a lock of that app version. */
    public static StandInLock bindLock(String phone, String appVersion) {
        return bindLock(phone, "DSL-C05", appVersion);
    }

    /** As bindLock, a lock of that model and app version. */
    public static StandInLock bindLock(String phone, String model, String appVersion) {
        String[] lock = CloudServer.shared().bindLock(phone, "SN0001", "9E120A517FC4", model, appVersion);
        return LockRadio.install(StandInLock.install(lock[0], "C4:7F:51:0A:12:9E", "SN0001", lock[1], appVersion, model));
    }

    /** A plain placeholder ad picture: a solid orange PNG. */
    public static byte[] adImage() {
        return CloudServer.solidPng(64, 96, 0xF08020);
    }

    private static String list(String url) {
        StringArr arr = new StringArr();
        arr.setData(new ArrayList<>(Collections.singletonList(url)));
        return new Gson().toJson(arr);
    }
}
