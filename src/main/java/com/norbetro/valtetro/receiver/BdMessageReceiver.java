/*
 * Handles callbacks from the push SDK. On a successful bind, it registers push info through
 * NetAppManager, using the stored "ali_device_id". onMessage restores GlobalParam.mUserInfo from
 * the stored login, then parses the pass-through JSON. A new-platform payload goes straight to
 * DingNotifyUtils.showNewPlatformNotify. Otherwise onMessage acknowledges Time and DeviceID
 * through pushAck, then shows an image notification via OssServiceManager or a plain one, the same
 * way the other receiver does. The notification and tag callbacks only log, and their
 * updateContent call writes a fixed debug line.
 */
package com.norbetro.valtetro.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.manager.impl.NetAppManager;
import com.valtetro.ydservice.model.UserInfoBean;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.oss.OssServiceManager;
import com.norbetro.valtetro.utils.DingNotifyUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。onBind处理绑定结果；onMessage用来接收透传消息；
 * onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调；onUnbind是解绑的回调
 */
public class BdMessageReceiver extends PushMessageReceiver {
	/**
	 * Log tag used for both Log and MyLogger output.
	 */
	public static final String TAG = "BdMessageReceiver";

	@Override
	public void onBind(Context context, final int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		
		Log.e(TAG, "onBind is called. " + responseString);
		MyLogger.ddLog(TAG).e(responseString);
		
		// An errorCode of 0 marks a successful bind; any other code is only logged. An absent
		// preference makes the stored id default to "".
		if (errorCode == 0) {
            NetAppManager.getInstance().registerPushInfo((String) SPUtil.getInstance(context).get("ali_device_id", ""), null);
		}
	}

	/**
	 * Posts to /api/v1/push_info with the bind ids and app version. GlobalParam.mUserInfo must be
	 * non-null here, because its phone is read for the alias. All three result callbacks are
	 * empty.
	 */
	private void uploadPushInfo(Context context, String userId, String channelId) {

		Log.e(TAG, "onBind is called. " + "uploadPushInfo");

		RequestParams params = HttpManager.getGeneralParam(context, "/api/v1/push_info");
		params.put("osid", DingUtils.getOsId());
		params.put("alias", GlobalParam.mUserInfo.getPhone());
        params.put("pushuserid", userId);
		params.put("pushchannelid", channelId);
		params.put("baidu_appid", "YOUR_BAIDU_APP_ID");
		params.put("xiaomi_appid", "YOUR_XIAOMI_APP_ID");
		// getVersion falls back to a fixed string when the package lookup fails.
		params.put("app_version", getVersion(context));

		GlobalParam.gHttpMethod.uploadPushInfo(context, params, new HttpInterface.GeneralCallback() {
			@Override
			public void onSuccess(Object... objs) {
			}

			@Override
			public void onWrong(int statusCode, String statusText) {
			}

			@Override
			public void onError(int reason, String message) {
			}
		});
	}

	/**
	 * Acknowledges a received push with its Time and DeviceID values through /api/v1/push_ack.
	 * Server results are ignored.
	 */
	private void pushAck(Context context, String time, String id) {
		RequestParams params = HttpManager.getGeneralParam(context, "/api/v1/push_ack");
		// getGeneralParam can return null, and then no acknowledgement is sent.
		if (null==params){
			return;
		}
		params.put("time", time);
		params.put("devid", id);

		GlobalParam.gHttpMethod.pushAck(context, params, new HttpInterface.GeneralCallback() {
			@Override
			public void onSuccess(Object... objs) {
			}

			@Override
			public void onWrong(int statusCode, String statusText) {
			}

			@Override
			public void onError(int reason, String message) {
			}
		});
	}

