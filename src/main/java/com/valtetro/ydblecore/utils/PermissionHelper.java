/*
 * Checks Android runtime permissions and asks the system for any that are missing, under
 * REQ_PERMISSION_CODE. The activity must forward its permission result to
 * onRequestPermissionsResult. That method matches the same code, builds a map from each permission
 * to its grant result, and tells the listener whether every entry was granted. On API levels below
 * 23, or with a null or empty list, checkPermission reports true without asking.
 */
package com.valtetro.ydblecore.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionHelper {

    /**
     * Ties the request to its callback: results that arrive with any other request code are
     * ignored.
     */
    public static final int REQ_PERMISSION_CODE = 0x12;

    /**
     * 检查权限
     *
     * @param context     上下文
     * @param permissions 权限
     * @return true-有权限, false-无权限
     */
    public static boolean checkPermission(Activity context, String[] permissions) {
        // Runtime checks apply only from API 23; older systems grant permissions at install time,
        // so true is returned.
        if (Build.VERSION.SDK_INT >= 23 && permissions != null && permissions.length > 0) {
            // 检测没有授权的权限
            List<String> noAuthPermissions = new ArrayList<>();
            for (String permission : permissions) {
                int noPermission = ActivityCompat.checkSelfPermission(context, permission);
                if (noPermission == PackageManager.PERMISSION_DENIED) {
                    noAuthPermissions.add(permission);
                }
            }
            if (noAuthPermissions.size() > 0) {
                // False here means the request is pending, not refused. The user's answer arrives
                // later through onRequestPermissionsResult.
                ActivityCompat.requestPermissions(context, noAuthPermissions.toArray(new String[noAuthPermissions.size()]), REQ_PERMISSION_CODE);
                return false;
            } else return true;
        } else {
            return true;
        }
    }

    /**
     * 请求权限的回调方法
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 授权结果
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, OnPermissionHandleOverListener listener) {
        switch (requestCode) {
            case REQ_PERMISSION_CODE: {
                boolean handleOver = true;

                Map<String, Integer> authResultMap = new HashMap<>();
                // Bounding by the shorter array keeps indexing in range if the two arrays differ
                // in length. Empty arrays leave handleOver true and the map empty.
                for (int i = 0, len = Math.min(permissions.length, grantResults.length); i < len; ++i) {
                    authResultMap.put(permissions[i], grantResults[i]);
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        handleOver = false;
                    }
                }
                // The listener is optional. A null listener means the result is computed and then
                // dropped.
                if (listener != null) {
                    listener.onHandleOver(handleOver, authResultMap);
                }
            }
            break;
        }
    }


    /**
     * 权限授权处理完成的监听器
     */
    public interface OnPermissionHandleOverListener {
        /**
         * 处理完毕 有拒绝授权的权限为处理未通过
         *
         * @param result 处理结果，true：全授权通过，false：有拒绝授权的项
         * @param item   具体授权项 <授权项，授权结果>
         *               注：授权结果: PackageManager.PERMISSION_DENIED(拒绝) or PackageManager.PERMISSION_GRANTED(通过)
         */
        void onHandleOver(boolean result, Map<String, Integer> item);
    }
}
