/*
 * Receives callbacks from the push SDK and turns incoming notifications into the app's own
 * notifications. Most callbacks only log through MyLogger. onNotification passes title, summary
 * and extras to the map overload of showAliNotification. That overload first checks for a
 * new-platform payload. Otherwise it restores GlobalParam.mUserInfo from stored login info and
 * reads fields from the "Detail" JSON. It then shows either an image notification, once
 * OssServiceManager has a token and can build the image URL, or a plain notification. The
 * CPushMessage overload follows the same steps, but reads its JSON from the message content under
 * custom_content.Detail.
 */
package com.norbetro.valtetro.receiver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.model.UserInfoBean;
import com.norbetro.valtetro.oss.OssServiceManager;
import com.norbetro.valtetro.utils.DingNotifyUtils;
import com.norbetro.valtetro.utils.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ALiMessageReceiver extends MessageReceiver {
    /**
     * Log tag passed to MyLogger.ddLog by every callback in this class.
     */
    public static final String REC_TAG = "ALiMessageReceiver";

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.d("MPS:AgooMessageReceiver", "onNotification: " +
                ", title: " + title +
                ", summary: " + summary +
                ", extraMap: " + extraMap
        );
        MyLogger.ddLog(REC_TAG).e("Receive notification, title: " + title +
                ", summary: " + summary +
                ", extraMap: " + extraMap);
        // The notification shown to the user comes from this call, not from the SDK's own display
        // callbacks below.
        showAliNotification(context, title, summary, extraMap);
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // Pass-through messages are only logged here; nothing is shown to the user.
        MyLogger.ddLog(REC_TAG).e("onMessage, messageId: " + cPushMessage.getMessageId() +
                ", title: " + cPushMessage.getTitle() +
                ", content:" + cPushMessage.getContent());
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        MyLogger.ddLog(REC_TAG).e("onNotificationOpened, title: " + title +
                ", summary: " + summary +
                ", extraMap:" + extraMap);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        MyLogger.ddLog(REC_TAG).e("onNotificationClickedWithNoAction, title: " + title +
                ", summary: " + summary +
                ", extraMap:" + extraMap);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        MyLogger.ddLog(REC_TAG).e("onNotificationReceivedInApp, title: " + title +
                ", summary: " + summary +
                ", extraMap:" + extraMap
                + ", openType:" + openType
                + ", openActivity:" + openActivity
                + ", openUrl:" + openUrl);
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        MyLogger.ddLog(REC_TAG).e("onNotificationRemoved");
    }

    /**
     * Reads top-level "title" and "description" from the message content, then Time, video_time,
     * DeviceID, bucket and pic_key from custom_content.Detail. For example, content
     * {"title":"A","custom_content":{"Detail":{"bucket":"b","pic_key":"k","DeviceID":"DEV12345x"}}}
     * takes the image path, and content without bucket or pic_key takes the plain path.
     */
    private void showAliNotification (final Context ctx, final CPushMessage cPushMessage) {
        String message = "阿里透传消息 cPushMessage=\"" + cPushMessage.toString();
        String messageString = cPushMessage.getContent();
        MyLogger.ddLog("MPS:AgooMessageReceiver").d(message);

        String pic_key=null;
        String bucket=null;

        // Stored login JSON defaults to "", and Gson returns null for an empty string, so
        // mUserInfo becomes null when no login was saved.
        String loginInfo = (String) SPUtil.getInstance(ctx).get("loginInfo", "");
        UserInfoBean userinfo=GlobalParam.mGson.fromJson(loginInfo, UserInfoBean.class);
        GlobalParam.mUserInfo=userinfo;

        String title=null;
        String description=null;
        String time=null;
        String video_time=null;
        String deviceid=null;



        // Empty or null content skips parsing, so every field stays null and the plain
        // notification is shown.
        if(!TextUtils.isEmpty(messageString)) {
            try {
                JSONObject jsonObject = new JSONObject(messageString);

                // isNull is true both for a missing key and for a JSON null, so title stays null
                // in both cases.
                if(!jsonObject.isNull("title")) {
                    title = jsonObject.getString("title");
                }
                if(!jsonObject.isNull("description")) {
                    description = jsonObject.getString("description");
                }
                // If custom_content is not an object, getJSONObject throws and the catch below
                // keeps only the fields read so far.
                if (jsonObject.has("custom_content")) {
                    JSONObject custom_content = jsonObject.getJSONObject("custom_content");
                    // An empty default object makes every has() check below fail when Detail is
                    // absent.
                    JSONObject myvalue = new JSONObject();
                    if (custom_content.has("Detail")) {
                        myvalue = custom_content.getJSONObject("Detail");
                    }
                    if (myvalue.has("Time")) {
                        time = myvalue.getString("Time");
                    }
                    if (myvalue.has("video_time")) {
                        video_time = myvalue.getString("video_time");
                    }
                    if (myvalue.has("DeviceID")) {
                        deviceid = myvalue.getString("DeviceID");
                    }
                    if (myvalue.has("img")) {
                        myvalue.getString("img");
                    }
                    if (myvalue.has("bucket")) {
                        bucket = myvalue.getString("bucket");
                    }
                    if (myvalue.has("pic_key")) {
                        pic_key = myvalue.getString("pic_key");
                    }
                }
            } catch (JSONException e) {
                // Parsing stops at the first bad field; values assigned before it are still used
                // below.
                e.printStackTrace();
            }
        }

        MyLogger.ddLog("MPS:AgooMessageReceiver").e("time:"+time+"bucket:" + bucket+"video_time:"+video_time+"deviceid："+deviceid);



        MyLogger.ddLog("MPS:AgooMessageReceiver").d("BdMessageReceiver onMessage bucket:" + bucket +
                ", pic_key:" + pic_key+", title:"+title+", description:"+description);
        // The image notification needs both bucket and pic_key; missing either one falls back to a
        // plain notification.
        if(bucket!=null&&pic_key!=null){
            // The preference key is "OssTokenTime" plus the first eight characters of the device
            // id, so DeviceID "DEV12345x" reads "OssTokenTimeDEV12345".
            long time2= (Long) SPUtil.getInstance(ctx).get("OssTokenTime"+deviceid.substring(0,8), (long) 0);
            // Final copies let the anonymous callback capture these values.
            final String uuid=deviceid;
            final String bucketStr=bucket;
            final String pic_keyStr=pic_key;
            final String titleStr=title;
            final String desc=description;
            final String video_timeStr=video_time;

            // The URL is built only after the token fetch succeeds. onError does nothing, so a
            // failed fetch shows no notification at all.
            OssServiceManager.initialize(ctx, uuid, new OssServiceManager.OssGetTokenCallback() {
                @Override
                public void onSuccess() {
                    String img_url= OssServiceManager.getInstance(ctx,uuid).getUrl(uuid,bucketStr,pic_keyStr);
                    MyLogger.ddLog("MPS:AgooMessageReceiver").e("get img_url:"+img_url);
                    DingNotifyUtils.createNotification(ctx,titleStr,desc,img_url,video_timeStr,uuid);
                }
                @Override
                public void onError(int errorCode, String msg) {
                }
            });

        }else {
            DingNotifyUtils.showNormalNotify(ctx, title, description);
        }

    }

    /**
     * 阿里通知栏跳转
     */
    private void showAliNotification(final Context ctx, final String title, String summary, Map<String, String> extraMap) {
        // Boolean.parseBoolean is true only for a case-insensitive "true", so "1" or "yes" take
        // the legacy path. extraMap must be non-null, or containsKey throws.
        if(extraMap.containsKey("is_new_platform") && Boolean.parseBoolean(extraMap.get("is_new_platform"))){
            String detail = extraMap.get("Detail");
            String uuid = null;
            String identifier = null;
            // optString gives "" for missing keys. If Detail is not valid JSON, both ids stay null
            // and no notification is shown.
            if(!TextUtils.isEmpty(detail)){
                try {
                    JSONObject object = new JSONObject(detail);
                    identifier = object.optString("identifier", "");
                    uuid = object.optString("uuid", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(identifier)){
                // The raw Detail string is handed on unchanged, not the parsed object.
                DingNotifyUtils.showNewPlatformNotify(ctx, title, summary, uuid, detail);
            }
            // New-platform payloads always return here, whether or not a notification was shown.
            return;
        }
        // On the legacy path, Detail is itself the JSON object string at the top level of the
        // extras, not nested under custom_content.
        String message = extraMap.get("Detail");
        String pic_key=null;
        String bucket=null;

        MyLogger.ddLog("MPS:AgooMessageReceiver").d(message);


        // Same login restore as the other overload; an empty stored value leaves mUserInfo null.
        String loginInfo = (String) SPUtil.getInstance(ctx).get("loginInfo", "");
        UserInfoBean userinfo=GlobalParam.mGson.fromJson(loginInfo, UserInfoBean.class);
        GlobalParam.mUserInfo=userinfo;


        String time=null;
        String video_time=null;
        String deviceid=null;

        // With no Detail, all fields stay null and the plain notification using the SDK's title
        // and summary is shown.
        if(!TextUtils.isEmpty(message)) {
            try {
                JSONObject myvalue = new JSONObject(message);
                if(myvalue.has("Time")){
                    time=myvalue.getString("Time");
                }
                if (myvalue.has("video_time")) {
                    video_time = myvalue.getString("video_time");
                }
                if (myvalue.has("DeviceID")) {
                    deviceid=myvalue.getString("DeviceID");
                }
                if(myvalue.has("img")) {
                    myvalue.getString("img");
                }
                if(myvalue.has("bucket")){
                    bucket=myvalue.getString("bucket");
                }
                if (myvalue.has("pic_key")){
                    pic_key=myvalue.getString("pic_key");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        MyLogger.ddLog("MPS:AgooMessageReceiver").e("time: " + time + ", bucket: " + bucket +
                ", video_time: " + video_time + ", deviceid：" + deviceid);

        MyLogger.ddLog("MPS:AgooMessageReceiver").d("onMessage bucket: " + bucket +
                ", pic_key: " + pic_key +
                ", title: " + title +
                ", description: " + summary);
        // The summary from the SDK takes the place of the description used by the content-based
        // overload.
        if(bucket != null && pic_key != null){
            final String uuid = deviceid;
            final String bucketStr = bucket;
            final String pic_keyStr = pic_key;
            final String titleStr = title;
            final String desc = summary;
            final String video_timeStr = video_time;

            // As above, the notification appears only after a successful token callback.
            OssServiceManager.initialize(ctx, uuid, new OssServiceManager.OssGetTokenCallback() {
                @Override
                public void onSuccess() {
                    String img_url = OssServiceManager.getInstance(ctx, uuid).getUrl(uuid, bucketStr, pic_keyStr);
                    MyLogger.ddLog("MPS:AgooMessageReceiver").e("get img_url:" + img_url);
                    DingNotifyUtils.createNotification(ctx, titleStr, desc,
                            img_url,
                            video_timeStr, uuid);
                }
                @Override
                public void onError(int errorCode, String msg) {
                }
            });

        }else {
            // Plain notification with the title and summary as received.
            DingNotifyUtils.showNormalNotify(ctx, title, summary);
        }

    }
}
