/*
 * Handles a notification broadcast that carries a video time and a device uuid, and decides which
 * screen to open. If the app is reported not alive, it relaunches the app's launcher activity; if
 * the app is alive but no login info is stored, it opens the startup screen. Otherwise it asks the
 * server whether the video was updated and, from the answer, opens the main screen with either the
 * detail or the album activity stacked on top.
 */
package com.norbetro.valtetro.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.ui.activity.CatCameraAlbumActivity;
import com.norbetro.valtetro.ui.activity.CatCameraDetailActivity;
import com.norbetro.valtetro.ui.activity.MainActivity;
import com.norbetro.valtetro.ui.activity.StartupActivity;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;

import java.util.List;

/**
 * 广播接收通知
 */
public class NotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        MyLogger.ddLog(TAG).e("received broadcastreceiver");
        // Either extra may be null; both are only forwarded to the request and to the opened
        // activity.
        final String video_time = intent.getStringExtra("video_time");
        final String uuid = intent.getStringExtra("uuid");
        boolean isAppForeGround = DingUtils.isAppAlive(context, "com.norbetro.valtetro");
        if (!isAppForeGround) {
            MyLogger.ddLog(TAG).i("NotificationReceiver the app process is dead");
            // Starting an activity from a receiver context requires FLAG_ACTIVITY_NEW_TASK; the
            // uuid and video time are not passed on in this branch.
            Intent intent1 = context.getPackageManager().getLaunchIntentForPackage("com.norbetro.valtetro");
            intent1.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        } else {
            MyLogger.ddLog(TAG).i("NotificationReceiver the app process is alive");

            // An empty stored login string is taken to mean logged out.
            String loginInfo = (String) SPUtil.getInstance(context).get("loginInfo", "");
            if (TextUtils.isEmpty(loginInfo)) {
                Intent intent1 = new Intent(context, StartupActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            } else {
                // The request adds the notification's video time and uuid to the common
                // parameters.
                RequestParams tparams = HttpManager.getGeneralParam(context, "/api/ddm/v1/check_vidoe_is_update");
                tparams.put("video_time",video_time);
                tparams.put("uuid",uuid);
                GlobalParam.gHttpMethod.peepholeCheckVideoUpdate(context, tparams, new HttpInterface.GeneralCallback() {
                            @Override
                            public void onSuccess(Object... objects) {
                                // objects[1] is expected to hold an Integer; 1 opens the detail
                                // screen, 2 the album screen, and any other value opens nothing.
                                int is_update = (int) objects[1];
                                MyLogger.ddLog(TAG).e("is_update:"+is_update);
                                if (is_update == 1){
                                    // startActivities builds a back stack with the main screen at
                                    // the bottom and the chosen screen on top, so Back returns to
                                    // the main screen; only the first intent needs NEW_TASK.
                                    Intent intent1 = new Intent(context, MainActivity.class);
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    Intent intent2 = new Intent(context, CatCameraDetailActivity.class);
                                    intent2.putExtra("uuid",uuid);

                                    Intent[] intents = {intent1, intent2};
                                    context.startActivities(intents);
                                }else if (is_update == 2){
                                    Intent intent1 = new Intent(context, MainActivity.class);
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    Intent intent2 = new Intent(context, CatCameraAlbumActivity.class);
                                    intent2.putExtra("uuid",uuid);

                                    Intent[] intents = {intent1, intent2};
                                    context.startActivities(intents);
                                }
                            }
                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                // A failed or rejected check falls back to the detail screen, the
                                // same as answer 1.
                                Intent intent1 = new Intent(context, MainActivity.class);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                Intent intent2 = new Intent(context, CatCameraDetailActivity.class);
                                intent2.putExtra("uuid",uuid);

                                Intent[] intents = {intent1, intent2};
                                context.startActivities(intents);
                            }

                            @Override
                            public void onWrong(int wrongCode, String wrongMsg) {
                                Intent intent1 = new Intent(context, MainActivity.class);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                Intent intent2 = new Intent(context, CatCameraDetailActivity.class);
                                intent2.putExtra("uuid",uuid);

                                Intent[] intents = {intent1, intent2};
                                context.startActivities(intents);
                            }
                        });

            }
        }

    }

    /**
     * Returns true only when a running process whose name equals pkgName has foreground
     * importance; a background process counts as not alive.
     */
    public boolean isAlive(Context context, String pkgName){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos) {
            if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                if(appProcess.processName.equals(pkgName)){
                    return true;
                }
            }
        }
        return false;
    }
}
