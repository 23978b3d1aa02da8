/*
 * Each method wraps one call to the SDK's own HTTP server for locks, keypads, smart keys and
 * gateways. It fills a form, usually starting from YDAsyncHttpClient.getGeneralParam() plus its
 * own fields, then sends it with YDAsyncHttpClient get, put or post to HttpUrl.SERVER_URL joined
 * with an endpoint constant, and reports through a single HttpInterface.GeneralCallback. Replies
 * are JSON with an integer ErrNo and a string ErrMsg. ErrNo 0 usually leads to onSuccess with
 * fields picked from the reply, other codes to onError or onWrong, an unparseable reply mostly to
 * onError(-1, ...), and a transport failure to onError with the HTTP status or a fixed code. The
 * class holds no instance state; the only shared state is the static Gson that maps reply
 * fragments to beans and turns lists into form text. Several setting-sync methods post different
 * keys to one lock status endpoint, and the token and transfer-key calls decrypt reply fields with
 * the crypt secret held by YDBleManager.
 */
package com.norbetro.ydblesdk.httpclient;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norbetro.ydblesdk.bean.BleKeyBufInfo;
import com.norbetro.ydblesdk.bean.BleKeyInfo;
import com.norbetro.ydblesdk.bean.FingerPrint;
import com.norbetro.ydblesdk.bean.IntelligentKeyInfo;
import com.norbetro.ydblesdk.bean.LockPasswordInfo;
import com.norbetro.ydblesdk.bean.LockStatusInfo;
import com.norbetro.ydblesdk.bean.LockVersionInfo;
import com.norbetro.ydblesdk.bean.LockerInfo;
import com.norbetro.ydblesdk.bean.SyncFingerprintsResult;
import com.norbetro.ydblesdk.bean.SyncPwdsResult;
import com.norbetro.ydblesdk.bean.UuidAndSecretInfo;
import com.norbetro.ydblesdk.manager.YDBleManager;
import com.norbetro.ydbleapi.ota.FileOtaInfo;
import com.norbetro.ydblesdk.util.AesUtil;
import com.norbetro.ydblesdk.util.DingUtils;
import com.norbetro.ydblesdk.util.MyLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用自己服务器的接口
 */

public class HttpMethod4C {
    /**
     * Log tag passed to every MyLogger call in this class, so all request and reply lines can be
     * filtered together.
     */
    private final static String TAG = "HttpMethod4C";
    /**
     * One Gson shared by nearly every method, static and instance alike; it maps reply fragments
     * to beans and serializes lists into single form fields. getLockOtaInfo builds its own
     * instead.
     */
    private static Gson mGson;

    static {
        // Built once when the class loads, so the static methods, which have no instance to hold
        // state, can use it as well as the instance ones.
        mGson = new Gson();
    }

