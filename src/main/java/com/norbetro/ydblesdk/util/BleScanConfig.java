package com.norbetro.ydblesdk.util;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import com.norbetro.ydblesdk.bean.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Scan filters and settings of the API 21+ scanner. By default the scan keeps only devices
 * advertising one of the SDK's device names; setNotSetScanFilter(true) drops the filter for
 * scans that look for other names (gateways, DFU bootloaders).
 */
public class BleScanConfig {

    private static final String[] DEVICE_NAMES = {
            Constants.LOCKIN_NAME, Constants.WYZE_FORD_NAME, "Lockin Keypad", "Valtetro Smart Key"};

    private static volatile boolean sNotSetScanFilter = false;

    public static void setNotSetScanFilter(boolean notSetScanFilter) {
        sNotSetScanFilter = notSetScanFilter;
    }

    /** The filters for the next scan; null scans without filtering. */
    public static List<ScanFilter> buildScanFilters() {
        if (sNotSetScanFilter) {
            return null;
        }
        List<ScanFilter> filters = new ArrayList<>();
        for (String name : DEVICE_NAMES) {
            filters.add(new ScanFilter.Builder().setDeviceName(name).build());
        }
        return filters;
    }

    public static ScanSettings buildScanSettings() {
        return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
    }
}
