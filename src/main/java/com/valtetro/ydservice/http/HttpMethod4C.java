/*
 * Wraps the lock backend's HTTP endpoints for registering locks, hub sub-devices and smart keys,
 * for fetching and decrypting BLE tokens, and for syncing passwords, fingerprints, NFC cards, key
 * users and open-door history. Most methods get a base map from HttpManager.getGeneralParamMap,
 * add endpoint fields, and send it through HttpManager.get, put or post. registerCheck, addPwd,
 * addPwdCheck, deletePwd, gatewaylessLockRegisterCheck and checkAccessToken instead send
 * parameters the caller built or that are built inline. Each response handler decodes the body as
 * UTF-8, reads ErrNo and ErrMsg, and turns ErrNo 0 into one of the GeneralCallbackInBle onSuccess
 * overloads and any other value into onError or onWrong. Encoding and JSON exceptions are only
 * printed, so a malformed body ends without any listener call; the one shared state is the static
 * Gson.
 */
package com.valtetro.ydservice.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtetro.common_util.AesUtil;
import com.valtetro.common_util.MyLogger;
import com.valtetro.ydservice.constants.DingError;
import com.valtetro.ydservice.model.ble.BleKeyBufInfo;
import com.valtetro.ydservice.model.ble.BleKeyInfo;
import com.valtetro.ydservice.model.ble.DeviceInfo;
import com.valtetro.ydservice.model.ble.FingerPrint;
import com.valtetro.ydservice.model.ble.HardwareInfo;
import com.valtetro.ydservice.model.ble.IntelligentKeyInfo;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.LockerInfo;
import com.valtetro.ydservice.model.ble.NfcCardInfo;
import com.valtetro.ydservice.model.ble.OpenDoorHistoryInfo;
import com.valtetro.ydservice.model.ble.SlaveUserInfo;
import com.valtetro.ydservice.model.ble.SyncFingerprintsResult;
import com.valtetro.ydservice.model.ble.SyncNfcCardResult;
import com.valtetro.ydservice.model.ble.SyncPwdsResult;
import com.valtetro.ydservice.model.ble.UserInfo;
import com.valtetro.ydservice.model.ble.UuidAndSecretInfo;
import com.valtetro.ydservice.model.ble.VersionInfo;
import com.valtetro.ydservice.model.ble.YDPermission;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpMethod4C {
	private static final String TAG="HttpMethod4C";
	/**
	 * Shared by every handler that does not declare its own Gson. The token handlers create a
	 * local default instance that shadows this field, so mapping behaves the same either way.
	 */
	private static Gson mGson=new Gson();

	/**
	 * PUTs the lock's identity and version fields from info to gatewayless_lock. On ErrNo 0 the
	 * whole response is mapped into UuidAndSecretInfo and handed to onSuccess(0, info). If Gson
	 * yields null, no callback is made.
	 */
	public void getServerUuid(final Context context, LockerInfo info,final HttpInterface.GeneralCallbackInBle actionListener){
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"/api/lock/v1/gatewayless_lock");
		// A null map returns at once without telling actionListener, so in this case the caller
		// gets neither a success nor an error callback.
		if(map==null){ //返回null  说明数据异常
			return;
		}
		// The empty-string prefix turns each getter result into text, so a null field is sent as
		// the literal "null" rather than being left out. zigbee_version below has no prefix and is
		// passed through as returned.
		map.put("sn",""+info.getSn());
		map.put("mac",""+info.getMac());
		map.put("model",""+info.getModelName());
		map.put("app_version",""+info.getApp_version());
		map.put("hardware_version",""+info.getHardware_version());
		map.put("zigbee_version",info.getZigbee_version());
		map.put("protocol_version",""+info.getProtocol_version());
		map.put("ble_version",""+info.getBle_version());
		map.put("fp_version",""+info.getFp_version());
		map.put("protocol_version",""+info.getProtocol_version());
		map.put("factory_state",""+info.getFactory_state());
		map.put("has_super",""+info.getHas_super());
		// Wall-clock milliseconds taken when the request is built, sent as decimal text such as a
		// 13-digit number.
		map.put("timestamp"  , ""+System.currentTimeMillis());
		map.put("thimble_status"  , ""+info.getThimble_status());

		// Both lock-body fields are optional. Each is added only when non-empty, so a lock with no
		// lock-body data sends neither key.
		if (!TextUtils.isEmpty(info.getLockbody_version())){
			map.put("lock_body_version", info.getLockbody_version());
		}

		if (!TextUtils.isEmpty(info.getLockbody_sn())){
			map.put("lock_body_sn", info.getLockbody_sn());
		}

		RequestParams requestParams=new RequestParams(map);
		MyLogger.ddLog(TAG).e("url="+ HttpBleUrl.SERVER_URL+"/api/lock/v1/gatewayless_lock params: "+requestParams.toString());
		// Passing the main looper makes loopj deliver onSuccess and onFailure, and so every
		// listener call below, on the UI thread.
		HttpManager.put(HttpBleUrl.SERVER_URL+"/api/lock/v1/gatewayless_lock",requestParams,new AsyncHttpResponseHandler(context.getMainLooper()){
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");
					MyLogger.ddLog(TAG).e("getServerUuid responseString:"+responseString);

					JSONObject jsonObject = new JSONObject(responseString);
					// getInt and getString throw JSONException when ErrNo or ErrMsg is absent.
					// That lands in the catch below and skips the listener entirely.
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");

					if(errno==0){
						// The full response, not a nested object, is mapped, so UuidAndSecretInfo
						// must match the top-level JSON keys.
						UuidAndSecretInfo uuidAndSecretInfo= mGson.fromJson(responseString, UuidAndSecretInfo.class);

						if(uuidAndSecretInfo!=null){
							String uuid = uuidAndSecretInfo.getUuid();
							String trans_secret = uuidAndSecretInfo.getTrans_secret();

							actionListener.onSuccess(0,uuidAndSecretInfo);
						}
					}else{
						actionListener.onError(errno, errmsg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				MyLogger.ddLog(TAG).e("连接网络错误"+i);
				actionListener.onError(i, "连接网络错误");
			}
		});
	}


	/**
	 * Reports a registration state for a lock with a PUT to register_state. key is sent as the
	 * state value and uuid only when non-empty, so an empty uuid sends just state and timestamp on
	 * top of the base map. Success calls onSuccess(0) with no payload.
	 */
	public void deviceRegisterOk(final Context context, final String uuid, String key,final HttpInterface.GeneralCallbackInBle actionListener) {
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"/api/lock/v1/gatewayless_lock/register_state");
		if(map==null){ //返回null  说明数据异常
			return;
		}
		if(!TextUtils.isEmpty(uuid)) {
			map.put("uuid", uuid + "");
		}
		map.put("state",key);
		map.put("timestamp"  ,System.currentTimeMillis()+"");
		RequestParams requestParams=new RequestParams(map);
		MyLogger.ddLog(TAG).e("deviceRegisterOk url="+ HttpBleUrl.SERVER_URL+"/api/lock/v1/gatewayless_lock/register_state params: "+requestParams.toString());
		HttpManager.put(HttpBleUrl.SERVER_URL+"/api/lock/v1/gatewayless_lock/register_state", requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");
					MyLogger.ddLog(TAG).e("deviceRegisterOk responseString:"+responseString);

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						actionListener.onSuccess(0);
					} else {
						actionListener.onError(errno, errmsg);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i, "连接网络错误");
			}

		});

	}


	/**
	 * 绑定蓝牙锁到用户
	 */
	public void bindUserDevice(final Context context, String uuid,final HttpInterface.GeneralCallbackInBle actionListener) {
		// Binds the lock uuid to the current user with a PUT to user_device. uuid+"" turns a null
		// uuid into the text "null". Success carries only code 0.
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"/api/lock/v1/user_device");
		if(map==null){ //返回null  说明数据异常
			return;
		}
		map.put("uuid",uuid+"");
		RequestParams requestParams=new RequestParams(map);
		MyLogger.ddLog("111").e("url="+ HttpBleUrl.SERVER_URL+"/api/lock/v1/user_device params: "+requestParams.toString());
		HttpManager.put(HttpBleUrl.SERVER_URL+"/api/lock/v1/user_device", requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");
					MyLogger.ddLog(TAG).e("bindUserDevice responseString:"+responseString);

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						actionListener.onSuccess(0);
					} else {
						actionListener.onError(errno, errmsg);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				MyLogger.ddLog("111").e("连接网络错误"+i);
				actionListener.onError(i, "连接网络错误");
			}

		});

	}

	/**
	 * 在用户-设备 关系表里面绑定用户与锁
	 * @param context
	 * @param uuid
	 */
	public void bindUserLock(final Context context, String uuid, final HttpInterface.GeneralCallbackInBle actionListener) {

		// Builds the same request as bindUserDevice and differs only in the endpoint path,
		// gatewayless_lock/user_lock. Callback handling is identical: code 0 on success, ErrNo and
		// ErrMsg on rejection, and the status code on transport failure.
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"/api/lock/v1/gatewayless_lock/user_lock");
		if(map==null){ //返回null  说明数据异常
			return;
		}
		map.put("uuid",uuid+"");
		RequestParams requestParams=new RequestParams(map);
		MyLogger.ddLog("111").e("url="+ HttpBleUrl.SERVER_URL+"/api/lock/v1/gatewayless_lock/user_lock params: "+requestParams.toString());
		HttpManager.put(HttpBleUrl.SERVER_URL+"/api/lock/v1/gatewayless_lock/user_lock", requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");
					MyLogger.ddLog(TAG).e("bindUserLock responseString:"+responseString);

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						actionListener.onSuccess(0);
					} else {
						actionListener.onError(errno, errmsg);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				MyLogger.ddLog("111").e("连接网络错误"+i);
				actionListener.onError(i, "连接网络错误");
			}

		});
	}

	/**
	 * GETs server_time with a timestamp and hands the time field to onSuccess(0, long).
	 */
	public void fetchServerTime(final Context context, final HttpInterface.GeneralCallbackInBle actionListener) {

		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"/api/v1/server_time");
		if(map==null){ //返回null  说明数据异常
			return;
		}
		map.put("timestamp"  ,System.currentTimeMillis()+"");

		RequestParams requestParams=new RequestParams(map);
		MyLogger.ddLog("111").e("url="+ HttpBleUrl.SERVER_URL+"/api/v1/server_time params: "+requestParams.toString());
		HttpManager.get(HttpBleUrl.SERVER_URL+"/api/v1/server_time", requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");
					MyLogger.ddLog(TAG).e("fetchServerTime responseString:"+responseString);

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						// getLong accepts a number or a numeric string. A missing time field
						// throws, which is caught, and no callback follows.
						long time = jsonObject.getLong("time");
						actionListener.onSuccess(0,time);
					} else {
						actionListener.onError(errno, errmsg);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				MyLogger.ddLog("111").e("连接网络错误"+i);
				actionListener.onError(i, "连接网络错误");
			}

		});
	}

	/**
	 * 上传电量到服务器
	 * @param context
	 * @param uuid
	 * @param battery
	 * @param actionListener
	 */
	public void uploadBattery( final Context context,final LockerInfo lockerInfo, final String uuid, int battery, final HttpInterface.GeneralCallbackInBle actionListener) {
		// PUTs the battery level for uuid. battery is sent as decimal text, so 85 becomes "85".
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"/api/lock/v1/battery");
		if(map==null){ //返回null  说明数据异常
			return;
		}
		map.put("uuid"    , uuid + "");
		map.put("battery" , battery + "");

		RequestParams requestParams=new RequestParams(map);
		MyLogger.ddLog(TAG).e("url="+ HttpBleUrl.SERVER_URL+"/api/lock/v1/battery params: "+requestParams.toString());
		HttpManager.put(HttpBleUrl.SERVER_URL+"/api/lock/v1/battery", requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");
					MyLogger.ddLog(TAG).e("uploadBattery responseString:"+responseString);

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						actionListener.onSuccess(0);
					} else {
						actionListener.onError(errno, errmsg);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				MyLogger.ddLog("111").e("连接网络错误"+i);
				// On transport failure the message is battery-specific rather than the generic
				// network-error text used elsewhere. The code is still the HTTP status.
				actionListener.onError(i, "更新电量失败");
			}
		});
	}

	/**
	 * 重置蓝牙token
	 * @param context
	 * @param uuid
	 * @param actionListener
	 */
	public void resetBleToken(final Context context,String uuid,final String key,final HttpInterface.GeneralCallbackInBle actionListener) {
		// POSTs reset_token for uuid and, on success, returns the new key material decrypted with
		// key. key is the CBC key handed to AesUtil.cbcDecrypt for both the token and aesSecret
		// fields.
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"/api/lock/v1/ble/operations/reset_token");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid",uuid+"");
		RequestParams requestParams=new RequestParams(map);
		HttpManager.post(HttpBleUrl.SERVER_URL+"/api/lock/v1/ble/operations/reset_token", requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");
					MyLogger.ddLog(TAG).e("resetBleToken responseString:"+responseString);

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						// The body is parsed a second time into jsonObject1, which holds the same
						// content as jsonObject.
						JSONObject jsonObject1 = new JSONObject(responseString);
						if (jsonObject1.has("token")) {
							JSONObject j = jsonObject1.getJSONObject("token");
							Gson mGson = new Gson();
							BleKeyInfo bleKeyInfo = mGson.fromJson(j.toString(), BleKeyInfo.class);
							//这里需要进行解密

							try {
								// Each field is replaced in place with its plaintext. If
								// decrypting the token throws, aesSecret is never attempted, the
								// listener gets onError(-1, ...), and the return keeps onSuccess
								// from also firing.
								bleKeyInfo.setToken(AesUtil.cbcDecrypt(bleKeyInfo.getToken(),key));
								bleKeyInfo.setAesSecret(AesUtil.cbcDecrypt(bleKeyInfo.getAesSecret(),key));
							} catch (Exception e) {
								e.printStackTrace();
								actionListener.onError(-1, "解密失败");
								return;
							}

							// A "buf" object selects the three-argument onSuccess; without it the
							// listener gets only the key.
							if(jsonObject1.has("buf")){
								JSONObject bufObject = jsonObject1.getJSONObject("buf");
								Gson mGson1 = new Gson();
								BleKeyBufInfo bleKeyBufInfo = mGson1.fromJson(bufObject.toString(), BleKeyBufInfo.class);
								actionListener.onSuccess(0, bleKeyInfo, bleKeyBufInfo);
							}else{
								actionListener.onSuccess(0, bleKeyInfo);
							}
						} else {
							// A success reply without a token object is reported as a parse error
							// with code -1. getBleToken treats the same case as success with a
							// null key.
							actionListener.onError(-1, "数据解析错误");
						}
					} else {
						actionListener.onError(errno, errmsg);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i, "连接网络错误");
			}
		});
	}

	/**
	 * 从服务器获取蓝牙token
	 * @param context
	 * @param uuid
	 * @param actionListener
	 */
	public void getBleToken(Context context,String uuid,final String key ,final HttpInterface.GeneralCallbackInBle actionListener) {
		// GETs the current BLE token for uuid and decrypts it with key. It follows the same steps
		// as resetBleToken, including the optional buf branch, and differs only where no token is
		// present.
		String urlStr = "/api/lock/v1/ble/token";

		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,urlStr);
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid",uuid+"");

		RequestParams requestParams=new RequestParams(map);
		MyLogger.ddLog(TAG).e("getBleToken params:"+requestParams.toString());
		// This handler is not given the main looper, unlike most in this class. Its callbacks
		// follow loopj's default for the calling thread instead of being pinned to the UI thread.
		HttpManager.get(HttpBleUrl.SERVER_URL+urlStr, requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");
					MyLogger.ddLog(TAG).e("getBleToken responseString:"+responseString);

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						JSONObject jsonObject1 = new JSONObject(responseString);
						if (jsonObject1.has("token")) {
							JSONObject j = jsonObject1.getJSONObject("token");
							Gson mGson = new Gson();
							BleKeyInfo bleKeyInfo = mGson.fromJson(j.toString(), BleKeyInfo.class);

							//这里需要进行解密
							try {
								bleKeyInfo.setToken(AesUtil.cbcDecrypt(bleKeyInfo.getToken(),key));
								bleKeyInfo.setAesSecret(AesUtil.cbcDecrypt(bleKeyInfo.getAesSecret(),key));
							} catch (Exception e) {
								e.printStackTrace();
								actionListener.onError(-1, "解密失败");
								return;
							}
							if(jsonObject1.has("buf")){
								JSONObject bufObject = jsonObject1.getJSONObject("buf");
								Gson mGson1 = new Gson();
								BleKeyBufInfo bleKeyBufInfo = mGson1.fromJson(bufObject.toString(), BleKeyBufInfo.class);
								actionListener.onSuccess(0, bleKeyInfo, bleKeyBufInfo);
							}else{
								actionListener.onSuccess(0, bleKeyInfo);
							}

						}else{
							// No token object still counts as success, so the listener receives a
							// null BleKeyInfo and must check for it.
							actionListener.onSuccess(0, null);
						}
					}else{
						actionListener.onError(errno, errmsg);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i, "连接网络错误");
			}
		});
	}

	/**
	 * Sends register_finish as a PUT carrying only uuid on top of the base map. registFinish calls
	 * the same path with POST and an added timestamp.
	 */
	public void deviceRegisterFinish(Context context,final String uuid, String key,final HttpInterface.GeneralCallbackInBle actionListener) {
		String urlStr = "/api/lock/v1/operations/register_finish";

		HashMap<String, String> map = HttpManager.getGeneralParamMap(context, urlStr);
		if (map == null) { //返回null  说明数据异常
			return;
		}
		map.put("uuid", uuid + "");

		RequestParams requestParams = new RequestParams(map);
		MyLogger.ddLog("111").e("url=" + HttpBleUrl.SERVER_URL + urlStr + " params: " + requestParams.toString());
		HttpManager.put(HttpBleUrl.SERVER_URL + urlStr, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody, "UTF-8");
					MyLogger.ddLog(TAG).e("deviceRegisterFinish responseString:" + responseString);

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");

					if (errno == 0) {
						actionListener.onSuccess(0);
					} else {
						actionListener.onError(errno, errmsg);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i, "连接网络错误");
			}
		});
	}

	/**
	 * 蓝牙激活码匹配
	 * @param context
	 * @param requestParams
	 * @param actionListener
	 */
	public static void registerCheck(final Context context, final RequestParams requestParams, final HttpInterface.GeneralCallbackInBle actionListener){
		// Static, and builds no base map. The GET to register_check carries only what the caller
		// already put into requestParams.
		String mUrl=HttpBleUrl.SERVER_URL+"/api/lock/v1/operations/register_check";
		Log.d(TAG, "registerCheck  url="+HttpBleUrl.SERVER_URL+"/api/lock/v1/operations/register_check params: "+requestParams.toString());
		HttpManager.get(mUrl, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					String responseString = new String(bytes,"UTF-8");
					Log.d(TAG, "registerCheck   responseString:"+responseString);

					JSONObject j =new JSONObject(responseString);
					int errno = j.getInt("ErrNo");
					String errmsg = j.getString("ErrMsg");

					if(errno==0){
						// uuid and has_super are both optional in a success reply and default to
						// an empty string and -1. A reply with ErrNo 0 and only uuid "A1" yields
						// onSuccess(0, "A1", -1).
						String uuid="";
						if(j.has("uuid")){
							uuid=j.getString("uuid");
						}
						int is_super=-1;
						if(j.has("has_super")){
							is_super=j.getInt("has_super");
						}
						actionListener.onSuccess(errno, uuid, is_super);
					}else{
						// For the two already-bound error codes the username field from the reply
						// is sent as the onError message in place of ErrMsg. Every other error
						// code passes ErrMsg.
						if (errno==DingError.ERROR_HAS_BINDED||errno==DingError.ERROR_CENTER_HAS_BINDED_BY_OTHER){
							if(j.has("username")){
								String name =j.getString("username");
								actionListener.onError(errno,name);
							}
						}else {
							actionListener.onError(errno,errmsg);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// Transport failure reports the status code with a fixed network-error message and
				// then logs that code.
				actionListener.onError(i,"网络错误");
				Log.d(TAG, "registerCheck statusCode:"+i);
			}
		});
	}

	/**
	 * 添加普通密码
	 * @param context
	 * @param requestParams
	 * @param actionListener
	 */
	public static void addPwd( final Context context,  final RequestParams requestParams, final HttpInterface.GeneralCallbackInBle actionListener){
		// Static; POSTs the caller's requestParams unchanged to pwd/operations/add. On ErrNo 0 the
		// optional serviceid, defaulting to an empty string, is passed to onSuccess(0, id).
		String mUrl=HttpBleUrl.SERVER_URL+"/api/lock/v1/pwd/operations/add";
		Log.d(TAG, "url="+HttpBleUrl.SERVER_URL+"/api/lock/v1/pwd/operations/add params: "+requestParams.toString());
		HttpManager.post(mUrl, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					String responseString = new String(bytes, "UTF-8");
					Log.d(TAG, "addPwd responseString:" + responseString);

					JSONObject j = new JSONObject(responseString);
					int errno = j.getInt("ErrNo");
					String errmsg = j.getString("ErrMsg");
					if (errno == 0) {
						String serviceId = "";//密码服务器端ID
						if(j.has("serviceid")){
							serviceId = j.getString("serviceid");
						}
						actionListener.onSuccess(errno, serviceId);
					} else {
						// A server rejection goes to onWrong with only the message, so ErrNo is
						// dropped. Transport failure uses onError with the status code.
						actionListener.onWrong(errmsg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i, "网络错误");
				Log.d(TAG, "addPwd statusCode:" + i);
			}
		});
	}

	/**
	 * 检测添加密码
	 * @param context
	 * @param requestParams
	 * @param actionListener
	 */
	public static void addPwdCheck(final Context context,final RequestParams requestParams,final HttpInterface.GeneralCallbackInBle actionListener){
		// Static GET to pwd/operations/check with the caller's requestParams. On ErrNo 0 the
		// optional passwordid, defaulting to an empty string, is passed on. Rejections keep ErrNo
		// through onError.
		String mUrl=HttpBleUrl.SERVER_URL+"/api/lock/v1/pwd/operations/check";
		Log.d(TAG, "url="+HttpBleUrl.SERVER_URL+"/api/lock/v1/pwd/operations/check params: "+requestParams.toString());
		HttpManager.get(mUrl, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					String responseString = new String(bytes,"UTF-8");
					Log.d(TAG, "addpwd responseString:"+responseString);

					JSONObject j =new JSONObject(responseString);
					int errno = j.getInt("ErrNo");
					String errmsg = j.getString("ErrMsg");
					if(errno==0){
						String passwordid="";//密码服务器端ID
						if(j.has("passwordid")){
							passwordid=j.getString("passwordid");
						}
						actionListener.onSuccess(errno, passwordid);
					}else{
						actionListener.onError(errno,errmsg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i,"网络错误");
				Log.d(TAG, "addPwdCheck statusCode:"+i);
			}
		});
	}

	/**
	 * 删除密码
	 * @param context
	 * @param requestParams
	 * @param actionListener
	 */
	public void deletePwd( Context context, RequestParams requestParams, final HttpInterface.GeneralCallbackInBle actionListener){
		// An instance method that still builds no base map: it POSTs exactly the caller's
		// requestParams to pwd/operations/delete.
		String mUrl=HttpBleUrl.SERVER_URL+"/api/lock/v1/pwd/operations/delete";
		Log.d(TAG, "url="+HttpBleUrl.SERVER_URL+"/api/lock/v1/pwd/operations/delete params: "+requestParams.toString());
		HttpManager.post(mUrl, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					String responseString = new String(bytes,"UTF-8");
					MyLogger.ddLog(TAG).e("delete temp pwd responseString:"+responseString);

					JSONObject j =new JSONObject(responseString);
					int errno = j.getInt("ErrNo");
					String errmsg = j.getString("ErrMsg");
					// Success is taken on ErrNo 0 or when ErrMsg equals the fixed message string
					// compared here. That message counts as success even with a non-zero ErrNo,
					// which is then what onSuccess receives.
					if(errno==0||errmsg.equals("删除成功")){
						String passwordid="";//密码服务器端ID
						// The returned id is read from serviceid, as in addPwd, and defaults to an
						// empty string.
						if(j.has("serviceid")){
							passwordid=j.getString("serviceid");
						}
						actionListener.onSuccess(errno, passwordid);
					}else{
						actionListener.onError(errno,errmsg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i,"网络错误");
				Log.d(TAG, "addPwd statusCode:"+i);
			}
		});
	}

	/**
	 * GETs the transport secret for uuid and decrypts it with key before handing the plaintext to
	 * onSuccess(0, text). uuid is put without a string prefix, so a null value stays null in the
	 * map.
	 */
	public void fetchTransKey(final Context context, final String uuid, final String key, final HttpInterface.GeneralCallbackInBle actionListener) {
		String urlStr = "/api/lock/v1/ble/trans_secret";

		HashMap<String, String> map = HttpManager.getGeneralParamMap(context, urlStr);
		if (map == null) { //返回null  说明数据异常
			return;
		}
		map.put("uuid", uuid);

		RequestParams requestParams = new RequestParams(map);
		MyLogger.ddLog(TAG).e("fetchTransKey params:" + requestParams.toString());
		HttpManager.get(HttpBleUrl.SERVER_URL + urlStr, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody, "UTF-8");
					MyLogger.ddLog(TAG).e("fetchTransKey responseString:" + responseString);

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");

					if (errno == 0) {
						// getString throws if secret is absent. An empty secret is reported
						// through onError with ErrNo, which is 0 on this path, and the server's
						// ErrMsg.
						String secret = jsonObject.getString("secret");
						if (!TextUtils.isEmpty(secret)) {
							String decryptedTransKey = AesUtil.cbcDecrypt(secret, key);
							actionListener.onSuccess(0, decryptedTransKey);
						} else {
							actionListener.onError(errno, errmsg);
						}
					} else {
						actionListener.onError(errno, errmsg);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i, "连接网络失败");
			}
		});
	}

	/**
	 * 更新蓝牙钥匙状态
	 * @param context
	 * @param uuid
	 * @param actionListener
	 */
	public void updateBleUsedState(final Context context,final String uuid, final HttpInterface.GeneralCallbackInBle actionListener) {
		// PUTs used_state for uuid. Success calls the no-argument onSuccess, and a rejection
		// passes ErrNo and ErrMsg.
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"/api/lock/v1/ble/used_state");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid",uuid+"");

		RequestParams requestParams=new RequestParams(map);
		HttpManager.put(HttpBleUrl.SERVER_URL+"/api/lock/v1/ble/used_state", requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				try {
					String responseString = new String(bytes,"UTF-8");

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						actionListener.onSuccess();
					} else {
						actionListener.onError(errno, errmsg);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// Transport failure reports DingError.ERROR_NETWORK_INVALID rather than the HTTP
				// status, so listeners see one fixed code for any network problem here.
				actionListener.onError(DingError.ERROR_NETWORK_INVALID,"连接网络错误");
			}
		});
	}

	/**
	 * 通知服务器锁已重置
	 * @param context
	 * @param uuid
	 */
	public void updateLockResetState(final Context context, final String uuid, final HttpInterface.GeneralCallbackInBle actionListener){
		// PUTs reset for uuid and logs the reply. Callbacks match updateBleUsedState, including
		// the fixed DingError code on transport failure.
		final HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"/api/lock/v1/reset");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid",uuid+"");

		RequestParams requestParams=new RequestParams(map);
		HttpManager.put(HttpBleUrl.SERVER_URL+"/api/lock/v1/reset", requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				try {
					String responseString = new String(bytes,"UTF-8");
					MyLogger.ddLog(TAG).e("updateLockResetState responseString:"+responseString);

					JSONObject j =new JSONObject(responseString);
					int errno = j.getInt("ErrNo");
					String errmsg = j.getString("ErrMsg");
					if(errno==0){
						actionListener.onSuccess();
					}else{
						actionListener.onError(errno,errmsg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(DingError.ERROR_NETWORK_INVALID,"连接网络错误");
			}
		});


	}

	/**
	 * 通知服务器设备注册完成
	 *
	 * @param context
	 * @param uuid
	 * @param actionListener
	 */
	public void registFinish(final Context context, String uuid, final HttpInterface.GeneralCallbackInBle actionListener) {
		// POSTs register_finish with uuid and a millisecond timestamp. Success calls the
		// no-argument onSuccess.
		String urlStr = "/api/lock/v1/operations/register_finish";

		HashMap<String, String> map = HttpManager.getGeneralParamMap(context, urlStr);
		if (map == null) { //返回null  说明数据异常
			return;
		}
		map.put("uuid", uuid + "");
		map.put("timestamp", System.currentTimeMillis() + "");

		RequestParams requestParams = new RequestParams(map);
		MyLogger.ddLog(TAG).d("url=" + HttpBleUrl.SERVER_URL + urlStr + " params: " + requestParams.toString());
		HttpManager.post(HttpBleUrl.SERVER_URL + urlStr, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody, "UTF-8");
					MyLogger.ddLog(TAG).d("registFinish responseString:" + responseString);

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");

					if (errno == 0) {
						actionListener.onSuccess();
					} else {
						actionListener.onError(errno, errmsg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Network failure is reported with the generic network error.
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i, "连接网络错误");
			}
		});
	}

	/**
	 * 集中器注册子设备
	 * url: /api/lock/v1/operations/register
	 */
	public void registerSubDevice(Context context, String mCenterUuid, String mLockSn, String install_code, String zigbee_addr, final HttpInterface.GeneralCallbackInBle actionListener) {
		// POSTs a sub-device registration through a hub. mCenterUuid goes out as uuid and mLockSn
		// as sn, rebind is always "1", and install_code and zigbee_addr are added only when
		// non-empty.
		final HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"/api/lock/v1/operations/register");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid",mCenterUuid+"");  //集中器uuid
		map.put("sn",""+mLockSn);
		map.put("rebind","1");
		if (!TextUtils.isEmpty(install_code)) {
			map.put("install_code", install_code);
		}

		if (!TextUtils.isEmpty(zigbee_addr)) {
			map.put("zigbee_addr", zigbee_addr);
		}

		RequestParams requestParams=new RequestParams(map);
		String mUrl=HttpBleUrl.SERVER_URL+"/api/lock/v1/operations/register";
		MyLogger.ddLog(TAG).d("url="+HttpBleUrl.SERVER_URL+"/api/lock/v1/operations/register params: "+requestParams.toString());
		HttpManager.post(mUrl, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");
					MyLogger.ddLog(TAG).d("registerSubDevice responseString:"+responseString);

					JSONObject j =new JSONObject(responseString);
					int errno = j.getInt("ErrNo");
					String errmsg = j.getString("ErrMsg");
					if(errno==0){
						// serviceid is required on success, and getString throws if it is absent.
						// username is optional and defaults to empty, so the listener gets
						// onSuccess(0, sn, "") when the server omits it.
						String sn = j.getString("serviceid");//服务器注册的sn
						String lockUserId="";
						if(j.has("username")){
							lockUserId= j.getString("username");
						}
						actionListener.onSuccess(errno, sn,lockUserId);
					}else{
						actionListener.onError(errno,errmsg);
					}


				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// Transport failure goes to onWrong with only a message, so the status code is not
				// passed on here.
				actionListener.onWrong("网络错误");
			}
		});


	}
	/**
	 * 同步指纹，上传指纹列表到服务器
	 * @param context
	 * @param fingerPrints
	 * @param mLockUuid
	 * @param lastTime
	 * @param actionListener
	 */
	public void syncFingerPrintList(Context context, ArrayList<FingerPrint> fingerPrints, String mLockUuid, long lastTime, final HttpInterface.GeneralCallbackInBle actionListener) {
		// POSTs the whole fingerprint list to fp/operations/synchronize as one JSON string under
		// fps, with lastTime under time. An empty list is sent as "[]" and a null list as "null".
		final HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"/api/lock/v1/fp/operations/synchronize");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid", "" + mLockUuid);
		map.put("fps", "" + mGson.toJson(fingerPrints));
		map.put("time", "" + lastTime);
		RequestParams requestParams=new RequestParams(map);
		String mUrl=HttpBleUrl.SERVER_URL+"/api/lock/v1/fp/operations/synchronize";
		MyLogger.ddLog(TAG).d("url="+HttpBleUrl.SERVER_URL+"/api/lock/v1/fp/operations/synchronize params: "+requestParams.toString());
		HttpManager.post(mUrl, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");
					MyLogger.ddLog(TAG).d("syncFingerPrintList responseString:"+responseString);

					JSONObject j =new JSONObject(responseString);
					int errno = j.getInt("ErrNo");
					String errmsg = j.getString("ErrMsg");
					if(errno==0){
						// Success passes ErrMsg as the onSuccess payload next to code 0.
						actionListener.onSuccess(errno,errmsg);
					}else{
						actionListener.onError(errno,errmsg);
					}


				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i,"网络错误");
			}
		});

	}

	/**
	 * 获取指纹列表
	 * @param context
	 * @param mLockUuid
	 * @param actionListener
	 */
	public void getFpListFromServer(Context context, String mLockUuid,final HttpInterface.GeneralCallbackInBle actionListener) {
		// GETs the fingerprint list for the lock with detail set to "1". On ErrNo 0 the entire
		// reply is mapped into SyncFingerprintsResult, so that class must match the top-level
		// keys.
		final HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"/api/lock/v1/fp/");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid", "" + mLockUuid);
		map.put("detail", "1");
		RequestParams requestParams=new RequestParams(map);
		String mUrl=HttpBleUrl.SERVER_URL+"/api/lock/v1/fp/";
		MyLogger.ddLog(TAG).d("url="+HttpBleUrl.SERVER_URL+"/api/lock/v1/fp/ params: "+requestParams.toString());
		HttpManager.get(mUrl, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");
					MyLogger.ddLog(TAG).d("getFpListFromServer responseString:"+responseString);
					
					JSONObject j =new JSONObject(responseString);
					int errno = j.getInt("ErrNo");
					String errmsg = j.getString("ErrMsg");
					if(errno==0){
						SyncFingerprintsResult syncFingerprintsResult = mGson.fromJson(responseString, SyncFingerprintsResult.class);
						actionListener.onSuccess(errno, syncFingerprintsResult);
					}else {
						actionListener.onError(errno, errmsg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i,"网络错误");
			}
		});

	}

	/**
	 * 同步完密码后，上传服务器
	 * @param context
	 * @param mLockUuid
	 * @param actionListener
	 */
	public void uploadPwdList2Server(Context context,String mLockUuid,ArrayList<LockPasswordInfo> pwdList,long lastTime,final HttpInterface.GeneralCallbackInBle actionListener) {
		// POSTs the lock's password list as JSON under passwords, with lastTime under time, to
		// pwd/operations/synchronize. The map is also logged as JSON before sending.
		final HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"/api/lock/v1/pwd/operations/synchronize");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid", "" + mLockUuid);
		map.put("time", "" + lastTime);
		map.put("passwords",mGson.toJson(pwdList));
		RequestParams requestParams=new RequestParams(map);
		String mUrl=HttpBleUrl.SERVER_URL+"/api/lock/v1/pwd/operations/synchronize";
		MyLogger.ddLog(TAG).e("同步完密码后，上传服务器的数据："+mGson.toJson(map));
		MyLogger.ddLog(TAG).d("url="+HttpBleUrl.SERVER_URL+"/api/lock/v1/pwd/operations/synchronize params: "+requestParams.toString());
		HttpManager.post(mUrl, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");
					MyLogger.ddLog(TAG).d("uploadPwdList2Server responseString:"+responseString);
					
					JSONObject j =new JSONObject(responseString);
					int errno = j.getInt("ErrNo");
					String errmsg = j.getString("ErrMsg");
					if(errno==0){
						// As with the fingerprint sync, success hands ErrMsg to onSuccess with
						// code 0.
						actionListener.onSuccess(errno,errmsg);
					}else {
						actionListener.onError(errno,errmsg);
					}


				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i,"网络错误");
			}
		});

	}

	/**
	 * 获取密码列表
	 * @param context
	 * @param mLockUuid
	 * @param actionListener
	 */
	public void getPwdListFromServer(Context context,String mLockUuid,final HttpInterface.GeneralCallbackInBle actionListener) {
		// GETs the lock's passwords with detail "1" and assembles a SyncPwdsResult by hand instead
		// of mapping the whole reply.
		final HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"/api/lock/v1/pwd/");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid", "" + mLockUuid);
		map.put("detail", "1");
		RequestParams requestParams=new RequestParams(map);
		String mUrl=HttpBleUrl.SERVER_URL+"/api/lock/v1/pwd/";
		MyLogger.ddLog(TAG).d("url="+HttpBleUrl.SERVER_URL+"/api/lock/v1/pwd/ params: "+requestParams.toString());
		HttpManager.get(mUrl, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");
					MyLogger.ddLog(TAG).d("getPwdListFromServer responseString:"+responseString);

					JSONObject j =new JSONObject(responseString);
					int errno = j.getInt("ErrNo");
					String errmsg = j.getString("ErrMsg");
					if(errno==0){
						//返回密码列表
						ArrayList<LockPasswordInfo> lockPasswordInfos=new ArrayList<LockPasswordInfo>();
						SyncPwdsResult syncPwdsResult=new SyncPwdsResult();
						ArrayList<LockPasswordInfo> lockPasswordInfoArrayList=new ArrayList<>();
						// The sync time is set to 0 and not taken from the reply, so the listener
						// always receives 0 there.
						syncPwdsResult.setSyncTime(0L);

						// passwords is an object whose keys are ignored; each value is mapped to a
						// LockPasswordInfo, so {"5":{...},"9":{...}} yields two entries. A missing
						// passwords key throws and no callback fires.
						JSONObject pwdObject=j.getJSONObject("passwords");
						Iterator<String> passwords=pwdObject.keys();
						while (passwords.hasNext()){
							String key=passwords.next();
							JSONObject object=pwdObject.getJSONObject(key);

							LockPasswordInfo lockPasswordInfo= mGson.fromJson(object.toString(), LockPasswordInfo.class);
							lockPasswordInfos.add(lockPasswordInfo);
						}
						syncPwdsResult.setPasswords(lockPasswordInfos);
						actionListener.onSuccess(errno, syncPwdsResult);
					}else{
						actionListener.onError(errno, errmsg);
					}


				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i,"网络错误");
			}
		});
	}

	/**
	 * 检查目标用户是否存在
	 * @param context
	 * @param uuid
	 * @param actionListener
	 */
	public void checkTargetUserExist(Context context,String uuid,final HttpInterface.GeneralCallbackInBle actionListener) {
		// GETs check_target_user_exist for uuid. Note the path has no leading slash and is
		// appended directly to SERVER_URL. Success calls the no-argument onSuccess.
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"v1/check_target_user_exist");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid",uuid+"");

		RequestParams requestParams=new RequestParams(map);
		// The handler is not bound to the main looper, so delivery follows loopj's default for the
		// calling thread.
		HttpManager.get(HttpBleUrl.SERVER_URL+"v1/check_target_user_exist", requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");

					if (errno == 0) {
						actionListener.onSuccess();
					} else {
						actionListener.onError(errno, errmsg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Network failure is not reported here.
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			}
		});
	}

	/**
	 * PUTs to the SaaS base URL rather than SERVER_URL, granting the key for uuid to phoneNum,
	 * sent as slave_name, with keyName as slave_nickname. notify is always "1", and permission is
	 * forwarded as the caller's string.
	 */
	public void authorizeBleKey2User(final Context context, String uuid, String phoneNum, String keyName, String permission, final HttpInterface.GeneralCallbackInBle actionListener) {
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"appapi/v1/ble/user");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid",uuid+"");
		map.put("slave_name",phoneNum);
		map.put("slave_nickname",keyName);
		map.put("notify","1");
		map.put("permission",permission);

		RequestParams requestParams=new RequestParams(map);
		HttpManager.put(HttpBleUrl.getSaasUrl() + "appapi/v1/ble/user", requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						actionListener.onSuccess();
					} else {
						actionListener.onError(errno, errmsg);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i,"连接网络错误");
			}
		});
	}

	/**
	 * GETs user_device_list with only the base map. Success calls the no-argument onSuccess, so no
	 * reply data is delivered. Rejections go to onWrong, and transport failure goes to onError
	 * with an empty message.
	 */
	public void getDeviceListFromServer(Context context, final HttpInterface.GeneralCallbackInBle actionListener) {

		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"v1/user_device_list");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		RequestParams requestParams=new RequestParams(map);
		HttpManager.get(HttpBleUrl.SERVER_URL+"v1/user_device_list", requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						actionListener.onSuccess();
					} else {
						actionListener.onWrong(errmsg);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i,"");
			}
		});
	}

	/**
	 * 从服务器删除蓝牙钥匙用户
	 * @param context
	 * @param uuid
	 * @param actionListener
	 */
	public void delBleKeyOfServer(Context context, String uuid, String userName, final HttpInterface.GeneralCallbackInBle actionListener) {
		// POSTs unbind_slave on the SaaS base URL, sending userName under the key userid with the
		// lock uuid. Transport failure reports the status code with an empty message.
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"appapi/v1/relation/operations/unbind_slave");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid", uuid);
		map.put("userid", userName);

		RequestParams requestParams=new RequestParams(map);
		HttpManager.post(HttpBleUrl.getSaasUrl() + "appapi/v1/relation/operations/unbind_slave", requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						actionListener.onSuccess();
					} else {
						actionListener.onError(errno, errmsg);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i,"");
			}
		});
	}

	/**
	 * GETs relation/list on the SaaS base URL and builds a list of SlaveUserInfo, one per element
	 * of the users array.
	 */
	public void getBleKeyListFromServer(Context context, String uuid, final HttpInterface.GeneralCallbackInBle actionListener) {
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"appapi/v1/relation/list");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid", uuid);

		RequestParams requestParams=new RequestParams(map);
		HttpManager.get(HttpBleUrl.getSaasUrl() + "appapi/v1/relation/list", requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						List<SlaveUserInfo> slaveUserInfos = new ArrayList<SlaveUserInfo>();
						// ble_synchronize_time must be present. getLong throws otherwise and the
						// whole reply is dropped without a callback.
						long ble_synchronize_time = jsonObject.getLong("ble_synchronize_time");

						JSONArray users = jsonObject.getJSONArray("users");
						for (int index = 0; index < users.length(); ++index) {
							JSONObject j = users.getJSONObject(index);
							SlaveUserInfo slaveUserInfo = mGson.fromJson(j.toString(), SlaveUserInfo.class);

							// Each user's permission object is parsed separately and set after the
							// Gson mapping, overriding whatever Gson placed there. A user without
							// a permission object throws and aborts the whole list.
							JSONObject permissionObj = j.getJSONObject("permission");
							YDPermission permission = mGson.fromJson(permissionObj.toString(), YDPermission.class);

							slaveUserInfo.setPermission(permission);
							//放在数组中
							slaveUserInfos.add(slaveUserInfo);
						}
						actionListener.onSuccess(errno, slaveUserInfos);
					} else {
						actionListener.onError(errno, errmsg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i,"");
			}
		});
	}

	/**
	 * 上传RecordId列表到后台
	 *
	 * @param context
	 * @param uuid    蓝牙锁uuid
	 * @param idList  record id list
	 * @param actionListener
	 */
	public void uploadBleKeyIdList2Server(Context context, String uuid, List<Integer> idList, final HttpInterface.GeneralCallbackInBle actionListener) {
		// Sends the record ids as one JSON array string in BLEIDs, as a GET query, so ids 3 and 7
		// become "[3,7]" and a null list becomes "null".
		HashMap<String, String> map = HttpManager.getGeneralParamMap(context, "v1/gatewaylessbleapi/synchronize_ble_ids");
		if (map == null) { //返回null  说明数据异常
			return;
		}
		map.put("uuid", uuid);
		map.put("BLEIDs", "" + mGson.toJson(idList));
		RequestParams requestParams = new RequestParams(map);

		HttpManager.get(HttpBleUrl.SERVER_URL + "v1/gatewaylessbleapi/synchronize_ble_ids", requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody, "UTF-8");

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						actionListener.onSuccess();
					} else {
						actionListener.onError(errno, errmsg);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i, "");
			}
		});


	}

	/**
	 * GETs ble/token from the SaaS base URL and decrypts token and aesSecret with key, as
	 * resetBleToken does. A missing token is reported as onError(-1, ...).
	 */
	public void getBleKey(Context context, String uuid, final String key, final HttpInterface.GeneralCallbackInBle actionListener) {
		HashMap<String, String> map = HttpManager.getGeneralParamMap(context, "appapi/v1/ble/token");
		if (map == null) { //返回null  说明数据异常
			return;
		}
		map.put("uuid", uuid);

		RequestParams requestParams = new RequestParams(map);
		HttpManager.get(HttpBleUrl.getSaasUrl() + "appapi/v1/ble/token", requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody, "UTF-8");

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {

						// Unlike getBleToken there is no "buf" branch.
						if (jsonObject.has("token")) {
							JSONObject j = jsonObject.getJSONObject("token");
							Gson mGson = new Gson();
							BleKeyInfo bleKeyInfo = mGson.fromJson(j.toString(), BleKeyInfo.class);
							//这里需要进行解密

							try {
								// The return after a decryption failure keeps onSuccess from
								// firing with a half-decrypted key.
								bleKeyInfo.setToken(AesUtil.cbcDecrypt(bleKeyInfo.getToken(), key));
								bleKeyInfo.setAesSecret(AesUtil.cbcDecrypt(bleKeyInfo.getAesSecret(), key));
							} catch (Exception e) {
								e.printStackTrace();
								actionListener.onError(-1, "解密失败");
								return;
							}

							actionListener.onSuccess(0, bleKeyInfo);
						} else {
							actionListener.onError(-1, "数据解析错误");
						}

					} else {
						actionListener.onError(errno, errmsg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i, "");
			}
		});
	}

	/**
	 * 获取设备信息包括版本号
	 * @param context
	 * @param uuid
	 * @param actionListener
	 */
	public void getBleKeyFromServer(Context context, String uuid, final HttpInterface.GeneralCallbackInBle actionListener) {
		// GETs user_device_info for uuid and assembles a DeviceInfo holding a HardwareInfo, which
		// in turn holds a VersionInfo.
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"v1/user_device_info");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid", uuid);
		RequestParams requestParams=new RequestParams(map);
		HttpManager.get(HttpBleUrl.SERVER_URL+"v1/user_device_info", requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						// deviceinfo and versions are read with getString, which returns an
						// embedded object's JSON text. Gson can then map them whether the server
						// sends an object or a JSON-encoded string.
						String deviceinfo = jsonObject.getString("deviceinfo");
						DeviceInfo deviceInfo= mGson.fromJson(deviceinfo, DeviceInfo.class);
						JSONObject hardware_infoObj = jsonObject.getJSONObject("hardware_info");
						HardwareInfo hardwareInfo= mGson.fromJson(hardware_infoObj.toString(), HardwareInfo.class);
						String versions = hardware_infoObj.getString("versions");
						VersionInfo versionInfo= mGson.fromJson(versions, VersionInfo.class);
						// The nested objects are attached by hand after mapping, so they replace
						// any nested values Gson may have filled in.
						hardwareInfo.setVersionInfo(versionInfo);
						deviceInfo.setHardwareInfo(hardwareInfo);
						actionListener.onSuccess(errno,deviceInfo);
					} else {
						actionListener.onWrong(errmsg);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i,"");
			}
		});

	}

	/**
	 * 检查 token
	 * @param token
	 */
	public void checkAccessToken(String token,final HttpInterface.GeneralCallbackInBle actionListener) {
		// Validates an access token against the passport base URL. It needs no Context, builds no
		// base map, and sends only access_token and from as the fixed number 9.
		RequestParams requestParams=new RequestParams();
		requestParams.put("access_token", token);
		requestParams.put("from",9);
		HttpManager.get(HttpBleUrl.getPassportUrl() + "check_accesstoken", requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						// The whole reply is mapped into UserInfo and passed with code 0.
						UserInfo userInfo= mGson.fromJson(responseString, UserInfo.class);
						actionListener.onSuccess(errno,  userInfo);
					} else {
						actionListener.onError(errno,errmsg);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i,"网络错误");
			}
		});
	}

	/**
	 * 删除口令密码
	 * @param context
	 * @param uuid
	 * @param pwdId
	 */
	public void forceDeletePwdOfServer(Context context, String uuid, int pwdId, final HttpInterface.GeneralCallbackInBle actionListener) {
		// POSTs delete_password for uuid with pwdId as decimal text under id, so 12 is sent as
		// "12". Success calls the no-argument onSuccess.
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"v1/delete_password");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid", uuid);
		map.put("id", pwdId + "");
		RequestParams requestParams=new RequestParams(map);
		HttpManager.post(HttpBleUrl.SERVER_URL+"v1/delete_password", requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						actionListener.onSuccess();
					} else {
						actionListener.onError(errno, errmsg);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i,"");
			}
		});

	}

	/**
	 * GETs fetch_passwords for uuid and builds each LockPasswordInfo field by field rather than
	 * through Gson.
	 */
	public void getPasswordsFromServer(Context context, String uuid, final HttpInterface.GeneralCallbackInBle actionListener) {
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"v1/fetch_passwords");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid", uuid);
		RequestParams requestParams=new RequestParams(map);
		HttpManager.get(HttpBleUrl.SERVER_URL+"v1/fetch_passwords", requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						JSONObject passwordsObj = jsonObject.getJSONObject("passwords");

						List<LockPasswordInfo> resultPwdList = new ArrayList<LockPasswordInfo>();
						Iterator<String> passwords = passwordsObj.keys();
						while (passwords.hasNext()) {
							String key = passwords.next();
							JSONObject j = passwordsObj.getJSONObject(key);
							// Only keys present in the entry are copied. Absent keys leave
							// whatever default a new LockPasswordInfo has.
							LockPasswordInfo lockPasswordInfo = new LockPasswordInfo();

							if (j.has("id")) {
								lockPasswordInfo.setId(j.getInt("id"));
							}
							if (j.has("is_default")) {
								lockPasswordInfo.setIs_default(j.getInt("is_default"));
							}
							if (j.has("status")) {
								lockPasswordInfo.setStatus(j.getInt("status"));
							}
							if (j.has("description")) {
								lockPasswordInfo.setDescription(j.getString("description"));
							}
							// The reply's time key becomes createTime on the model.
							if (j.has("time")) {
								lockPasswordInfo.setCreateTime(j.getLong("time"));
							}
							if (j.has("name")) {
								lockPasswordInfo.setName(j.getString("name"));
							}
							// pwd_state is the only field given an explicit default. An entry
							// without it gets 0, so {"id":3} yields id 3 and pwd_state 0.
							if (j.has("pwd_state")) {
								lockPasswordInfo.setPwd_state(j.getInt("pwd_state"));
							} else {
								lockPasswordInfo.setPwd_state(0);
							}
							if (j.has("operation_stage")) {
								lockPasswordInfo.setOperation_stage(j.getInt("operation_stage"));
							}
							if (j.has("operation")) {
								lockPasswordInfo.setOperation(j.getInt("operation"));
							}
							if (j.has("notify")) {
								lockPasswordInfo.setNotify(j.getInt("notify"));
							}
							if (j.has("permission_state")) {
								lockPasswordInfo.setPermission_state(j.getInt("permission_state"));
							}
							// permission, when present, is rebuilt the same way, with status,
							// begin and end each optional.
							if (j.has("permission")) {
								YDPermission permission = new YDPermission();
								JSONObject p = j.getJSONObject("permission");
								if (p.has("status")) {
									permission.setStatus(p.getInt("status"));
								}
								if (p.has("begin")) {
									permission.setBegin(p.getLong("begin"));
								}
								if (p.has("end")) {
									permission.setEnd(p.getLong("end"));
								}
								lockPasswordInfo.setPermission(permission);
							}
							//放在数组中
							resultPwdList.add(lockPasswordInfo);
						}

						actionListener.onSuccess(errno, resultPwdList);
					} else {
						actionListener.onError(errno, errmsg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i,"");
			}
		});
	}

	/**
	 * 分页获取开门记录
	 * @param context
	 * @param uuid
	 * @param actionListener
	 */
	public void getOpenDoorHistory(Context context, String uuid, long startTime, int offset, int count, final HttpInterface.GeneralCallbackInBle actionListener) {
		// Pages open-door events for uuid. startTime is sent under the key end, together with
		// offset and count, so startTime 1000, offset 20 and count 10 send end=1000, offset=20,
		// count=10.
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"v1/get_lock_envents");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid", uuid);
		map.put("end", startTime + "");
		map.put("offset", offset + "");
		map.put("count", count + "");
		RequestParams requestParams=new RequestParams(map);
		HttpManager.get(HttpBleUrl.SERVER_URL+"v1/get_lock_envents", requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						String list = jsonObject.getString("lock_events");

						// lock_events is read as text and parsed through a TypeToken so that Gson
						// builds a typed List of OpenDoorHistoryInfo instead of a list of maps.
						Type type=new TypeToken<List<OpenDoorHistoryInfo>>(){}.getType();
						List<OpenDoorHistoryInfo> historyInfos= mGson.fromJson(list, type);

						actionListener.onSuccess(errno,historyInfos);
					} else {
						actionListener.onError(errno, errmsg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i,"");
			}
		});
	}

	/**
	 * GETs server_time under a different path than fetchServerTime. It delivers time as a String
	 * where that method delivers a long.
	 */
	public void getServerTime(Context context, final HttpInterface.GeneralCallbackInBle actionListener) {
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"v1/appapi/v1/server_time");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		RequestParams requestParams=new RequestParams(map);
		HttpManager.get(HttpBleUrl.SERVER_URL+"v1/appapi/v1/server_time", requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						String time = jsonObject.getString("time");
						actionListener.onSuccess(errno,time);
					} else {
						actionListener.onError(errno,errmsg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i,"");
			}
		});
	}

	/**
	 * 获取开门记录同步的时间戳
	 *
	 * @param context
	 * @param uuid
	 * @param actionListener
	 */
	public void getLatestHistoryTimeStampFromServer(final Context context, String uuid, final HttpInterface.GeneralCallbackInBle actionListener) {

		// POSTs synchronization_begin on the SaaS base URL for uuid. On ErrNo 0 the time field is
		// passed as a long to onSuccess(0, time).
		HashMap<String, String> map = HttpManager.getGeneralParamMap(context, "appapi/v1/history/operations/synchronization_begin");
		if (map == null) { //返回null  说明数据异常
			return;
		}
		map.put("uuid", uuid);

		RequestParams requestParams = new RequestParams(map);
		HttpManager.post(HttpBleUrl.getSaasUrl() + "appapi/v1/history/operations/synchronization_begin", requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody, "UTF-8");

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");

					if (errno == 0) {
						long syncTime = jsonObject.getLong("time");
						actionListener.onSuccess(0, syncTime);
					} else {
						actionListener.onError(errno, errmsg);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i, "");
			}
		});
	}

	/**
	 * 智能锁上传开门记录
	 * @param context
	 * @param uuid
	 * @param events
	 * @param actionListener
	 */
	public void uploadHistory2Server(Context context, String uuid, String events, final HttpInterface.GeneralCallbackInBle actionListener) {
		// POSTs the events string as given to history/operations/synchronize on the SaaS base URL.
		// No encoding is applied here, so the caller supplies the final text.
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"appapi/v1/history/operations/synchronize");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid", uuid);
		map.put("events", events);

		RequestParams requestParams=new RequestParams(map);
		HttpManager.post(HttpBleUrl.getSaasUrl() + "appapi/v1/history/operations/synchronize", requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");

					if (errno == 0) {
						actionListener.onSuccess(errno);
					} else {

						actionListener.onError(errno, errmsg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i,"");
			}
		});
	}

	/**
	 * 告知服务器开门记录已经同步到服务器
	 * @param context
	 * @param uuid
	 * @param actionListener
	 */
	public void informUploadHistoryComplete2Server(Context context, String uuid, final HttpInterface.GeneralCallbackInBle actionListener) {
		// POSTs synchronization_end for uuid. Together with the two methods above it covers the
		// begin, upload and end endpoints of history sync, but nothing in this class enforces
		// their order.
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"appapi/v1/history/operations/synchronization_end");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid", uuid);

		RequestParams requestParams=new RequestParams(map);
		HttpManager.post(HttpBleUrl.getSaasUrl() + "appapi/v1/history/operations/synchronization_end", requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");

					if (errno == 0) {
						actionListener.onSuccess(errno);
					} else {
						actionListener.onError(errno, errmsg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i,"连接网络失败");
			}
		});
	}


	/**
	 * 远程发送新密码
	 *
	 * @param context
	 * @param uuid
	 * @param pwd
	 * @param phoneNum
	 * @param endTime    权限的结束时间
	 * @param actionListener
	 */
	public void sendNewPwd2User(Context context, String uuid, String pwd, String phoneNum, long endTime, final HttpInterface.GeneralCallbackInBle actionListener) {
		// POSTs a new password for uuid, sending pwd under name, phoneNum under phonenumber and
		// endTime as decimal text under permission_end.
		MyLogger.ddLog("111").e("sendNewPwd2User");
		HashMap<String, String> map = HttpManager.getGeneralParamMap(context, "v1/add_password_without_center");
		if (map == null) { //返回null  说明数据异常
			return;
		}
		map.put("uuid", uuid);
		map.put("name", pwd);
		map.put("phonenumber", phoneNum);
		map.put("permission_end", endTime+"");

		RequestParams requestParams = new RequestParams(map);
		HttpManager.post(HttpBleUrl.SERVER_URL + "v1/add_password_without_center", requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody, "UTF-8");
					MyLogger.ddLog("111").e("send pwd responseString:" + responseString);

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");

					if (errno == 0) {
						actionListener.onSuccess(errno);
					} else {
						actionListener.onError(errno, errmsg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i, "连接网络失败");
			}
		});
	}

	/**
	 * 在配网时候检测判断该蓝牙锁是否绑定，如果没有绑定，获取 TOKEN
	 * @param context
	 * @param uuid
	 * @param actionListener
	 */
	public void checkAndGetToken(final Context context, String uuid, final HttpInterface.GeneralCallbackInBle actionListener) {
		// GETs dark_bind_state for uuid on the SaaS base URL to learn whether the lock is bound
		// and, if not, to receive a token.
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"appapi/v1/ble/dark_bind_state");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid", uuid);

		RequestParams requestParams=new RequestParams(map);
		HttpManager.get(HttpBleUrl.getSaasUrl() + "appapi/v1/ble/dark_bind_state", requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						// bind is required, and getBoolean throws without it. When false,
						// auth_token and time must also be present and are passed as
						// onSuccess(false, token, time); when true only onSuccess(true) is called,
						// so listeners tell the cases apart by overload.
						boolean bind=jsonObject.getBoolean("bind");
						if(!bind) {
							String auth_token = jsonObject.getString("auth_token");//蓝牙token
							long time = jsonObject.getLong("time");
							actionListener.onSuccess(bind, auth_token, time);
						}else{
							actionListener.onSuccess(bind);  //已经绑定过了
						}
					}else{
						actionListener.onError(errno, errmsg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i,"连接网络失败");
			}
		});
	}

	/**
	 * 获取加密密钥
	 * @param context
	 * @param actionListener
	 */
	public void fetchCryptSecret(Context context, final HttpInterface.GeneralCallbackInBle actionListener) {
		// GETs crypt_secret with only the base map. The secret is passed on as received, without
		// the decryption fetchTransKey applies, and rejections go to onWrong.
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"/api/v1/crypt_secret");
		if(map==null){ //返回null  说明数据异常
			return ;
		}

		RequestParams requestParams=new RequestParams(map);
		HttpManager.get(HttpBleUrl.SERVER_URL+"/api/v1/crypt_secret", requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");
					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						String secret =jsonObject.getString("secret");
						actionListener.onSuccess(0,secret);
					}else{
						actionListener.onWrong(errmsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i,"网络错误");
			}
		});
	}

	/**
	 * POSTs fp/operations/delete for the lock with fpID as decimal text. userid is added only when
	 * lockUserID is non-empty.
	 */
	public void deletFp(Context context,String mLockUuid,int fpID,String lockUserID,final HttpInterface.GeneralCallbackInBle actionListener) {
		final HashMap<String,String> map= HttpManager.getGeneralParamMap(context, "/api/lock/v1/fp/operations/delete");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid",mLockUuid);
		map.put("fp_id", String.valueOf(fpID));
		if (!TextUtils.isEmpty(lockUserID)){
			map.put("userid",lockUserID);
		}
		RequestParams requestParams=new RequestParams(map);
		HttpManager.post(HttpBleUrl.SERVER_URL + "/api/lock/v1/fp/operations/delete", requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody, "UTF-8");

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");

					if (errno == 0) {
						actionListener.onSuccess(errno);
					} else {
						actionListener.onError(errno, errmsg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i, "连接网络失败");
			}
		});
	}


	public void getCurrentConnectLockInfo(Context context, String uuid, final HttpInterface.GeneralCallbackInBle actionListener) {
		// GETs lock info for uuid and reports model, app_version, mac and sn as four strings, in
		// that order, through onSuccess.
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"/api/lock/v1/info");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid",uuid+"");
		RequestParams requestParams=new RequestParams(map);
		MyLogger.ddLog(TAG).e("getCurrentConnectLockInfo url="+ HttpBleUrl.SERVER_URL+"/api/lock/v1/info params: "+requestParams.toString());
		HttpManager.get(HttpBleUrl.SERVER_URL+"/api/lock/v1/info", requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");
					MyLogger.ddLog(TAG).e("getCurrentConnectLockInfo responseString:"+responseString);

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						// The chain device, hardware_info, versions must exist in full. Any
						// missing level or field throws and the listener is not called.
						JSONObject deviceObj = jsonObject.getJSONObject("device");


						JSONObject hardwareObj = deviceObj.getJSONObject("hardware_info");
						JSONObject versionObj = hardwareObj.getJSONObject("versions");
						String lock_model = deviceObj.getString("model");

						String lock_mac = hardwareObj.getString("mac");
						String app_version = versionObj.getString("app_version");
						String sn = hardwareObj.getString("sn");


						MyLogger.ddLog(TAG).e("getCurrentConnectLockInfo lock_model:"+lock_model+", app_version:"+app_version+", lock_mac:"+lock_mac);
						actionListener.onSuccess(lock_model, app_version, lock_mac, sn);
					}else{
						actionListener.onError(errno,errmsg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				MyLogger.ddLog("111").e("连接网络错误"+i);
				actionListener.onError(i, "连接网络错误");
			}
		});
	}


	/**
	 * 添加智能钥匙
	 * @param context
	 * @param uuid
	 * @param mIntelligentKeyInfo
	 */
	public void registerIntelligentKey(Context context, final String uuid, IntelligentKeyInfo mIntelligentKeyInfo, final HttpInterface.GeneralCallbackInBle actionListener){
		// PUTs a smart key's sn, mac, model and version fields with the lock uuid to blekey
		// register. The key fields are put without a string prefix, so nulls stay null in the map.
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"/api/blekey/v1/register");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid",uuid);
		map.put("sn",mIntelligentKeyInfo.getSn());
		map.put("mac",mIntelligentKeyInfo.getMac());
		map.put("model",mIntelligentKeyInfo.getModel());
		map.put("app_version",mIntelligentKeyInfo.getApp_version());
		map.put("hardware_version",mIntelligentKeyInfo.getHardware_version());
		map.put("ble_version",mIntelligentKeyInfo.getApp_version());
		map.put("timestamp"  ,System.currentTimeMillis()+"");

		RequestParams requestParams=new RequestParams(map);
		String mUrl=HttpBleUrl.SERVER_URL+"/api/blekey/v1/register";
		MyLogger.ddLog(TAG).e("registerIntelligentKey url="+mUrl+" params: "+requestParams.toString());
		HttpManager.put(mUrl, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");
					MyLogger.ddLog(TAG).e("registerIntelligentKey responseString:"+responseString);

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						// On ErrNo 0 the reply is split by content. A username in the reply is
						// passed to onError with code 0; otherwise the uuid field goes to the
						// single-string onSuccess.
						if(jsonObject.has("username")){
							String lockUserId= jsonObject.getString("username");
							actionListener.onError(errno, lockUserId);
						}else{
							String lockUuid= jsonObject.getString("uuid");//锁的uuid
							actionListener.onSuccess(lockUuid);
						}
					}else{
						// For ERROR_CENTER_HAS_BINDED_BY_OTHER the username is also reported with
						// code 0. Code 0 in onError therefore covers both this error and a success
						// reply that carries a username.
						if (errno==DingError.ERROR_CENTER_HAS_BINDED_BY_OTHER){
							if(jsonObject.has("username")){
								String lockUserId= jsonObject.getString("username");
								actionListener.onError(0, lockUserId);
							}
						}else{
							actionListener.onError(errno, errmsg);
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i, "连接网络错误");
			}
		});
	}

	/**
	 * 智能钥匙绑定用户
	 * @param context
	 * @param uuid   锁的uuid
	 * @param intelligent_key_uuid   智能钥匙uuid
	 * @param challenge_code
	 * @param actionListener
	 */
	public void intelligentKeyBindUser(Context context, final String uuid, String intelligent_key_uuid, String challenge_code, final HttpInterface.GeneralCallbackInBle actionListener) {
		// PUTs bind_user with the challenge code, the smart key's uuid as key_uuid and the lock's
		// uuid as lock_uuid, plus a timestamp.
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"/api/blekey/v1/bind_user");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("challenge_code", challenge_code);
		map.put("key_uuid",intelligent_key_uuid);
		map.put("lock_uuid"     , uuid);
		map.put("timestamp"  , System.currentTimeMillis()+"");

		RequestParams requestParams=new RequestParams(map);
		// The two handle values are added as ints after the map is wrapped, so they are sent
		// alongside the base map's entries.
		requestParams.put("tx_handle", 0x22);      // 34 发
		requestParams.put("rx_ccc_handle", 0x20);  // 32 收

		String mUrl=HttpBleUrl.SERVER_URL+"/api/blekey/v1/bind_user";
		MyLogger.ddLog(TAG).e("intelligentKeyBindUser url="+mUrl+" params: "+requestParams.toString());
		HttpManager.put(mUrl, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");
					MyLogger.ddLog(TAG).e("intelligentKeyBindUser responseString:"+responseString);

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");

					if (errno == 0) {
						// Both lock_buf and key_buf must be objects holding a totalData string.
						// Their values go to onSuccess(lockBuf, keyBuf) in that order, and a
						// missing part throws and skips the callback.
						JSONObject lock_bufObj = jsonObject.getJSONObject("lock_buf");
						String lockBuf= lock_bufObj.getString("totalData");

						JSONObject key_bufObj = jsonObject.getJSONObject("key_buf");
						String keyBuf= key_bufObj.getString("totalData");

						actionListener.onSuccess(lockBuf, keyBuf);
					} else {
						actionListener.onError(errno,errmsg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i, "连接网络错误");
			}
		});
	}



	/**
	 * 添加智能钥匙完成
	 * @param context
	 * @param uuid
	 * @param intelligent_key_uuid
	 * @param userid
	 * @param actionListener
	 */
	public void addIntelligentKeyRegisterFinish(Context context, final String uuid, String intelligent_key_uuid, String userid, final HttpInterface.GeneralCallbackInBle actionListener) {
		// PUTs register_finish for a smart key with userid, key_uuid and lock_uuid. Success calls
		// the no-argument onSuccess.
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"/api/blekey/v1/register_finish");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("userid", userid);
		map.put("key_uuid",intelligent_key_uuid);
		map.put("lock_uuid"      , uuid);

		RequestParams requestParams=new RequestParams(map);
		String mUrl=HttpBleUrl.SERVER_URL+"/api/blekey/v1/register_finish";
		MyLogger.ddLog(TAG).e("addIntelligentKeyFinish url="+mUrl+" params: "+requestParams.toString());
		HttpManager.put(mUrl, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");
					MyLogger.ddLog(TAG).e("addIntelligentKeyFinish responseString:"+responseString);

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						actionListener.onSuccess();
					} else {
						actionListener.onError(errno, errmsg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i, "连接网络错误");
			}
		});
	}

	/**
	 * 获取蓝牙广播包对应的渠道
	 * @param context
	 * @param sn   锁的SN
	 * @param actionListener
	 */
	public void getDeviceChannel(Context context,final String sn, final HttpInterface.GeneralCallbackInBle actionListener) {
		// GETs device/channel for the lock sn. On ErrNo 0 the channel object's code string goes to
		// the single-string onSuccess.
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"/api/v1/device/channel");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("sn",sn);


		RequestParams requestParams=new RequestParams(map);
		String mUrl=HttpBleUrl.SERVER_URL+"/api/v1/device/channel";
		MyLogger.ddLog(TAG).e("getDeviceChannel url="+mUrl+" params: "+requestParams.toString());
		HttpManager.get(mUrl, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");
					MyLogger.ddLog(TAG).e("getDeviceChannel responseString:"+responseString);

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");
					if (errno == 0) {
						JSONObject channelObj = jsonObject.getJSONObject("channel");
						String code= channelObj.getString("code");
						actionListener.onSuccess(code);
					}else{
						actionListener.onError(errno,errmsg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i, "连接网络错误");
			}
		});
	}


	/**
	 * 把转发包数据发到服务器
	 * @param context
	 * @param through_data   转发包的数据
	 * @param sn   锁的SN
	 * @param actionListener
     */
	public void passThroughDataPackage(Context context, String through_data,final String sn, final HttpInterface.GeneralCallbackInBle actionListener) {
		// POSTs a pass-through packet for the lock sn and returns the server's data string through
		// the single-string onSuccess.
		HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"/api/lock/v1/passThrough");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("sn",sn);


		RequestParams requestParams=new RequestParams(map);
		// through_data 去掉所有'='
		requestParams.put("data", through_data.replace("=", ""));

		String mUrl=HttpBleUrl.SERVER_URL+"/api/lock/v1/passThrough";
		MyLogger.ddLog(TAG).e("passthroughDataPackage url="+mUrl+" params: "+requestParams.toString());
		HttpManager.post(mUrl, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");
					MyLogger.ddLog(TAG).e("passthroughDataPackage responseString:"+responseString);

					JSONObject jsonObject = new JSONObject(responseString);
					int errno = jsonObject.getInt("ErrNo");
					String errmsg = jsonObject.getString("ErrMsg");

					if (errno == 0) {
						String data= jsonObject.getString("data");
						actionListener.onSuccess(data);
					}else{
						actionListener.onError(errno,errmsg);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i, "连接网络错误");
			}
		});

	}


	/**
	 * 无网关蓝牙锁，判断锁是否可以添加
	 * @param context
	 * @param requestParams
	 * @param actionListener
	 */
	public static void gatewaylessLockRegisterCheck(final Context context, final RequestParams requestParams, final HttpInterface.GeneralCallbackInBle actionListener){
		// Static; behaves like registerCheck, sending the caller's requestParams to the
		// gatewayless register_check path. Success calls the no-argument onSuccess instead of
		// returning uuid and has_super.
		String mUrl=HttpBleUrl.SERVER_URL+"/api/lock/v1/gatewayless_lock/register_check";
		MyLogger.ddLog(TAG).d("gatewaylessLockRegisterCheck  url="+mUrl+" params: "+requestParams.toString());
		HttpManager.get(mUrl, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					String responseString = new String(bytes,"UTF-8");
					MyLogger.ddLog(TAG).d("gatewaylessLockRegisterCheck   responseString:"+responseString);

					JSONObject j =new JSONObject(responseString);
					int errno = j.getInt("ErrNo");
					String errmsg = j.getString("ErrMsg");

					if(errno==0){
						actionListener.onSuccess();
					}else{
						if (errno==DingError.ERROR_HAS_BINDED||errno==DingError.ERROR_CENTER_HAS_BINDED_BY_OTHER){
							// For the two already-bound codes the username replaces ErrMsg as the
							// onError message, as in registerCheck.
							if(j.has("username")){
								String name =j.getString("username");
								actionListener.onError(errno,name);
							}
						}else {
							actionListener.onError(errno,errmsg);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i,"网络错误");
				MyLogger.ddLog(TAG).d("gatewaylessLockRegisterCheck statusCode:"+i);
			}
		});
	}

	/**
	 * 获取nfc卡列表
	 * @param context
	 * @param mLockUuid
	 * @param actionListener
	 */
	public static void getNfcListFromServer(Context context, String mLockUuid,final HttpInterface.GeneralCallbackInBle actionListener) {
		// Static; GETs the lock's NFC cards with detail added as the int 1. The whole reply is
		// mapped into SyncNfcCardResult and passed to the single-argument onSuccess.
		final HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"/api/lock/v1/card");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid", "" + mLockUuid);
		RequestParams requestParams=new RequestParams(map);
		requestParams.put("detail",1);   //详细信息将返回
		String mUrl=HttpBleUrl.SERVER_URL+"/api/lock/v1/card";
		MyLogger.ddLog(TAG).d("getNfcListFromServer url="+HttpBleUrl.SERVER_URL+"/api/lock/v1/card params: "+requestParams.toString());
		HttpManager.get(mUrl, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");
					MyLogger.ddLog(TAG).d("getNfcListFromServer responseString:"+responseString);

					JSONObject j =new JSONObject(responseString);
					int errno = j.getInt("ErrNo");
					String errmsg = j.getString("ErrMsg");
					if(j.has("cards")){
						String cards =j.getString("cards");
					}
					if(errno==0){
						SyncNfcCardResult syncNfcCardResult = mGson.fromJson(responseString, SyncNfcCardResult.class);
						actionListener.onSuccess(syncNfcCardResult);
					}else {
						actionListener.onError(errno, errmsg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i,"网络错误");
				MyLogger.ddLog(TAG).d("getNfcListFromServer statusCode:"+i);
			}
		});

	}

	/**
	 * POSTs the NFC card list to card/operations/synchronize with lastTime under time. A null list
	 * is sent as an empty cards value, while an empty list is sent as "[]".
	 */
	public void syncNfcList(Context context, ArrayList<NfcCardInfo> nfcCardInfos, String mLockUuid, long lastTime, final HttpInterface.GeneralCallbackInBle actionListener) {
		final HashMap<String,String> map= HttpManager.getGeneralParamMap(context,"/api/lock/v1/card/operations/synchronize");
		if(map==null){ //返回null  说明数据异常
			return ;
		}
		map.put("uuid", "" + mLockUuid);
		if (null == nfcCardInfos){
			map.put("cards", "" );
		}else {
			map.put("cards", "" + mGson.toJson(nfcCardInfos));
		}
		map.put("time", "" + lastTime);
		RequestParams requestParams=new RequestParams(map);
		String mUrl=HttpBleUrl.SERVER_URL+"/api/lock/v1/card/operations/synchronize";
		MyLogger.ddLog(TAG).d("syncNfcList--url="+HttpBleUrl.SERVER_URL+"/api/lock/v1/card/operations/synchronize params: "+requestParams.toString());
		HttpManager.post(mUrl, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] responseBody) {
				try {
					String responseString = new String(responseBody,"UTF-8");
					MyLogger.ddLog(TAG).d("syncNfcList responseString:"+responseString);

					JSONObject j =new JSONObject(responseString);
					int errno = j.getInt("ErrNo");
					String errmsg = j.getString("ErrMsg");
					if(errno==0){
						actionListener.onSuccess(errno,errmsg);
					}else{
						actionListener.onError(errno,errmsg);
					}


				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				actionListener.onError(i,"网络错误");
			}
		});
	}


	/**
	 * PUTs to the same path as getServerUuid but with fewer fields: sn, app_version, ble_version,
	 * factory_state, has_super and timestamp. On success only the uuid string is passed to
	 * onSuccess(0, uuid).
	 */
	public void getServerUuid_redcard(final Context context, LockerInfo lockerInfo, final HttpInterface.GeneralCallbackInBle actionListener) {
        HashMap<String, String> map = HttpManager.getGeneralParamMap(context, "/api/lock/v1/gatewayless_lock");
        if (map == null) { //返回null  说明数据异常
            // Unlike every other method here, a null map is reported to the listener as
            // onError(-1, ...) instead of ending silently.
            actionListener.onError(-1, "数据异常，请重新登录后重试");
            return;
        }
        map.put("sn", "" + lockerInfo.getSn());
        map.put("app_version", "" + lockerInfo.getApp_version());
        map.put("ble_version", "" + lockerInfo.getBle_version());
        map.put("factory_state", lockerInfo.getFactory_state() + "");
        map.put("has_super", lockerInfo.getHas_super() + "");
        map.put("timestamp", System.currentTimeMillis() + "");


        RequestParams requestParams = new RequestParams(map);
        MyLogger.ddLog(TAG).e("getServerUuid_redcard url=" + HttpBleUrl.SERVER_URL + "/api/lock/v1/gatewayless_lock params: " + requestParams.toString());
        HttpManager.put(HttpBleUrl.SERVER_URL + "/api/lock/v1/gatewayless_lock", requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("getServerUuid responseString:" + responseString);

                    JSONObject jsonObject = new JSONObject(responseString);
                    int errno = jsonObject.getInt("ErrNo");
                    String errmsg = jsonObject.getString("ErrMsg");

                    if (errno == 0) {
                        UuidAndSecretInfo uuidAndSecretInfo = mGson.fromJson(responseString, UuidAndSecretInfo.class);

                        if (uuidAndSecretInfo != null) {
                            String uuid = uuidAndSecretInfo.getUuid();
							String trans_secret = uuidAndSecretInfo.getTrans_secret();
                            actionListener.onSuccess(0, uuid);
                        }
                    } else {
                        actionListener.onError(errno, errmsg);
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				MyLogger.ddLog(TAG).e("连接网络错误" + i);
                actionListener.onError(i, "连接网络错误");
            }
        });

    }
}
