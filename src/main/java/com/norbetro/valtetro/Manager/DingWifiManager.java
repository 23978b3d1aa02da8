/*
 * Wraps the system Wi-Fi and connectivity services in a lazily created singleton that reports the
 * current network, its addresses and nearby scan results. The cached connection info is only
 * renewed by refresh() (which also requests a new scan) and by the IP lookup. So getBaseSSID,
 * getWifiMacAddress and getRouterMac() return what was cached at construction or at the last
 * refresh. The scan-list methods call refresh() first and then read the system's latest results.
 * They split bands at 3000 MHz, and the full list and the 2.4 GHz list keep one entry per SSID.
 */
package com.norbetro.valtetro.Manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * WIFI 管理
 */

public class DingWifiManager {
    private final static String TAG = "DingWifiManager";
    private final static int BUILD_VERSION_JELLYBEAN = 17;
    ConnectivityManager mConnManager;
    private static DingWifiManager sInstance = null;
    private WifiManager mWifiManager = null;
    private WifiInfo mWifiInfo = null;
    private List<WifiConfiguration> mWifiConfiguration;
    private Context mContext = null;

    private DingWifiManager(Context context) {
        mContext = context.getApplicationContext();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mWifiInfo = mWifiManager.getConnectionInfo();
        mConnManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Returns null only when no instance exists yet and no context is given; once created, later
     * contexts are ignored.
     */
    public static DingWifiManager getInstance(Context context) {
        if (sInstance == null) {
            if (context == null) return null;
            sInstance = new DingWifiManager(context);
        }
        return (sInstance);
    }

    public void refresh() {
        mWifiManager.startScan();
        mWifiInfo = mWifiManager.getConnectionInfo();
    }

    public String getBaseSSID() {
        return mWifiInfo.getBSSID();
    }

    public String getCurrentSSID() {
        refresh();
        if (mWifiInfo == null) return "";
        String ssid = mWifiInfo.getSSID();
        ssid = removeSSIDQuotes(ssid);
        // The system reports this placeholder when the SSID can't be read, so callers get an empty
        // string instead.
        return TextUtils.equals(ssid, "<unknown ssid>") ? "" : ssid;
    }

    public boolean isWifiConnected() {
        return (mConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected());
    }

    public boolean isWifiAvailable() {
        return (mConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isAvailable());
    }

    public boolean isWifiEnable() {
        return (mWifiManager.isWifiEnabled());
    }

    public boolean enableWifi() {
        return (mWifiManager.setWifiEnabled(true));
    }

    public String getCurrentIpAddressConnected() {
        mWifiInfo = mWifiManager.getConnectionInfo();
        int ipAddress = mWifiInfo.getIpAddress();
        return String.format(Locale.ENGLISH, "%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff)).toString();
    }

    public String getGatewayIpAddress() {
        DhcpInfo dhcpinfo = mWifiManager.getDhcpInfo();
        int gatewayIpAddr = dhcpinfo.gateway;
        return String.format(Locale.ENGLISH, "%d.%d.%d.%d", (gatewayIpAddr & 0xff), (gatewayIpAddr >> 8 & 0xff),
                (gatewayIpAddr >> 16 & 0xff), (gatewayIpAddr >> 24 & 0xff)).toString();
    }

    public static String removeSSIDQuotes(String ssid) {
        // From API 17 the SSID arrives wrapped in double quotes, so "\"Home\"" becomes Home; on
        // older versions, or without both quotes, it is returned unchanged. ssid must not be null.
        return ((Build.VERSION.SDK_INT >= BUILD_VERSION_JELLYBEAN)
                && ssid.startsWith("\"") && ssid.endsWith("\""))
                ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    public List<ScanResult> getSanList() {
        refresh();
        List<String> ssids = new ArrayList<>();
        List<ScanResult> results = new ArrayList<>();
        List<ScanResult> originResult = mWifiManager.getScanResults();
        if (originResult == null) return results;
        for (ScanResult scanResult : originResult) {
            // Keeps only the first result seen for each SSID in scan order, so later access points
            // with the same name but another BSSID are dropped from the list.
            if (!ssids.contains(scanResult.SSID)) {
                results.add(scanResult);
                ssids.add(scanResult.SSID);
            }
        }
        return results;
    }

    public List<ScanResult> getSanList_2_4G() {
        refresh();
        List<String> ssids = new ArrayList<>();
        List<ScanResult> results = new ArrayList<>();
        List<ScanResult> originResult = mWifiManager.getScanResults();
        for (ScanResult scanResult : originResult) {
            // Frequencies under 3000 MHz are the 2.4 GHz band; duplicates by SSID are dropped as
            // in getSanList.
            if (scanResult.frequency < 3000 & !ssids.contains(scanResult.SSID)) {
                results.add(scanResult);
                ssids.add(scanResult.SSID);
            }
        }
        return results;
    }

    public List<ScanResult> getSanList_5G() {
        refresh();
        List<ScanResult> results = new ArrayList<>();
        if (mWifiManager == null) return results;
        List<ScanResult> originResult = mWifiManager.getScanResults();
        if (originResult == null || originResult.size() == 0) {
            return results;
        }
        for (ScanResult scanResult : originResult) {
            // Unlike the other two scan lists, this one keeps every access point, including
            // repeated SSIDs.
            if (scanResult.frequency > 3000) {
                results.add(scanResult);
            }
        }
        return results;
    }

    public String getWifiMacAddress() {
        return mWifiInfo.getMacAddress();
    }

    public String getRouterMac() {
        return mWifiInfo.getBSSID();
    }

    public String getRouterMac(String ssid) {
        List<ScanResult> results = getSanList();
        String strResult = null;
        // getSanList keeps at most one entry per SSID, so at most one result can match; null means
        // the SSID was not seen.
        for (ScanResult scanResult : results) {
            if (TextUtils.equals(scanResult.SSID, ssid)) {
                strResult = scanResult.BSSID;
            }
        }
        return strResult;
    }

    /**
     * index points into the saved-network list as the system returns it; an index past its end is
     * ignored. enableNetwork with true also disables the other saved networks so this one is
     * chosen.
     */
    public void connectConfiguration(int index) {
        mWifiConfiguration = mWifiManager.getConfiguredNetworks();
        if (mWifiConfiguration == null || index >= mWifiConfiguration.size()) {
            return;
        }
        mWifiManager.enableNetwork(mWifiConfiguration.get(index).networkId, true);
    }
}
