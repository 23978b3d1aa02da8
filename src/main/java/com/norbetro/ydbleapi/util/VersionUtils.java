/*
 * Decides which over-the-air firmware packages apply to a lock, and in what order, by comparing
 * four-part version strings. compareMinorVersion is the core comparator. matchOtaFile and
 * matchOtaFileList run it over every min/max range of each OTA_meta_info entry: the first returns
 * the highest-priority match, the second every match. The getOtaSort and judgeOtaRestTimes
 * overloads build on these in two ways: they map matches to type codes, or they repeatedly take
 * the best match and raise the device's version to count or order upgrade steps. Smaller helpers
 * convert between dotted and underscore version forms, and matchMainVersion looks up a package
 * version in a bundled asset, falling back to UserCache.mVersion.
 */
package com.norbetro.ydbleapi.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtetro.ydservice.model.ble.LockStatusInfo;
import com.valtetro.ydservice.model.ble.OTA_meta_info;
import com.norbetro.ydbleapi.ota.DeviceHardwareInfo;
import com.norbetro.ydbleapi.ota.UserCache;
import com.norbetro.ydbleapi.ota.VersionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers; the only outside state read is the static fields of UserCache.
 */
public class VersionUtils {
    public static final String TAG = "VersionUtils";
    /**
     * Priority values per component type; matching itself ranks entries by the priority carried in
     * each OTA_meta_info, not by these constants.
     */
    public static final int OTA_APP_PRIORITY = 3;
    public static final int OTA_BLE_PRIORITY = 1;
    public static final int OTA_FP_PRIORITY = 4;
    /**
     * Type codes compared against getOta_type() of metadata entries; getOtaSort and
     * judgeOtaRestTimes branch on BLE, APP, FP, MEDIA, DIFF and LOCKBODY.
     */
    public static final int OTA_TYPE_ZIGBEE = 3;
    public static final int OTA_TYPE_KERNEL = 4;
    public static final int OTA_TYPE_MEDIA = 2;
    public static final int OTA_TYPE_APP = 1;
    public static final int OTA_TYPE_FP = 7;
    public static final int OTA_TYPE_BLE = 6;
    public static final int OTA_TYPE_ZIGBEE_ROUTER = 5;
    public static final int OTA_TYPE_DIFF = 10;
    public static final int OTA_TYPE_LOCKBODY = 13;
    public static final int OTA_DIFF_PRIORITY = 5;
    public static final int OTA_LOCKBODY_PRIORITY = 6;
    public static final String PLUGIN_VERSION = "1.3.0_";

