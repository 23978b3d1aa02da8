// Stand-in for Aliyun push's MessageReceiver (not served by any registry): a BroadcastReceiver
// that hands what the push SDK stand-in's broadcast carries to the push callbacks. An
// intent with a "content" extra is a pass-through message (onMessage, with "messageId" and
// "title"); otherwise "title", "summary" and the string extras listed in "extraKeys" make a
// notification (onNotification).
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String content = intent.getStringExtra("content");
        if (content != null) {
            onMessage(context, new CPushMessage(intent.getStringExtra("messageId"), intent.getStringExtra("title"), content));
            return;
        }
        Map<String, String> extraMap = new HashMap<>();
        String[] keys = intent.getStringArrayExtra("extraKeys");
        if (keys != null) {
            for (String key : keys) {
                extraMap.put(key, intent.getStringExtra(key));
            }
        }
        onNotification(context, intent.getStringExtra("title"), intent.getStringExtra("summary"), extraMap);
    }

    public abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    public abstract void onMessage(Context context, CPushMessage cPushMessage);

    public abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    protected abstract void onNotificationRemoved(Context context, String messageId);
}
