/*
 * Selects firmware upgrade packages for a lock by comparing its reported component versions
 * against version windows in each metadata entry. Each matcher walks the list in order and runs
 * every window through inRange, which lets a check pass when either bound is empty. matchOtaFile
 * keeps the single highest-priority match, matchOtaFileList keeps all matches, and getOtaSort
 * orders those by descending priority and reduces them to type codes. matchMainVersion separately
 * maps a device's app and BLE version pair to a package version from a bundled JSON asset.
 */
package com.norbetro.ydblesdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbetro.ydblesdk.bean.LockVersionInfo;
import com.norbetro.ydblesdk.bean.OTA_meta_info;
import com.norbetro.ydbleapi.ota.DeviceHardwareInfo;
import com.norbetro.ydbleapi.ota.UserCache;
import com.norbetro.ydbleapi.ota.VersionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VersionUtils {
    /**
     * The fully qualified class name serves as the log tag for every log call in this class.
     */
    public static final String TAG = VersionUtils.class.getName();

    /**
     * OTA type codes compared with getOta_type(); getOtaSort emits only the BLE, APP, FP, DIFF and
     * BLE_BOOT codes and drops every other type.
     */
    public final static int OTA_TYPE_BLE = 6;
    public final static int OTA_TYPE_APP = 1;
    public final static int OTA_TYPE_ZIGBEE = 3;
    public final static int OTA_TYPE_FP = 7;
    public final static int OTA_TYPE_DIFF = 10;
    public final static int OTA_TYPE_BLE_BOOT = 12;
    public final static int OTA_TYPE_LOCKBODY = 9;

    public final static int OTA_TYPE_KERNEL = 4;
    public final static int OTA_TYPE_MEDIA = 2;
    public final static int OTA_TYPE_ZIGBEE_ROUTER = 5;

    public final static int OTA_DIFF_PRIORITY = 5;
    public final static int OTA_BLE_PRIORITY = 1;
    public final static int OTA_FP_PRIORITY = 4;
    public final static int OTA_APP_PRIORITY = 3;
    public final static int OTA_BLE_BOOT_PRIOROTY = 6;
    public final static int OTA_LOCKBODY_PRIORITY = 7;

    /**
     * Returns the earliest of the highest-priority entries whose app, BLE and hardware windows all
     * admit the given versions, or null when none does. Example: matching entries with priorities
     * 3, 5, 5 in list order yield the first 5, because a later entry replaces the result only on a
     * strictly greater priority.
     */
    public static OTA_meta_info matchOtaFile(List<OTA_meta_info> list, String appVersion, String bleVersion, String hwVersion) {
        Gson gson = new Gson();

        OTA_meta_info result = null;
        int priority = 0;
        MyLogger.ddLog(TAG).i("matchOtaFile: appVersion is:" + appVersion);
        MyLogger.ddLog(TAG).i("matchOtaFile: bleVersion is:" + bleVersion);
        for (int i = 0; i < list.size(); i++) {
            MyLogger.ddLog(TAG).i("meta info is: " + gson.toJson(list.get(i)));
            if (!inRange(appVersion, list.get(i).getMinapp_version(), list.get(i).getMaxapp_version())) {
                continue;
            }

            if (!inRange(bleVersion, list.get(i).getMinble_version(), list.get(i).getMaxble_version())) {
                continue;
            }
            if (!inRange(hwVersion, list.get(i).getMinhardware_version(), list.get(i).getMaxhardware_version())) {
                continue;
            }

            // The first match is taken whatever its priority, so a match with a negative priority
            // is still returned rather than losing to the initial 0.
            if (result == null) {
                result = list.get(i);
                priority = list.get(i).getPriority();
            } else {
                if (list.get(i).getPriority() > priority) {
                    result = list.get(i);
                    priority = list.get(i).getPriority();
                }
            }
        }
        return result;
    }

    /**
     * Same selection as the three-version overload, but it also checks the fingerprint, media,
     * kernel and BLE boot windows, all read from lockVersionInfo, which must not be null.
     */
    public static OTA_meta_info matchOtaFile(List<OTA_meta_info> list, LockVersionInfo lockVersionInfo) {
        Gson gson = new Gson();
        String appVersion = lockVersionInfo.getApp_version();
        String bleVersion = lockVersionInfo.getBle_version();
        String hwVersion = lockVersionInfo.getHardware_version();
        String fPVersion = lockVersionInfo.getFp_version();
        String mediaVersion = lockVersionInfo.getMedia_version();
        String kernelVersion = lockVersionInfo.getKernel_version();
        String bleBootVersion = lockVersionInfo.getBle_boot_version();

        MyLogger.ddLog(TAG).i("matchOtaFile: " +
                "appVersion :" + appVersion +
                ", bleVersion :" + bleVersion +
                ", hwVersion :" + hwVersion +
                ", fPVersion :" + fPVersion +
                ", mediaVersion :" + mediaVersion +
                ", kernelVersion :" + kernelVersion
        );
        OTA_meta_info result = null;
        int priority = 0;

        for (int i = 0; i < list.size(); i++) {
            MyLogger.ddLog(TAG).i("meta info is: " + gson.toJson(list.get(i)));
            if (!inRange(appVersion, list.get(i).getMinapp_version(), list.get(i).getMaxapp_version())) {
                continue;
            }

            if (!inRange(bleVersion, list.get(i).getMinble_version(), list.get(i).getMaxble_version())) {
                continue;
            }

            if (!inRange(hwVersion, list.get(i).getMinhardware_version(), list.get(i).getMaxhardware_version())) {
                continue;
            }

            if (!inRange(fPVersion, list.get(i).getMinfp_version(), list.get(i).getMaxfp_version())) {
                continue;
            }

            if (!inRange(mediaVersion, list.get(i).getMinmedia_version(), list.get(i).getMaxmedia_version())) {
                continue;
            }

            if (!inRange(kernelVersion, list.get(i).getMinkernel_version(), list.get(i).getMaxkernel_version())) {
                continue;
            }

            if (!inRange(bleBootVersion, list.get(i).getMinble_boot_version(), list.get(i).getMaxble_boot_version())) {
                continue;
            }

            if (result == null) {
                result = list.get(i);
                priority = list.get(i).getPriority();
            } else {
                if (list.get(i).getPriority() > priority) {
                    result = list.get(i);
                    priority = list.get(i).getPriority();
                }
            }
        }
        return result;
    }


    /**
     * Half-open check that rejects a version sorting below minVersion or at or above maxVersion,
     * by the sign of DingUtils.compareVersion. Example: if compareVersion orders 1.0 < 1.5 < 2.0,
     * a window of 1.0 to 2.0 admits 1.0 and 1.5 but rejects 2.0.
     */
    private static boolean inRange(String version, String minVersion, String maxVersion) {
        // One missing bound disables the whole window, so an entry that leaves a component unset
        // matches any device version for that component.
        if (TextUtils.isEmpty(minVersion) || TextUtils.isEmpty(maxVersion)) {
            MyLogger.ddLog(TAG).e("inRange  null version: " + version + ", minVersion: " + minVersion + ", maxVersion: " + maxVersion);
            return true;
        }

        boolean flag = true;
        if(DingUtils.compareVersion(version, minVersion) < 0 || DingUtils.compareVersion(version, maxVersion) >= 0){
            flag = false;
        }

        MyLogger.ddLog(TAG).e("inRange  version: " + version + ", " +
                "minVersion: " + minVersion + ", maxVersion: " + maxVersion + ", flag: " + flag);

        return flag;
    }

    /**
     * Starts from UserCache.mVersion as the fallback. It returns that value unchanged when the
     * asset cannot be read, parses to an empty list, or has no entry whose app and BLE versions
     * both equal the device's.
     */
    public static String matchMainVersion(Context context, DeviceHardwareInfo deviceHardwareInfo) {
        String version = UserCache.mVersion;

        InputStream inputStream = null;
        try {
            // The asset is read in one call into a buffer sized by available(), then decoded as
            // UTF-8 JSON into a VersionInfo list.
            inputStream = context.getAssets().open("version_map.txt");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            String text = new String(buffer, "utf-8");
            Gson gson = new Gson();

            List<VersionInfo> list = gson.fromJson(text, new TypeToken<List<VersionInfo>>() {
            }.getType());
            if (list == null || list.size() == 0) {
                version = UserCache.mVersion;
            } else {
                String appVersion = deviceHardwareInfo.getApp_version();
                String bleVersion = deviceHardwareInfo.getBle_version();

                MyLogger.ddLog(TAG).e("appversion is: " + appVersion + " bleVersion is: " + bleVersion);

                for (int i = 0; i < list.size(); i++) {
                    // Matching uses exact string equality, not a range check, and the first
                    // matching entry in file order wins.
                    if (list.get(i).getApp_version().equals(appVersion) && list.get(i).getBle_version().equals(bleVersion)) {
                        MyLogger.ddLog(TAG).e("固件包版本：" + list.get(i).getVersion());
                        return list.get(i).getVersion();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        MyLogger.ddLog(TAG).e("固件包版本：" + UserCache.mVersion);
        return version;
    }


    /**
     * Returns the OTA type codes of every applicable package, highest priority first, so the list
     * gives the order in which the updates rank.
     */
    public static List<Integer> getOtaSort(LockVersionInfo lockStatusInfo, List<OTA_meta_info> metaList) {
        List<Integer> otaSortList = new ArrayList<>();
        List<OTA_meta_info> otaMetaInfos = matchOtaFileList(metaList, lockStatusInfo.getApp_version(), lockStatusInfo.getBle_version(),
                lockStatusInfo.getHardware_version(), lockStatusInfo.getFp_version(), lockStatusInfo.getMedia_version(),
                lockStatusInfo.getKernel_version(), lockStatusInfo.getBle_boot_version());
        // 按照priority排序
        Collections.sort(otaMetaInfos, new SortByPriority());
        if (otaMetaInfos != null) {
            for (int i = 0; i < otaMetaInfos.size(); i++) {
                OTA_meta_info meta_info = otaMetaInfos.get(i);
                // 判断是否有需要更新的
                if (meta_info != null) {
                    // Applicable entries of other types, such as ZIGBEE or LOCKBODY, pass the
                    // filter but add nothing to the result.
                    if (meta_info.getOta_type() == OTA_TYPE_BLE) {
                        otaSortList.add(OTA_TYPE_BLE);
                    } else if (meta_info.getOta_type() == OTA_TYPE_APP) {
                        otaSortList.add(OTA_TYPE_APP);
                    } else if (meta_info.getOta_type() == OTA_TYPE_FP) {
                        otaSortList.add(OTA_TYPE_FP);
                    } else if (meta_info.getOta_type() == OTA_TYPE_DIFF) {
                        otaSortList.add(OTA_TYPE_DIFF);
                    } else if (meta_info.getOta_type() == OTA_TYPE_BLE_BOOT) {
                        otaSortList.add(OTA_TYPE_BLE_BOOT);
                    }
                }
            }
        }

        return otaSortList;
    }


    /**
     * 自己写的比较器，用于排序
     */
    static class SortByPriority implements Comparator {
        /**
         * Orders by descending priority: a lower-priority o1 returns 1, so it sorts after o2.
         * Collections.sort is stable, so entries of equal priority keep their list order;
         * priorities 3, 7, 7 sort to 7, 7, 3 with the two 7s left in their original order.
         */
        public int compare(Object o1, Object o2) {
            OTA_meta_info s1 = (OTA_meta_info) o1;
            OTA_meta_info s2 = (OTA_meta_info) o2;

            if (s1.getPriority() < s2.getPriority()) {
                return 1;
            } else if (s1.getPriority() > s2.getPriority()) {
                return -1;
            } else {
                return 0;
            }
        }
    }


    /**
     * 匹配版本号所有可用的升级项列表
     */
    public static List<OTA_meta_info> matchOtaFileList(List<OTA_meta_info> list, String appVersion, String bleVersion, String hwVersion,
                                                       String fp_version, String media_version, String kernel_version, String bleBootVersion) {
        Gson gson = new Gson();
        // Collects every entry whose seven version windows all admit the given versions, in input
        // order and unsorted; an empty list, never null, means nothing applies.
        List<OTA_meta_info> otaMetaInfos = new ArrayList<>();
        MyLogger.ddLog(TAG).i("matchOtaFileList: appVersion is:" + appVersion + ", " +
                "bleVersion is:" + bleVersion);
        for (int i = 0; i < list.size(); i++) {
            MyLogger.ddLog(TAG).i("meta info is: " + gson.toJson(list.get(i)));
            if (!inRange(appVersion, list.get(i).getMinapp_version(), list.get(i).getMaxapp_version())) {
                continue;
            }

            if (!inRange(bleVersion, list.get(i).getMinble_version(), list.get(i).getMaxble_version())) {
                continue;
            }

            if (!inRange(hwVersion, list.get(i).getMinhardware_version(), list.get(i).getMaxhardware_version())) {
                continue;
            }

            if (!inRange(fp_version, list.get(i).getMinfp_version(), list.get(i).getMaxfp_version())) {
                continue;
            }

            if (!inRange(media_version, list.get(i).getMinmedia_version(), list.get(i).getMaxmedia_version())) {
                continue;
            }

            if (!inRange(kernel_version, list.get(i).getMinkernel_version(), list.get(i).getMaxkernel_version())) {
                continue;
            }

            if (!inRange(bleBootVersion, list.get(i).getMinble_boot_version(), list.get(i).getMaxble_boot_version())) {
                continue;
            }
            otaMetaInfos.add(list.get(i));
        }
        return otaMetaInfos;
    }
}
