package com.norbetro.valtetro.Manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's Wi-Fi as the device set-up screens use it: switching it on, scanning, the current
 * network and its saved configuration, and the gateway address of the network joined.
 */
public class WifiAdmin {

    /** Security of a saved configuration (getSecurity). */
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    private final WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public boolean isWifiOpen() {
        return mWifiManager.isWifiEnabled();
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    /**
     * The networks of the last scan, each name once (its strongest signal), hidden ones left out.
     */
    public List<ScanResult> getWifiListAllType() {
        Map<String, ScanResult> bySsid = new LinkedHashMap<>();
        List<ScanResult> results = mWifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (TextUtils.isEmpty(result.SSID)) {
                    continue;
                }
                ScanResult known = bySsid.get(result.SSID);
                if (known == null || result.level > known.level) {
                    bySsid.put(result.SSID, result);
                }
            }
        }
        return new ArrayList<>(bySsid.values());
    }

    /**
     * Like getWifiListAllType, 2.4 GHz networks only (the devices can't join 5 GHz).
     */
    public List<ScanResult> getWifiList_2_4G() {
        List<ScanResult> list = new ArrayList<>();
        for (ScanResult result : getWifiListAllType()) {
            if (result.frequency > 2400 && result.frequency < 2500) {
                list.add(result);
            }
        }
        return list;
    }

    public WifiInfo getWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    public WifiInfo getCurrentWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    /**
     * The current network's name as Android gives it: in double quotes when it is plain text.
     */
    public String getSSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info == null ? "" : info.getSSID();
    }

    public String getBSSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info == null ? "" : info.getBSSID();
    }

    /** The saved networks (empty when none can be read). */
    public List<WifiConfiguration> getConfiguration() {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        return configs == null ? new ArrayList<WifiConfiguration>() : configs;
    }

    /** The saved configuration of the network joined now, or null. */
    public WifiConfiguration getCuurentConfiguration() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null) {
            return null;
        }
        for (WifiConfiguration config : getConfiguration()) {
            if (config.networkId == info.getNetworkId()) {
                return config;
            }
        }
        return null;
    }

    /** SECURITY_NONE, _WEP, _PSK or _EAP. */
    public int getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return config.wepKeys[0] != null ? SECURITY_WEP : SECURITY_NONE;
    }

    /**
     * The password type of a scanned network, as WifiAutoConnectManager.connect takes it.
     */
    public int getWifiSecretType(ScanResult result) {
        String capabilities = result.capabilities == null ? "" : result.capabilities;
        if (capabilities.contains("WPA") || capabilities.contains("SAE")) {
            return WifiAutoConnectManager.TYPE_WPA;
        }
        if (capabilities.contains("WEP")) {
            return WifiAutoConnectManager.TYPE_WEP;
        }
        return WifiAutoConnectManager.TYPE_NO_PASS;
    }

    /** Joins a saved network again. */
    public boolean connectConfiguration(WifiConfiguration config) {
        return config != null && mWifiManager.enableNetwork(config.networkId, true);
    }

    /**
     * The gateway of the joined network as "a.b.c.d" (a device's hotspot serves at that address).
     */
    public String getApAddress() {
        int gateway = mWifiManager.getDhcpInfo() == null ? 0 : mWifiManager.getDhcpInfo().gateway;
        return (gateway & 0xFF) + "." + ((gateway >> 8) & 0xFF) + "." + ((gateway >> 16) & 0xFF) + "." + ((gateway >> 24) & 0xFF);
    }

    public boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