	/**
	 * 接收透传消息的函数
	 * 
	 * @param context 上下文
	 * @param message 推送的消息
	 * @param customContentString 自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "百度透传消息 onMessage=\"" + message
				+ "\" customContentString=" + customContentString;
		Log.d(TAG, messageString);


		// Restores the logged-in user for later calls. With Gson, an empty stored value yields a
		// null mUserInfo.
		String loginInfo = (String) SPUtil.getInstance(context).get("loginInfo", "");
		UserInfoBean userinfo=GlobalParam.mGson.fromJson(loginInfo, UserInfoBean.class);
		GlobalParam.mUserInfo=userinfo;

		String bucket=null;
		String pic_key=null;
		String title=null;
		String description=null;
		String time=null;
		String video_time=null;
		String deviceid=null;

		// Empty or null message skips parsing, which leads to a plain notification with a null
		// title and description.
		if(!TextUtils.isEmpty(message)) {
			try {
				JSONObject jsonObject = new JSONObject(message);

				if(!jsonObject.isNull("title")) {
					title = jsonObject.getString("title");
				}
				if(!jsonObject.isNull("description")) {
					description = jsonObject.getString("description");
				}
				if (jsonObject.has("custom_content")) {
					JSONObject custom_content = jsonObject.getJSONObject("custom_content");
					// org.json getBoolean accepts true/false or the strings "true"/"false". Other
					// values throw, and the catch below ends parsing. Detail must be a JSON object
					// here.
					if (custom_content.has("is_new_platform") && custom_content.getBoolean("is_new_platform") && custom_content.has("Detail")) {
						JSONObject myvalue = custom_content.getJSONObject("Detail");
						String identifier = myvalue.optString("identifier", "");
						String uuid = myvalue.optString("uuid", "");
						if(!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(identifier)){
							// Detail is serialized back to a string, matching the string form the
							// other receiver passes from its extras.
							DingNotifyUtils.showNewPlatformNotify(context, title, description, uuid, myvalue.toString());
						}
						// New-platform messages return before the acknowledgement and before the
						// legacy notification code.
						return;
					}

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
				// Fields read before the failure are kept, so a partly valid message can still be
				// acknowledged or shown.
				e.printStackTrace();
			}
		}

		MyLogger.ddLog("BdMessageReceiver").e("time:"+time+"bucket:" + bucket+"video_time:"+video_time+"deviceid："+deviceid);
		Log.e(TAG, "time:"+time+"bucket:" + bucket+"video_time:"+video_time+"deviceid："+deviceid);

        // Acknowledges only when both Time and DeviceID were parsed, and before any notification
        // is built. It does not depend on bucket or pic_key.
        if (null!=time&&null!=deviceid){
            pushAck(context,time,deviceid);
        }

		Log.e(TAG, "BdMessageReceiver onMessage bucket:" + bucket+
				", pic_key:" + pic_key+", title:"+title+", description:"+description);
		// Both bucket and pic_key are needed for the image notification; otherwise the plain one
		// is shown.
		if(bucket!=null&&pic_key!=null){
			// Key is "OssTokenTime" plus the first eight characters of the device id, e.g.
			// "DEV12345x" reads "OssTokenTimeDEV12345".
			long time2= (Long) SPUtil.getInstance(context).get("OssTokenTime"+deviceid.substring(0,8), 0L);
			final String uuid=deviceid;
			final String bucketStr=bucket;
			final String pic_keyStr=pic_key;
			final String titleStr=title;
			final String desc=description;
			final String video_timeStr=video_time;
			// The image URL is built only after the token callback succeeds; on error, no
			// notification is shown.
			OssServiceManager.initialize(context, uuid, new OssServiceManager.OssGetTokenCallback() {
				@Override
				public void onSuccess() {
					String img_url= OssServiceManager.getInstance(context,uuid).getUrl(uuid,bucketStr,pic_keyStr);
					MyLogger.ddLog("BdMessageReceiver").e("get img_url:"+img_url);

					DingNotifyUtils.createNotification(context,titleStr,desc,img_url,video_timeStr,uuid);
				}
				@Override
				public void onError(int errorCode, String msg) {
				}
			});

		}else {
			DingNotifyUtils.showNormalNotify(context, title, description);
		}

	}

	/**
	 * 接收通知到达的函数
	 * 
	 * @param context 上下文
	 * @param title 推送的通知的标题
	 * @param description 推送的通知的描述
	 * @param customContentString 自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知到达 onNotificationArrived  title=\"" + title
				+ "\" description=\"" + description + "\" customContent="
				+ customContentString;
		Log.d(TAG, notifyString);

		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				if (!customJson.isNull("mykey")) {
					customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// updateContent ignores its content argument, so this text appears only in the debug log
		// above.
		updateContent(context, notifyString);
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context 上下文
	 * @param title 推送的通知的标题
	 * @param description 推送的通知的描述
	 * @param customContentString 自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 onNotificationClicked title=\"" + title
				+ "\" description=\"" + description + "\" customContent="
				+ customContentString;
		Log.d(TAG, notifyString);

		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				if (!customJson.isNull("mykey")) {
					customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Clicks are only logged; no screen is opened from here.
		updateContent(context, notifyString);
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context 上下文
	 * @param errorCode 错误码
	 * @param sucessTags 设置成功的tag
	 * @param failTags 设置失败的tag
	 * @param requestId 请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		// Tag results are not acted on beyond the fixed debug line.
		updateContent(context, responseString);
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context 上下文
	 * @param errorCode 错误码
	 * @param sucessTags 成功删除的tag
	 * @param failTags 删除失败的tag
	 * @param requestId 请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		updateContent(context, responseString);
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context 上下文
	 * @param errorCode 错误码
	 * @param tags 当前应用设置的所有tag。
	 * @param requestId 请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		MyLogger.ddLog(TAG).e(responseString);

		updateContent(context, responseString);
	}

	/**
	 * 解绑的回调函数。
	 * 
	 * @param context 上下文
	 * @param errorCode 错误码
	 * @param requestId 请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		MyLogger.ddLog(TAG).e(responseString);
	}

	/**
	 * Writes a fixed debug line and drops both arguments.
	 */
	private void updateContent(Context context, String content) {
		Log.d(TAG, "updateContent");
	}

	/**
	 * Builds a notification whose tap sends a broadcast to NotificationReceiver. Request code 0
	 * with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and update its extras.
	 */
	private void sendNotification(Context context,String title,String description) {

		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.addCategory("android.intent.category.LAUNCHER");
		PendingIntent pi=PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		// 设置通知的标题和内容
		mBuilder.setContentTitle(title).setContentText(description).setContentIntent(pi)
				.setSmallIcon(R.mipmap.valtetro_icon);

		Notification notification;

		mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.valtetro_icon));

		notification= mBuilder.build();

		String ns = Context.NOTIFICATION_SERVICE;  
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);  
		// The id is the current time in milliseconds truncated to int, so calls in different
		// milliseconds add separate notifications. For example, 1,700,000,000,000 keeps its low 32
		// bits and becomes -807049216.
		mNotificationManager.notify((int)(Calendar.getInstance().getTimeInMillis()), notification);
	}

	/**
	 * Returns the installed versionName, or the fixed "2.2.1" if the package lookup throws.
	 */
	private String getVersion(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "2.2.1";
	}
}
