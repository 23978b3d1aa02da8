package com.norbetro.valtetro.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.norbetro.valtetro.application.ValtetroApplication;
import com.norbetro.valtetro.constants.DingError;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.valtetro.ydservice.model.LockInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The app's helpers and the per-model capability rules of the locks and cameras. The date, hex,
 * MD5, version and foreground helpers are those of com.norbetro.ydbleapi.util.DingUtils.
 */
public class DingUtils extends com.norbetro.ydbleapi.util.DingUtils {

    private static final String TAG = "DingUtils";

    /** Screen that hintReLogin opens. */
    private static final String LOGIN_ACTIVITY = "com.norbetro.valtetro.ui.activity.LoginActivity";

    /** Longest name shown by getLimitLengthName / getLimitLengthName4 before it is cut. */
    private static final int LIMIT_NAME_LENGTH = 10;
    private static final int LIMIT_NAME_LENGTH_4 = 14;

    /** Models with a door sensor (thimble): door state, local and unclosed-door alarms. */
    private static final String[] DOOR_SENSOR_MODELS = {"DSL-C09", "TFPL801", "PFPL802", "PFPL803", "PFPL905"};
    /** Models that report the latch (lock tongue) and the unlock check. */
    private static final String[] TONGUE_MODELS = {"PFPL803", "PFPL905"};
    /** Models that lock from inside electrically. */
    private static final String[] BACK_LOCK_ELECTRIC_MODELS = {"DSL-C09", "TFPL801", "PFPL802", "PFPL803", "PFPL905"};
    /** Models that lock from inside with a mechanical knob the lock reports. */
    private static final String[] BACK_LOCK_MECHANICAL_MODELS = {"DSL-C05", "DSL-C07A"};
    /** Models with an NFC card reader. */
    private static final String[] NFC_MODELS = {"TFPL801", "PFPL802", "PFPL803", "PFPL905"};
    /** Bluetooth-only models without Zigbee; they have a separate lock body. */
    private static final String[] NO_ZIGBEE_MODELS = {"PFPL803", "PFPL905", "TFPL911"};
    /** Models with the newer fingerprint reader that takes 8 presses to enrol. */
    private static final String[] FP_8_PRESS_MODELS = {"PFPL803", "PFPL905"};
    /** Models whose wake-up mode can be set. */
    private static final String[] WAKE_UP_MODELS = {"PFPL803", "PFPL905"};
    /** Models of the F2 family, which hold fewer fingerprints. */
    private static final String[] SMALL_FP_MODELS = {"DSL-C03", "DSL-C04", "DSCL-01"};
    private static final int MAX_FP_SMALL = 40;
    private static final int MAX_FP = 100;
    /** Lock types bound over Bluetooth first, with no gateway to pick. */
    private static final String[] BLE_FIRST_TYPES = {YDBleManager.LOCKTYPEP3, YDBleManager.LOCKTYPETESLA};

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern NUMERIC = Pattern.compile("^[0-9]+$");

    /** True when value is one of arr. */
    public static boolean isHave(String[] arr, String value) {
        if (arr == null || value == null) {
            return false;
        }
        for (String s : arr) {
            if (value.equals(s)) {
                return true;
            }
        }
        return false;
    }

    private static String modelOf(LockInfo lockInfo) {
        return lockInfo == null ? null : lockInfo.getModel();
    }

    private static String appVersionOf(LockInfo lockInfo) {
        if (lockInfo == null || lockInfo.getHardwareInfo() == null || lockInfo.getHardwareInfo().getVersions() == null) {
            return null;
        }
        return lockInfo.getHardwareInfo().getVersions().getApp_version();
    }

    private static boolean hasGateway(LockInfo lockInfo) {
        String parent = lockInfo.getParent();
        return !TextUtils.isEmpty(parent) && !parent.equalsIgnoreCase("GOD");
    }

    // ---------------------------------------------------------------- messages and login

    /**
     * Shows the message of a failed cloud call as a toast (the app's text for known codes); an
     * empty message falls back to the code's own text.
     */
    public static void showErrorAndWrongToastCommon(Context context, int code, String msg) {
        if (context == null) {
            return;
        }
        String text = DingError.getErrorMessage(code, msg);
        if (TextUtils.isEmpty(text)) {
            text = DingError.getErrorMsg(code);
        }
        if (TextUtils.isEmpty(text)) {
            text = "网络请求失败，请稍后重试";
        }
        showToast(context, text);
    }

