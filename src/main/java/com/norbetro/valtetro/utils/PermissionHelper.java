package com.norbetro.valtetro.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Runtime permissions: checkPermission, onRequestPermissionsResult and OnPermissionHandleOverListener
 * are those of com.valtetro.rnsdk.utils.PermissionHelper.
 */
public class PermissionHelper extends com.valtetro.rnsdk.utils.PermissionHelper {

    /** For each permission, whether it is granted now (asks the user nothing). */
    public static Map<String, Boolean> getPermissionState(Context context, String[] permissions) {
        Map<String, Boolean> states = new HashMap<>();
        if (permissions == null) {
            return states;
        }
        for (String permission : permissions) {
            states.put(permission, ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
        }
        return states;
    }
}
