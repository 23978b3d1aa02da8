package com.norbetro.ydblesdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Base64;

import com.norbetro.ydblesdk.bean.Constants;
import com.norbetro.ydblesdk.manager.YDBleManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The SDK's helpers. Date, version and MAC helpers are shared with the other BLE SDK's DingUtils;
 * the ones below are the open-API rules (bind name and product id per platform secret) and phone
 * state.
 */
public class DingUtils extends com.norbetro.ydbleapi.util.DingUtils {

    /** A secret other than the app's own built-in one ("YOUR_PLATFORM_SECRET") is a partner's. */
    public static boolean isOpenApi(String platformSecret) {
        return !TextUtils.isEmpty(platformSecret) && !TextUtils.equals(platformSecret, "YOUR_PLATFORM_SECRET");
    }

    /** The advertised name of the locks a platform binds. */
    public static String getBindDeviceName(String platformSecret) {
        return isOpenApi(platformSecret) ? Constants.WYZE_FORD_NAME : Constants.LOCKIN_NAME;
    }

    /** The product id a model advertises (manufacturer data bytes 8-9). */
    public static int getBindDeviceId(String platformSecret, String model) {
        if (TextUtils.equals(model, Constants.LOCK_FORD_MODEL)) {
            return Constants.WYZE_FORD_LOCK;
        } else if (TextUtils.equals(model, Constants.KEYPAD_FORD_MODEL)) {
            return Constants.WYZE_FORD_KEYPAD;
        } else if (TextUtils.equals(model, Constants.GATEWAY_FORD_MODEL)) {
            return Constants.WYZE_FORD_GATEWAY;
        } else if (TextUtils.equals(model, Constants.GUNSAFE_FORD_MODEL)) {
            return Constants.WYZE_FORD_GUNSAFE;
        } else if (TextUtils.equals(model, Constants.LOCK_BOLT_MODEL)) {
            return Constants.WYZE_BOLT_LOCK;
        } else if (TextUtils.equals(model, Constants.LOCKIN_FORD_MODEL)) {
            return Constants.LOCKIN_FORD_LOCK;
        } else if (TextUtils.equals(model, Constants.LOCKIN_KEYPAD_MODEL)) {
            return Constants.LOCKIN_FORD_KEYPAD;
        } else if (TextUtils.equals(model, Constants.LOCKIN_GATEWAY_MODEL)) {
            return Constants.LOCKIN_FORD_GATEWAY;
        }
        return isOpenApi(platformSecret) ? Constants.WYZE_FORD_LOCK : Constants.LOCKIN_FORD_LOCK;
    }

    /**
     * True when the manufacturer data (hex, as convertToHexString gives it) carries
     * bindDeviceId as its product id, bytes 8-9.
     */
    public static boolean isSupportBind(String manufacturerHex, int bindDeviceId) {
        if (manufacturerHex == null || manufacturerHex.length() < 20) {
            return false;
        }
        try {
            return Integer.parseInt(manufacturerHex.substring(16, 20), 16) == bindDeviceId;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The serial carried by the manufacturer data after its 2-byte mark, Base64 encoded. */
    public static String getBindDeviceSn(byte[] manufacturerData) {
        if (manufacturerData == null || manufacturerData.length <= 2) {
            return "";
        }
        byte[] sn = new byte[manufacturerData.length - 2];
        System.arraycopy(manufacturerData, 2, sn, 0, sn.length);
        return Base64.encodeToString(sn, Base64.NO_WRAP);
    }

    /** Models that get their target firmware version written into the lock after an update. */
    public static boolean isSyncFirmwareVersion(String lockModel) {
        return TextUtils.equals(lockModel, Constants.GUNSAFE_FORD_MODEL) || TextUtils.equals(lockModel, Constants.LOCK_BOLT_MODEL);
    }

    /** The key of the gateway (center) AP-info encryption. */
    public static String getSecretKey() {
        return YDBleManager.getInstance().getCenterSecretKey();
    }

    public static boolean isLocationEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** "latitude,longitude" of the last known fix, or "0,0" when there is none. */
    public static String getPhoneCurrentLocation(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return "0,0";
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return "0,0";
        }
        Location best = null;
        try {
            List<String> providers = lm.getProviders(true);
            for (String p : providers) {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return "0,0";
        }
        return best == null ? "0,0" : best.getLatitude() + "," + best.getLongitude();
    }

    /** The phone's offset from UTC in minutes, with the current daylight saving when withDst. */
    public static int getPhoneCurrentTimezone(boolean withDst) {
        TimeZone tz = TimeZone.getDefault();
        int offset = withDst ? tz.getOffset(System.currentTimeMillis()) : tz.getRawOffset();
        return offset / 60000;
    }

    /**
     * True when key was already seen today; otherwise today is stored for key and false is
     * returned, so a once-a-day action runs on the first call of each day.
     */
    public static boolean isTheSameDay(Context context, String key) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        String spKey = "same_day_" + key;
        String last = (String) SPUtil.getInstance(context).get(spKey, "");
        if (TextUtils.equals(today, last)) {
            return true;
        }
        SPUtil.getInstance(context).put(spKey, today);
        return false;
    }
}