    /**
     * Underscore-form main version, the same shape changeFormatToUnderLine produces: the major
     * part, then .0.0_, then one digit per part.
     */
    public static final String DEFAULT_MAIN_VERSION = "2.0.0_1000";
    /**
     * Feature thresholds in dotted four-part form, suited as the second argument of
     * judgeMinorVersionForNewFunc or compareMinorVersion.
     */
    public static final String SUPPORT_NEW_OTA_PROTOCOL_APP_VERSION = "2.0.0.0";
    public static final String SUPPORT_NEW_OTA_PROTOCOL_HARD_VERSION = "1.2.0.0";
    public static final String SUPPORT_NEW_OTA_PROTOCOL_BLE_VERSION = "2.0.0.0";
    public static final String SUPPORT_SHARED_SYN_DATA_APP_VERSION = "1.5.0.0";
    public static final String SUPPORT_RSP_BLE_HST_APP_VERSION = "1.3.0.0";
    public static final String SUPPORT_RSP_BLE_HST_BLE_VERSION = "1.3.0.0";
    public static final String SUPPORT_RSP_SAVE_FP_APP_VERSION = "1.3.5.0";
    public static final String SUPPORT_HOT_FIX_APP_VERSION = "1.3.8.0";
    public static final String SUPPORT_CYC_PWD_APP_VERSION = "2.1.1.0";
    public static final String SUPPORT_SET_AUTO_LOCK_TIME_AND_VOLUME_APP_VERSION = "2.1.0.0";
    public static final String SUPPORT_SET_AUTO_LOCK_TIME_AND_VOLUME_BLE_VERSION = "2.1.0.0";
    //verMine:1.2.1.0
    //供能外部判断某些功能是否支持
    //return 1：当前版本大于或等于所给版本 支持该功能
    //return -1：当前版本小于所给版本 不支持
    public static int judgeMinorVersionForNewFunc(String verMine, String verNew){
        // Dots are removed so the whole version becomes one integer; any other non-digit character
        // makes Long.parseLong throw NumberFormatException, and a null argument throws before
        // parsing.
        verMine = verMine.replace(".", "");
        verNew = verNew.replace(".", "");
        //如verNew为1.5.0.0则此时得到1500
        long a = Long.parseLong(verMine);
        long b = Long.parseLong(verNew);
        MyLogger.ddLog(TAG).i("judgeMinorVersionForNewFuncver:"+verMine+"   verNew:"+verNew);
        if (a >= b){
            MyLogger.ddLog(TAG).i("judgeMinorVersionForNewFunc>0");
            return 1;
        } else if (a == b){
            MyLogger.ddLog(TAG).i("judgeMinorVersionForNewFunc=0");
            return 0;
        } else {
            MyLogger.ddLog(TAG).i("judgeMinorVersionForNewFunc<0");
            return -1;
        }
    }
    /**
     * Compare minor version
     * @param version1
     * @param version2
     * @param option
     * 1: true if version1 is smaller than version2 (<)
     * 2: true if version1 is above or equal to version2 (>=)
     * @return
     * the comparison result; true if either version is null or empty,
     * false for any other option
     */
    public static boolean compareMinorVersion(String version1, String version2, int option){
        MyLogger.ddLog(TAG).d("compareMinorVersion: version1 is:" + version1+"  version2 is: "+version2);
        // A missing version or bound counts as satisfied. This lets matchOtaFile switch off a
        // component's range check when the caller passes an empty string or the entry's bound is
        // null or blank.
        if (version1 == null || version2 == null){
            return true;
        }
        if (TextUtils.isEmpty(version2.trim())){
            return true;
        }
        if (TextUtils.isEmpty(version1.trim())){
            return true;
        }
        // Both strings need at least four dot-separated numeric parts. Fewer parts throw
        // ArrayIndexOutOfBoundsException, non-numeric parts throw NumberFormatException, and parts
        // past the fourth are ignored.
        String[]version_1 = version1.split("\\.");
        String[]version_2 = version2.split("\\.");

        // Upper-case bVer/sVer hold the four parts of version1 and lower-case bver/sver those of
        // version2; they are compared as integers, so 10 ranks above 9.
        int bVer1 = Integer.parseInt(version_1[0]);
        int bVer2 = Integer.parseInt(version_1[1]);
        int sVer1 = Integer.parseInt(version_1[2]);
        int sVer2 = Integer.parseInt(version_1[3]);
        MyLogger.ddLog(TAG).d("version 1 parse result is: "+bVer1+"  "+bVer2+"  "+sVer1+"  "+sVer2);

        int bver1 = Integer.parseInt(version_2[0]);
        int bver2 = Integer.parseInt(version_2[1]);
        int sver1 = Integer.parseInt(version_2[2]);
        int sver2 = Integer.parseInt(version_2[3]);
        MyLogger.ddLog(TAG).d("version 2 parse result is: "+bver1+"  "+bver2+"  "+sver1+"  "+sver2);

        // Any option other than 1 or 2 leaves this false.
        boolean ret = false;
        if (option == 1){
            if (bVer1 < bver1){
                ret = true;
            }else if (bVer1 == bver1){
                if (bVer2 < bver2){
                    ret = true;
                }else if (bVer2 == bver2){
                    if (sVer1 < sver1){
                        ret = true;
                    }else if (sVer1 == sver1){
                        if (sVer2 < sver2){
                            ret = true;
                        }else if (sVer2 == sver2){
                            ret = false;
                        } else {
                            ret = false;
                        }
                    } else {
                        ret = false;
                    }
                } else {
                    ret = false;
                }
            } else {
                ret = false;
            }
        } else if (option == 2){
            if (bVer1 > bver1){
                ret = true;
            }else if (bVer1 == bver1){
                if (bVer2 > bver2) {
                    ret = true;
                } else if (bVer2 == bver2) {
                    if (sVer1 > sver1) {
                        ret = true;
                    } else if (sVer1 == sver1) {
                        if (sVer2 > sver2) {
                            ret = true;
                        }else if (sVer2 == sver2){
                            ret = true;
                        }
                        else {
                            ret = false;
                        }
                    } else {
                        ret = false;
                    }
                } else {
                    ret = false;
                }
            } else {
                ret = false;
            }
        }
        MyLogger.ddLog(TAG).d("direction" +option+" version compare" +ret);

        return ret;
    }
    /**
     * Same ordering as compareMinorVersion but also accepts underscore versions; there is no null
     * or empty guard here, so a null argument throws NullPointerException.
     */
    public static boolean compareMainVersionNewFormat(String version1, String version2, int option){
        Log.e("jzhao", "compareMinorVersion: version1 is:" + version1+"  version2 is: "+version2);
        String[] version_1;
        String[]version_2;
        // In underscore form only the text after the first underscore is used, read one character
        // per part: 2.0.0_2001 gives 2, 0, 0, 1. That text needs at least four characters or
        // substring throws, and every part is a single digit.
        if (version1.contains("_") && version2.contains("_")){
            String sub1 = version1.split("_")[1];
            String sub2 = version2.split("_")[1];
            version_1 = new String[4];
            for (int i = 0; i < 4; i ++){
                version_1[i] = sub1.substring(i, i+1);
            }
            version_2 = new String[4];
            for (int i = 0; i < 4; i ++){
                version_2[i] = sub2.substring(i, i+1);
            }
        } else if (!version1.contains("_") && !version2.contains("_")){
            version_1 = version1.split("\\.");
            version_2 = version2.split("\\.");
        } else {//格式不一样，先全部转换解析
            if (version1.contains("_")){
                String sub1 = version1.split("_")[1];
                version_1 = new String[4];
                for (int i = 0; i < 4; i ++){
                    version_1[i] = sub1.substring(i, i+1);
                }
            } else {
                version_1 = version1.split("\\.");
            }
            if (version2.contains("_")){
                String sub2 = version2.split("_")[1];
                version_2 = new String[4];
                for (int i = 0; i < 4; i ++){
                    version_2[i] = sub2.substring(i, i+1);
                }
            } else {
                version_2 = version2.split("\\.");
            }
        }

        // Four parts are required here as well; the dotted branches do no length check before
        // indexing.
        int bVer1 = Integer.parseInt(version_1[0]);
        int bVer2 = Integer.parseInt(version_1[1]);
        int sVer1 = Integer.parseInt(version_1[2]);
        int sVer2 = Integer.parseInt(version_1[3]);
        Log.e("jzhao", "version 1 parse result is: "+bVer1+"  "+bVer2+"  "+sVer1+"  "+sVer2);

        int bver1 = Integer.parseInt(version_2[0]);
        int bver2 = Integer.parseInt(version_2[1]);
        int sver1 = Integer.parseInt(version_2[2]);
        int sver2 = Integer.parseInt(version_2[3]);
        Log.e("jzhao", "version 2 parse result is: "+bver1+"  "+bver2+"  "+sver1+"  "+sver2);

        // Option 1 is strictly less and option 2 greater or equal, as in compareMinorVersion; any
        // other option returns false.
        boolean ret = false;
        if (option == 1){
            if (bVer1 < bver1){
                ret = true;
            }else if (bVer1 == bver1){
                if (bVer2 < bver2){
                    ret = true;
                }else if (bVer2 == bver2){
                    if (sVer1 < sver1){
                        ret = true;
                    }else if (sVer1 == sver1){
                        if (sVer2 < sver2){
                            ret = true;
                        }else if (sVer2 == sver2){
                            ret = false;
                        }
                    } else {
                        ret = false;
                    }
                } else {
                    ret = false;
                }
            } else {
                ret = false;
            }
        } else if (option == 2){
            if (bVer1 > bver1){
                ret = true;
            }else if (bVer1 == bver1){
                if (bVer2 > bver2) {
                    ret = true;
                } else if (bVer2 == bver2) {
                    if (sVer1 > sver1) {
                        ret = true;
                    } else if (sVer1 == sver1) {
                        if (sVer2 > sver2) {
                            ret = true;
                        }else if (sVer2 == sver2){
                            ret = true;
                        }
                    } else {
                        ret = false;
                    }
                } else {
                    ret = false;
                }
            } else {
                ret = false;
            }

        }
        return ret;
    }

