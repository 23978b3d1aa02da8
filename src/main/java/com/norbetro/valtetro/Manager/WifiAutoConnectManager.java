/*
 * Joins the phone to a Wi-Fi network from a scan result without blocking the caller. connect
 * starts a worker thread that runs join and then calls the listener with the outcome. join
 * switches Wi-Fi on if needed, saves and enables a configuration built by configuration, and then
 * polls the connection every 500 ms until the phone is on the SSID. All of this shares one 30 s
 * deadline.
 */
package com.norbetro.valtetro.Manager;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Joins the phone to a scanned network (a device's set-up hotspot) on a worker thread: switches
 * Wi-Fi on, saves the network with its password and enables it, then waits up to 30 s for the
 * phone to be on it. The listener hears the outcome on that worker thread.
 */
public class WifiAutoConnectManager {

    /** Password types (WifiAdmin.getWifiSecretType). */
    public static final int TYPE_NO_PASS = 1;
    public static final int TYPE_WEP = 2;
    public static final int TYPE_WPA = 3;

    /**
     * One budget for the whole join, in ms. The wait for Wi-Fi to switch on and the wait to be on
     * the network both count against the same deadline.
     */
    private static final long WAIT_MS = 30 * 1000;

    private final WifiManager mWifiManager;
    private WifiConnectListenner mListenner;

    public interface WifiConnectListenner {
        void connectSuc();

        void connectFail();
    }

    public WifiAutoConnectManager(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiAutoConnectManager setListenner(WifiConnectListenner listenner) {
        mListenner = listenner;
        return this;
    }

    /**
     * Returns at once; the join runs on its own thread named wifi_auto_connect. The listener is
     * read only after the join ends and is called on that thread, so any UI work in it has to be
     * posted to the main thread.
     */
    public void connect(final ScanResult scanResult, final String password, final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = join(scanResult.SSID, password, type);
                if (mListenner != null) {
                    if (ok) {
                        mListenner.connectSuc();
                    } else {
                        mListenner.connectFail();
                    }
                }
            }
        }, "wifi_auto_connect").start();
    }

    /**
     * Returns true only when the phone reports the quoted SSID before the deadline. It returns
     * false on timeout, on interrupt, when addNetwork refuses the network with -1, or when
     * enableNetwork refuses it.
     */
    private boolean join(String ssid, String password, int type) {
        long deadline = System.currentTimeMillis() + WAIT_MS;
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        // Polls every 500 ms; e.g. if Wi-Fi takes 4 s to come on, about 26 s are left for the
        // connection itself.
        while (!mWifiManager.isWifiEnabled()) {
            if (System.currentTimeMillis() > deadline || !sleep()) {
                return false;
            }
        }
        int networkId = mWifiManager.addNetwork(configuration(ssid, password, type));
        // Passing true to enableNetwork also disables the other saved networks, so the phone goes
        // for this one.
        if (networkId == -1 || !mWifiManager.enableNetwork(networkId, true)) {
            return false;
        }
        mWifiManager.reconnect();
        // WifiInfo.getSSID gives a UTF-8 name wrapped in double quotes, so the match is made
        // against the quoted form.
        String quoted = "\"" + ssid + "\"";
        while (System.currentTimeMillis() < deadline) {
            WifiInfo info = mWifiManager.getConnectionInfo();
            if (info != null && quoted.equals(info.getSSID())) {
                return true;
            }
            if (!sleep()) {
                return false;
            }
        }
        return false;
    }

    /**
     * Sleeps 500 ms. On interrupt it sets the flag again so callers still see it, and returns
     * false to end the wait.
     */
    private static boolean sleep() {
        try {
            Thread.sleep(500);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * The quotes mark the SSID and keys as text rather than hex. Any type other than TYPE_WPA or
     * TYPE_WEP, TYPE_NO_PASS included, gives an open network. WEP puts the password in key slot 0
     * with shared-key auth.
     */
    private static WifiConfiguration configuration(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == TYPE_WPA) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if (type == TYPE_WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }
}
