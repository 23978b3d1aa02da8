package com.norbetro.valtetro.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.norbetro.valtetro.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Posts push messages as notifications on the app's channel (Android O and later need one). With
 * an image URL the notification shows the picture once it has loaded, or plain text if it fails.
 */
public class NotificationUtils extends ContextWrapper {

    public static final String CHANNEL_ID = "valtetro_push";
    public static final String CHANNEL_NAME = "消息通知";

    private NotificationManager mManager;

    public NotificationUtils(Context base) {
        super(base);
    }

    private NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    /** The app's push channel, which Android 8.0 and later need for a notification to show. */
    void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.enableVibration(true);
            getManager().createNotificationChannel(channel);
        }
    }

    private NotificationCompat.Builder builder(Context context, String title, String content, PendingIntent intent) {
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.valtetro_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(intent);
    }

    public void sendNotification(final Context context, final String title, final String content,
                                 String imgUrl, final PendingIntent intent) {
        createChannel();
        final int id = (int) System.currentTimeMillis();
        if (TextUtils.isEmpty(imgUrl)) {
            getManager().notify(id, builder(context, title, content, intent).build());
            return;
        }
        ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                getManager().notify(id, builder(context, title, content, intent).build());
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                NotificationCompat.Builder b = builder(context, title, content, intent);
                if (loadedImage != null) {
                    b.setLargeIcon(loadedImage)
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(loadedImage).setSummaryText(content));
                }
                getManager().notify(id, b.build());
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                getManager().notify(id, builder(context, title, content, intent).build());
            }
        });
    }
}