    /**
     * match OTA file with version compare
     * @return the matching entry with the highest priority, or null
     */
    public static OTA_meta_info matchOtaFile(List<OTA_meta_info> otaList, String
            appVersion, String bleVersion, String hardware_version, String fp_version, String media_version, String kernel_version, String lockbody_version){
        // Gson is used only to log each entry.
        Gson gson = new Gson();
        Log.i("CEN", "matchOtaFile: appVersion is:"+appVersion+"");
        Log.i("CEN", "matchOtaFile: bleVersion is:"+bleVersion+"");
        OTA_meta_info otaMetaInfoRet = null;
        // Starts at 0, but the first match always overwrites it, so an entry with priority 0 or
        // below is still chosen when it is the only match.
        int maxPriority = 0;
        for (int i = 0; i < otaList.size(); i++){
            MyLogger.ddLog(TAG).d("meta info is: "+gson.toJson(otaList.get(i)));
            // An entry qualifies only if each of the seven versions lies in [min, max): at or
            // above the min bound (option 2) and strictly below the max bound (option 1). Passing
            // an empty version makes that component pass whatever the entry's bounds.
            if (compareMinorVersion(appVersion, otaList.get(i).getMinapp_version(), 2)
                    && compareMinorVersion(appVersion, otaList.get(i).getMaxapp_version(), 1)
                    && compareMinorVersion(bleVersion, otaList.get(i).getMinble_version(), 2)
                    && compareMinorVersion(bleVersion, otaList.get(i).getMaxble_version(), 1)
                    && compareMinorVersion(hardware_version, otaList.get(i).getMinhardware_version(), 2)
                    && compareMinorVersion(hardware_version, otaList.get(i).getMaxhardware_version(), 1)
                    && compareMinorVersion(fp_version, otaList.get(i).getMaxfp_version(), 1)
                    && compareMinorVersion(fp_version, otaList.get(i).getMinfp_version(), 2)
                    && compareMinorVersion(media_version, otaList.get(i).getMaxmedia_version(), 1)
                    && compareMinorVersion(media_version, otaList.get(i).getMinmedia_version(), 2)
                    && compareMinorVersion(kernel_version, otaList.get(i).getMaxkernel_version(), 1)
                    && compareMinorVersion(kernel_version, otaList.get(i).getMinkernel_version(), 2)
                    && compareMinorVersion(lockbody_version, otaList.get(i).getMaxlock_version(), 1)
                    && compareMinorVersion(lockbody_version, otaList.get(i).getMinlock_version(), 2)){
                // Ties keep the earlier entry, because only a strictly higher priority replaces
                // it; with no match, including an empty list, the result stays null.
                if (otaMetaInfoRet == null){
                    otaMetaInfoRet = otaList.get(i);
                    maxPriority = otaList.get(i).getPriority();
                }else if (otaList.get(i).getPriority() > maxPriority){
                    otaMetaInfoRet = otaList.get(i);
                    maxPriority = otaList.get(i).getPriority();
                }
            }
        }
        return otaMetaInfoRet;
    }
    /**
     * Applies the same seven range checks as matchOtaFile but returns every qualifying entry, not
     * just the top priority; an empty list comes back when nothing matches.
     */
    public static List<OTA_meta_info> matchOtaFileList(List<OTA_meta_info> otaList, String
            appVersion, String bleVersion, String hardware_version, String fp_version, String media_version, String kernel_version, String lockbody_version){
        Gson gson = new Gson();
        List<OTA_meta_info> infoList = new ArrayList<OTA_meta_info>();
        Log.i("CEN", "matchOtaFile: appVersion is:"+appVersion+"");
        Log.i("CEN", "matchOtaFile: bleVersion is:"+bleVersion+"");
        OTA_meta_info otaMetaInfoRet = null;
        int maxPriority = 0;
        for (int i = 0; i < otaList.size(); i++){
            MyLogger.ddLog(TAG).d("meta info is: "+gson.toJson(otaList.get(i)));
            if (compareMinorVersion(appVersion, otaList.get(i).getMinapp_version(), 2)
                    && compareMinorVersion(appVersion, otaList.get(i).getMaxapp_version(), 1)
                    && compareMinorVersion(bleVersion, otaList.get(i).getMinble_version(), 2)
                    && compareMinorVersion(bleVersion, otaList.get(i).getMaxble_version(), 1)
                    && compareMinorVersion(hardware_version, otaList.get(i).getMinhardware_version(), 2)
                    && compareMinorVersion(hardware_version, otaList.get(i).getMaxhardware_version(), 1)
                    && compareMinorVersion(fp_version, otaList.get(i).getMaxfp_version(), 1)
                    && compareMinorVersion(fp_version, otaList.get(i).getMinfp_version(), 2)
                    && compareMinorVersion(media_version, otaList.get(i).getMaxmedia_version(), 1)
                    && compareMinorVersion(media_version, otaList.get(i).getMinmedia_version(), 2)
                    && compareMinorVersion(kernel_version, otaList.get(i).getMaxkernel_version(), 1)
                    && compareMinorVersion(kernel_version, otaList.get(i).getMinkernel_version(), 2)
                    && compareMinorVersion(lockbody_version, otaList.get(i).getMaxlock_version(), 1)
                    && compareMinorVersion(lockbody_version, otaList.get(i).getMinlock_version(), 2)
            ){
                if (otaMetaInfoRet == null){
                    otaMetaInfoRet = otaList.get(i);
                    maxPriority = otaList.get(i).getPriority();
                }else if (otaList.get(i).getPriority() > maxPriority){
                    otaMetaInfoRet = otaList.get(i);
                    maxPriority = otaList.get(i).getPriority();
                }
                // Added whatever its priority, so callers see entries in input order, not priority
                // order.
                infoList.add(otaList.get(i));
            }
        }
        return infoList;
    }

