/*
 * Static helpers for an Android smart-lock app. They cover screen size and orientation checks,
 * two-pass bitmap decoding, MD5 and hex/ASCII conversions, date and time formatting, queries about
 * running tasks and services, and per-lock-model feature gates. Only FORMAT_FULL is shared state.
 * The feature-gate methods (getIsUseNewProtocol, IsUseAddFpNewProcess, isShowLockBleOta) all
 * compare the lock firmware version against a per-model threshold through compareVersion, so they
 * depend on its ordering rules. The time helpers use the device's default time zone, and some take
 * epoch seconds while others take milliseconds.
 */
package com.norbetro.ydbleapi.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.valtetro.ydservice.model.ble.LockerInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DingUtils {
    public static final String TAG = "DingUtils";
    /**
     * Same pattern that dateToTime hard-codes. The field is not final, so any assignment elsewhere
     * changes it for every reader.
     */
    public static String FORMAT_FULL = "yyyyMMddHHmmss";


    /**
     * 判断当前设备是否是平板
     *
     * @param context
     * @return
     */
    public static boolean isScreenXLarge(Context context) {
        // Masking keeps only the screen-size bits of screenLayout. Both LARGE and XLARGE pass the
        // comparison, so either counts as a tablet here.
        int screenLayout = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }



    /**
     * 设置Activity竖屏显示，平板除外
     * @param activity
     */
    public static void setProtraitOrientationEnabled(Activity activity) {
        // A null activity, or one on a large screen, keeps whatever orientation it already had.
        if (activity != null && !isScreenXLarge(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static Bitmap decodeSampledBitmapFromResource(Context context, int resId, int req_w, int req_h) {
        // A null context returns null before any decoding.
        if (context == null) {
            return null;
        }
        final BitmapFactory.Options op = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels, and
        // calculateInSampleSize needs those values.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, op);

        op.inSampleSize = calculateInSampleSize(op, req_w, req_h);
        // The flag must be cleared before the second pass, because a decode with
        // inJustDecodeBounds set returns no bitmap.
        op.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, op);
    }


    public static int calculateInSampleSize(BitmapFactory.Options op, int req_width, int req_height) {
        // Returns a power of two that keeps each decoded side above the requested size. Example: a
        // 4000x3000 image with a 500x500 request gives halves 2000 and 1500. The loop goes 1 → 2 →
        // 4 and stops because 1500/4 = 375 is not above 500, so the image decodes at 1000x750.
        int height = op.outHeight;
        int width = op.outWidth;
        int inSampleSize = 1;

        // An image already within the requested size in both dimensions keeps sample size 1.
        if (height > req_height || width > req_width) {
            final int height_sample = height / 2;
            final int width_sample = width / 2;

            while ((height_sample / inSampleSize) > req_height
                    && (width_sample / inSampleSize) > req_width) {

                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    /** * 对输入字符串进行md5加密 */

    public static String toMd5(String pass) {
        // Null input gives null. getBytes uses the platform default charset, so the hash of
        // non-ASCII text depends on that charset.
        if (pass == null) return null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(pass.getBytes());
            // The 16-byte digest becomes 32 lowercase hex characters with no separator.
            return toHexString(digest.digest(), "");
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String toHexString(byte[] keyData, String strSpera) {
        StringBuilder builder = new StringBuilder();
        for (byte mByte : keyData) {// 字节高4位
            // When the high nibble is zero, a leading "0" keeps every byte at two digits: 0x0a
            // gives "0a", and 0xff gives "ff". The separator is appended after every byte,
            // including the last one.
            builder.append(((mByte & 240) > 0) ? Integer.toHexString(mByte & 255) : ("0" + Integer.toHexString(mByte & 255)));
            builder.append(strSpera);
        }
        return builder.toString();
    }


    public static String getOsId() {
        // If RELEASE is null, substring throws, the catch swallows the exception, and id keeps
        // "0.0", which yields "AND0.0".
        String release = Build.VERSION.RELEASE;
        String id = "0.0";
        try {
            // Takes the first three characters of the release, e.g. "8.1.0" gives "AND8.1". A
            // shorter release is taken whole, e.g. "9" gives "AND9" and "14" gives "AND14".
            id = release.substring(0, Math.min(3, release.length()));
        } catch (Exception e) {

        }
        return "AND" + id;

    }

    /**
     * 两位数：如果是个位数，在面前加0
     **/
    public static String getDoubleDigit(int value) {
        String hour = "" + value;
        // Only 0 to 9 are padded: 7 gives "07", 12 gives "12", and -3 stays "-3".
        if (value >= 0 && value < 10) {
            hour = "0" + hour;
        }
        return hour;
    }


    /**
     * String转为int类型的小时和分钟，以数组形式返回
     * @param timeString “13:45” “13:2”
     * @return {13,45},{13,2}
     */
    public static int[] parseTimeString(String timeString){
        // Null, empty or unparsable input returns the default {0,0}.
        int[] result=new int[]{0,0,};
        try {
            if (!TextUtils.isEmpty(timeString)) {
                String[] res=new String[]{"",""};
                res=timeString.split(":");
                // Input without a colon, such as "13", sets result[0] before res[1] throws, so the
                // method returns {13,0}. For "ab:12" the first parse fails and {0,0} comes back.
                result[0]= Integer.parseInt(res[0]);
                result[1]= Integer.parseInt(res[1]);
            }
        }catch (Exception e){

        }
        return result;
    }

    public static boolean isApplicationForeground(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single top task is asked for, and its top activity's package is compared with
        // this app's package. An empty list means false.
        List<RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (!runningTaskInfos.isEmpty()) {
            ComponentName foregroundApplication = runningTaskInfos.get(0).topActivity;
            if (foregroundApplication.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * 得到可读的开锁时间周期
     * @param s_hour
     * @param s_min
     * @param e_hour
     * @param e_min
     * @return
     */
    public static String getReadableTime(int s_hour, int s_min, int e_hour, int e_min) {
        String timeString = "";

        //如果开始结束时间一样 ，则说明是全天 18:00 - 18:00
        if (s_hour == e_hour && s_min == e_min) {
            // Equal start and end times read as a whole day rather than an empty range.
            timeString = "全天";
        } else {
            timeString += getDoubleDigit(s_hour);//开始小时
            timeString += ":";
            timeString += getDoubleDigit(s_min);//开始分钟
            timeString += " - ";

            // The next-day marker goes before the end time whenever the end is at or before the
            // start. 22:00 to 06:00 gives "22:00 - 次日06:00", and 18:30 to 18:10 also gets the
            // marker. 18:10 to 18:30 gets none.
            if (s_hour >= e_hour) {
                if (s_hour == e_hour && s_min < e_min) {

                } else {
                    timeString += "次日";
                }
            }

            timeString += getDoubleDigit(e_hour);//结束小时
            timeString += ":";
            timeString += getDoubleDigit(e_min); // 结束分钟

        }

        return timeString;
    }


    public static String getVersionName(Context context) {
        //获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        //getPackageName()是当前应用的包名
        PackageInfo packInfo = null;
        try {
            // If the package is not found, the exception is printed and the method returns an
            // empty string instead of null.
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = "";
        if (packInfo != null) {
            version = packInfo.versionName;
        }
        return version;
    }

    public static String getReadableDate(long timeStamp) {
        // The deprecated Date getters read local fields in the default time zone. The relative
        // labels are only tried when the target falls in the current month and year.
        Date date_target = new Date(timeStamp);
        Date date_today = new Date();

        // 今天、昨天、前天
        StringBuilder dateStringBuilder = new StringBuilder();

        boolean isDisplayDate = false;// 是否显示年、月、日

        if (date_target.getMonth() == date_today.getMonth() && date_target.getYear() == date_today.getYear()) {
            // date_today和date_target是否在同一天内
            if (date_target.getDate() == date_today.getDate()
                    && date_target.getMonth() == date_today.getMonth()
                    && date_target.getYear() == date_today.getYear()) {
                dateStringBuilder.insert(0, "今天");//今天
            } else if (date_today.getDate() - date_target.getDate() == 1) {// 相差一天，为昨天
                dateStringBuilder.insert(0, "昨天");
            } else if (date_today.getDate() - date_target.getDate() == 2) {// 相差两天 ，为前天
                dateStringBuilder.insert(0, "前天");
            } else {
                isDisplayDate = true;
            }
        } else {
            isDisplayDate = true;
        }

        if (isDisplayDate) {// 显示年、月、日
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            // Every case without a label falls through to year/month/day.
            return sdf.format(timeStamp);
        } else {
            return dateStringBuilder.toString();
        }
    }


    public static String getDisplayTimeTwo(long millis_oneday) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // Formats epoch milliseconds in the default time zone, keeping only hour and minute.
        return sdf.format(millis_oneday);
    }

    public static String getDisplayTime(long millis_oneday) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return sdf.format(millis_oneday);
    }

    public static String getDisplayDate(long millis) {
        // The minutes are the literal text "00", so any time inside an hour prints the same. The
        // year has two digits.
        SimpleDateFormat sdf = new SimpleDateFormat("yy年MM月dd日HH:00", Locale.getDefault());
        return sdf.format(millis);
    }

        public static String getDisplayTimeHour(long millis)
    {
        // Two-digit year with hour and minute, in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm", Locale.getDefault());
        return sdf.format(millis);
    }

        public static String getDisplayTimeDay(long millis)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd", Locale.getDefault());
        return sdf.format(millis);
    }

    /**
     * 得到当前时间不足一秒的毫秒部分
     *
     * @return long
     */
    public static long getTodayZero() {
        long CurrentTime = System.currentTimeMillis();
        // Gives the current time's milliseconds below one whole second, always 0 to 999. For
        // example, 12345 gives 345.
        return (CurrentTime - (CurrentTime / 1000) * 1000);
    }


    public static String ms2s(long ms) {
        // The remainder is not zero-padded: 1005 ms gives "1:5", and 61250 gives "61:250".
        String s = ms / 1000 + ":" + ms % 1000;
        return s;
    }

    public static long dateToTime(String time) {
        SimpleDateFormat sdf;
        // Locale.CHINA only affects format symbols. Parsing uses the default time zone, and the
        // result is in seconds, whereas date2TimeStamp returns milliseconds.
        sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String d = null;
        try {
            Date date = sdf.parse(time);
            long l = date.getTime();
            String str = String.valueOf(l);
            // For a 13-digit millisecond value the first 10 digits are whole seconds. Only
            // ParseException is caught, and it yields 0.
            d = str.substring(0, 10);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d == null ? 0 : Long.parseLong(d);
    }


    public static int getYear(long l) {
        // Takes epoch seconds. The first two characters of getDisplayDate's output are the
        // two-digit year, so a year ending in 07 returns 7.
        String str = getDisplayDate(l * 1000);
        String s = str.substring(0, 2);
        return Integer.valueOf(s);

    }

    public static int getMonth(long month) {
        // Takes epoch seconds. Calendar.MONTH starts at 0, so adding 1 gives 1 to 12.
        Date date = new Date(month * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH) + 1;

    }

    public static int getDay(long day) {

        // Takes epoch seconds and returns the local day of month, 1 to 31.
        Date date = new Date(day * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);

    }

    public static int getHour(long time) {
        // Takes epoch seconds and returns the local hour, 0 to 23.
        Date date = new Date(time * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);

    }

    public static int getMinute(long time) {
        // Takes epoch seconds and returns the local minute, 0 to 59.
        Date date = new Date(time * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MINUTE);

    }

    public static int getSecond(long time) {
        // Takes epoch seconds and returns the second, 0 to 59.
        Date date = new Date(time * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.SECOND);

    }

    public static void installApk(Context context, Uri uri) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer. The read grant lets the
        // installer open a content URI owned by this app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }


    /**
     * byte(字节)根据长度转成string
     *
     * @param bytes 字节数组
     * @return 16进制字串
     **/
    public static String bytesToHexString(byte[] bytes) {

        StringBuilder buf = new StringBuilder("");
        // Null or empty input returns null, not an empty string.
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                int offset = bytes[i];
                // Maps the signed byte to 0 to 255, so -1 becomes 255 and prints "ff".
                if (offset < 0) {
                    offset += 256;
                }
                String s = Integer.toHexString(offset);
                // Values below 16 get a leading zero, so 10 gives "0a".
                if (s.length() < 2) {
                    buf.append(0);
                }
                buf.append(s);
            }
            return buf.toString();
        }
        return null;

    }

    //ascii String to ascii string
    public static String AsciiStringToString(String content) {
        String result = "";
        // Each pair of hex characters becomes one char, so "4142" gives "AB". An odd trailing
        // character is ignored, and null input throws.
        int max = content.length() / 2;
        for (int i = 0; i < max; i++) {
            int value = hexStringToAlgorism(content.substring(i * 2, i * 2 + 2));
            char c = (char) value;
            result += String.valueOf(c);
        }
        return result;
    }

    // ascii int to ascii string
    public static String AsciiIntToString(int val) {

        String result = "";
        byte[] bytes = String.valueOf(val).getBytes();
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            // The code of each decimal digit character is raised by 0x30. For 12, the bytes 0x31
            // and 0x32 become chars with codes 0x61 and 0x62.
            char c = (char) (bytes[i] + 0x30);
            result += String.valueOf(c);
        }
        return result;
    }

    //Hex String to Algorism
    public static int hexStringToAlgorism(String hex) {
        hex = hex.toUpperCase();
        int max = hex.length();
        int result = 0;
        // Walks the string from its last character, giving each digit weight 16 to the power of
        // its position from the right. "1F" gives 15 + 1×16 = 31.
        for (int i = max; i > 0; i--) {
            char c = hex.charAt(i - 1);
            int algorism = 0;
            if (c >= '0' && c <= '9') {
                algorism = c - '0';
            } else {
                // Letters map through c - 55, so 'A' to 'F' become 10 to 15. Other characters
                // produce digit values outside 0 to 15 without any error.
                algorism = c - 55;
            }
            // The compound assignment casts the double sum back to int on each step.
            result += Math.pow(16, max - i) * algorism;
        }
        return result;
    }

    /**
     * 判断当前是否是白天
     *
     * @return boolean
     */
    public static boolean inDaytime() {
        Date qdate = new Date();
        // Hours 5 through 22 inclusive count as day, so this stays true until 22:59 local time.
        return (qdate.getHours() >= 5 && qdate.getHours() <= 22);
    }

    public static boolean doStartApplicationWithPackageName(Context context, String packagename) {
        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        PackageInfo packageinfo = null;
        try {
            // A package that is not installed leaves packageinfo null, and the method returns
            // false.
            packageinfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return false;
        }
        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        // 通过getPackageManager()的queryIntentActivities方法遍历
        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> resolveinfoList = pManager.queryIntentActivities(resolveIntent, 0);

        // When several launcher activities match, the first one returned is started. No launcher
        // activity means false.
        ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packageName = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName, className);

            intent.setComponent(cn);
            // NEW_TASK is needed when the context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * 当前日期是否是春节的问题
     *
     * @return boolean
     */
    public static boolean isNewYear() {
        Date location_time = new Date();
        // Returns true only within a fixed span of days in one hard-coded year. Every other year
        // gives false.
        if (1900 + location_time.getYear() == 2015) {
            if ((1 + location_time.getMonth() == 2 && location_time.getDate() >= 15) || (1 + location_time.getMonth() == 3 && location_time.getDate() <= 5)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }


    public static long date2TimeStamp(String date_str, String format) {
        try {
            // Uses the default locale and time zone and returns milliseconds. Any failure,
            // including a null string or a bad pattern, returns 0, which cannot be told apart from
            // the epoch itself.
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.parse(date_str).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * 合并
     *
     * @param byte1
     * @param byte2
     * @return
     */
    public static byte[] byteMerger(byte[] byte1, byte[] byte2) {
        // When one argument is null, the other array itself is returned, not a copy. Two nulls
        // give null.
        if (byte1 == null)
            return byte2;
        if (byte2 == null)
            return byte1;
        byte[] byte3 = new byte[byte1.length + byte2.length];
        System.arraycopy(byte1, 0, byte3, 0, byte1.length);
        System.arraycopy(byte2, 0, byte3, byte1.length, byte2.length);
        return byte3;
    }

    /**
     * 相减
     *
     * @param byte1
     * @param byte2
     * @return
     */
    public static byte[] byteSub(byte[] byte1, byte[] byte2) {
        if (byte1 == null)
            return null;
        if (byte2 == null)
            return byte1;

        // Drops the first byte2.length bytes of byte1 without comparing their contents. A 5-byte
        // and a 2-byte array give the last 3 bytes. If byte2 is longer than byte1, the array size
        // is negative and construction throws.
        byte[] byte3 = new byte[byte1.length - byte2.length];

        System.arraycopy(byte1, byte2.length, byte3, 0, byte3.length);
        return byte3;
    }


    public boolean isAppForground(Context mContext) {
        // Unlike the static helpers, this needs an instance. An empty task list returns true here,
        // while isApplicationForeground returns false in that case.
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * true 顶在最前面
     */

    public static boolean isRunningForeground(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Expects at least one running task, because get(0) is called without a size check.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        return (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(mContext.getPackageName()));
    }

    /**
     * 判断当前的界面是否在最前端
     *
     * @param context
     * @param activityName
     * @return true
     */
    public static boolean activityIsForeground(Context context, String activityName) {
        String nativeActivityName = null;
        // A null context or empty name returns false. The comparison uses the top activity's fully
        // qualified class name.
        if (context == null || TextUtils.isEmpty(activityName)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            nativeActivityName = cpn.getClassName();
        }
        return activityName.equals(nativeActivityName);

    }


    /**
     * 判断某个Service是否存在
     *
     * @param mContext
     * @param mService
     * @return
     */
    public static boolean threadIsWork(Context mContext, String mService) {
        boolean nativeThread = false;
        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 40 running services are examined. A matching service beyond that limit is
        // reported as not running.
        List<RunningServiceInfo> list = mActivityManager
                .getRunningServices(40);
        // An empty list returns false, and so does a list with no exact class-name match.
        if (list.size() <= 0) {
            return nativeThread;
        } else {

            for (int i = 0; i < list.size(); i++) {
                RunningServiceInfo serviceInfo = list.get(i);
                ComponentName serviceName = serviceInfo.service;
                if (serviceName.getClassName().toString()
                        .equals(mService)) {
                    nativeThread = true;
                    break;
                }
            }
            return nativeThread;
        }
    }

    public static String getRandomPwd() {
        // Always returns six characters, each digit from 0 to 9, with leading zeros kept, for
        // example "048213".
        int pwdLength=6;
        int[] pwd=new int[pwdLength];
        String passStr="";
        for(int i=0;i<pwdLength;i++){
            // A new SecureRandom instance is created for every digit.
            int num=new SecureRandom().nextInt(10);
            passStr=passStr+String.valueOf(num);
            pwd[i]=num;
        }
        return passStr;
    }


    public static int compareVersion(String version1, String version2) {

        // A null argument returns -1, so callers that test c >= 0 treat it as too old.
        if (version1 == null || version2 == null) {
            return -1;
        }

        String[] vals1 = version1.split("\\.");
        String[] vals2 = version2.split("\\.");
        int i = 0;
        // set index to first non-equal ordinal or length of shortest version string
        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }
        // compare first non-equal ordinal number
        if (i < vals1.length && i < vals2.length) {
            // Numeric components are compared without parsing: a longer digit string counts as
            // larger, and equal lengths compare as text. So "1.2.10" against "1.2.9" is positive,
            // while "1.02" against "1.1" compares "02" with "1" and is positive.
            int diff = vals1[i].length() - vals2[i].length();
            if (diff != 0) {//当位数不一样时，那么位数长的数字较大
                return diff;
            }

            return vals1[i].compareTo(vals2[i]);
        } else {
            // When one version is a prefix of the other, the one with more components wins, so
            // "1.3" against "1.3.0" returns -1. Only the sign of the result is meaningful.
            return vals1.length - vals2.length;
        }
    }


    /**
     * 判断是否使用新协议
     *
     * @param lockerInfo 锁信息（型号 model，版本 app_version）
     * @return 0:旧协议        0x01:新协议        0x02:DSL-C09、TFPL801使用的协议
     */
    public static int getIsUseNewProtocol(LockerInfo lockerInfo) {
        // A null lockerInfo returns 0.
        if (lockerInfo != null) {
            // This overload recognises the same models as the String overload.
            if (TextUtils.equals(lockerInfo.getModelName(), "DSL-C05")) {

                // DSL-C05 firmware at or above the threshold gives 0x01, anything below gives 0.
                int c = compareVersion(lockerInfo.getApp_version().toString(), "2.4.0.0");
                if (c >= 0) {
                    return 0x01;
                } else {
                    return 0;
                }

            } else if (TextUtils.equals(lockerInfo.getModelName(), "DSL-C07A")) {

                int c = compareVersion(lockerInfo.getApp_version().toString(), "1.3.0.0");
                if (c >= 0) {
                    return 0x01;
                } else {
                    return 0;
                }

            } else if (TextUtils.equals(lockerInfo.getModelName(), "DSL-C09") ||
                    TextUtils.equals(lockerInfo.getModelName(), "TFPL801") ||
                    TextUtils.equals(lockerInfo.getModelName(), "PFPL802") ||
                    TextUtils.equals(lockerInfo.getModelName(), "PFPL803") ||
                    TextUtils.equals(lockerInfo.getModelName(), "PFPL905")) {
                // These models return 0x02 without reading the version at all.
                return 0x02;
            }
        }

        return 0;
    }


    public static int getIsUseNewProtocol(String lock_model, String app_version) {
        // An empty model or version returns 0, even for the 0x02 models. The LockerInfo overload
        // does not need a version for those models.
        if (TextUtils.isEmpty(lock_model) || TextUtils.isEmpty(app_version)) {
            return 0;
        }

        if (TextUtils.equals(lock_model, "DSL-C05")) {
            int c = compareVersion(app_version, "2.4.0.0");
            if (c >= 0) {
                return 0x01;
            } else {
                return 0;
            }

        } else if (TextUtils.equals(lock_model, "DSL-C07A")) {
            int c = compareVersion(app_version, "1.3.0.0");
            if (c >= 0) {
                return 0x01;
            } else {
                return 0;
            }

        } else if (TextUtils.equals(lock_model, "DSL-C09") ||
                TextUtils.equals(lock_model, "TFPL801") ||
                TextUtils.equals(lock_model, "PFPL802") ||
                TextUtils.equals(lock_model, "PFPL803") ||
                TextUtils.equals(lock_model, "PFPL905")) {
            return 0x02;
        } else {
            return 0;
        }
    }

    /**
     * 判断是否使用新的添加指纹流程
     *
     * @param lock_model
     * @param app_version
     * @return
     */
    public static boolean IsUseAddFpNewProcess(String lock_model, String app_version) {
        boolean IsUseNewProcess;
        if (TextUtils.isEmpty(lock_model) || TextUtils.isEmpty(app_version)) {
            return false;
        }

        if (TextUtils.equals(lock_model, "DSL-C05")) {
            int c = compareVersion(app_version, "2.6.0.0");
            if (c >= 0) {
                IsUseNewProcess = true;
            } else {
                IsUseNewProcess = false;
            }

        } else if (TextUtils.equals(lock_model, "DSL-C07A")) {
            int c = compareVersion(app_version, "1.3.1.0");
            if (c >= 0) {
                IsUseNewProcess = true;
            } else {
                IsUseNewProcess = false;
            }

        } else if (TextUtils.equals(lock_model, "DSL-C09")) {
            // DSL-C09 always uses the new process, whatever its version.
            IsUseNewProcess = true;
        } else if (TextUtils.equals(lock_model, "TFPL801")) {
            int c = compareVersion(app_version, "1.0.0.0");
            IsUseNewProcess = c >= 0;
        } else if (TextUtils.equals(lock_model, "PFPL802")) {
            int c = compareVersion(app_version, "1.0.0.0");
            IsUseNewProcess = c >= 0;
        } else if (TextUtils.equals(lock_model, "PFPL803")) {
            int c = compareVersion(app_version, "1.0.0.0");
            IsUseNewProcess = c >= 0;
        } else if (TextUtils.equals(lock_model, "PFPL905")) {
            int c = compareVersion(app_version, "1.0.0.0");
            IsUseNewProcess = c >= 0;
        } else {
            IsUseNewProcess = false;
        }

        return IsUseNewProcess;
    }

    public static String getConnectLockMac(String mac) {
        // Null or empty input returns null.
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        // Reads two-character pairs from the end and joins them with colons, reversing the pair
        // order: "AABBCCDDEEFF" gives "FF:EE:DD:CC:BB:AA".
        int currentIndex = mac.length();
        int total = mac.length() / 2;

        StringBuilder connectMac = new StringBuilder();
        for (int i = 0; i < total; i++) {
            int minusIndex = currentIndex - 2;
            String smallMac = mac.substring(minusIndex, currentIndex);
            connectMac.append(smallMac);
            // Stopping when the start of the string is reached keeps a trailing colon off an
            // even-length input.
            if (minusIndex == 0) {
                break;
            } else {
                connectMac.append(":");
                currentIndex = minusIndex;
            }
        }
        String lastMac = connectMac.toString();
        return lastMac;
    }


    public static boolean isShowLockBleOta(String lock_model, String app_version) {
        // An empty model or version returns false.
        if (TextUtils.isEmpty(lock_model) || TextUtils.isEmpty(app_version)) {
            return false;
        }

        if (TextUtils.equals(lock_model, "DSL-C05")) {
            int c = compareVersion(app_version, "2.7.3.0");
            return c >= 0;

        } else if (TextUtils.equals(lock_model, "DSL-C07A")) {
            int c = compareVersion(app_version, "1.4.0.0");
            return c >= 0;

        } else if (TextUtils.equals(lock_model, "DSL-C09")) {
            return true;
        } else if (TextUtils.equals(lock_model, "TFPL801")) {
            int c = compareVersion(app_version, "1.0.0.0");
            return c >= 0;
        } else if (TextUtils.equals(lock_model, "PFPL802")) {
            int c = compareVersion(app_version, "1.0.0.0");
            return c >= 0;
        } else if (TextUtils.equals(lock_model, "PFPL803")) {
            int c = compareVersion(app_version, "1.0.0.0");
            return c >= 0;
        } else if (TextUtils.equals(lock_model, "PFPL905")) {
            int c = compareVersion(app_version, "1.0.0.0");
            return c >= 0;
        } else {
            return false;
        }
    }


}
