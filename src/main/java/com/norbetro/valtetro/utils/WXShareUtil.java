package com.norbetro.valtetro.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Sharing a local file to WeChat through its own share screen.
 */
public class WXShareUtil {

    public static final String WX_PACKAGE = "com.tencent.mm";
    private static final String WX_SHARE_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String FILE_PROVIDER = "com.lockin.valtetro.fileprovider";

    /** True when WeChat is installed. */
    public static boolean existWXApk(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** An intent that sends the file at path (video or image, by its name) to a WeChat chat. */
    public static Intent getGoToWXShareIntent(Context context, String path) {
        File file = new File(path);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, FILE_PROVIDER, file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName(WX_PACKAGE, WX_SHARE_UI));
        String lower = path.toLowerCase();
        intent.setType(lower.endsWith(".jpg") || lower.endsWith(".png") || lower.endsWith(".jpeg") ? "image/*" : "video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