    /**
     * 把2.0.0.1格式的版本号转化成下划线格式2.0.0_2001。
     */
    public static String changeFormatToUnderLine(String verLast){
        // A version already in underscore form is returned unchanged.
        if (verLast.contains("_")){
            return verLast;
        }
        StringBuilder ver = new StringBuilder();
        String bigVerSub = "";
        String[] equipVer = verLast.split("\\.");
        for (int i = 0; i < equipVer.length; i ++){
            if (i == 0){
                bigVerSub = equipVer[i];
                ver.append(bigVerSub);
                ver.append(".0.0_");
                ver.append(bigVerSub);
            } else {
                ver.append(equipVer[i]);
            }
        }
        return ver.toString();
    }

    /**
     * 匹配主版本号并返回。
     */
    public static String matchMainVersion(Context context, DeviceHardwareInfo deviceHardwareInfo){
        // Fallback returned when the asset cannot be read, holds no entries or has no matching
        // pair.
        String version = UserCache.mVersion;
        try {
            // version_map.txt in the app assets is read as a JSON array of VersionInfo. The stream
            // goes into one buffer sized from available() and is decoded as UTF-8.
            InputStream in = context.getAssets().open("version_map.txt");
            int lenght = in.available();
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            in.close();
            String version_map = new String(buffer, "utf-8");
            Gson gson = new Gson();
            List<VersionInfo> mVersionInfo = gson.fromJson(version_map, new TypeToken<List<VersionInfo>>() {
            }.getType());
            if (mVersionInfo == null || mVersionInfo.size() == 0){
                version = UserCache.mVersion;
            } else {
                String mMainVersionCur = deviceHardwareInfo.getApp_version();
                String bleversion = deviceHardwareInfo.getBle_version();
                MyLogger.ddLog(TAG).e("appversion is: "+mMainVersionCur + " bleVersion is: "+bleversion);
                // The first entry whose app and BLE versions both equal the device's, by exact
                // string comparison, wins; later entries with the same pair are never reached.
                for (int ii = 0; ii < mVersionInfo.size(); ii++){
                    if (mVersionInfo.get(ii).getApp_version().equals(mMainVersionCur)){
                        if (mVersionInfo.get(ii).getBle_version().equals(bleversion)){
                            MyLogger.ddLog(TAG).e("固件包版本："+mVersionInfo.get(ii).getVersion());
                            return mVersionInfo.get(ii).getVersion();
                        }
                    }
                }
            }
        } catch (IOException e) {
            // An IOException is only printed, and the method then returns the cached fallback.
            e.printStackTrace();
        }
        MyLogger.ddLog(TAG).e("固件包版本："+UserCache.mVersion);
        return version;
    }

