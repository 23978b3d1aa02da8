// Stand-in for Baidu push's PushMessageReceiver (not served by any registry; no push server is
// rebuilt): a BroadcastReceiver that hands what a broadcast carries to the push callbacks. A
// "message" extra is a pass-through message (onMessage, with "customContent"); otherwise "title",
// "description" and "customContent" make an arrived notification (onNotificationArrived).
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String message = intent.getStringExtra("message");
        String customContent = intent.getStringExtra("customContent");
        if (message != null) {
            onMessage(context, message, customContent);
        } else {
            onNotificationArrived(context, intent.getStringExtra("title"), intent.getStringExtra("description"), customContent);
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);
}
