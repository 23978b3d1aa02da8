/*
 * Requests runtime permissions and then collects the answer. checkPermission asks the system only
 * for the permissions still denied and tags that request with REQ_PERMISSION_CODE. The activity
 * must later pass its own onRequestPermissionsResult arguments to this class's
 * onRequestPermissionsResult. That method ignores any other request code and tells a listener
 * whether every returned permission was granted, along with a map of each permission to its
 * result.
 */
package com.valtetro.rnsdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionHelper {


    public static final int REQ_PERMISSION_CODE = 0b0010010;

    /**
     * Returns true when no request is needed: the input is null or empty, or every listed
     * permission is already granted. Returns false right after starting a request, so the caller
     * must wait for the result callback before relying on the permissions.
     */
    public static boolean checkPermission(Activity context, String[] needPers) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 如果是Android6.0以下的机器，默认在安装时获得了所有权限，可以直接调用SDK
            if (needPers != null && needPers.length > 0) {
                List<String> permissions = new ArrayList<>();
                for (String per : needPers) {
                    int checkPermissions = ActivityCompat.checkSelfPermission(context, per);
                    if (checkPermissions == PackageManager.PERMISSION_DENIED) {
                        permissions.add(per);
                    }
                }
                if (permissions.size() > 0) {
                    ActivityCompat.requestPermissions(context, permissions.toArray(new String[permissions.size()]), REQ_PERMISSION_CODE);
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }


    /**
     * 需要在Activity的回调函数中调用此方法  {@link Activity#onRequestPermissionsResult(int, String[], int[])}
     *
     * @param requestCode  请求码
     * @param permissions  请求的权限
     * @param grantResults 返回的授权结果
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, final OnPermissionHandleOverListener onHandleOverListener) {
        switch (requestCode) {
            case REQ_PERMISSION_CODE:
                boolean result = true;
                Map<String, Integer> permissionMap = new HashMap<>();
                // Names are paired with results only up to the shorter array, so unmatched extra
                // entries are dropped. With empty arrays the listener still receives true and an
                // empty map.
                for (int i = 0, length = Math.min(permissions.length, grantResults.length); i < length; i++) {
                    permissionMap.put(permissions[i], grantResults[i]);
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        result = false;
                    }
                }
                if (onHandleOverListener != null)
                    onHandleOverListener.onHandleOver(result, permissionMap);
                break;
        }
    }

    public interface OnPermissionHandleOverListener {
        void onHandleOver(boolean hasAllPerm, Map<String, Integer> permResultMap);
    }


}