    //获取OTA升级列表及升级顺序
    public static List<Integer> getOtaSort(LockStatusInfo zigbeeStatusInfo, List<OTA_meta_info> otaList){
        List<Integer> otaTypeRet = new ArrayList<Integer>();
        // All seven version ranges from the status report are checked in one pass, with no
        // simulated upgrade chain.
        List<OTA_meta_info> otaListCur = matchOtaFileList(otaList, zigbeeStatusInfo.getApp_version(), zigbeeStatusInfo.getBle_version(),
                zigbeeStatusInfo.getHardware_version(), zigbeeStatusInfo.getFp_version(), zigbeeStatusInfo.getMedia_version(),
                zigbeeStatusInfo.getKernel_version(), zigbeeStatusInfo.getLockbody_version());
        if(otaListCur!= null){
            for (int i = 0; i < otaListCur.size(); i++){
                OTA_meta_info metaInfoTmp = otaListCur.get(i);
                if(metaInfoTmp == null){
                    continue;
                }
                int ota_type = metaInfoTmp.getOta_type();
                // Types follow the order matchOtaFileList returns, which is input order, once per
                // matching entry. Types other than BLE, APP, FP, DIFF and LOCKBODY, MEDIA among
                // them, are dropped.
                if (ota_type == OTA_TYPE_BLE){
                    otaTypeRet.add(OTA_TYPE_BLE);
                }else if (ota_type == OTA_TYPE_APP){
                    otaTypeRet.add(OTA_TYPE_APP);
                }else if (ota_type == OTA_TYPE_FP){
                    otaTypeRet.add(OTA_TYPE_FP);
                }else if (ota_type == OTA_TYPE_DIFF){
                    otaTypeRet.add(OTA_TYPE_DIFF);
                } else if (ota_type == OTA_TYPE_LOCKBODY){
                    otaTypeRet.add(OTA_TYPE_LOCKBODY);
                }
            }
        }
        return otaTypeRet;
    }
    //获取OTA升级列表及升级顺序
    public static List<Integer> getOtaSort(List<OTA_meta_info> otaList, String app_version, String ble_version){
        List<Integer> otaTypeRet = new ArrayList<Integer>();
        OTA_meta_info mOta = null;
        int timeCount = 0;
        while (timeCount == 0 || mOta != null){
            // Only app and BLE versions constrain the match; the five empty strings let every
            // other range pass.
            mOta = VersionUtils.matchOtaFile(otaList, app_version, ble_version, "",  "", "", "", "");
            MyLogger.ddLog(TAG).i("mOta " + (new Gson()).toJson(mOta));
            if (mOta != null) {
                if (mOta.getOta_type() == OTA_TYPE_BLE){
                    ble_version = mOta.getVersion();
                    otaTypeRet.add(OTA_TYPE_BLE);
                }else if (mOta.getOta_type() == OTA_TYPE_APP){
                    app_version = mOta.getVersion();
                    otaTypeRet.add(OTA_TYPE_APP);
                } else {
                    // A best match of any other type ends the sequence without being recorded.
                    break;
                }
            }
            timeCount = 1;
        }
        return otaTypeRet;
    }

