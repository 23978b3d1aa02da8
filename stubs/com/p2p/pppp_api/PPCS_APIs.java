// Stand-in for the CS2 PPCS P2P API (not served by any registry; no P2P server or camera is
// reachable here): initialisation succeeds, but every connect reports the device offline, so
// there is never a session to read from or write to.
package com.p2p.pppp_api;

import android.util.Log;

public class PPCS_APIs {

    public static final int ERROR_PPCS_SUCCESSFUL = 0;
    public static final int ERROR_PPCS_NOT_INITIALIZED = -1;
    public static final int ERROR_PPCS_DEVICE_NOT_ONLINE = -3;
    public static final int ERROR_PPCS_INVALID_SESSION_HANDLE = -11;

    private static final String TAG = "PPCS_APIs";
    private static boolean sInitialized;

    private PPCS_APIs() {
    }

    public static synchronized int PPCS_Initialize(byte[] initString) {
        sInitialized = true;
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static synchronized int PPCS_DeInitialize() {
        sInitialized = false;
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Returns a session handle (>= 0) or an error (< 0); the device is never online here. */
    public static synchronized int PPCS_Connect(String deviceId, byte enableLanSearch, int udpPort) {
        if (!sInitialized) {
            return ERROR_PPCS_NOT_INITIALIZED;
        }
        Log.d(TAG, "PPCS_Connect " + deviceId + ": device not online");
        return ERROR_PPCS_DEVICE_NOT_ONLINE;
    }

    public static int PPCS_Write(int sessionHandle, byte channel, byte[] data, int size) {
        return ERROR_PPCS_INVALID_SESSION_HANDLE;
    }

    /** Reads up to size[0] bytes; size[0] is set to the count read, here always 0. */
    public static int PPCS_Read(int sessionHandle, byte channel, byte[] data, int[] size, int timeoutMs) {
        if (size != null && size.length > 0) {
            size[0] = 0;
        }
        return ERROR_PPCS_INVALID_SESSION_HANDLE;
    }

    public static int PPCS_Close(int sessionHandle) {
        return ERROR_PPCS_INVALID_SESSION_HANDLE;
    }
}
