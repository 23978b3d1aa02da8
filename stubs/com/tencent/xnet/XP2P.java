// Stand-in for Tencent IoT XP2P (not served by any registry; no camera or P2P relay is reachable
// here): services start and stop, but setting the device's P2P info reports it unreachable, and
// commands get no reply.
package com.tencent.xnet;

import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class XP2P {

    /** The device could not be reached. */
    public static final int XP2P_ERR_DEVICE_UNREACHABLE = -1;

    private static final String TAG = "XP2P";
    private static final Set<String> sServices = Collections.synchronizedSet(new HashSet<String>());
    private static volatile XP2PCallback sCallback;

    private XP2P() {
    }

    public static void setCallback(XP2PCallback callback) {
        sCallback = callback;
    }

    public static void startService(String id, String productId, String deviceName) {
        sServices.add(id);
        Log.d(TAG, "startService " + id);
    }

    public static void stopService(String id) {
        sServices.remove(id);
        Log.d(TAG, "stopService " + id);
    }

    /** Connects the service to the device; the device is never reachable here. */
    public static int setParamsForXp2pInfo(String id, String secretId, String secretKey, String xp2pInfo) {
        Log.d(TAG, "setParamsForXp2pInfo " + id + ": device unreachable");
        return XP2P_ERR_DEVICE_UNREACHABLE;
    }

    /** Sends a command and waits for the reply; there is none, so the answer is empty. */
    public static String postCommandRequestSync(String id, byte[] command, long len, long timeoutUs) {
        return "";
    }

    /**
     * The local http-flv address through which a connected device's stream is read; empty, as no
     * device connects here.
     */
    public static String delegateHttpFlv(String id) {
        return "";
    }

    public static void runSendService(String id, String cmd, boolean crypto) {
        Log.d(TAG, "runSendService " + id + ": no device connected");
    }

    public static void stopSendService(String id, byte[] data) {
        Log.d(TAG, "stopSendService " + id);
    }
}