    //计算剩余OTA升级次数
    public static int judgeOtaRestTimes(String app_version, String ble_version, List<OTA_meta_info> otaList){
        OTA_meta_info mOta = null;
        int timeCount1 = 0;
        int timeCount = 0;
        // Runs the same simulated upgrade chain as the app/BLE getOtaSort but counts steps instead
        // of listing types. A final match of another type is still counted, because the increment
        // comes before the type check that breaks out.
        while (timeCount == 0 || mOta != null){
            mOta = VersionUtils.matchOtaFile(otaList, app_version, ble_version, "",  "", "", "", "");
            MyLogger.ddLog(TAG).i("mOta " + (new Gson()).toJson(mOta));
            if (mOta != null) {
                timeCount1 ++;
                int ota_type = mOta.getOta_type();
                if(ota_type == OTA_TYPE_BLE){
                    ble_version = mOta.getVersion();
                }else if(ota_type == OTA_TYPE_APP){
                    app_version = mOta.getVersion();
                } else {
                    break;
                }
            }
            timeCount = 1;
        }
        return timeCount1;
    }
    //计算剩余OTA升级次数
    public static int judgeOtaRestTimes(DeviceHardwareInfo deviceHardwareInfo, List<OTA_meta_info> otaList){
        String app_version = deviceHardwareInfo.getApp_version();
        String ble_version = deviceHardwareInfo.getBle_version();
        String fp_version = deviceHardwareInfo.getFp_version();
        String zigbee_version = deviceHardwareInfo.getHardware_version();
        String media_version = deviceHardwareInfo.getMedia_version();
        OTA_meta_info mOta = null;
        int timeCount1 = 0;
        int timeCount = 0;
        while (timeCount == 0 || mOta != null){
            // App, BLE, fp and media versions reach the matcher here; the other matcher inputs are
            // passed as empty strings, so those ranges never filter.
            mOta = VersionUtils.matchOtaFile(otaList, app_version, ble_version, "",  fp_version, media_version, "", "");
            MyLogger.ddLog(TAG).i("mOta " + (new Gson()).toJson(mOta));
            if (mOta != null) {
                timeCount1 ++;
                int ota_type = mOta.getOta_type();
                // Each match raises the version of the component it updates, BLE, app, FP or
                // media, so the next pass is matched against that new version.
                if(ota_type == OTA_TYPE_BLE){
                    ble_version = mOta.getVersion();
                }else if(ota_type == OTA_TYPE_APP){
                    app_version = mOta.getVersion();
                }else if(ota_type == OTA_TYPE_FP){
                    fp_version = mOta.getVersion();
                }else if(ota_type == OTA_TYPE_MEDIA){
                    media_version = mOta.getVersion();
                }
            }
            timeCount = 1;
        }
        return timeCount1;
    }
    //计算剩余OTA升级次数
    public static int judgeOtaRestTimes(LockStatusInfo deviceHardwareInfo, List<OTA_meta_info> otaList){
        String app_version = deviceHardwareInfo.getApp_version();
        // The Zigbee version goes in as the matcher's BLE version, so entries' BLE bounds are
        // checked against it and a BLE-type match raises it; the hardware version is checked too
        // but never changes during the chain.
        String zigbee_version = deviceHardwareInfo.getZigbee_version();
        String hardware_version = deviceHardwareInfo.getHardware_version();
        OTA_meta_info mOta = null;
        int timeCount1 = 0;
        int timeCount = 0;
        while (timeCount == 0 || mOta != null){
            mOta = VersionUtils.matchOtaFile(otaList, app_version, zigbee_version, hardware_version,  "", "", "", "");
            MyLogger.ddLog(TAG).i("mOta " + (new Gson()).toJson(mOta));
            if (mOta != null) {
                timeCount1 ++;
                int ota_type = mOta.getOta_type();
                if(ota_type == OTA_TYPE_BLE){
                    zigbee_version = mOta.getVersion();
                }else if(ota_type == OTA_TYPE_APP){
                    app_version = mOta.getVersion();
                } else {
                    break;
                }
            }
            timeCount = 1;
        }
        return timeCount1;
    }

    //计算剩余OTA升级次数
    public static int judgeOtaRestTimes(List<OTA_meta_info> otaList){
        // Starts from the app and BLE versions held in UserCache's static fields at call time;
        // only the local copies move during the chain, so the cache itself is left as it was.
        String app_version = UserCache.mAppVersion;
        String ble_version = UserCache.mBleVersion;
        OTA_meta_info mOta = null;
        int timeCount1 = 0;
        int timeCount = 0;
        // Same chain and counting as the app/BLE overload, including counting a final match of
        // another type before breaking.
        while (timeCount == 0 || mOta != null){
            mOta = VersionUtils.matchOtaFile(otaList, app_version, ble_version, "",  "", "", "", "");
            MyLogger.ddLog(TAG).i("mOta " + (new Gson()).toJson(mOta));
            if (mOta != null) {
                timeCount1++;
                int ota_type = mOta.getOta_type();
                if(ota_type == OTA_TYPE_BLE){
                    ble_version = mOta.getVersion();
                }else if(ota_type == OTA_TYPE_APP){
                    app_version = mOta.getVersion();
                } else {
                    break;
                }
            }
            timeCount = 1;
        }
        return timeCount1;
    }


}