    /**
     * 门锁直连时，请求服务器获取uuid和trans_secret
     *
     * @param context        上下文
     * @param lockParamsInfo 门锁信息
     * @param actionListener 回调接口
     */
    public void getServerUuid(Context context, LockerInfo lockParamsInfo, final HttpInterface.GeneralCallback actionListener) {
        // getGeneralParam supplies the shared form fields; when it returns null the method returns
        // at once, nothing is sent and the listener never hears back, so a caller waiting on a
        // callback gets none in that case.
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        // The "" + prefix turns each getter result into text, so a null value is sent as the four
        // letters null rather than being dropped from the form.
        paramMap.put("sn", "" + lockParamsInfo.getSn());
        // getMac() must not be null because it is upper-cased here; the MAC always leaves in upper
        // case, e.g. ab:cd:ef becomes AB:CD:EF.
        paramMap.put("mac", "" + lockParamsInfo.getMac().toUpperCase());
        paramMap.put("model", "" + lockParamsInfo.getModelName());
        paramMap.put("app_version", "" + lockParamsInfo.getApp_version());
        paramMap.put("hardware_version", "" + lockParamsInfo.getHardware_version());
        paramMap.put("zigbee_version", lockParamsInfo.getZigbee_version());
        paramMap.put("protocol_version", "" + lockParamsInfo.getProtocol_version());
        paramMap.put("ble_version", "" + lockParamsInfo.getBle_version());
        paramMap.put("fp_version", "" + lockParamsInfo.getFp_version());
        paramMap.put("protocol_version", "" + lockParamsInfo.getProtocol_version());
        paramMap.put("factory_state", lockParamsInfo.getFactory_state() + "");
        paramMap.put("has_super", "" + lockParamsInfo.getHas_super());
        // Client clock in milliseconds, read while the form is built, not when the request
        // actually goes out.
        paramMap.put("timestamp", "" + System.currentTimeMillis());
        paramMap.put("thimble_status", "" + lockParamsInfo.getThimble_status());

        //固件版本非空时才上传
        if (!TextUtils.isEmpty(lockParamsInfo.getFirmware_version()))
            paramMap.put("firmware_version", lockParamsInfo.getFirmware_version());
        // RequestParams copies the finished map, so any field must be in paramMap before this line
        // to be part of the request.
        RequestParams params = new RequestParams(paramMap);
        MyLogger.ddLog(TAG).e("url=" + HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_GATEWAYLESS_LOCK + " params: " + params.toString());
        // PUT to the gatewayless lock endpoint; the handler is bound to the main looper of the
        // given context, so every callback below runs on the UI thread.
        YDAsyncHttpClient.put(HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_GATEWAYLESS_LOCK, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // UTF-8 is always supported on the platform, so the
                    // UnsupportedEncodingException branch exists only because this String
                    // constructor declares it.
                    String responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("getServerUuid responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    // getInt and getString throw JSONException when the key is missing, so a reply
                    // without ErrNo or ErrMsg ends in the parse-error callback, never in
                    // onSuccess.
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        // The whole reply text, not a sub-object, is mapped onto
                        // UuidAndSecretInfo, so the bean's fields are matched against the reply's
                        // top-level keys.
                        UuidAndSecretInfo uuidAndSecretInfo = mGson.fromJson(responseString, UuidAndSecretInfo.class);
                        if (uuidAndSecretInfo != null) {
                            String uuid = uuidAndSecretInfo.getUuid();
                            String trans_secret = uuidAndSecretInfo.getTrans_secret();
                            // Success carries code 0 and the whole bean, so the listener reads the
                            // uuid and trans_secret from it.
                            actionListener.onSuccess(0, uuidAndSecretInfo);
                        }

                    } else if (rootJson.has("username")) {
                        // A non-zero ErrNo that arrives with a username reports that name as the
                        // error text instead of ErrMsg, e.g. ErrNo 5041 with username u1 gives
                        // onError(5041, "u1").
                        String userName = rootJson.getString("username");
                        actionListener.onError(errorCode, userName);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // Both parse failures collapse into code -1 with the same fixed message, so
                    // the listener cannot tell an encoding problem from a malformed JSON reply.
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // onFailure covers transport errors and HTTP error statuses; the status is passed
                // straight to onError together with a fixed network-error text.
                MyLogger.ddLog(TAG).e("getServerUuid statusCode: " + statusCode);
                // error may be null, so it is logged only when present.
                if (error != null) {
                    MyLogger.ddLog(TAG).e("getServerUuid error: " + error.toString());
                }
                actionListener.onError(statusCode, "连接网络错误");

            }
        });
    }


    /**
     * app将锁的初始化状态 和 uuid发给服务器
     *
     * @param context        app 上下文
     * @param uuid           锁具的uuid，和获取uuid那个接口的uuid一致。
     * @param initState      锁的状态，（0未初始化，1已初始化）
     * @param actionListener 回调接口
     */
    public void deviceRegisterOk(Context context, final String uuid, String initState, final HttpInterface.GeneralCallback actionListener) {
        // Same early exit as the other form builders: without general parameters nothing is sent
        // and actionListener is never called.
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        paramMap.put("uuid", "" + uuid);
        paramMap.put("state", initState);   //锁的状态，（0未初始化，1已初始化）
        paramMap.put("timestamp", "" + System.currentTimeMillis());
        RequestParams params = new RequestParams(paramMap);
        MyLogger.ddLog(TAG).e("deviceRegisterOk url=" + HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_REGISTER_STATE + " params: " + params.toString());
        // Reports the lock's initial state with PUT; success carries only the code 0 and no reply
        // fields.
        YDAsyncHttpClient.put(HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_REGISTER_STATE, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("deviceRegisterOk responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    // Any non-zero ErrNo is forwarded with the server's ErrMsg; no username lookup
                    // is done for this call.
                    if (0 == errorCode) {
                        actionListener.onSuccess(0);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures here are not logged, only forwarded with the HTTP status.
                actionListener.onError(statusCode, "连接网络错误");
            }
        });
    }

    /**
     * 绑定用户和用户门锁（app获取了uuid之后自己发一个绑定的请求）
     *
     * @param context        app 的上下文
     * @param uuid           锁具uuid
     * @param actionListener 回调接口
     */
    public void bindUserDevice(Context context, String uuid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        // Only uuid is added on top of the general fields, as text via the "" + prefix.
        paramMap.put("uuid", "" + uuid);
        RequestParams params = new RequestParams(paramMap);
        MyLogger.ddLog(TAG).e("url=" + HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_USER_DEVICE + " params: " + params.toString());
        // PUT to the user-device endpoint; unlike bindUserLock, a non-zero reply here always
        // reports ErrMsg, even when the reply names a user.
        YDAsyncHttpClient.put(HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_USER_DEVICE, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("bindUserDevice responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess(0);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The HTTP status is logged before being forwarded with the fixed network-error
                // text.
                MyLogger.ddLog(TAG).e("bindUserDevice statusCode:" + statusCode);
                actionListener.onError(statusCode, "连接网络错误");
            }
        });

    }

    /**
     * 绑定用户和用户门锁（设备配网之后自己绑一下）
     *
     * @param context        app 的上下文
     * @param uuid           锁具uuid
     * @param actionListener 回调接口
     */
    public void bindUserLock(Context context, String uuid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        paramMap.put("uuid", "" + uuid);
        RequestParams params = new RequestParams(paramMap);
        MyLogger.ddLog(TAG).e("url=" + HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_BLE_USER_LOCK + " params: " + params.toString());
        // Same request shape as bindUserDevice, aimed at METHOD_LOCK_BLE_USER_LOCK.
        YDAsyncHttpClient.put(HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_BLE_USER_LOCK, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("bindUserLock responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess(0);
                    } else if (rootJson.has("username")) {
                        String userName = rootJson.getString("username");
                        actionListener.onError(errorCode, userName);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("bindUserLock statusCode:" + statusCode);
                actionListener.onError(statusCode, "连接网络错误");
            }
        });

    }


    /**
     * 上传蓝牙锁电量
     *
     * @param context        app 的上下文
     * @param lockParamsInfo 锁信息
     * @param uuid           锁具uuid
     * @param battery        锁电量
     * @param actionListener 回调接口
     */
    public static void uploadBattery(Context context, final LockerInfo lockParamsInfo, final String uuid, int battery, final HttpInterface.GeneralCallback actionListener) {
        // Static, so callers need no HttpMethod4C instance; the form holds the general fields plus
        // uuid and battery.
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        paramMap.put("uuid", "" + uuid);
        // Battery is sent as decimal text, e.g. 87 becomes "87".
        paramMap.put("battery", "" + battery);
        RequestParams params = new RequestParams(paramMap);
        MyLogger.ddLog(TAG).e("url=" + HttpUrl.SERVER_URL + HttpUrl.METHOD_2C_UPLOAD_BATTERY + " params: " + params.toString());
        // PUT to METHOD_2C_UPLOAD_BATTERY; success passes only code 0.
        YDAsyncHttpClient.put(HttpUrl.SERVER_URL + HttpUrl.METHOD_2C_UPLOAD_BATTERY, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("uploadBattery responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess(0);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("uploadBattery statusCode：" + statusCode);
                // Unlike most methods, a transport failure here carries a battery-specific failure
                // text with the HTTP status.
                actionListener.onError(statusCode, "更新电量失败");
            }
        });
    }


    /**
     * 重置蓝牙token，并从服务器读取新的token
     *
     * @param context        上下文
     * @param lockUuid       锁的uuid
     * @param actionListener 回调接口
     */
    public void resetBleToken(Context context, String lockUuid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        // The lock is identified by uuid alone; the decryption key is not sent here but read from
        // YDBleManager when the reply is handled.
        paramMap.put("uuid", "" + lockUuid);
        RequestParams params = new RequestParams(paramMap);
        MyLogger.ddLog(TAG).e("resetBleToken url=" + HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_RESET_BLE_TOKEN + " params: " + params.toString());
        // POST to the reset endpoint; getBleToken uses GET on its own endpoint and parses the
        // reply with the same steps.
        YDAsyncHttpClient.post(HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_RESET_BLE_TOKEN, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("resetBleToken responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        // token and buf are read as top-level keys of the reply, from a fresh
                        // parse of the same text.
                        JSONObject dataJsonObj = new JSONObject(responseString);
                        if (dataJsonObj.has("token")) {
                            JSONObject tokenObj = dataJsonObj.getJSONObject("token");
                            // The token object is mapped onto BleKeyInfo while its token and
                            // aesSecret fields are still encrypted.
                            BleKeyInfo bleKeyInfo = mGson.fromJson(tokenObj.toString(), BleKeyInfo.class);
                            // The key is whatever crypt secret the YDBleManager singleton holds
                            // when the reply arrives; it is read on each reply, not captured when
                            // the request was sent.
                            String key = YDBleManager.getInstance().getCryptSecret();
                            try {
                                // Both fields are decrypted in place; an exception from either
                                // call ends here with the decrypt-failure text, so the listener
                                // never receives a half-decrypted bean.
                                bleKeyInfo.setToken(AesUtil.cbcDecrypt(bleKeyInfo.getToken(), key));
                                bleKeyInfo.setAesSecret(AesUtil.cbcDecrypt(bleKeyInfo.getAesSecret(), key));
                            } catch (Exception e) {
                                e.printStackTrace();
                                actionListener.onError(-1, "解密失败");
                                return;
                            }
                            // buf is optional: with it the listener gets three arguments (0, key,
                            // buf), without it two (0, key), so the callback must branch on what
                            // it receives.
                            if (dataJsonObj.has("buf")) {
                                JSONObject bufJsonObj = dataJsonObj.getJSONObject("buf");
                                BleKeyBufInfo bleKeyBufInfo = mGson.fromJson(bufJsonObj.toString(), BleKeyBufInfo.class);
                                actionListener.onSuccess(0, bleKeyInfo, bleKeyBufInfo);
                            } else {
                                actionListener.onSuccess(0, bleKeyInfo);
                            }
                        } else {
                            // ErrNo 0 without a token is reported as a parse error here, whereas
                            // getBleToken reports success with null in the same case.
                            actionListener.onError(-1, "数据解析错误");
                        }
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("resetBleToken statusCode: " + statusCode);
                // The HTTP status is forwarded with the fixed network-error text after being
                // logged.
                actionListener.onError(statusCode, "连接网络错误");
            }
        });
    }

    /**
     * 获取蓝牙token
     *
     * @param context        上下文
     * @param lockUuid       锁的uuid
     * @param actionListener 回调接口
     */
    public static void getBleToken(final Context context, String lockUuid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }

        // uuid is the only field added; static, so it can run without an instance.
        paramMap.put("uuid", "" + lockUuid);
        RequestParams params = new RequestParams(paramMap);
        MyLogger.ddLog(TAG).e("url: " + HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_GET_BLE_TOKEN + ", getBleToken params:" + params.toString());
        // Reads the current token with GET; decryption with the crypt secret follows the same
        // steps as resetBleToken.
        YDAsyncHttpClient.get(HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_GET_BLE_TOKEN, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("getBleToken responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        JSONObject dataJsonObj = new JSONObject(responseString);
                        if (dataJsonObj.has("token")) {
                            JSONObject tokenObj = dataJsonObj.getJSONObject("token");
                            BleKeyInfo bleKeyInfo = mGson.fromJson(tokenObj.toString(), BleKeyInfo.class);
                            String key = YDBleManager.getInstance().getCryptSecret();
                            try {
                                bleKeyInfo.setToken(AesUtil.cbcDecrypt(bleKeyInfo.getToken(), key));
                                bleKeyInfo.setAesSecret(AesUtil.cbcDecrypt(bleKeyInfo.getAesSecret(), key));
                            } catch (Exception e) {
                                e.printStackTrace();
                                actionListener.onError(-1, "解密失败");
                                return;
                            }
                            if (dataJsonObj.has("buf")) {
                                JSONObject bufJsonObj = dataJsonObj.getJSONObject("buf");
                                BleKeyBufInfo bleKeyBufInfo = mGson.fromJson(bufJsonObj.toString(), BleKeyBufInfo.class);
                                actionListener.onSuccess(0, bleKeyInfo, bleKeyBufInfo);
                            } else {
                                actionListener.onSuccess(0, bleKeyInfo);
                            }
                        } else {
                            // A successful reply without a token yields onSuccess(0, null), so the
                            // listener must null-check the second argument.
                            actionListener.onSuccess(0, null);
                        }
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    // Parse failures are also written to MyLogger before the fixed -1 error is
                    // reported.
                    MyLogger.ddLog(TAG).e("getBleToken e:" + e);
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    MyLogger.ddLog(TAG).e("getBleToken e:" + e);
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("getBleToken statusCode:" + statusCode);
                actionListener.onError(statusCode, "连接网络错误");
            }
        });
    }


    /**
     * 通知服务器绑定流程已经走完
     *
     * @param context        上下文
     * @param uuid
     * @param registerState
     * @param actionListener 回调接口
     */
    public void deviceRegisterFinish(Context context, final String uuid, String registerState, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        // Only uuid joins the general fields in this request.
        paramMap.put("uuid", "" + uuid);
        RequestParams params = new RequestParams(paramMap);
        MyLogger.ddLog(TAG).e("url=" + HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_REGISTER_FINISH + " params: " + params.toString());
        // PUT to METHOD_LOCK_REGISTER_FINISH; registFinish sends a POST to the same constant with
        // timestamp and a fixed flag added.
        YDAsyncHttpClient.put(HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_REGISTER_FINISH, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("deviceRegisterFinish responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess(0);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failures are forwarded with the HTTP status and are not logged.
                actionListener.onError(statusCode, "连接网络错误");
            }
        });
    }


    /**
     * 注册校验
     * 这个接口供设备检测检测是否有绑定过了
     */
    public static void registerCheck(Context context, RequestParams requestParams, final HttpInterface.GeneralCallback actionListener) {
        // The caller builds requestParams; no general fields are added here, so everything the
        // server needs must already be in them.
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_REGISTER_CHECK;

        MyLogger.ddLog(TAG).d("registerCheck  url=" + HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_REGISTER_CHECK + " params: " + requestParams.toString());
        // GET to the register-check endpoint, with callbacks on the main looper.
        YDAsyncHttpClient.get(url, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).d("registerCheck   responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        // A missing uuid becomes the empty string and a missing has_super becomes
                        // -1, so success always passes three values: code, uuid, has_super; e.g.
                        // ErrNo 0 with only uuid abc gives onSuccess(0, "abc", -1).
                        String uuid = "";
                        if (rootJson.has("uuid")) {
                            uuid = rootJson.getString("uuid");
                        }
                        int has_super = -1;
                        if(rootJson.has("has_super")){
                            has_super = rootJson.getInt("has_super");
                        }
                        actionListener.onSuccess(errorCode, uuid, has_super);
                    } else if (5041 == errorCode || 15102 == errorCode) {
                        if (rootJson.has("username")) {
                            String userName = rootJson.getString("username");
                            actionListener.onError(errorCode, userName);
                        } else {
                            actionListener.onError(errorCode, errMsg);
                        }
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport failure reports -1 instead of the HTTP status, the same code a parse
                // error uses, though with a different message.
                actionListener.onError(-1, "网络错误");
                MyLogger.ddLog(TAG).d("registerCheck statusCode:" + statusCode);
            }
        });
    }

    /**
     * 添加临时密码
     *
     * @param requestParams uuid:锁sdk的UUID
     *                      username: String类型， 用户id
     *                      surname: String，密码名
     *                      password: String型， 数字密码
     *                      sysstart: String,密码生效起始时间，utc时间
     *                      sysend: String,密码失效截止时间，utc时间
     */
    public static void addPwd(Context context, RequestParams requestParams, final HttpInterface.GeneralCallback actionListener) {
        // The fields listed in the Javadoc are the caller's job; nothing is added to requestParams
        // here.
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_ADD_PWD;
        MyLogger.ddLog(TAG).d("url=" + HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_ADD_PWD + " params: " + requestParams.toString());
        // POST to METHOD_LOCK_ADD_PWD with the caller's params.
        YDAsyncHttpClient.post(url, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).d("addPwd responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        // serviceid defaults to the empty string, so success always passes two
                        // arguments: code 0 and an id that may be empty.
                        String serviceid = "";
                        if (rootJson.has("serviceid")) {
                            serviceid = rootJson.getString("serviceid");
                        }
                        actionListener.onSuccess(errorCode, serviceid);
                    } else {
                        // Server rejections go to onWrong with only ErrMsg, dropping the error
                        // code; parse and network failures still use onError.
                        actionListener.onWrong(errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                actionListener.onError(statusCode, "网络错误");
                MyLogger.ddLog(TAG).d("addPwd statusCode:" + statusCode);
            }
        });
    }


    /**
     * 添加临时密码后检查密码是否有同步给门锁
     *
     * @param requestParams uuid:锁sdk的UUID
     */
    public static void addPwdCheck(Context context, RequestParams requestParams, final HttpInterface.GeneralCallback actionListener) {
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_ADD_PWD_CHECK;
        MyLogger.ddLog(TAG).d("url=" + HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_ADD_PWD_CHECK + " params: " + requestParams.toString());
        // GET to the add-password check endpoint with the caller's params.
        YDAsyncHttpClient.get(url, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).d("addpwd responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        String serviceid = "";
                        // The reply's passwordid is read into a local named serviceid; when absent
                        // success carries the empty string, e.g. a reply of ErrNo 0 and empty
                        // ErrMsg gives onSuccess(0, "").
                        if (rootJson.has("passwordid")) {
                            serviceid = rootJson.getString("passwordid");
                        }
                        actionListener.onSuccess(errorCode, serviceid);
                    } else {
                        // Unlike addPwd, a rejection here goes to onError together with its code.
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                actionListener.onError(statusCode, "网络错误");
                MyLogger.ddLog(TAG).d("addPwdCheck statusCode:" + statusCode);
            }
        });
    }


    /**
     * 删除临时密码
     *
     * @param requestParams uuid:锁sdk的UUID
     *                      passwordid：服务器返回的密码ID
     */
    public void deletePwd(Context context, RequestParams requestParams, final HttpInterface.GeneralCallback actionListener) {
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_DELETE_PWD;
        MyLogger.ddLog(TAG).d("url=" + HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_DELETE_PWD + " params: " + requestParams.toString());
        // Instance method, unlike addPwd and addPwdCheck, so it needs an HttpMethod4C object; the
        // request itself is a POST with caller params only.
        YDAsyncHttpClient.post(url, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("delete temp pwd responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    // Success is also accepted when ErrMsg equals a fixed success text despite a
                    // non-zero ErrNo; the listener then gets that non-zero code in onSuccess, so
                    // it cannot treat only 0 as success.
                    if (0 == errorCode || errMsg.equals("删除成功")) {
                        String serviceid = "";
                        if (rootJson.has("serviceid")) {
                            serviceid = rootJson.getString("serviceid");
                        }
                        // serviceid defaults to empty, as in addPwd.
                        actionListener.onSuccess(errorCode, serviceid);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                actionListener.onError(statusCode, "网络错误");
                MyLogger.ddLog(TAG).d("addPwd statusCode:" + statusCode);
            }
        });
    }


    /**
     * 获取加密秘钥，用于加密发送到服务器的命令
     *
     * @param context        context
     * @param deviceId       设备id
     * @param actionListener 回调
     */
    public void fetchTransKey(Context context, String deviceId, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }

        // deviceId is put without the "" + prefix, so the value goes in exactly as passed.
        paramMap.put("uuid", deviceId);
        RequestParams requestParams = new RequestParams(paramMap);
        MyLogger.ddLog(TAG).e("fetchTransKey params:" + requestParams.toString());
        // GET; the reply's secret field holds the transfer key in encrypted form.
        YDAsyncHttpClient.get(HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_GET_TRANSKEY, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("fetchTransKey responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        // getString throws when secret is missing, which lands in the parse-error
                        // branch; an empty secret instead reports onError with ErrNo, here 0, and
                        // ErrMsg.
                        String tranKey = rootJson.getString("secret");
                        if (!TextUtils.isEmpty(tranKey)) {
                            String key = YDBleManager.getInstance().getCryptSecret();
                            String decryptedTransKey = AesUtil.cbcDecrypt(tranKey, key);//这里需要用发送给服务器的key解
                            // Any exception from cbcDecrypt falls to the last catch and becomes
                            // (-1, decrypt failure); only a notice, not the key itself, is logged.
                            MyLogger.ddLog(TAG).e("fetchTransKey decryptedTransKey obtained");
                            actionListener.onSuccess(0, decryptedTransKey);
                        } else {
                            actionListener.onError(errorCode, errMsg);
                        }

                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (Exception e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "解密失败");
                }
            }

            @Override
            public void onFailure(int errorCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // The first onFailure argument is the HTTP status even though it is named
                // errorCode here.
                actionListener.onError(errorCode, "连接网络失败");
            }
        });
    }


    /**
     * 修改服务器的绑定锁状态
     *
     * @param uuid           锁的uuid
     * @param actionListener 回调接口
     */
    public void updateBleUsedState(final Context context, final String uuid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        // Only the uuid joins the general fields.
        paramMap.put("uuid", "" + uuid);
        RequestParams params = new RequestParams(paramMap);
        MyLogger.ddLog(TAG).e("updateBleUsedState params:" + params.toString());
        // PUT to METHOD_LOCK_UPDATE_USED_STATE; success calls the no-argument onSuccess.
        YDAsyncHttpClient.put(HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_UPDATE_USED_STATE, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = null;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("updateBleUsedState responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess();
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("updateBleUsedState statusCode:" + statusCode);
                // Transport failures report the fixed code 1002 rather than the HTTP status;
                // updateLockResetState does the same.
                actionListener.onError(1002, "连接网络错误");
            }
        });
    }


    /**
     * 恢复出厂设置成功之后通知服务器
     *
     * @param context
     * @param uuid
     * @param actionListener
     */
    public static void updateLockResetState(final Context context, final String uuid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        paramMap.put("uuid", "" + uuid);
        RequestParams params = new RequestParams(paramMap);
        MyLogger.ddLog(TAG).e("updateLockResetState params:" + params.toString());
        // Static PUT to METHOD_PUT_LOCK_RESET carrying only the uuid; success calls the
        // no-argument onSuccess.
        YDAsyncHttpClient.put(HttpUrl.SERVER_URL + HttpUrl.METHOD_PUT_LOCK_RESET, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = null;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("updateLockResetState responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess();
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("updateLockResetState onFailure statusCode:" + statusCode);
                // Fixed code 1002 again, with the HTTP status only in the log.
                actionListener.onError(1002, "连接网络错误");
            }
        });
    }


    /**
     * 配网完成后的操作
     *
     * @param context
     * @param uuid
     * @param actionListener
     */
    public void registFinish(Context context, String uuid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        paramMap.put("uuid", "" + uuid);
        // Timestamp and a fixed flag of "1" are added on top of the uuid for this finish call.
        paramMap.put("timestamp", "" + System.currentTimeMillis());
        paramMap.put("is_wyze_cloud_bind", "1");

        RequestParams params = new RequestParams(paramMap);
        MyLogger.ddLog(TAG).d("url=" + HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_REGISTER_FINISH + " params: " + params.toString());
        // POST to the same endpoint constant that deviceRegisterFinish uses with PUT.
        YDAsyncHttpClient.post(HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_REGISTER_FINISH, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).d("registFinish responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess();
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).d("registFinish statusCode: " + statusCode);
                // The failure text here is English, unlike the Chinese messages elsewhere, and
                // carries the HTTP status.
                actionListener.onError(statusCode, "require fail");
            }
        });
    }


    /**
     * 将配网之后得到的sn等参数向服务器注册
     *
     * @param context
     * @param mCenterUuid
     * @param mLockSn
     * @param actionListener
     */
    public void registerSubDevice(Context context, String mCenterUuid, String mLockSn, final String install_code, final String zigbee_addr, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        paramMap.put("uuid", "" + mCenterUuid);
        paramMap.put("sn", "" + mLockSn);
        // rebind is always "1" for this request.
        paramMap.put("rebind", "1");
        // install_code and zigbee_addr are optional: null or empty values are left out instead of
        // being sent as empty text.
        if (!TextUtils.isEmpty(install_code)) {
            paramMap.put("install_code", install_code);
        }
        if (!TextUtils.isEmpty(zigbee_addr)) {
            paramMap.put("zigbee_addr", zigbee_addr);
        }

        RequestParams params = new RequestParams(paramMap);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_REGISTER;

        MyLogger.ddLog(TAG).d("registerSubDevice url=" + HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_REGISTER + " params: " + params.toString());
        YDAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).d("registerSubDevice responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        // serviceid is required on success, so its absence turns the reply into a
                        // parse error, while username is optional and defaults to empty.
                        String serviceId = rootJson.getString("serviceid");
                        String userName = "";
                        if (rootJson.has("username")) {
                            userName = rootJson.getString("username");
                        }
                        // Success passes (0, serviceId, userName) in that order.
                        actionListener.onSuccess(errorCode, serviceId, userName);
                    } else if (rootJson.has("username")) {
                        String userName = rootJson.getString("username");
                        actionListener.onError(errorCode, userName);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("registerSubDevice statusCode: " + statusCode);
                actionListener.onError(statusCode, "网络错误");
            }
        });
    }


    /**
     * 从服务器获取指纹列表
     */
    public static void getFpListFromServer(final Context context, String mLockUuid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        paramMap.put("uuid", "" + mLockUuid);
        // detail is fixed at "1" for both list fetches, fingerprints and passwords.
        paramMap.put("detail", "1");
        RequestParams params = new RequestParams(paramMap);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_GET_FP_LIST_FROM_SERVER;
        MyLogger.ddLog(TAG).d("get fp list from server url=" + HttpUrl.SERVER_URL + HttpUrl.METHOD_GET_FP_LIST_FROM_SERVER + " params: " + params.toString());
        YDAsyncHttpClient.get(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] arg1, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).d("get fp list from server responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        // The whole reply is mapped onto SyncFingerprintsResult, so its fields
                        // come from top-level keys of the reply and the bean is the only data
                        // passed on.
                        SyncFingerprintsResult syncPasswordsResult = mGson.fromJson(responseString, SyncFingerprintsResult.class);
                        actionListener.onSuccess(errorCode, syncPasswordsResult);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("get fp list from server onFailure statusCode :" + statusCode);
                // Transport failure passes the HTTP status with a fixed network-error text.
                actionListener.onError(statusCode, "网络错误");
            }
        });
    }


    /**
     * 同步指纹列表到服务器
     */
    public void syncFingerPrintList(Context context, ArrayList<FingerPrint> fps, String mLockUuid, long lastSysnFpTime, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }

        paramMap.put("uuid", "" + mLockUuid);
        // The whole list is sent as one JSON text field; Gson writes a null list as the text null.
        paramMap.put("fps", "" + mGson.toJson(fps));
        // time is the caller's last sync time, sent as decimal text of the long.
        paramMap.put("time", "" + lastSysnFpTime);

        RequestParams params = new RequestParams(paramMap);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_SYNC_FP;
        MyLogger.ddLog(TAG).d("sync fp list to server url=" + HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_SYNC_FP + " params: " + params.toString());
        YDAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] arg1, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).d("sync fp list to server responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        // Success passes ErrMsg as the second argument, so the listener gets the
                        // server's message text even on success.
                        actionListener.onSuccess(errorCode, errMsg);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).d("sync fp list to server onFailure statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误");
            }
        });
    }


    /**
     * 从服务器获取密码列表
     *
     * @param context
     * @param mLockUuid
     * @param actionListener
     */
    public static void getPwdListFromServer(final Context context, String mLockUuid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        paramMap.put("uuid", "" + mLockUuid);
        // Same detail flag as the fingerprint list fetch.
        paramMap.put("detail", "1");
        RequestParams params = new RequestParams(paramMap);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_GET_PWD_LIST_FROM_SERVER;

        MyLogger.ddLog(TAG).d("url=" + HttpUrl.SERVER_URL + HttpUrl.METHOD_GET_PWD_LIST_FROM_SERVER + " params: " + params.toString());
        YDAsyncHttpClient.get(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] arg1, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).d("getPwdListFromServer responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        String passwordsStr = rootJson.getString("passwords");//将它作为门锁里获取到的数据，存在SyncPwdsResult中
                        // TypeToken keeps the generic element type, so Gson builds
                        // LockPasswordInfo objects instead of generic maps.
                        Type type = new TypeToken<ArrayList<LockPasswordInfo>>() {
                        }.getType();
                        ArrayList<LockPasswordInfo> pwdList = mGson.fromJson(passwordsStr, type);
                        SyncPwdsResult syncPasswordsResult = new SyncPwdsResult();
                        // The sync time is fixed at 0L; only the password list in the result comes
                        // from the reply.
                        syncPasswordsResult.setSyncTime(0L);
                        syncPasswordsResult.setPasswords(pwdList);
                        actionListener.onSuccess(errorCode, syncPasswordsResult);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JsonSyntaxException jse) {
                    jse.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).d("getPwdListFromServer statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误");
            }
        });
    }


    /**
     * 上传密码列表到服务器
     *
     * @param context
     * @param mLockUuid
     * @param actionListener
     */
    public void uploadPwdList2Server(Context context, String mLockUuid, ArrayList<LockPasswordInfo> pwdList, long lastTime, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        paramMap.put("uuid", "" + mLockUuid);
        // time is the caller's last sync time as decimal text; passwords travel as one JSON array
        // text.
        paramMap.put("time", "" + lastTime);
        paramMap.put("passwords", mGson.toJson(pwdList));
        RequestParams params = new RequestParams(paramMap);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_UPLOAD_PWD_LIST_TO_SERVER;
        // The whole form, including the serialized passwords, is logged as JSON before sending.
        MyLogger.ddLog(TAG).e("同步完密码后，上传服务器的数据：" + mGson.toJson(paramMap));
        MyLogger.ddLog(TAG).d("uploadPwdList2Server url: " + url + ", params: " + params.toString());
        YDAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).d("uploadPwdList2Server responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        // Success passes ErrMsg along with code 0, as in syncFingerPrintList.
                        actionListener.onSuccess(errorCode, errMsg);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).d("uploadPwdList2Server statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误");
            }
        });
    }


    /**
     * 获取服务器最新的设备操作码的时间戳
     *
     * @param context
     * @param uuid
     * @param actionListener 回调接口
     */
    public void getLatestHistoryTimeStampFromServer(Context context, String uuid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        paramMap.put("uuid", uuid);
        RequestParams params = new RequestParams(paramMap);
        MyLogger.ddLog(TAG).i("getLatestHistoryTimeStampFromServer url: " + HttpUrl.SERVER_URL + HttpUrl.METHOD_GET_LOCK_HISTORY_LATEST_TIME_STAMP + ", params: " + params.toString());
        // POST to the latest-timestamp endpoint, although it only reads a value.
        YDAsyncHttpClient.post(HttpUrl.SERVER_URL + HttpUrl.METHOD_GET_LOCK_HISTORY_LATEST_TIME_STAMP, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).i("getLatestHistoryTimeStampFromServer responseString: " + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        // time is read as a long; a missing or non-numeric field turns the reply
                        // into a parse error.
                        long time = rootJson.getLong("time");
                        actionListener.onSuccess(0, time);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).i("getLatestHistoryTimeStampFromServer statusCode: " + statusCode);
                // Failure passes the HTTP status with an empty message.
                actionListener.onError(statusCode, "");
            }
        });

    }


    /**
     * Posts a batch of lock history events for one uuid; historyList is sent as a single pre-built
     * text field, and success passes only code 0.
     */
    public void uploadHistory2Server(Context context, String uuid, String historyList, int isRealtime, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        paramMap.put("uuid", uuid);
        paramMap.put("events", historyList);
        RequestParams params = new RequestParams(paramMap);
        // realtime is added after RequestParams is built and only when non-zero, so 0 means the
        // field is absent; e.g. isRealtime 1 sends realtime=1.
        if (isRealtime != 0) {
            params.put("realtime", isRealtime);
        }

        MyLogger.ddLog(TAG).i("uploadHistory2Server url: " + HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_UPLOAD_HISTORY + ", params: " + params.toString());
        YDAsyncHttpClient.post(HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_UPLOAD_HISTORY, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).i("uploadHistory2Server responseString: " + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess(errorCode);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).i("uploadHistory2Server statusCode: " + statusCode);
                // Failure passes the HTTP status with an empty message.
                actionListener.onError(statusCode, "");
            }
        });
    }


    /**
     * Posts only the uuid to METHOD_LOCK_INFORM_UPLOAD_HISTORY_COMPLETE; success passes code 0 and
     * failure the HTTP status.
     */
    public void informUploadHistoryComplete2Server(Context context, String uuid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        paramMap.put("uuid", uuid);
        RequestParams params = new RequestParams(paramMap);
        MyLogger.ddLog(TAG).i("informUploadHistoryComplete2Server params: " + params.toString());
        YDAsyncHttpClient.post(HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_INFORM_UPLOAD_HISTORY_COMPLETE, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).i("informUploadHistoryComplete2Server responseString: " + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess(errorCode);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).i("informUploadHistoryComplete2Server statusCode: " + statusCode);
                actionListener.onError(statusCode, "连接网络失败");
            }
        });
    }


    /**
     * Posts a fingerprint removal for a lock with no logging; fp_id is the decimal text of
     * deleteFpId, e.g. 3 becomes "3".
     */
    public void deletFp(Context context, String uuid, int deleteFpId, String userId, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        paramMap.put("uuid", uuid);
        paramMap.put("fp_id", String.valueOf(deleteFpId));
        // userid is sent only when non-empty, so null and "" both leave it out.
        if (!TextUtils.isEmpty(userId)) {
            paramMap.put("userid", userId);
        }
        RequestParams params = new RequestParams(paramMap);
        YDAsyncHttpClient.post(HttpUrl.SERVER_URL + HttpUrl.METHOD_DELETE_FP, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess(errorCode);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                actionListener.onError(statusCode, "连接网络失败");
            }
        });
    }


    /**
     * 连接蓝牙锁时，获取当前连接的网关/蓝牙下的锁的信息
     *
     * @param context        上下文
     * @param mLockUuid      锁的uuid
     * @param actionListener 回调接口
     */
    public void getCurrentConnectLockInfo(Context context, String mLockUuid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        paramMap.put("uuid", "" + mLockUuid);
        RequestParams params = new RequestParams(paramMap);
        MyLogger.ddLog(TAG).e("getCurrentConnectLockInfo url=" + HttpUrl.SERVER_URL + HttpUrl.METHOD_GET_DEVICE_INFO + " params: " + params.toString());
        // GET to METHOD_GET_DEVICE_INFO for the lock's stored details.
        YDAsyncHttpClient.get(HttpUrl.SERVER_URL + HttpUrl.METHOD_GET_DEVICE_INFO, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("getCurrentConnectLockInfo responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        // The fields sit at three levels: model on device, mac and sn on
                        // device.hardware_info, the two versions on hardware_info.versions; any
                        // missing level or key ends in the parse-error callback.
                        JSONObject deviceJSONObject = rootJson.getJSONObject("device");
                        JSONObject hardwareJSONObject = deviceJSONObject.getJSONObject("hardware_info");
                        JSONObject versionJSONObjet = hardwareJSONObject.getJSONObject("versions");
                        String lockModelName = deviceJSONObject.getString("model");
                        String lockMac = hardwareJSONObject.getString("mac");
                        String lockAppVersion = versionJSONObjet.getString("app_version");
                        String lockSn = hardwareJSONObject.getString("sn");
                        String lockProtocolVersion = versionJSONObjet.getString("protocol_version");
                        MyLogger.ddLog(TAG).e("getCurrentConnectLockInfo lock_model:" + lockModelName + ", app_version:" + lockAppVersion + ", lock_mac:" + lockMac + ", protocol_version:" + lockProtocolVersion);

                        // The callback order is model, app version, mac, sn, protocol version,
                        // which differs from the order in the log line above.
                        actionListener.onSuccess(lockModelName, lockAppVersion, lockMac, lockSn, lockProtocolVersion);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("getCurrentConnectLockInfo statusCode: " + statusCode);
                actionListener.onError(statusCode, "连接网络错误");
            }


        });

    }


    /**
     * 通知服务器，需要注册智能钥匙
     */
    public void registerIntelligentKey(Context context, final String uuid, IntelligentKeyInfo intelligentKeyInfo, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        paramMap.put("uuid", uuid);
        // Key fields are put without the "" + prefix, so values go in exactly as the bean returns
        // them.
        paramMap.put("sn", intelligentKeyInfo.getSn());
        paramMap.put("mac", intelligentKeyInfo.getMac());
        paramMap.put("model", intelligentKeyInfo.getModel());
        paramMap.put("app_version", intelligentKeyInfo.getApp_version());
        paramMap.put("hardware_version", intelligentKeyInfo.getHardware_version());
        paramMap.put("ble_version", intelligentKeyInfo.getApp_version());
        paramMap.put("timestamp", "" + System.currentTimeMillis());

        RequestParams params = new RequestParams(paramMap);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_PUT_INTELLIGENT_KEY_REGISTER;
        MyLogger.ddLog(TAG).e("registerIntelligentKey url=" + url + " params: " + params.toString());
        // PUT to METHOD_PUT_INTELLIGENT_KEY_REGISTER under the lock uuid.
        YDAsyncHttpClient.put(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("registerIntelligentKey responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        // Even with ErrNo 0, a username in the reply is reported through
                        // onError(0, username); only a reply without it yields onSuccess with the
                        // key's uuid from the reply.
                        if (rootJson.has("username")) {
                            String userName = rootJson.getString("username");
                            actionListener.onError(errorCode, userName);
                        } else {
                            String key_uuid = rootJson.getString("uuid");
                            actionListener.onSuccess(key_uuid);
                        }
                    } else if (15102 == errorCode) {
                        if (rootJson.has("username")) {
                            String userName = rootJson.getString("username");
                            actionListener.onError(0, userName);
                        } else {
                            actionListener.onError(errorCode, errMsg);
                        }
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                actionListener.onError(statusCode, "连接网络错误");
            }
        });
    }


    /**
     * 智能钥匙绑定用户
     *
     * @param context
     * @param uuid
     * @param intelligent_key_uuid
     * @param challenge_code
     * @param actionListener
     */
    public void intelligentKeyBindUser(Context context, final String uuid, String intelligent_key_uuid, String challenge_code, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        // The key is identified by key_uuid and the lock by lock_uuid here, not by a plain uuid
        // field.
        paramMap.put("challenge_code", challenge_code);
        paramMap.put("key_uuid", intelligent_key_uuid);
        paramMap.put("lock_uuid", uuid);
        paramMap.put("timestamp", "" + System.currentTimeMillis());

        RequestParams params = new RequestParams(paramMap);
        // Two fixed handle numbers are added as integers after the map is wrapped; registerKeypad
        // sends different fixed values under the same two keys.
        params.put("tx_handle", 34);
        params.put("rx_ccc_handle", 32);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_PUT_INTELLIGENT_KEY_BIND_USER;
        MyLogger.ddLog(TAG).e("intelligentKeyBindUser url=" + url + " params: " + params.toString());
        YDAsyncHttpClient.put(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("intelligentKeyBindUser responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        // lock_buf and key_buf must both be objects holding a totalData string;
                        // success passes (lock data, key data) in that order.
                        JSONObject lockJsonObject = rootJson.getJSONObject("lock_buf");
                        String lockBufTotalData = lockJsonObject.getString("totalData");
                        JSONObject keyJsonObject = rootJson.getJSONObject("key_buf");
                        String keyBufTotalData = keyJsonObject.getString("totalData");
                        actionListener.onSuccess(lockBufTotalData, keyBufTotalData);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                actionListener.onError(statusCode, "连接网络错误");
            }
        });
    }


    /**
     * 添加智能钥匙绑定用户成功
     *
     * @param context
     * @param uuid
     * @param intelligent_key_uuid
     * @param userid
     * @param actionListener
     */
    public void addIntelligentKeyRegisterFinish(Context context, final String uuid, String intelligent_key_uuid, String userid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        // userid, key_uuid and lock_uuid go into the form as given.
        paramMap.put("userid", userid);
        paramMap.put("key_uuid", intelligent_key_uuid);
        paramMap.put("lock_uuid", uuid);
        RequestParams params = new RequestParams(paramMap);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_PUT_INTELLIGENT_KEY_REGISTER_FINISH;
        MyLogger.ddLog(TAG).e("addIntelligentKeyFinish url=" + url + " params: " + params.toString());
        // PUT to the key register-finish endpoint; success is the no-argument onSuccess.
        YDAsyncHttpClient.put(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("addIntelligentKeyFinish responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess();
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                actionListener.onError(statusCode, "连接网络错误");
            }
        });
    }


    /**
     * 通过pass through 向服务器发起数据包的请求
     */
    public void passThroughDataPackage(Context context, String through_data, final String sn, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        paramMap.put("sn", sn);
        RequestParams params = new RequestParams(paramMap);
        // Every = character is removed from the payload before sending, e.g. "QUJD==" becomes
        // "QUJD"; the reassignment changes only this local parameter.
        through_data = through_data.replace("=", "");
        // data is added to RequestParams after construction, so it never passes through paramMap.
        params.put("data", through_data);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_POST_APP_PASSTHROUGH;
        MyLogger.ddLog(TAG).e("passthroughDataPackage url=" + url + " params: " + params.toString());
        YDAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("passthroughDataPackage responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        // The reply's data string is passed on unchanged as the only success
                        // argument.
                        String data = rootJson.getString("data");
                        actionListener.onSuccess(data);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("passthroughDataPackage onFailure statusCode:" + statusCode);
                actionListener.onError(statusCode, "连接网络错误");
            }
        });
    }

    /**
     * 校验无网关门锁是否已注册
     * 这个接口供设备检测检测是否有绑定过了
     */
    public static void gatewaylessLockRegisterCheck(Context context, RequestParams requestParams, final HttpInterface.GeneralCallback actionListener) {
        // Caller-built params again; no general fields are added.
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_GET_APP_GATEWAYLESS_LOCK_REGISTER_CHECK;
        MyLogger.ddLog(TAG).d("gatewaylessLockRegisterCheck  url=" + url + " params: " + requestParams.toString());
        YDAsyncHttpClient.get(url, requestParams, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).d("gatewaylessLockRegisterCheck   responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        // Success carries no values, unlike registerCheck, which returns uuid and
                        // has_super.
                        actionListener.onSuccess();
                    } else if (5041 == errorCode || 15102 == errorCode) {
                        if (rootJson.has("username")) {
                            String userName = rootJson.getString("username");
                            actionListener.onError(errorCode, userName);
                        } else {
                            actionListener.onError(errorCode, errMsg);
                        }
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Here transport failures report the HTTP status, whereas registerCheck reports
                // -1.
                actionListener.onError(statusCode, "网络错误");
                MyLogger.ddLog(TAG).d("gatewaylessLockRegisterCheck statusCode:" + statusCode);
            }
        });
    }

    /**
     * 绑定之前检查网关是否被绑定
     */
    public static void bindCenterRegisterCheck(RequestParams params, final HttpInterface.GeneralCallback actionListener) {
        MyLogger.ddLog(TAG).d("url=" + HttpUrl.SERVER_URL + "/" + HttpUrl.METHOD_USER_REGISTER_CHECK + " params: " + params.toString());
        // The handler is built without a looper, so the thread running these callbacks follows the
        // library default for the calling thread instead of being pinned to the main looper.
        YDAsyncHttpClient.get(HttpUrl.SERVER_URL + HttpUrl.METHOD_USER_REGISTER_CHECK, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("bindCenterRegisterCheck responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    MyLogger.ddLog(TAG).d("errorCode:" + errorCode + ", errorMsg:" + errMsg);
                    if (0 == errorCode) {
                        // uuid is required on success; its absence turns the reply into a parse
                        // error.
                        String centerUuid = rootJson.getString("uuid");
                        actionListener.onSuccess(errorCode, centerUuid);
                    } else if (5041 == errorCode || 15102 == errorCode) {
                        if (rootJson.has("username")) {
                            String userName = rootJson.getString("username");
                            // For 5041 or 15102 with a username, the name is embedded in a fixed
                            // Chinese text saying the gateway is already bound by that user,
                            // instead of being passed alone as in registerCheck.
                            actionListener.onError(errorCode, "网关已被" + userName + "绑定");
                        } else {
                            actionListener.onError(errorCode, errMsg);
                        }
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("bindCenterRegisterCheck statusCode: " + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }


    /**
     * 绑定网关
     *
     * @param params
     * @param actionListener
     */
    public void bindCenterUserDevice(RequestParams params, final HttpInterface.GeneralCallback actionListener) {
        MyLogger.ddLog(TAG).d("url=" + HttpUrl.SERVER_URL + "/" + HttpUrl.METHOD_USER_DEVICE + " params: " + params.toString());
        // PUT with caller-built params and no context or looper; success passes code 0.
        YDAsyncHttpClient.put(HttpUrl.SERVER_URL + HttpUrl.METHOD_USER_DEVICE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("bindCenterUserDevice responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    MyLogger.ddLog(TAG).d("errorCode:" + errorCode + ", errorMsg:" + errMsg);
                    if (0 == errorCode) {
                        actionListener.onSuccess(errorCode);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("bindCenterUserDevice statusCode: " + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }

    /**
     * 网关注册完成
     */
    public static void registCenterFinish(RequestParams params, final HttpInterface.GeneralCallback actionListener) {
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_CENTER_REGISTER_FINISH;
        MyLogger.ddLog(TAG).d("url=" + HttpUrl.SERVER_URL + "/" + HttpUrl.METHOD_CENTER_REGISTER_FINISH + " params: " + params.toString());
        // Static POST with caller params; no context is taken, so the handler has no looper
        // argument.
        YDAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("registCenterFinish responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess(errorCode);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("registCenterFinish statusCode: " + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }


    /**
     * 解绑门锁设备
     *
     * @param context        上下文
     * @param lockUuid       锁uuid
     * @param actionListener 回调接口
     */
    public static void unbindDevice(Context context, String lockUuid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        paramMap.put("uuid", "" + lockUuid);
        RequestParams params = new RequestParams(paramMap);
        MyLogger.ddLog(TAG).e("unbindDevice url=" + HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_UNBIND_DEVICE + " params: " + params.toString());
        // Static POST to METHOD_LOCK_UNBIND_DEVICE with only uuid; success passes code 0, failure
        // the HTTP status.
        YDAsyncHttpClient.post(HttpUrl.SERVER_URL + HttpUrl.METHOD_LOCK_UNBIND_DEVICE, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("unbindDevice responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess(0);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("unbindDevice statusCode: " + statusCode);
                actionListener.onError(statusCode, "连接网络错误");
            }
        });
    }

    /**
     * 解除网关的绑定
     */
    public void unBindCenterDevice(final Context context, String uuid, final HttpInterface.GeneralCallback actionListener) {
        // The URL is built before the null check, and the handler below takes no looper even
        // though a context is passed in.
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_POST_CENTER_UNBIND_DEVICE;
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        paramMap.put("uuid", "" + uuid);
        RequestParams params = new RequestParams(paramMap);
        YDAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("unBindCenterDevice responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess(errorCode);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("unBindCenterDevice statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }


    /**
     * 通知服务器，需要注册keypad
     */
    public void registerKeypad(Context context, final String uuid, IntelligentKeyInfo intelligentKeyInfo, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        // The map is wrapped at once and every keypad field is added to RequestParams, so text and
        // integer values go in directly.
        RequestParams params = new RequestParams(paramMap);
        MyLogger.ddLog(TAG).e("registerKeypad lockUuid:" + uuid);

        params.put("uuid", uuid);
        params.put("sn", intelligentKeyInfo.getSn());
        // The MAC is upper-cased, so getMac() must not be null.
        params.put("mac", intelligentKeyInfo.getMac().toUpperCase());
        params.put("model", intelligentKeyInfo.getModel());
        params.put("app_version", intelligentKeyInfo.getApp_version());
        params.put("hardware_version", intelligentKeyInfo.getHardware_version());
        params.put("challenge_code", intelligentKeyInfo.getChallenge_code());
        params.put("battery", intelligentKeyInfo.getBattery());
        // Fixed handle numbers for the keypad, different from the ones intelligentKeyBindUser
        // sends.
        params.put("tx_handle", 17);
        params.put("rx_ccc_handle", 20);

        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_PUT_KEYPAD_REGISTER;
        MyLogger.ddLog(TAG).e("registerKeypad url=" + url + " params: " + params.toString());
        YDAsyncHttpClient.put(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("registerKeypad responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        // As in registerIntelligentKey, ErrNo 0 with a username is reported
                        // through onError.
                        if (rootJson.has("username")) {
                            String userName = rootJson.getString("username");
                            actionListener.onError(errorCode, userName);
                        } else {
                            // lock_buf and keypad_buf each need a totalData string; a missing one
                            // turns the reply into a parse error.
                            String lockBuff = rootJson.getJSONObject("lock_buf").getString("totalData");
                            String keyPadBuff = rootJson.getJSONObject("keypad_buf").getString("totalData");
                            // This local shadows the uuid parameter, so the callback gets the uuid
                            // from the reply, not the lock uuid that was sent.
                            String uuid = rootJson.getString("uuid");
                            // Success order is (reply uuid, keypad data, lock data).
                            actionListener.onSuccess(uuid, keyPadBuff, lockBuff);
                        }
                    } else if (15102 == errorCode) {
                        if (rootJson.has("username")) {
                            String userName = rootJson.getString("username");
                            // Unlike registerIntelligentKey, 15102 keeps its own code when
                            // reporting the username.
                            actionListener.onError(errorCode, userName);
                        } else {
                            actionListener.onError(errorCode, errMsg);
                        }
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("registerKeypad statusCode:" + statusCode);
                actionListener.onError(statusCode, "连接网络错误");
            }
        });
    }


    /**
     * Keypad x绑定用户
     *
     * @param context
     * @param keypad_uuid
     * @param actionListener
     */
    public void keypadBindUser(Context context, final String keypad_uuid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        paramMap.put("uuid", keypad_uuid);
        RequestParams params = new RequestParams(paramMap);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_PUT_KEYPAD_BIND_USER;
        MyLogger.ddLog(TAG).e("keypadBindUser url=" + url + " params: " + params.toString());
        // PUT with only the keypad uuid; success passes code 0.
        YDAsyncHttpClient.put(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("keypadBindUser responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess(errorCode);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("keypadBindUser statusCode:" + statusCode);
                actionListener.onError(statusCode, "连接网络错误");
            }
        });
    }

    /**
     * 添加keypad x绑定用户成功
     *
     * @param context
     * @param keypad_uuid
     * @param actionListener
     */
    public void addKeypadRegisterFinish(Context context, final String keypad_uuid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        paramMap.put("uuid", keypad_uuid);
        RequestParams params = new RequestParams(paramMap);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_PUT_KEYPAD_REGISTER_FINISH;
        MyLogger.ddLog(TAG).e("addKeypadRegisterFinish url=" + url + " params: " + params.toString());
        // POST, whereas addIntelligentKeyRegisterFinish uses PUT; success is the no-argument
        // onSuccess.
        YDAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("addKeypadRegisterFinish responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess();
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("addKeypadRegisterFinish statusCode:" + statusCode);
                actionListener.onError(statusCode, "连接网络错误");
            }
        });
    }


    /**
     * 解绑keypad
     */
    public static void unBindKeypad(Context context, String keypad_uuid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        RequestParams params = new RequestParams(paramMap);
        // uuid is added to RequestParams rather than to the map, after the general fields are
        // wrapped.
        params.put("uuid", keypad_uuid);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_POST_KEYPAD_UNBIND;
        MyLogger.ddLog(TAG).e("unBindKeypad url:" + url + ", requestParams:" + params.toString());
        YDAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("unBindKeypad responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        // Success carries no values; rejections pass code and ErrMsg.
                        actionListener.onSuccess();
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("unBindKeypad statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }


    /**
     * 获取keypad信息
     */
    public static void getKeypadInfo(Context context, String keypad_uuid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        RequestParams params = new RequestParams(paramMap);
        // Only the keypad uuid is added; the reply's device object is the result.
        params.put("uuid", keypad_uuid);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_GET_KEYPAD_INFO;
        MyLogger.ddLog(TAG).i("getKeypadInfo url: " + url + ", requestParams:" + params.toString());
        YDAsyncHttpClient.get(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String responseString = null;
                try {
                    responseString = new String(bytes, "UTF-8");
                    MyLogger.ddLog(TAG).i("getKeypadInfo response :" + responseString);
                    JSONObject rootJsonObject = new JSONObject(responseString);
                    int errorCode = rootJsonObject.getInt("ErrNo");
                    String errMsg = rootJsonObject.getString("ErrMsg");
                    if (0 == errorCode) {
                        // getString returns the nested device object as JSON text, and Gson maps
                        // its own keys onto IntelligentKeyInfo.
                        IntelligentKeyInfo deviceObj = mGson.fromJson(rootJsonObject.getString("device"), IntelligentKeyInfo.class);
                        // mac lives under device.hardware_info, so it is read separately and
                        // copied onto the bean before it is returned.
                        String mac = rootJsonObject.getJSONObject("device").getJSONObject("hardware_info").getString("mac");
                        deviceObj.setMac(mac);
                        actionListener.onSuccess(deviceObj);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                MyLogger.ddLog(TAG).i("getKeypadInfo i :" + i);
                actionListener.onError(i, "网络错误");
            }
        });
    }


    /**
     * 获取keypad锁升级版本
     */
    public static void getKeypadOtaInfo(Context context, String keypad_uuid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        RequestParams params = new RequestParams(paramMap);
        params.put("uuid", keypad_uuid);
        // GET with the keypad uuid; only the reply is logged, not the request.
        YDAsyncHttpClient.get(HttpUrl.SERVER_URL + HttpUrl.METHOD_GET_KEYPAD_OTA_FILE, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                String responseString = null;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).i("getKeypadOtaInfo response :" + responseString);
                    JSONObject rootJsonObject = new JSONObject(responseString);
                    int errorCode = rootJsonObject.getInt("ErrNo");
                    String errMsg = rootJsonObject.getString("ErrMsg");
                    if (0 == errorCode) {
                        // need_ota decides the callback shape: 1 gives (1, FileOtaInfo) built from
                        // file_info, any other value just (value), e.g. 0 gives onSuccess(0).
                        int needOta = rootJsonObject.getInt("need_ota");
                        if (needOta == 1) {
                            // Android's org.json getString returns a nested object as its JSON
                            // text, which Gson then maps onto FileOtaInfo.
                            String fileInfo = rootJsonObject.getString("file_info");
                            FileOtaInfo fileOtaInfo = mGson.fromJson(fileInfo, FileOtaInfo.class);
                            actionListener.onSuccess(needOta, fileOtaInfo);
                        } else {
                            actionListener.onSuccess(needOta);
                        }
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    MyLogger.ddLog(TAG).i("getKeypadOtaInfo e :" + e);
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    MyLogger.ddLog(TAG).i("getKeypadOtaInfo e :" + e);
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                MyLogger.ddLog(TAG).i("getKeypadOtaInfo i :" + i);
                actionListener.onError(i, "网络错误");
            }
        });
    }


    /**
     * 下载Keypad固件升级文件；响应不是ErrNo/ErrMsg格式的JSON时视为文件内容
     */
    public static void getKeypadOTAFile(Context context, String file_info, final HttpInterface.GeneralCallback actionListener) {
        // file_info is used as the full request address; no params are added.
        MyLogger.ddLog(TAG).e("getKeypadOTAFile url:" + file_info);
        // getNoArgument with a handler that has no looper; the reply body is expected to be the
        // raw file.
        YDAsyncHttpClient.getNoArgument(file_info, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, Header[] headers, final byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("getKeypadOTAFile responseString:" + responseString);
                    // A body that parses as a JSON object with both fields is treated as a server
                    // message, whatever its ErrNo, and goes to onWrong with ErrMsg; a JSON object
                    // missing either field throws and is then taken as file data.
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onWrong(errMsg);
                    } else {
                        actionListener.onWrong(errMsg);
                    }
                } catch (JSONException e) {
                    // Failing to parse as JSON is the normal path for a binary file: the untouched
                    // byte array is handed over as the single success argument.
                    actionListener.onSuccess(new Object[]{responseBody});
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always available, so this branch is not reached in practice; it
                    // hands over the bytes the same way.
                    actionListener.onSuccess(new Object[]{responseBody});
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("getKeypadOTAFile statusCode: " + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // The super call keeps the library's own progress handling before the listener is
                // told.
                super.onProgress(bytesWritten, totalSize);
                MyLogger.ddLog(TAG).e("getKeypadOTAFile bytesWritten: " + bytesWritten + ", totalSize: " + totalSize);
                // Progress reuses onSuccess with two ints, so the listener must tell (written,
                // total) progress calls apart from the final call carrying the bytes; the casts
                // keep values exact only up to Integer.MAX_VALUE bytes.
                actionListener.onSuccess((int) bytesWritten, (int) totalSize);
            }
        });
    }


    /**
     * 获取keypadkey固件升级开始的数据指令包
     */
    public static void getKeypadStartOtaData(Context context, String keypad_uuid, String challenge_code, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        RequestParams params = new RequestParams(paramMap);
        // challenge_code and uuid go straight into RequestParams.
        params.put("challenge_code", challenge_code);
        params.put("uuid", keypad_uuid);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_GET_KEYPAD_OTA_STATUS;
        MyLogger.ddLog(TAG).i("getKeypadStartOtaData url :" + url + ", params:" + params.toString());
        YDAsyncHttpClient.get(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("getKeypadStartOtaData responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        // Only buf.totalData is returned; a missing buf or totalData is a parse
                        // error.
                        String lockBuf = rootJson.getJSONObject("buf").getString("totalData");
                        actionListener.onSuccess(lockBuf);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("getKeypadStartOtaData statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }

    /**
     * 上传keypad x的版本号
     */
    public static void uploadKeypadVersion(final Context context, final String keypad_uuid, String app_version, String hardware_version, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        // Versions are put as given, without the "" + prefix.
        paramMap.put("uuid", keypad_uuid);
        paramMap.put("app_version", app_version);
        paramMap.put("hardware_version", hardware_version);
        RequestParams params = new RequestParams(paramMap);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_PUT_KEYPAD_VERSIONS;
        MyLogger.ddLog(TAG).e("uploadKeypadVersion url: " + url + ", params: " + params.toString());
        // PUT to METHOD_PUT_KEYPAD_VERSIONS; success is the no-argument onSuccess.
        YDAsyncHttpClient.put(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;

                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("uploadKeypadVersion responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess();
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("uploadKeypadVersion statusCode:" + statusCode);
                actionListener.onError(statusCode, error.getMessage());
            }
        });
    }


    /**
     * 门锁固件升级
     */
    public static void getLockOtaInfo(Context context, String lockUuid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        RequestParams params = new RequestParams(paramMap);
        params.put("uuid", lockUuid);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_GET_LOCK_OTA_INFO;
        MyLogger.ddLog(TAG).i("getLockOtaInfo url: " + url + ", requestParams: " + params.toString());
        // Sent through getAddVersion, which takes the context as well, rather than the plain get.
        YDAsyncHttpClient.getAddVersion(context, url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String responseString = null;
                try {
                    responseString = new String(bytes, "UTF-8");
                    MyLogger.ddLog(TAG).i("getLockOtaInfo response :" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (errorCode == 0) {
                        // need_ota 1 maps file_info with a fresh Gson; any other value still uses
                        // the two-argument form with null, unlike getKeypadOtaInfo, which passes a
                        // single argument.
                        int needOTA = rootJson.getInt("need_ota");
                        if (needOTA == 1) {
                            // getJSONObject requires file_info to be an object; a string there
                            // would be a parse error.
                            String fileInfo = rootJson.getJSONObject("file_info").toString();
                            Gson gson = new Gson();
                            FileOtaInfo fileOtaInfo = gson.fromJson(fileInfo, FileOtaInfo.class);
                            actionListener.onSuccess(needOTA, fileOtaInfo);
                        } else {
                            actionListener.onSuccess(needOTA, null);
                        }
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    MyLogger.ddLog(TAG).i("downloadFile e :" + e);
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    MyLogger.ddLog(TAG).i("downloadFile e :" + e);
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int errorCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).i("getLockOtaInfo errorCode: " + errorCode);
                actionListener.onError(errorCode, "请求网络失败");
            }
        });
    }


    /**
     * Downloads fileUrl in one response and writes the whole body to the file at originPath,
     * reporting progress and the finished File through the same listener.
     */
    public static void downloadFile(final Context context, String fileUrl, final String fileName, final String originPath, final HttpInterface.GeneralCallback actionListener) {
        YDAsyncHttpClient.getNoArgument(fileUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // The body is decoded and logged as text, but the file receives the raw bytes,
                    // so the decode does not alter the content.
                    String responseString = new String(bytes, "UTF-8");
                    MyLogger.ddLog(TAG).i("" + responseString);
                    MyLogger.ddLog(TAG).i("Response no ErrNo or ErrMsg,so request file successfully");
                    File originFile = new File(originPath);
                    MyLogger.ddLog(TAG).i("originFile " + originFile.getAbsolutePath());
                    // createNewFile only creates a missing file; an existing one is truncated by
                    // FileOutputStream, so each download replaces the previous content.
                    originFile.createNewFile();
                    MyLogger.ddLog(TAG).i("originFile " + originFile.exists());
                    FileOutputStream fos = new FileOutputStream(originFile);
                    fos.write(bytes);
                    fos.flush();
                    fos.close();
                    // Success hands over the File object, not the bytes.
                    actionListener.onSuccess(originFile);
                } catch (Exception e) {
                    // Any failure while creating or writing the file, including a missing parent
                    // directory, becomes (-1, write failed).
                    MyLogger.ddLog(TAG).i("downloadFile e :" + e);
                    actionListener.onError(-1, "文件写入失败");
                }
            }

            @Override
            public void onFailure(int errorCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("downloadFile error :" + errorCode);
                actionListener.onError(errorCode, "请求网络失败");
            }

            @Override
            public void onProgress(long byteWritten, long totalSize) {
                super.onProgress(byteWritten, totalSize);
                MyLogger.ddLog(TAG).i("getLockOtaFile  byteWritten: " + byteWritten + ", totalSize: " + totalSize);
                // Progress goes through onSuccess(int, int), the same scheme as getKeypadOTAFile.
                actionListener.onSuccess((int) byteWritten, (int) totalSize);
            }
        });
    }

    /**
     * 上传锁的版本信息
     *
     * @param context
     * @param lockUuid
     * @param lockVersionInfo
     * @param actionListener
     */
    public static void syncToServerLockVersionInfo(final Context context, final String lockUuid, LockVersionInfo lockVersionInfo, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            // Unlike the other builders, the null map is logged before the early return.
            MyLogger.ddLog(TAG).i("syncToServerLockVersionInfo paramMap :" + paramMap);
            return;
        }

        paramMap.put("uuid", lockUuid);
        // App, zigbee and hardware versions are always put, while the remaining fields are added
        // only when present.
        paramMap.put("app_version", lockVersionInfo.getApp_version());
        paramMap.put("zigbee_version", lockVersionInfo.getZigbee_version());
        paramMap.put("hardware_version", lockVersionInfo.getHardware_version());
        if (lockVersionInfo.getBle_version() != null) {
            paramMap.put("ble_version", lockVersionInfo.getBle_version());
        }
        if (lockVersionInfo.getFp_version() != null) {
            paramMap.put("fp_version", lockVersionInfo.getFp_version());
        }
        if (lockVersionInfo.getMedia_version() != null) {
            paramMap.put("media_version", lockVersionInfo.getMedia_version());
        }
        if (lockVersionInfo.getProtocol_version() != null) {
            paramMap.put("protocol_version", lockVersionInfo.getProtocol_version());
        }
        if (lockVersionInfo.getBle_boot_version() != null) {
            // The bean's BLE boot version is sent under the key boot_version.
            paramMap.put("boot_version", lockVersionInfo.getBle_boot_version());
        }
        // firmware_version also skips the empty string, while the other optional fields skip only
        // null.
        if (!TextUtils.isEmpty(lockVersionInfo.getFirmware_version())) {
            paramMap.put("firmware_version", lockVersionInfo.getFirmware_version());
        }
        RequestParams params = new RequestParams(paramMap);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_SYNC_TO_SERVER_LOCK_VERSION;
        MyLogger.ddLog(TAG).i("syncToServerLockVersionInfo url :" + url + ", params: " + params.toString());
        // PUT to METHOD_SYNC_TO_SERVER_LOCK_VERSION; success is the no-argument onSuccess.
        YDAsyncHttpClient.put(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).i("syncToServerLockVersionInfo response :" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (errorCode == 0) {
                        actionListener.onSuccess();
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).i("syncToServerLockVersionInfo  statusCode " + statusCode);
                actionListener.onError(statusCode, error.getMessage());
            }
        });
    }

    /**
     * 锁校准状态上传服务器
     *
     * @param context
     * @param lockUuid
     * @param calibrate_status
     * @param actionListener
     */
    public static void syncLockCalibrateStatus(Context context, String lockUuid, int calibrate_status, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        RequestParams params = new RequestParams(paramMap);
        params.put("uuid", lockUuid);
        // calibrate_status is posted to the shared lock status endpoint, the same one most sync
        // methods below use with their own keys.
        params.put("calibrate_status", calibrate_status);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_POST_LOCK_STATUS_SYNC;
        MyLogger.ddLog(TAG).e("syncLockCalibrateStatus url:" + url + ", requestParams:" + params.toString());
        YDAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("syncLockCalibrateStatus responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess();
                    } else {
                        // A server rejection goes to onWrong with ErrMsg only, as in
                        // syncLockDoorStatus.
                        actionListener.onWrong(errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("syncLockCalibrateStatus statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }


    /**
     * 同步锁门状态和锁扣状态到服务器
     *
     * @param context
     * @param lockUuid
     * @param hardlock
     * @param door
     * @param systime
     * @param actionListener
     */
    public static void syncLockDoorStatus(Context context, String lockUuid, int hardlock, int door, long systime, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        RequestParams params = new RequestParams(paramMap);
        params.put("uuid", lockUuid);
        // 0 means not reported: hardlock and door are each sent only when non-zero, e.g. (hardlock
        // 0, door 2) sends only door=2.
        if (hardlock != 0) {
            params.put("hardlock", hardlock);
        }
        if (door != 0) {
            params.put("door", door);
        }
        // refresh_time always goes, as the long systime.
        params.put("refresh_time", systime);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_POST_LOCK_STATUS_SYNC;
        MyLogger.ddLog(TAG).e("syncLockDoorStatus url:" + url + ", requestParams:" + params.toString());
        YDAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("syncLockDoorStatus responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess();
                    } else {
                        // Rejections go to onWrong without the code.
                        actionListener.onWrong(errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("syncLockDoorStatus statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }


    /**
     * 上传锁的时区到服务器
     *
     * @param context
     * @param lockUuid
     * @param actionListener
     */
    public static void uploadTimezoneToServer(Context context, String lockUuid, int time_zone, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        RequestParams params = new RequestParams(paramMap);
        params.put("uuid", lockUuid);
        params.put("time_zone", time_zone);
        // dst_offset is always 0 here; getTimezoneDst is the call that reads an offset back.
        params.put("dst_offset", 0);

        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_PUT_LOCK_TIME_ZONE;
        MyLogger.ddLog(TAG).e("uploadTimezoneToServer url:" + url + ", requestParams:" + params.toString());
        YDAsyncHttpClient.put(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("uploadTimezoneToServer responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        // Success passes the server's timestamp as a long; a missing one is a
                        // parse error.
                        long timestamp = rootJson.getLong("timestamp");
                        actionListener.onSuccess(timestamp);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("uploadTimezoneToServer statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }


    /**
     * 上传钥匙列表（密码、指纹）到服务器
     *
     * @param context
     * @param pwdList
     * @param actionListener
     */
    public void uploadKeyListToServer(Context context, String lockUuid, ArrayList<BleKeyInfo> bleKeyList, ArrayList<LockPasswordInfo> pwdList, ArrayList<FingerPrint> fpList, long lastTime, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }

        // A lastTime of 0 is replaced by the current millisecond count before sending, while any
        // other value is sent as given.
        long currentTime = System.currentTimeMillis();
        if (lastTime == 0) {
            lastTime = currentTime;
        }
        paramMap.put("uuid", "" + lockUuid);
        paramMap.put("time", "" + lastTime);

        // Each list is optional: a null list omits its field rather than sending the text null.
        if (pwdList != null) {
            paramMap.put("passwords", mGson.toJson(pwdList));
        }
        if (fpList != null) {
            paramMap.put("fps", mGson.toJson(fpList));
        }

        RequestParams params = new RequestParams(paramMap);
        // POST to METHOD_POST_LOCK_KEYS_SYNC; success passes code 0 and ErrMsg.
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_POST_LOCK_KEYS_SYNC;
        MyLogger.ddLog(TAG).d("uploadKeyListToServer url:" + url + ", params: " + params.toString());
        YDAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] arg1, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).d("uploadKeyListToServer responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess(errorCode, errMsg);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("uploadKeyListToServer statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误");
            }
        });
    }


    /**
     * 获取蓝牙列表
     *
     * @param context
     * @param lockUuid
     * @param actionListener
     */
    public void getBleKeyList(Context context, String lockUuid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        paramMap.put("uuid", "" + lockUuid);
        RequestParams params = new RequestParams(paramMap);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_GET_LOCK_BLE_LIST;
        MyLogger.ddLog(TAG).d("getBleKeyList url:" + url + ", params: " + params.toString());
        YDAsyncHttpClient.get(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] arg1, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).d("getBleKeyList responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        // bles is read as text and mapped by Gson into a List of BleKeyInfo,
                        // passed as the only success argument.
                        String blesStr = rootJson.getString("bles");
                        Type type = new TypeToken<List<BleKeyInfo>>() {
                        }.getType();
                        List<BleKeyInfo> bleKeyList = mGson.fromJson(blesStr, type);
                        actionListener.onSuccess(bleKeyList);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("getBleKeyList statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误");
            }
        });
    }

    /**
     * 同步自动上锁时间到服务器
     *
     * @param context
     * @param lockUuid
     * @param status
     * @param trash_mode
     * @param actionListener
     */
    public static void syncAutoLockStatus(Context context, String lockUuid, int status, int trash_mode, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        RequestParams params = new RequestParams(paramMap);
        params.put("uuid", lockUuid);
        // status goes out raw as auto_lock_time; trash_mode is sent only when non-zero.
        params.put("auto_lock_time", status);
        if (trash_mode != 0) {
            params.put("trash_mode", trash_mode);
        }
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_POST_LOCK_STATUS_SYNC;
        MyLogger.ddLog(TAG).e("syncAutoLockStatus url:" + url + ", requestParams:" + params.toString());
        YDAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("syncAutoLockStatus responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess();
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("syncAutoLockStatus statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }


    /**
     * 同步自动禁用功能时间到服务器
     *
     * @param context
     * @param lockUuid
     * @param startHour
     * @param stopHour
     * @param actionListener
     */
    public static void syncAutoLockDisableTime(Context context, String lockUuid, String startHour, String stopHour, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        RequestParams params = new RequestParams(paramMap);
        params.put("uuid", lockUuid);
        // Either hour may be left out: null or empty text skips its field, so one call can update
        // just the start or just the end.
        if (!TextUtils.isEmpty(startHour)) {
            params.put("auto_lock_failure_start_time", startHour);
        }
        if (!TextUtils.isEmpty(stopHour)) {
            params.put("auto_lock_failure_end_time", stopHour);
        }
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_POST_LOCK_STATUS_SYNC;
        MyLogger.ddLog(TAG).e("syncAutoLockDisableTime url:" + url + ", requestParams:" + params.toString());
        YDAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("syncAutoLockDisableTime responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess();
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("syncAutoLockDisableTime statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }


    /**
     * 同步开锁提示到服务器
     *
     * @param context
     * @param lockUuid
     * @param status
     * @param actionListener
     */
    public static void syncUnlockAlarmStatus(Context context, String lockUuid, int status, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        RequestParams params = new RequestParams(paramMap);
        params.put("uuid", lockUuid);
        // status goes out raw as left_open_time, the key syncLockSettingStatus fills from its
        // mapped door-warn time.
        params.put("left_open_time", status);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_POST_LOCK_STATUS_SYNC;
        MyLogger.ddLog(TAG).e("syncUnlockAlarmStatus url:" + url + ", requestParams:" + params.toString());
        YDAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("syncUnlockAlarmStatus responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess();
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("syncUnlockAlarmStatus statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }


    /**
     * 同步音量到服务器
     *
     * @param context
     * @param lockUuid
     * @param status
     * @param actionListener
     */
    public static void syncLockVolume(Context context, String lockUuid, int status, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        RequestParams params = new RequestParams(paramMap);
        params.put("uuid", lockUuid);
        // Raw status goes out as open_volume, without the voice_size mapping that
        // syncLockSettingStatus applies.
        params.put("open_volume", status);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_POST_LOCK_STATUS_SYNC;
        MyLogger.ddLog(TAG).e("syncLockVolume url:" + url + ", requestParams:" + params.toString());
        YDAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("syncLockVolume responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess();
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("syncLockVolume statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }


    /**
     * 同步Keypad 开关状态到服务器
     *
     * @param context
     * @param lockUuid
     * @param status
     * @param actionListener
     */
    public static void syncKeypadStatus(Context context, String lockUuid, int status, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        RequestParams params = new RequestParams(paramMap);
        params.put("uuid", lockUuid);
        // keypad_enable_status carries status unchanged.
        params.put("keypad_enable_status", status);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_POST_LOCK_STATUS_SYNC;
        MyLogger.ddLog(TAG).e("syncKeypadStatus url:" + url + ", requestParams:" + params.toString());
        YDAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("syncKeypadStatus responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess();
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("syncKeypadStatus statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }


    /**
     * 发送锁相关设置到服务器
     *
     * @param context
     * @param lockUuid
     * @param lockStatusInfo
     * @param actionListener
     */
    public static void syncLockSettingStatus(Context context, String lockUuid, LockStatusInfo lockStatusInfo, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        RequestParams params = new RequestParams(paramMap);
        params.put("uuid", lockUuid);

        //音量
        int voice_size = lockStatusInfo.getVoice_size();
        // voice_size is mapped to open_volume: 100 sends 0, 14 sends 50, 0 sends 100, and any
        // other value leaves open_volume out.
        if (voice_size == 100) {
            params.put("open_volume", 0);
        } else if (voice_size == 14) {
            params.put("open_volume", 50);
        } else if (voice_size == 0) {
            params.put("open_volume", 100);
        }

        //自动上锁
        if (lockStatusInfo.getAuto_lock() == 1) {
            // auto_lock 1 sends auto_lock_time 0; auto_lock 2 maps the time to an index below; any
            // other auto_lock value sends nothing.
            params.put("auto_lock_time", 0);
        } else if (lockStatusInfo.getAuto_lock() == 2) {
            int autoLockTime = -1;
            int time = lockStatusInfo.getAuto_lock_time();
            // Index table: 0→1, 60→2, 300→3, 600→4, 1800→5, 3600→6; e.g. 600 sends
            // auto_lock_time=4, while an unlisted value such as 120 keeps -1 and is left out.
            if (time == 0) {
                autoLockTime = 1;
            } else if (time == 60) {
                autoLockTime = 2;
            } else if (time == 300) {
                autoLockTime = 3;
            } else if (time == 600) {
                autoLockTime = 4;
            } else if (time == 1800) {
                autoLockTime = 5;
            } else if (time == 3600) {
                autoLockTime = 6;
            }
            if (autoLockTime != -1) {
                params.put("auto_lock_time", autoLockTime);
            }
        }

        //门未关提示
        int left_open_time = -1;
        // local_warn 1 maps door_warn_time with the same table, but an unlisted time falls back to
        // 1 instead of being dropped; local_warn 2 sends 0 and any other value sends nothing.
        if (lockStatusInfo.getLocal_warn() == 1) {
            int localwarn_time = lockStatusInfo.getDoor_warn_time();
            if (localwarn_time == 0) {
                left_open_time = 1;
            } else if (localwarn_time == 60) {
                left_open_time = 2;
            } else if (localwarn_time == 300) {
                left_open_time = 3;
            } else if (localwarn_time == 600) {
                left_open_time = 4;
            } else if (localwarn_time == 1800) {
                left_open_time = 5;
            } else if (localwarn_time == 3600) {
                left_open_time = 6;
            } else {
                // e.g. door_warn_time 120 sends left_open_time=1.
                left_open_time = 1;
            }
        } else if (lockStatusInfo.getLocal_warn() == 2) {
            left_open_time = 0;
        }
        if (left_open_time != -1) {
            params.put("left_open_time", left_open_time);
        }
        // -1 marks these four fields as not set; any other value, 0 included, is sent as is.
        if (lockStatusInfo.getEnable_state() != -1) {
            params.put("keypad_enable_status", lockStatusInfo.getEnable_state());
        }

        if (lockStatusInfo.getAjar_alarm() != -1) {
            params.put("ajar_alarm", lockStatusInfo.getAjar_alarm());
        }

        if (lockStatusInfo.getTrash_mode() != -1) {
            params.put("trash_mode", lockStatusInfo.getTrash_mode());
        }

        if (lockStatusInfo.getDoor_sensor() != -1) {
            params.put("door_sensor", lockStatusInfo.getDoor_sensor());
        }

        //未匹配的取值原样上传
        int interior_light = lockStatusInfo.getInterior_light();
        // interior_light table: 10→1, 15→2, 30→3, 60→4; e.g. 45 is sent as 45, and -1 is left out.
        if (lockStatusInfo.getInterior_light() == 10) {
            interior_light = 1;
        } else if (lockStatusInfo.getInterior_light() == 15) {
            interior_light = 2;
        } else if (lockStatusInfo.getInterior_light() == 30) {
            interior_light = 3;
        } else if (lockStatusInfo.getInterior_light() == 60) {
            interior_light = 4;
        }
        if (interior_light != -1) {
            params.put("interior_light", interior_light);
        }
        // back_light goes under keypad_light: 2→1, 5→2, other values raw, -1 left out.
        int back_light = lockStatusInfo.getBack_light();
        if (lockStatusInfo.getBack_light() == 2) {
            back_light = 1;
        } else if (lockStatusInfo.getBack_light() == 5) {
            back_light = 2;
        }
        if (back_light != -1) {
            params.put("keypad_light", back_light);
        }

        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_POST_LOCK_STATUS_SYNC;
        MyLogger.ddLog(TAG).e("syncLockSettingStatus url:" + url + ", requestParams:" + params.toString());
        // POST to the shared status endpoint with whichever keys the mappings above produced; only
        // uuid is sure to be present.
        YDAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("syncLockSettingStatus responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess();
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("syncLockSettingStatus statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }


    /**
     * 发送插销相关设置到服务器
     *
     * @param context
     * @param lockUuid
     * @param lockStatusInfo
     * @param actionListener
     */
    public static void syncBoltSettingStatus(Context context, String lockUuid, LockStatusInfo lockStatusInfo, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        RequestParams params = new RequestParams(paramMap);
        params.put("uuid", lockUuid);

        //声音
        int voice_size = lockStatusInfo.getVoice_size();
        // Same voice_size mapping as syncLockSettingStatus.
        if (voice_size == 100) {
            params.put("open_volume", 0);
        } else if (voice_size == 14) {
            params.put("open_volume", 50);
        } else if (voice_size == 0) {
            params.put("open_volume", 100);
        }

        //自动上锁
        if (lockStatusInfo.getAuto_lock() == 1) {
            params.put("auto_lock_time", 0);
        } else if (lockStatusInfo.getAuto_lock() == 2) {
            int autoLockTime = -1;
            int time = lockStatusInfo.getAuto_lock_time();
            // Bolt auto-lock times use their own table: 15→1, 180→2, 900→3, 1800→4, 3600→5; e.g.
            // 900 sends 3, and 0 or 600 are left out.
            if (time == 15) {
                autoLockTime = 1;
            } else if (time == 180) {
                autoLockTime = 2;
            } else if (time == 900) {
                autoLockTime = 3;
            } else if (time == 1800) {
                autoLockTime = 4;
            } else if (time == 3600) {
                autoLockTime = 5;
            }
            if (autoLockTime != -1) {
                params.put("auto_lock_time", autoLockTime);
            }
        }

        //防误触
        if (!TextUtils.isEmpty(lockStatusInfo.getStart_hour())) {
            // Start and end hours go only when non-empty, as in syncAutoLockDisableTime.
            params.put("auto_lock_failure_start_time", lockStatusInfo.getStart_hour());
        }

        if (!TextUtils.isEmpty(lockStatusInfo.getStop_hour())) {
            params.put("auto_lock_failure_end_time", lockStatusInfo.getStop_hour());
        }

        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_POST_LOCK_STATUS_SYNC;
        MyLogger.ddLog(TAG).e("syncBoltSettingStatus url:" + url + ", requestParams:" + params.toString());
        YDAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("syncBoltSettingStatus responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess();
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("syncBoltSettingStatus statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }


    /**
     * 同步自动解锁状态到服务器
     *
     * @param context
     * @param lockUuid
     * @param status
     * @param actionListener
     */
    public static void syncAutoUnlockStatus(Context context, String lockUuid, int status, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        RequestParams params = new RequestParams(paramMap);
        params.put("uuid", lockUuid);
        params.put("auto_unlock", status);
        // Uses METHOD_PUT_AUTO_LOCK with PUT, not the shared status endpoint.
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_PUT_AUTO_LOCK;
        MyLogger.ddLog(TAG).e("syncAutoUnlockStatus url:" + url + ", requestParams:" + params.toString());
        YDAsyncHttpClient.put(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("syncAutoUnlockStatus responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess();
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("syncAutoUnlockStatus statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }


    /**
     * 同步门未关报警状态到服务器
     *
     * @param context
     * @param lockUuid
     * @param status
     * @param actionListener
     */
    public static void syncAjarAlarmStatus(Context context, String lockUuid, int status, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        RequestParams params = new RequestParams(paramMap);
        params.put("uuid", lockUuid);
        // ajar_alarm is sent raw, under the same key syncLockSettingStatus sends when its value is
        // not -1.
        params.put("ajar_alarm", status);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_POST_LOCK_STATUS_SYNC;
        MyLogger.ddLog(TAG).e("syncAjarAlarmStatus url:" + url + ", requestParams:" + params.toString());
        YDAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("syncAjarAlarmStatus responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess();
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("syncAjarAlarmStatus statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }


    /**
     * 同步trash mode状态到服务器
     *
     * @param context
     * @param lockUuid
     * @param status
     * @param actionListener
     */
    public static void syncTrashModeStatus(Context context, String lockUuid, int status, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        RequestParams params = new RequestParams(paramMap);
        params.put("uuid", lockUuid);
        // trash_mode is always sent here, 0 included, whereas syncAutoLockStatus and
        // syncDoorSensorStatus drop a 0.
        params.put("trash_mode", status);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_POST_LOCK_STATUS_SYNC;
        MyLogger.ddLog(TAG).e("syncTrashModeStatus url:" + url + ", requestParams:" + params.toString());
        YDAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("syncTrashModeStatus responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess();
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("syncTrashModeStatus statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }


    /**
     * 门磁状态上传服务器
     *
     * @param context
     * @param lockUuid
     * @param status
     * @param actionListener
     */
    public static void syncDoorSensorStatus(Context context, String lockUuid, int status, int auto_lock, int trash_mode, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        RequestParams params = new RequestParams(paramMap);
        params.put("uuid", lockUuid);
        params.put("door_sensor", status);
        // The two extras use different skip markers: auto_lock is left out at -1, trash_mode at 0;
        // e.g. (status 1, auto_lock 0, trash 0) sends door_sensor=1 and auto_lock_time=0.
        if (auto_lock != -1) {
            params.put("auto_lock_time", auto_lock);
        }
        if (trash_mode != 0) {
            params.put("trash_mode", trash_mode);
        }
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_POST_LOCK_STATUS_SYNC;
        MyLogger.ddLog(TAG).e("syncDoorSensorStatus url:" + url + ", requestParams:" + params.toString());
        YDAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("syncDoorSensorStatus responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess();
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("syncDoorSensorStatus statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }


    /**
     * 同步 门内灯
     *
     * @param context
     * @param lockUuid
     * @param status
     * @param actionListener
     */
    public static void syncInteriorLightStatus(Context context, String lockUuid, int status, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        RequestParams params = new RequestParams(paramMap);
        params.put("uuid", lockUuid);

        // status goes out raw, with no table mapping.
        params.put("interior_light", status);

        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_POST_LOCK_STATUS_SYNC;
        MyLogger.ddLog(TAG).e("sync interior light status url:" + url + ", requestParams:" + params.toString());
        YDAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("sync interior light status responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess();
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("sync interior light status statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }


    /**
     * 同步按键灯
     *
     * @param context
     * @param lockUuid
     * @param status
     * @param actionListener
     */
    public static void syncKeypadLightStatus(Context context, String lockUuid, int status, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        RequestParams params = new RequestParams(paramMap);
        params.put("uuid", lockUuid);

        // status goes out raw as keypad_light, with none of the back_light mapping used in
        // syncLockSettingStatus.
        params.put("keypad_light", status);

        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_POST_LOCK_STATUS_SYNC;
        MyLogger.ddLog(TAG).e("sync keypad light status url:" + url + ", requestParams:" + params.toString());
        YDAsyncHttpClient.post(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("sync keypad light status responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess();
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("sync keypad light status statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }


    /**
     * 同步 键盘电量
     *
     * @param context
     * @param keypadUuid
     * @param battery
     * @param actionListener
     */
    public static void syncKeypadBattery(Context context, String keypadUuid, int battery, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        RequestParams params = new RequestParams(paramMap);
        params.put("uuid", keypadUuid);

        params.put("battery", battery);

        // PUT to the keypad battery endpoint with the keypad's uuid, not the shared status
        // endpoint.
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_PUT_KEYPAD_BATTERY;
        MyLogger.ddLog(TAG).e("syncKeypadBattery url:" + url + ", requestParams:" + params.toString());
        YDAsyncHttpClient.put(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("syncKeypadBattery responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        actionListener.onSuccess();
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("syncKeypadBattery statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }

    /**
     * 获取时区和dst
     *
     * @param context
     * @param lockUuid
     * @param actionListener
     */
    public static void getTimezoneDst(Context context, String lockUuid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        RequestParams params = new RequestParams(paramMap);
        params.put("uuid", lockUuid);
        // location comes from DingUtils.getPhoneCurrentLocation(context) and is sent as returned.
        String location = DingUtils.getPhoneCurrentLocation(context);
        params.put("location", location);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_PUT_TIMEZONE_DST;
        MyLogger.ddLog(TAG).e("getTimezoneDst url:" + url + ", requestParams:" + params.toString());
        // PUT, although the call reads values back.
        YDAsyncHttpClient.put(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("getTimezoneDst responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        // All three reply fields are required; success passes (timestamp,
                        // time_zone, dst_offset).
                        long timestamp = rootJson.getLong("timestamp");
                        int time_zone = rootJson.getInt("time_zone");
                        int dst_offset = rootJson.getInt("dst_offset");
                        actionListener.onSuccess(timestamp, time_zone, dst_offset);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("getTimezoneDst statusCode:" + statusCode);
                actionListener.onError(statusCode, "网络错误，请检查网络");
            }
        });
    }


    /**
     * 网关配网开始
     *
     * @param context            上下文
     * @param sn                 网关sn
     * @param actionListener     回调接口
     */
    public void bleCenterNetAccess(Context context, String sn, String ssid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        paramMap.put("sn", sn);
        RequestParams params = new RequestParams(paramMap);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_GET_NET_ACCESS;
        MyLogger.ddLog(TAG).d("bleCenterNetAccess url:" + url + ", params: " + params.toString());
        // ssid is handed to getSpecial as a separate key and value instead of being put into
        // params.
        YDAsyncHttpClient.getSpecial(url, "ssid", ssid, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] arg1, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).d("bleCenterNetAccess responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        // serviceid and master_server are both required; success passes (0,
                        // serviceid, master_server), and that serviceid is what
                        // bleCenterNetStateCheck takes as input.
                        String serviceid = rootJson.getString("serviceid");
                        String master_server = rootJson.getString("master_server");
                        actionListener.onSuccess(errorCode, serviceid, master_server);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("bleCenterNetAccess statusCode:" + statusCode);
                // Transport failure goes to onWrong with a fixed text and no code, unlike parse
                // errors, which use onError(-1, ...).
                actionListener.onWrong("网络错误");
            }


        });
    }


    /**
     * 配网之后，向云端查询实际网络信息
     *
     * @param context
     * @param sn
     * @param serviceid          配网过程返回的serviceid
     * @param actionListener     回调接口
     */
    public void bleCenterNetStateCheck(Context context, String sn, String serviceid, final HttpInterface.GeneralCallback actionListener) {
        HashMap<String, String> paramMap = YDAsyncHttpClient.getGeneralParam();
        if (paramMap == null) {
            return;
        }
        // serviceid from bleCenterNetAccess and the gateway sn identify the check.
        paramMap.put("serviceid", serviceid);
        paramMap.put("sn", sn);
        RequestParams params = new RequestParams(paramMap);
        String url = HttpUrl.SERVER_URL + HttpUrl.METHOD_GET_NET_STATE_CHECK;
        MyLogger.ddLog(TAG).d("bleCenterNetStateCheck url:" + url + ", params: " + params.toString());
        YDAsyncHttpClient.get(url, params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] arg1, byte[] responseBody) {
                String responseString;
                try {
                    responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).d("bleCenterNetStateCheck responseString:" + responseString);
                    JSONObject rootJson = new JSONObject(responseString);
                    int errorCode = rootJson.getInt("ErrNo");
                    String errMsg = rootJson.getString("ErrMsg");
                    if (0 == errorCode) {
                        // Success carries only code 0.
                        actionListener.onSuccess(errorCode);
                    } else {
                        actionListener.onError(errorCode, errMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    actionListener.onError(-1, "数据解析错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLogger.ddLog(TAG).e("bleCenterNetStateCheck statusCode:" + statusCode);
                // As in bleCenterNetAccess, a transport failure reaches onWrong without any code.
                actionListener.onWrong("网络错误");
            }
        });
    }

}
