/*
 * Posts the app's status-bar notifications: plain title and content alerts, alerts tied to a
 * device uuid, and camera event alerts that carry a downloaded picture. Each entry point picks a
 * target activity and wraps it in a PendingIntent whose flags depend on the SDK level. It then
 * posts through NotificationManager directly or hands the intent to
 * NotificationUtils.sendNotification. createNotification dispatches by SDK level and device model
 * to one of the two picture builders. Those builders post only after ImageLoader reports that the
 * image has loaded or failed. Login state is read from the "loginInfo" preference, and an empty
 * value means the user is not logged in.
 */
package com.norbetro.valtetro.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.model.CatCameraInfo;
import com.valtetro.ydservice.model.PPInfo;
import com.valtetro.ydservice.model.UserInfoBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.Manager.PrivacyManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.newui.SplashActivity;
import com.norbetro.valtetro.ui.activity.CatCameraDetailActivity;
import com.norbetro.valtetro.ui.activity.MainActivity;
import com.norbetro.valtetro.ui.activity.StartupActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.List;

public class DingNotifyUtils {
    static PendingIntent pintent;

    /**
     * The target depends on two checks: whether DingUtils reports the app package alive, and, if
     * so, whether a login string is stored. A stored login opens MainActivity, an empty one opens
     * StartupActivity, and a dead process restarts the app from its launcher intent.
     */
    public static void showNormalNotify(Context ctx, String title, String content) {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean isAppAlive = DingUtils.isAppAlive(ctx, "com.norbetro.valtetro");
        Intent intent;
        PendingIntent pintent = null;
        if (isAppAlive) {
            MyLogger.ddLog("showNormalNotify").i("NotificationReceiver the app process is alive");
            String loginInfo = (String) com.norbetro.ydbleapi.util.SPUtil.getInstance(ctx).get("loginInfo", "");
            if (TextUtils.isEmpty(loginInfo)) {
                // 如果key对应的value为空
                intent = new Intent(ctx, StartupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // 在SDK 31+ 一定要指定FLAG_IMMUTABLE 或 FLAG_MUTABLE 标识符
                    pintent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    // Before Android 12, FLAG_CANCEL_CURRENT cancels any existing PendingIntent
                    // that has request code 0 and an equal intent, then creates a new one. Any
                    // earlier notification holding the old one loses its tap action.
                    pintent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                }
            } else {
                // 如果key对应的value不为空
                intent = new Intent(ctx, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // 在SDK 31+ 一定要指定FLAG_IMMUTABLE 或 FLAG_MUTABLE 标识符
                    pintent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pintent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                }
            }
        } else {
            MyLogger.ddLog("showNormalNotify").i("NotificationReceiver the app process is dead");
            // 手机端的所有页面（activity）正常启动
            PackageManager pm = ctx.getPackageManager();
            // The launcher intent with RESET_TASK_IF_NEEDED starts the app from its normal entry
            // point, as a launcher tap would.
            intent = pm.getLaunchIntentForPackage("com.norbetro.valtetro");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // 在SDK 31+ 一定要指定FLAG_IMMUTABLE 或 FLAG_MUTABLE 标识符
                pintent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pintent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            }
        }
        MyLogger.ddLog("showNormalNotify").i("Build.VERSION.SDK_INT :" + Build.VERSION.SDK_INT);
        // This legacy path runs only on API level 11 and below; every later release goes through
        // NotificationUtils.
        if (Build.VERSION.SDK_INT <= 11) {
            Notification notification = new Notification.Builder(ctx)
                    .setSmallIcon(R.mipmap.valtetro_icon)
                    .setContentText(content)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setContentIntent(pintent)
                    .getNotification();
            //默认声音 呼吸灯 震动效果 当可自定义
            notification.defaults = Notification.DEFAULT_ALL;
            // The id is the current time in milliseconds cut to its low 32 bits, so each call
            // usually gets its own id and does not replace an earlier notification.
            long date = Calendar.getInstance().getTimeInMillis();
            manager.notify((int) date, notification);
        } else {
            // An empty string is passed as the image argument, so this notification carries no
            // picture.
            NotificationUtils manager2 = new NotificationUtils(ctx);
            manager2.sendNotification(ctx, title, content, "", pintent);
        }

    }

    /**
     * Both login states open SplashActivity. When a login is stored, this method parses it into
     * GlobalParam.mUserInfo and stores the uuid under a key derived from the user's phone.
     */
    public static void showNewPlatformNotify(Context ctx, String title, String content, String uuid, String message) {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        final PendingIntent[] pintent = {null};
        Intent intent;

        MyLogger.ddLog("showNewPlatformNotify").i("NotificationReceiver the app process is alive");
        String loginInfo = (String) SPUtil.getInstance(ctx).get("loginInfo", "");
        // PendingIntents match on request code as well as intent. A time-based request code gives
        // each notification its own PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite the
        // tap intent of an earlier notification.
        int requestId = (int) System.currentTimeMillis();
        if (TextUtils.isEmpty(loginInfo)) {
            // 如果key对应的value为空
            intent = new Intent(ctx, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // 在SDK 31+ 一定要指定FLAG_IMMUTABLE 或 FLAG_MUTABLE 标识符
                pintent[0] = PendingIntent.getActivity(ctx, requestId, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pintent[0] = PendingIntent.getActivity(ctx, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } else {
            // 如果key对应的value不为空
            GlobalParam.mUserInfo = GlobalParam.mGson.fromJson(loginInfo, UserInfoBean.class);
            // Example: for phone 13800000000 the key is "13800000000_FIRST_PLUGIN_DEVICE_UUID". A
            // later call overwrites the stored uuid.
            SPUtil.getInstance(ctx).put(GlobalParam.mUserInfo.getPhone() + "_FIRST_PLUGIN_DEVICE_UUID", uuid);
            intent = new Intent(ctx, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // 在SDK 31+ 一定要指定FLAG_IMMUTABLE 或 FLAG_MUTABLE 标识符
                pintent[0] = PendingIntent.getActivity(ctx, requestId, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pintent[0] = PendingIntent.getActivity(ctx, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
        MyLogger.ddLog("showNewPlatformNotify").i("Build.VERSION.SDK_INT :" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT <= 11) {
            Notification notification = new Notification.Builder(ctx)
                    .setSmallIcon(R.mipmap.valtetro_icon)
                    .setContentText(content)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setContentIntent(pintent[0])
                    .getNotification();
            //默认声音 呼吸灯 震动效果 当可自定义
            notification.defaults = Notification.DEFAULT_ALL;
            long date = Calendar.getInstance().getTimeInMillis();
            manager.notify((int) date, notification);
        } else {
            NotificationUtils manager2 = new NotificationUtils(ctx);
            manager2.sendNotification(ctx, title, content, "", pintent[0]);
        }

    }

    /**
     * In this overload the caller supplies the tap intent, the notification id and the defaults
     * bitmask. Request code 0 with FLAG_CANCEL_CURRENT means a later call with an equal intent
     * cancels this notification's tap action.
     */
    public static void showNormalNotify(Context ctx, String title, String content, int notifyId, Intent intent, int soundType) {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 6.0 and later also get FLAG_IMMUTABLE, so the system cannot fill in the wrapped
        // intent.
        PendingIntent pintent = PendingIntent.getActivity(ctx, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = null;
        // 与NotificationUtils相同的通知渠道，Android 8.0起没有渠道的通知不显示
        new NotificationUtils(ctx).createChannel();
        if (Build.VERSION.SDK_INT >= 11) {
            // From Android 8.0 the builder is bound to NotificationUtils.CHANNEL_ID, the channel
            // created just above; earlier releases use the channel-less constructor.
            notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(ctx, NotificationUtils.CHANNEL_ID) : new Notification.Builder(ctx))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(content)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setContentIntent(pintent)
                    .getNotification();
        } else {
            // This pre-API-11 path puts content in the title and sets neither the title argument
            // nor a tap intent. Only tickerText below carries the title.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
            builder
                    .setContentTitle(content)
                    .setSmallIcon(R.mipmap.ic_launcher);
            Resources res = ctx.getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);
            builder.setLargeIcon(bitmap);
            notification = builder.build();
        }
        // soundType is used as the Notification.DEFAULT_* bitmask, for example DEFAULT_SOUND |
        // DEFAULT_VIBRATE; from Android 8.0 the channel's settings take its place.
        notification.defaults = soundType;
        notification.tickerText = title;
        // Posting again with the same notifyId replaces the earlier notification instead of adding
        // a new one.
        manager.notify(notifyId, notification);
    }


    /**
     * Builds the notification for a camera event. On Android 8.0 and later, whether it opens the
     * camera detail screen or MainActivity depends on a privacy check for matching cat cameras.
     * Older releases choose between a custom layout and big-picture style.
     */
    public static void createNotification(final Context context, String title, String message, final String img_url, String video_time, final String deviceId) {
        MyLogger.ddLog("createNotification").d("NotificationReceiver createNotification SDK:" + Build.VERSION.SDK_INT + ", " + !StatusBarCompat.getDeviceModel().contains("MI"));

        if (Build.VERSION.SDK_INT >= 26) { //android8.0上的单独处理方式
            final NotificationUtils notificationUtils = new NotificationUtils(context);
            // The parameters are not final, so they are copied into finals that the privacy
            // callback below can capture.
            final String title1 = title;
            final String message1 = message;
            final String img_url1 = img_url;
            final String uuid = deviceId;
            // When deviceId matches a cat camera, the notification is sent only from the
            // privacy-check callback, and the return below keeps the default notification from
            // also being sent. If onWrong fires, the notification opens MainActivity. Only the first
            // matching camera is checked, and a camera with a null uuid throws here.
            List<CatCameraInfo> catCameras = DeviceInfoManager.getInstance(context).getCatCameras();
            if (catCameras != null && catCameras.size() > 0) {
                for (CatCameraInfo catCameraInfo : catCameras) {
                    if (catCameraInfo.getUuid().equals(deviceId)) {
                        PrivacyManager.getInstance().checkAppPrivacy(context, "40", catCameraInfo.getSn(), catCameraInfo.getModel(), "", new PrivacyManager.Callback() {
                            @Override
                            public void onResult(String status, PPInfo ppInfo) {
                                PendingIntent pendingIntent = null;
                                // Only the exact status "false" opens the camera detail screen.
                                // Any other status opens MainActivity and passes the PPInfo along
                                // as the "ppInfo" extra.
                                if (status.equals("false")){
                                    Intent intent = new Intent(context, CatCameraDetailActivity.class);
                                    intent.putExtra("uuid", uuid);
                                    // Each callback branch uses a time-based request code, so
                                    // every event keeps its own tap intent.
                                    pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                    notificationUtils.sendNotification(context, title1, message1, img_url1, pendingIntent);

                                }else {
                                    Intent intent = new Intent(context, MainActivity.class);
                                    intent.putExtra("uuid", uuid);
                                    intent.putExtra("ppInfo", ppInfo);
                                    pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                    notificationUtils.sendNotification(context, title1, message1, img_url1, pendingIntent);

                                }
                            }

                            @Override
                            public void onWrong() {
                                Intent intent = new Intent(context, MainActivity.class);
                                intent.putExtra("uuid", uuid);
                                notificationUtils.sendNotification(context, title1, message1, img_url1, PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                            }
                        });
                        return ;
                    }
                }
            }
                // This runs only when no cat camera matched deviceId, including when the list is
                // null or empty. The notification then opens the camera detail screen directly,
                // with no privacy check.
                Intent intent = new Intent(context, CatCameraDetailActivity.class);
                intent.putExtra("uuid", deviceId);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notificationUtils.sendNotification(context, title, message, img_url, pendingIntent);

        } else if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 26) { //andriod4.1至android8.0之间
            // From Android 4.1 up to but not including 8.0, a device model string containing "MI"
            // gets the custom-layout notification, and all other models get big-picture style.
            if (StatusBarCompat.getDeviceModel().contains("MI")) {
                createNotificationHasPicture(context, title, message, img_url, video_time, deviceId);
            } else {
                createNotificationBigPicture(context, title, message, img_url, video_time, deviceId);
            }
        } else {
            // Below Android 4.1 the custom-layout path is always used.
            createNotificationHasPicture(context, title, message, img_url, video_time, deviceId);
        }
    }


    /**
     * 显示有图片部分的notification，
     * 发送主要步骤:1，得到NotificationManager,
     * 2，得到NotificationCompat.Builder，再设置
     * 一些通知的属性，比如提示文字，小图标，发送时间等。
     * 3，用构造对象调用build()得到Notification,最后用
     * 系统服务发出通知。
     */
    private static void createNotificationHasPicture(final Context context, String title, String message, String img_url, String video_time, final String deviceId) {

        // Draws the title, message, relative time and downloaded image into a custom RemoteViews
        // layout, then posts under a fixed id.
        final NotificationManager nm = ((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE));

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Intent intent = new Intent(context, CatCameraDetailActivity.class);
        intent.putExtra("uuid", deviceId);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call share one PendingIntent. The
        // uuid extra is rewritten to the latest device, so an older notification still on screen
        // also opens that device.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        builder.setSmallIcon(R.mipmap.valtetro_icon);
        builder.setAutoCancel(true);
        // The notification is built now, and the image callback attaches the content view to this
        // same object later.
        Notification notification = builder.build();
        final RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.notification_custom_layout);
        contentView.setTextViewText(R.id.tv_notification_custom_title, title);
        contentView.setTextViewText(R.id.tv_notification_custom_content, message);
        if (TextUtils.isEmpty(video_time)) {
            contentView.setTextViewText(R.id.tv_notification_custom_time, "刚刚");
        } else {
            // When video_time is given, the time label is whatever DateUtils.getCurrentBeforeTime
            // derives from it instead of the fixed label.
            contentView.setTextViewText(R.id.tv_notification_custom_time, DateUtils.getCurrentBeforeTime(video_time));
        }

        // The notification is posted when the image load completes or fails; a failed load uses
        // the default image. If the load is cancelled, nothing is shown. The fixed id 5270 makes each new notification replace the
        // previous one.
        ImageLoader.getInstance().loadImage(img_url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                onLoadingComplete(imageUri, view, null);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Bitmap _image = loadedImage;
                if (loadedImage == null) {
                    // A null bitmap, from a failed load or from a load that yields nothing, falls
                    // back to the bundled default image, so the notification still appears.
                    _image = BitmapFactory.decodeResource(context.getResources(), R.mipmap.notification_custom_icon_default);
                }
                contentView.setImageViewBitmap(R.id.iv_notification_custom_image, _image);
                notification.contentView = contentView;
                nm.notify(5270, notification);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Posts a big-picture notification. The title has the current time appended, the post time is
     * taken from video_time, and the downloaded image is shown as the expanded picture.
     */
    public static void createNotificationBigPicture(final Context context, String title, String message, String img_url, String video_time, String deviceId) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder mBuilder = new Notification.Builder(context);
        mBuilder.setSmallIcon(R.mipmap.valtetro_icon);

        // Example: title "Motion" at 14:05 becomes "Motion · 14:05". The time comes from DateUtils
        // with the "HH:mm" pattern.
        mBuilder.setContentTitle(title + " · " + DateUtils.getDateFromNum(System.currentTimeMillis(), "HH:mm"));
        mBuilder.setContentText(message);
        mBuilder.setAutoCancel(true);
        if (TextUtils.isEmpty(video_time)) {
            mBuilder.setWhen(System.currentTimeMillis());
        } else {
            // video_time must be epoch milliseconds in decimal. A non-numeric value makes
            // Long.parseLong throw NumberFormatException before anything is posted.
            mBuilder.setWhen(Long.parseLong(video_time));
        }


        Intent intent = new Intent(context, CatCameraDetailActivity.class);
        intent.putExtra("uuid", deviceId);
        // As in the custom-layout path, request code 0 with FLAG_UPDATE_CURRENT shares one
        // PendingIntent across calls, so the newest uuid wins.
        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // On releases before 8.0, PRIORITY_MAX ranks this notification above lower-priority ones.
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        final Notification.BigPictureStyle mBigPictureStyle = new Notification.BigPictureStyle();

        // The app icon is shown as the large icon while the notification is expanded.
        mBigPictureStyle.bigLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.valtetro_icon));

        // Nothing is posted until the image callback runs. A cancelled load posts nothing at all.
        ImageLoader.getInstance().loadImage(img_url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                onLoadingComplete(imageUri, view, null);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    mBigPictureStyle.bigPicture(loadedImage);
                } else {
                    // A null bitmap means the load failed, because onLoadingFailed forwards null
                    // here. The bundled default picture is used instead.
                    mBigPictureStyle.bigPicture(BitmapFactory.decodeResource(context.getResources(), R.mipmap.valtetro_cat_camera_notification_big_picture_defualt));
                }
                mBuilder.setStyle(mBigPictureStyle);
                Notification notification = mBuilder.build();
                // The fixed id 97 makes each new big-picture notification replace the previous
                // one. It differs from the custom-layout id, so the two kinds do not replace each
                // other.
                mNotificationManager.notify(97, notification);

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

    }


    /**
     * Downloads and decodes an image synchronously on the calling thread. It returns null when an
     * IOException occurs or when BitmapFactory cannot decode the stream.
     */
    private static Bitmap getImageBitmap(String url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (IOException e) {
            Log.e("111", "Error getting bitmap", e);
        }
        return bm;
    }

    public static void cancelAll(Context ctx) {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, including those sent through
        // NotificationUtils, whatever their ids.
        manager.cancelAll();

    }
}
