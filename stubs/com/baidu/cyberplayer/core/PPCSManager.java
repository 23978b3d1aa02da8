// Stand-in for Baidu cyberplayer's PPCSManager (not served by any registry; no camera or P2P
// server is reachable here): every connect reports that the device is not online, so the login,
// sync and upgrade commands that need a session fail too.
package com.baidu.cyberplayer.core;

import android.util.Log;

public class PPCSManager {

    /** The device did not answer: it is offline or unknown. */
    public static final int ERROR_DEVICE_NOT_ONLINE = -3;
    /** A command was given without a connected session. */
    public static final int ERROR_NOT_CONNECTED = -11;

    private static final String TAG = "PPCSManager";
    private static int sLastConnectTime;

    private PPCSManager() {
    }

    public static synchronized int connect(String deviceId, String initString, int timeoutMs) {
        long start = System.currentTimeMillis();
        Log.d(TAG, "connect " + deviceId + ": device not online");
        sLastConnectTime = (int) (System.currentTimeMillis() - start);
        return ERROR_DEVICE_NOT_ONLINE;
    }

    public static boolean isDevOnline(String deviceId, String serverString) {
        return false;
    }

    public static int login(String user, String password, String deviceUuid) {
        return ERROR_NOT_CONNECTED;
    }

    public static int devSync() {
        return ERROR_NOT_CONNECTED;
    }

    public static int otaUpgrade() {
        return ERROR_NOT_CONNECTED;
    }

    public static synchronized P2PConnectInfo getP2PConnectInfo() {
        return new P2PConnectInfo(sLastConnectTime);
    }

    public static void disconnect() {
        Log.d(TAG, "disconnect");
    }
}