    private static void showToast(final Context context, final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The login is no longer valid: shows msg, forgets the stored login and opens the login screen
     * on a fresh task.
     */
    public static void hintReLogin(Context context, String msg) {
        if (context == null) {
            return;
        }
        if (!TextUtils.isEmpty(msg)) {
            showToast(context.getApplicationContext(), msg);
        }
        SPUtil.getInstance(context).remove("loginInfo");
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), LOGIN_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------- texts

    /** name cut to 10 characters plus "..." when longer; "" for null. */
    public static String getLimitLengthName(String name) {
        return limit(name, LIMIT_NAME_LENGTH);
    }

    /** name cut to 14 characters plus "..." when longer (lists of names); "" for null. */
    public static String getLimitLengthName4(String name) {
        return limit(name, LIMIT_NAME_LENGTH_4);
    }

    private static String limit(String name, int max) {
        if (name == null) {
            return "";
        }
        return name.length() > max ? name.substring(0, max) + "..." : name;
    }

    /**
     * True when name fits maxLength, counting a Chinese (or other non-ASCII) character as two and
     * any other as one.
     */
    public static boolean nameLengthIsValid(String name, int maxLength) {
        if (name == null) {
            return true;
        }
        int length = 0;
        for (int i = 0; i < name.length(); i++) {
            length += name.charAt(i) > 127 ? 2 : 1;
        }
        return length <= maxLength;
    }

    /** True for a mainland mobile number: 11 digits starting 13..19. */
    public static boolean isValidPhoneNum(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    /** True for a non-empty string of digits only. */
    public static boolean isNumeric(String str) {
        return str != null && NUMERIC.matcher(str).matches();
    }

    /** millis as "yyyy/MM/dd HH:mm". */
    public static String getDisplayDate2(long millis) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(millis);
    }

    // ---------------------------------------------------------------- phone and app

    /**
     * The phone's last known position as "longitude,latitude" (GPS, else network), "0,0" when
     * there is none or location permission is missing.
     */
    public static String getPhoneCurrentLocation(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return "0,0";
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return "0,0";
        }
        Location best = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            return "0,0";
        }
        if (best == null) {
            return "0,0";
        }
        return best.getLongitude() + "," + best.getLatitude();
    }

    /** True when GPS or network location is switched on. */
    public static boolean isLocationEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** True when the app may show notifications. */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** True when the service with this class name runs. */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && serviceClassName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** True when a process of the app with this package name runs. */
    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (packageName.equals(info.processName)) {
                return true;
            }
            if (info.pkgList != null) {
                for (String pkg : info.pkgList) {
                    if (packageName.equals(pkg)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The app's version name, "" when it can't be read. */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void showInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Downloads the picture at url into the file path (folders made), in the background; when it is
     * saved, "headuri" points at it.
     */
    public static void savePicture(final String url, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream in = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap == null) {
                        return;
                    }
                    File file = new File(path);
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                    SPUtil.getInstance(ValtetroApplication.getContext()).put("headuri", path);
                } catch (Exception e) {
                    MyLogger.ddLog(TAG).e("savePicture failed: " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /** The camera's device password kept by HttpRequestUtils ("cat_pw" + first 8 of the uuid). */
    public static String getCatCameraDevicePW(Context context, String uuid) {
        if (uuid == null || uuid.length() < 8) {
            return "";
        }
        return (String) SPUtil.getInstance(context).get("cat_pw" + uuid.substring(0, 8), "");
    }

    // ---------------------------------------------------------------- lock capabilities

    /** Protocol of the lock (see the model/version rule of the BLE library); 0 for null. */
    public static int getIsUseNewProtocol(LockInfo lockInfo) {
        if (lockInfo == null) {
            return 0;
        }
        return getIsUseNewProtocol(modelOf(lockInfo), appVersionOf(lockInfo));
    }

    /** The lock locks from inside electrically. */
    public static boolean isShowBackLocking(LockInfo lockInfo) {
        return isHave(BACK_LOCK_ELECTRIC_MODELS, modelOf(lockInfo));
    }

    /** The lock reports a mechanical inside lock. */
    public static boolean isShowBackLockingMechanical(LockInfo lockInfo) {
        return isHave(BACK_LOCK_MECHANICAL_MODELS, modelOf(lockInfo));
    }

    /** The lock reports its latch (lock tongue). */
    public static boolean isSupportTongue(LockInfo lockInfo) {
        return isHave(TONGUE_MODELS, modelOf(lockInfo));
    }

    /** The lock has the unlock check. */
    public static boolean isShowUnlockCheck(LockInfo lockInfo) {
        return isHave(TONGUE_MODELS, modelOf(lockInfo));
    }

    /** The lock has a door sensor and raises local alarms. */
    public static boolean isShowLocalWarn(LockInfo lockInfo) {
        return isHave(DOOR_SENSOR_MODELS, modelOf(lockInfo));
    }

    /** The lock warns of a door left unlocked (models without a door sensor). */
    public static boolean isShowUnCloseLockWarn(LockInfo lockInfo) {
        return isHave(BACK_LOCK_MECHANICAL_MODELS, modelOf(lockInfo));
    }

    /** An unclosed-door alarm time can be set. */
    public static boolean isSuportUnCloseWarn(LockInfo lockInfo) {
        return isHave(DOOR_SENSOR_MODELS, modelOf(lockInfo));
    }

    /** An unlatched-door alarm time can be set. */
    public static boolean isSuportUnLatchWarn(LockInfo lockInfo) {
        return isHave(TONGUE_MODELS, modelOf(lockInfo));
    }

    public static boolean isShowNfcCard(LockInfo lockInfo) {
        return isHave(NFC_MODELS, modelOf(lockInfo));
    }

    /** Smart keys pair with the F3 family. */
    public static boolean isShowIntelligentKey(LockInfo lockInfo) {
        return isHave(YDBleManager.F3_MODEL_ARR, modelOf(lockInfo));
    }

    /** The lock is Bluetooth-only (no Zigbee, so no gateway). */
    public static boolean isNOHaveZigbee(LockInfo lockInfo) {
        return isHave(NO_ZIGBEE_MODELS, modelOf(lockInfo));
    }

    /** A fingerprint can be deleted through the lock's gateway. */
    public static boolean isSupportByGatewayDelFp(LockInfo lockInfo) {
        return lockInfo != null && !isNOHaveZigbee(lockInfo) && hasGateway(lockInfo);
    }

    public static boolean showSetWakeUptype(LockInfo lockInfo) {
        return isHave(WAKE_UP_MODELS, modelOf(lockInfo));
    }

    /** Enrolling a fingerprint takes 8 presses. */
    public static boolean isAddFp8Count(LockInfo lockInfo) {
        return isHave(FP_8_PRESS_MODELS, modelOf(lockInfo));
    }

    /** The lock takes another fingerprint when it holds fpCount. */
    public static boolean isAllowedAddFp(String model, int fpCount) {
        int max = isHave(SMALL_FP_MODELS, model) ? MAX_FP_SMALL : MAX_FP;
        return fpCount < max;
    }

    /**
     * One-time passwords: the newer models always, DSL-C05 from app version 2.7.3.0 and DSL-C07A
     * from 1.4.0.0.
     */
    public static boolean isShowOneTimePassword(String model, String appVersion) {
        if (TextUtils.isEmpty(model)) {
            return false;
        }
        if (TextUtils.equals(model, "DSL-C05")) {
            return !TextUtils.isEmpty(appVersion) && compareVersion(appVersion, "2.7.3.0") >= 0;
        }
        if (TextUtils.equals(model, "DSL-C07A")) {
            return !TextUtils.isEmpty(appVersion) && compareVersion(appVersion, "1.4.0.0") >= 0;
        }
        return isHave(new String[]{"DSL-C09", "TFPL801", "PFPL802", "PFPL803", "PFPL905"}, model);
    }

    /** The lock type is bound over Bluetooth first, without choosing a gateway. */
    public static boolean isBindingWithBleFrist(String lockType) {
        return isHave(BLE_FIRST_TYPES, lockType);
    }

    // ---------------------------------------------------------------- camera capabilities

    /**
     * The camera has the auto light. Given an MCU version ("x.y.z") it needs 1.1.0 or later; given
     * a serial number (no dots) it is taken to have one until its version is known.
     */
    public static boolean isShowCatCameraAutoLight(String snOrMcuVersion) {
        if (TextUtils.isEmpty(snOrMcuVersion)) {
            return false;
        }
        if (snOrMcuVersion.contains(".")) {
            return compareVersion(snOrMcuVersion, "1.1.0") >= 0;
        }
        return true;
    }

    /** The camera offers the middle motion sensitivity: cc3200 2.0.0 and kernel 2.0.0 or later. */
    public static boolean isShowCatCameraMiddleSensitivity(String cc3200Version, String kernelVersion) {
        if (TextUtils.isEmpty(cc3200Version) || TextUtils.isEmpty(kernelVersion)) {
            return false;
        }
        return compareVersion(cc3200Version, "2.0.0") >= 0 && compareVersion(kernelVersion, "2.0.0") >= 0;
    }
}
