/*
 * Wraps the app's lock-related server endpoints. Each public method builds a parameter map, sends
 * one asynchronous GET, POST or PUT through HttpManager, and turns the JSON reply into calls on
 * the caller's listener. Every method except checkAccessToken starts from
 * HttpManager.getGeneralParamMap with the same path it then appends to a base URL from HttpBleUrl,
 * and returns without any callback when that map is null. Replies share one envelope: ErrNo and
 * ErrMsg are read first, ErrNo 0 leads to onSuccess with whatever payload the method extracts, and
 * other values mostly go to onError. A body that cannot be decoded, or that lacks an expected JSON
 * key, is only printed and reaches no listener. The only shared state is a static Gson that maps
 * payloads onto the model classes and serializes lists sent upward.
 */
package com.valtetro.ydservice.http;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtetro.common_util.AesUtil;
import com.valtetro.common_util.MyLogger;
import com.valtetro.ydservice.constants.DingError;
import com.valtetro.ydservice.model.ble.BleKeyInfo;
import com.valtetro.ydservice.model.ble.DeviceInfo;
import com.valtetro.ydservice.model.ble.HardwareInfo;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.LockerInfo;
import com.valtetro.ydservice.model.ble.OpenDoorHistoryInfo;
import com.valtetro.ydservice.model.ble.SlaveUserInfo;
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

public class HttpMethod {
    /**
     * Static, so all instances share it. Methods use it both to decode reply fragments into model
     * objects and to encode outgoing lists, such as BLE ids and passwords, into JSON strings.
     */
    private static Gson mGson = new Gson();
    /**
     * Log tag for some of the MyLogger calls below; several other log calls use the fixed tag
     * "111" instead.
     */
    private static final String TAG = HttpMethod.class.getName();

    // 获取服务器里的蓝牙密钥
    public void getBleKey(Context activity, String uuid, final String
            secret, final HttpInterface.GeneralCallbackInBle actionListener) {
        // Fetches the BLE key record for uuid and returns a BleKeyInfo whose token and AES secret
        // have been decrypted with the caller's secret. If getGeneralParamMap yields null, the
        // method returns at once and actionListener is never called.
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(activity,
                "appapi/v1/ble/token");
        if (paramMap == null) return;
        paramMap.put("uuid", uuid);
        RequestParams params = new RequestParams(paramMap);

        // The handler is bound to the main looper, so every listener call below runs on the main
        // thread.
        HttpManager.get(HttpBleUrl.getSaasUrl() + "appapi/v1/ble/token", params, new AsyncHttpResponseHandler(activity
                .getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The String constructor that takes a charset name declares
                    // UnsupportedEncodingException, which is why every handler in this class
                    // carries that catch.
                    String responseString = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(responseString);
                    // getInt and getString throw JSONException when ErrNo or ErrMsg is missing. A
                    // reply without the envelope therefore ends in the catch below, and the
                    // listener hears nothing.
                    int errNo = jsonObject.getInt("ErrNo");
                    String errMsg = jsonObject.getString("ErrMsg");
                    // Only ErrNo 0 counts as success. Any other value, positive or negative, is
                    // forwarded unchanged together with the server's message.
                    if (errNo == 0) {
                        // 返回成功
                        if(jsonObject.has("token")) {
                            JSONObject tokenObject = jsonObject.getJSONObject("token");
                            // Gson maps the token object onto BleKeyInfo. At this point its token
                            // and aesSecret still hold ciphertext; the two decrypt calls overwrite
                            // them in place.
                            BleKeyInfo bleKeyInfo = mGson.fromJson(tokenObject.toString(), BleKeyInfo.class);
                            try {
                                // Both fields are decrypted with the same caller-supplied secret.
                                // If either call throws, the early return stops onSuccess from
                                // firing, so the listener gets exactly one of onError(-1, ...) or
                                // onSuccess.
                                bleKeyInfo.setToken(AesUtil.cbcDecrypt(bleKeyInfo.getToken(), secret));
                                bleKeyInfo.setAesSecret(AesUtil.cbcDecrypt(bleKeyInfo.getAesSecret(), secret));
                            } catch (Exception e) {
                                e.printStackTrace();
                                actionListener.onError(-1, "解密失败");
                                return;
                            }
                            actionListener.onSuccess(0, bleKeyInfo);
                        } else {
                            // Reached when ErrNo is 0 but the reply has no token key. The -1 code
                            // is set locally and does not come from the server.
                            actionListener.onError(-1, "数据解析错误");
                        }
                    } else {
                        // 错误处理
                        actionListener.onError(errNo, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport or HTTP-level failure passes the HTTP status code with an empty
                // message, whereas most sibling methods attach a text.
                actionListener.onError(statusCode, "");
            }
        });
    }

    // 重置服务器里的蓝牙密钥
    public void resetBleToken(Context context, String uuid, final String secret,
            final HttpInterface.GeneralCallbackInBle actionListener) {
        // Asks the server to reset the BLE token for uuid via POST, then decodes the new
        // BleKeyInfo exactly as getBleKey does. The "" + uuid form turns a null uuid into the text
        // "null" instead of leaving the value null.
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(context,
                "appapi/v1/ble/operations/reset_token");
        if (paramMap == null) return;
        paramMap.put("uuid", "" + uuid);
        RequestParams params = new RequestParams(paramMap);

        // This handler is built without a looper, so unlike getBleKey the listener's thread is
        // left to the library's default rather than pinned to the main thread.
        HttpManager.post(HttpBleUrl.getSaasUrl() + "appapi/v1/ble/operations/reset_token", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(responseString);
                    int errNo = jsonObject.getInt("ErrNo");
                    String errMsg = jsonObject.getString("ErrMsg");
                    if (errNo == 0) {
                        // 返回成功
                        MyLogger.ddLog("111").e("responseString:" + responseString);
                        if (jsonObject.has("token")) {
                            JSONObject tokenObject = jsonObject.getJSONObject("token");
                            BleKeyInfo bleKeyInfo = mGson.fromJson(tokenObject.toString(), BleKeyInfo.class);
                            try {
                                // Same decrypt-then-return pattern as getBleKey: if either field
                                // fails to decrypt, the listener gets onError(-1, ...) and no
                                // onSuccess.
                                bleKeyInfo.setToken(AesUtil.cbcDecrypt(bleKeyInfo.getToken(), secret));
                                bleKeyInfo.setAesSecret(AesUtil.cbcDecrypt(bleKeyInfo.getAesSecret(), secret));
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
                        // 错误处理
                        actionListener.onError(errNo, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport failure reports the HTTP status code with a fixed network-error
                // text.
                actionListener.onError(statusCode, "连接网络错误");
            }
        });
    }

    // 获取传输密钥
    public void fetchTransKey(Context context, String uuid, final String secret,
            final HttpInterface.GeneralCallbackInBle actionListener) {
        // Fetches the lock's transmission secret for uuid and passes it to the listener as a plain
        // string, after decrypting it with the caller's secret.
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(context, "appapi/v1/ble/trans_secret");
        if (paramMap == null) return;
        paramMap.put("uuid", uuid);
        RequestParams params = new RequestParams(paramMap);

        // Bound to the main looper, like getBleKey, so listener calls run on the main thread.
        HttpManager.get(HttpBleUrl.getSaasUrl() + "appapi/v1/ble/trans_secret", params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(responseString);
                    int errNo = jsonObject.getInt("ErrNo");
                    String errMsg = jsonObject.getString("ErrMsg");
                    // Only ErrNo 0 goes on to read "secret". getString throws JSONException when
                    // that key is missing, and the reply then ends in a catch below.
                    if (errNo == 0) {
                        // 返回成功
                        String encryptedSecret = jsonObject.getString("secret");
                        // An empty secret is reported through onError. On this path errNo is 0, so
                        // the listener receives code 0 together with the server's message.
                        if (!TextUtils.isEmpty(encryptedSecret)) {
                            // cbcDecrypt runs outside any inner try. A decrypt failure therefore
                            // falls through to the generic catch at the end and produces no
                            // callback, unlike getBleKey, which calls onError(-1, ...).
                            String transSecret = AesUtil.cbcDecrypt(encryptedSecret, secret);
                            actionListener.onSuccess(0, transSecret);
                        } else {
                            actionListener.onError(errNo, errMsg);
                        }
                    } else {
                        // 错误处理
                        actionListener.onError(errNo, errMsg);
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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport failure passes the HTTP status code with a connection-failure text.
                actionListener.onError(statusCode, "连接网络失败");
            }
        });
    }

    // 上传未插电前存储的电池信息
    public void uploadBattery(Context activity, final LockerInfo locker, final String uuid, int battrry, final HttpInterface.GeneralCallbackInBle actionListener) {
        // Reports a stored battery reading for uuid with a PUT. battrry is sent as decimal text,
        // so 87 becomes "87". Success carries code 0 and no payload.
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(activity,
                "appapi/v1/device/battery");
        if (paramMap == null) return;
        paramMap.put("uuid", "" + uuid);
        paramMap.put("battery", battrry+"");
        RequestParams params = new RequestParams(paramMap);

        // PUT with a main-looper handler, so the listener runs on the main thread.
        HttpManager.put(HttpBleUrl.getSaasUrl() + "appapi/v1/device/battery", params, new AsyncHttpResponseHandler(activity.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(responseString);
                    int errNo = jsonObject.getInt("ErrNo");
                    String errMsg = jsonObject.getString("ErrMsg");
                    if (errNo == 0) {
                        // 返回成功
                        actionListener.onSuccess(0);
                    } else {
                        // 错误处理
                        actionListener.onError(errNo, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The failure text here is specific to the battery update rather than the generic
                // network text used by most methods.
                actionListener.onError(statusCode, "更新电量失败");
            }
        });
    }

    /**
     * Queries the bind state for uuid and calls one of two onSuccess overloads, depending on the
     * reply's "bind" flag. When bound, only the flag is passed. When not bound, the reply must
     * also carry "auth_token" and a numeric "time", and both are passed along with the flag.
     */
    public void checkAndGetToken(final Context context, String uuid, final HttpInterface.GeneralCallbackInBle actionListener) {
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(context, "appapi/v1/ble/dark_bind_state");
        if (paramMap == null) {
            return;
        }
        paramMap.put("uuid", uuid);
        RequestParams params = new RequestParams(paramMap);
        HttpManager.get(HttpBleUrl.getSaasUrl() + "appapi/v1/ble/dark_bind_state", params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(responseString);
                    int errNo = jsonObject.getInt("ErrNo");
                    String errMsg = jsonObject.getString("ErrMsg");
                    if (errNo == 0) {
                        // 返回成功
                        boolean isBind = jsonObject.getBoolean("bind");
                        // getBoolean throws JSONException when "bind" is absent, which drops the
                        // reply without a callback.
                        if (isBind) {
                            actionListener.onSuccess(isBind);
                        } else {
                            //未查询到record, 需要获取auth_token
                            String token = jsonObject.getString("auth_token");
                            // getLong throws when "time" is missing or not numeric, so an unbound
                            // reply without both keys reaches no callback. For example, an unbound
                            // reply with auth_token "t" and time 300 produces onSuccess(false,
                            // "t", 300).
                            long tokenSurviveSecond = jsonObject.getLong("time");
                            actionListener.onSuccess(isBind, token, tokenSurviveSecond);
                        }
                    } else {
                        // 错误处理
                        actionListener.onError(errNo, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport failure reports the HTTP status with a connection-failure text.
                actionListener.onError(statusCode, "连接网络失败");
            }
        });
    }

    /**
     * This is the SaaS-base (getSaasUrl) variant. It reads "time" as a long, while getServerTime below
     * hits the same path on SERVER_URL and passes the value on as a string.
     */
    public void fetchServerTime(Context activity, final HttpInterface.GeneralCallbackInBle actionListener) {
        // The path starts with v1/appapi even on the SaaS base, unlike the appapi/v1/... paths
        // used by the other SaaS calls here.
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(activity,
                "v1/appapi/v1/server_time");
        if (paramMap == null) return;
        RequestParams params = new RequestParams(paramMap);

        HttpManager.get(HttpBleUrl.getSaasUrl() + "v1/appapi/v1/server_time", params, new AsyncHttpResponseHandler(activity
                .getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(responseString);
                    int errNo = jsonObject.getInt("ErrNo");
                    String errMsg = jsonObject.getString("ErrMsg");
                    if (errNo == 0) {
                        // 返回成功
                        long serverTimeLong = jsonObject.getLong("time");
                        // getLong accepts a JSON number or a numeric string, so 1500 and "1500"
                        // both yield 1500L. The value is passed unscaled with code 0.
                        actionListener.onSuccess(0, serverTimeLong);
                    } else {
                        // 错误处理
                        actionListener.onError(errNo, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport failure passes the HTTP status and a network-error text.
                actionListener.onError(statusCode, "连接网络错误");
            }
        });
    }

    /**
     * Binds the current user to the device bleuuid with a POST to the SERVER_URL base rather than
     * the SaaS base. A null bleuuid is sent as the text "null" because of the "" + prefix.
     */
    public void bindUserDevice(Context context, String bleuuid, final HttpInterface.GeneralCallbackInBle actionListener) {
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(context, "v1/gatewaylessbleapi/bind_user_device");
        if (paramMap == null) return;
        paramMap.put("uuid", "" + bleuuid);
        RequestParams params = new RequestParams(paramMap);
        HttpManager.post(HttpBleUrl.SERVER_URL + "v1/gatewaylessbleapi/bind_user_device", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String responseString = new String(responseBody, "UTF-8");
                            JSONObject jsonObject = new JSONObject(responseString);
                            int errNo = jsonObject.getInt("ErrNo");
                            String errMsg = jsonObject.getString("ErrMsg");
                            // Success passes only code 0, with no payload. Any other ErrNo goes to
                            // onError unchanged.
                            if (errNo == 0) {
                                // 添加成功
                                actionListener.onSuccess(0);
                            } else {
                                // 错误处理
                                actionListener.onError(errNo, errMsg);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Transport failures are reported with the HTTP status code.
                        actionListener.onError(statusCode, "连接网络错误");
                    }
                });
    }

    /**
     * Sends the lock's registration state string for uuid with a PUT. state is forwarded verbatim,
     * without validation, and success reports code 0.
     */
    public void deviceRegisterOk(Context context, final String uuid, String state, final HttpInterface.GeneralCallbackInBle actionListener) {
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(context, "appapi/v1/device/gatewayless_lock/register_state");
        if (paramMap == null) return;
        paramMap.put("uuid", "" + uuid);
        paramMap.put("state", state);
        RequestParams params = new RequestParams(paramMap);

        HttpManager.put(HttpBleUrl.getSaasUrl() + "appapi/v1/device/gatewayless_lock/register_state", params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(responseString);
                    int errNo = jsonObject.getInt("ErrNo");
                    String errMsg = jsonObject.getString("ErrMsg");
                    if (errNo == 0) {
                        // 返回成功
                        actionListener.onSuccess(0);
                    } else {
                        // 错误处理
                        actionListener.onError(errNo, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport failure passes the HTTP status and a network-error text.
                actionListener.onError(statusCode, "连接网络错误");
            }
        });
    }

    /**
     * Registers the lock described by locker with a PUT and receives a UuidAndSecretInfo that Gson
     * builds from the whole reply. The uuid sent is macString, not a field of locker; the caller's
     * LockerInfo supplies every other device field.
     */
    public void getServerUuid(Context context, String macString, LockerInfo locker,
                              final HttpInterface.GeneralCallbackInBle actionListener) {
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(context,
                "appapi/v1/device/gatewayless_lock");
        if (paramMap == null) return;
        // The "" + prefix turns each value into text, so a null field arrives as the string
        // "null". Among the unconditional fields, zigbee_version is the only one put without that
        // prefix, so a null there stays null in the map.
        paramMap.put("sn", "" + locker.getSn());
        paramMap.put("mac", "" + locker.getMac());
        paramMap.put("model", "" + locker.getModelName());
        paramMap.put("app_version", "" + locker.getApp_version());

        paramMap.put("hardware_version", "" + locker.getHardware_version());
        paramMap.put("zigbee_version", locker.getZigbee_version());
        paramMap.put("protocol_version", "" + locker.getProtocol_version());
        paramMap.put("factory_state", "" + locker.getFactory_state());
        paramMap.put("has_super", "" + locker.getHas_super());
        paramMap.put("uuid", macString);
        // The lock body fields are optional. TextUtils.isEmpty is true for both null and "", so in
        // either case the key is left out of the request.
        if(!TextUtils.isEmpty(locker.getLockbody_version())){
            paramMap.put("lock_body_version", locker.getLockbody_version());
        }
        if(!TextUtils.isEmpty(locker.getLockbody_sn())){
            paramMap.put("lock_body_sn", locker.getLockbody_sn());
        }
        RequestParams params = new RequestParams(paramMap);
        HttpManager.put(HttpBleUrl.getSaasUrl() + "appapi/v1/device/gatewayless_lock", params, new
                AsyncHttpResponseHandler
                        (context.getMainLooper()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String responseString = new String(responseBody, "UTF-8");
                            JSONObject jsonObject = new JSONObject(responseString);
                            int errNo = jsonObject.getInt("ErrNo");
                            String errMsg = jsonObject.getString("ErrMsg");
                            if (errNo == 0) {
                                // 返回成功
                                UuidAndSecretInfo uuidAndSecretInfo = mGson.fromJson(responseString, UuidAndSecretInfo.class);
                                if (uuidAndSecretInfo != null) {
                                    String uuid = uuidAndSecretInfo.getUuid();
                                    String secret = uuidAndSecretInfo.getTrans_secret();
                                    actionListener.onSuccess(0, uuidAndSecretInfo);
                                }
                            } else if(errNo == 4002) {
                                actionListener.onSuccess(errNo);
                            } else {
                                // 错误处理
                                actionListener.onError(errNo, errMsg);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Transport failures are reported with the HTTP status code.
                        actionListener.onError(statusCode, "连接网络错误");
                    }
                });
    }

    // 更新服务器中的蓝牙是否使用的状态
    public void updateBleUsedState(final Context activity, String uuid, final HttpInterface.GeneralCallbackInBle actionListener) {
        // Marks the BLE record for uuid as used with a PUT. Success calls the no-argument
        // onSuccess, and listener calls run on the main thread.
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(activity,
                "appapi/v1/ble/used_state");
        if (paramMap == null) return;
        paramMap.put("uuid", "" + uuid);
        RequestParams params = new RequestParams(paramMap);

        HttpManager.put(HttpBleUrl.getSaasUrl() + "appapi/v1/ble/used_state", params, new AsyncHttpResponseHandler(activity.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(responseString);
                    int errNo = jsonObject.getInt("ErrNo");
                    String errMsg = jsonObject.getString("ErrMsg");
                    if (errNo == 0) {
                        // 返回成功
                        actionListener.onSuccess();
                    } else {
                        // 错误处理
                        actionListener.onError(errNo, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The failure reports DingError.ERROR_NETWORK_INVALID instead of the HTTP status.
                // This is the only method here that replaces the status code.
                actionListener.onError(DingError.ERROR_NETWORK_INVALID, "连接网络错误");
            }
        });
    }

    public void registFinish(Context context, String uuid, final HttpInterface.GeneralCallbackInBle actionListener) {
        // Reports the end of registration for uuid with a POST to the SERVER_URL base.
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(context, "v1/register_finish");
        if (paramMap == null) return;
        paramMap.put("uuid", "" + uuid);
        RequestParams params = new RequestParams(paramMap);

        HttpManager.post(HttpBleUrl.SERVER_URL + "v1/register_finish", params, new AsyncHttpResponseHandler(context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    // The raw reply is logged under tag "111" before parsing, so it appears even
                    // when the JSON turns out to be malformed.
                    MyLogger.ddLog("111").e("registFinish responseString:" + responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    int errNo = jsonObject.getInt("ErrNo");
                    String errMsg = jsonObject.getString("ErrMsg");
                    if (errNo == 0) {
                        // 返回成功
                        actionListener.onSuccess();
                    } else {
                        // 错误处理
                        actionListener.onError(errNo, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport failure passes the HTTP status and a network-error text.
                actionListener.onError(statusCode, "连接网络错误");
            }
        });
    }

    // 重设流程中检测用户是否存在
    public void checkTargetUserExist(Context context, String uuid, final HttpInterface.GeneralCallbackInBle actionListener) {
        // Checks by GET whether a target user exists for uuid. ErrNo 0 means the no-argument
        // onSuccess; anything else means onError with the server's code.
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(context, "v1/check_target_user_exist");
        if (paramMap == null) return;
        paramMap.put("uuid", "" + uuid);
        RequestParams params = new RequestParams(paramMap);

        HttpManager.get(HttpBleUrl.SERVER_URL + "v1/check_target_user_exist", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(responseString);
                    int errNo = jsonObject.getInt("ErrNo");
                    String errMsg = jsonObject.getString("ErrMsg");
                    if (errNo == 0) {
                        // 返回成功
                        actionListener.onSuccess();
                    } else {
                        // 错误处理
                       actionListener.onError(errNo, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    // 发送授权给服务器
    public void authorizeBleKey2User(Context context, String uuid, String slaveUserPhoneName, String mTargetName, String permission, final HttpInterface.GeneralCallbackInBle actionListener) {
        // Grants a user access to the lock uuid with a PUT. slaveUserPhoneName and mTargetName are
        // sent as slave_name and slave_nickname, and permission is sent as the caller's ready-made
        // string.
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(context, "appapi/v1/ble/user");
        if (paramMap == null) return;
        paramMap.put("uuid", "" + uuid);
        paramMap.put("slave_name", slaveUserPhoneName);
        paramMap.put("slave_nickname", mTargetName);
        // notify is fixed at "1" for every grant, so callers cannot change it through this method.
        paramMap.put("notify", "1");
        paramMap.put("permission", permission);
        RequestParams params = new RequestParams(paramMap);

        HttpManager.put(HttpBleUrl.getSaasUrl() + "appapi/v1/ble/user", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(responseString);
                    int errNo = jsonObject.getInt("ErrNo");
                    String errMsg = jsonObject.getString("ErrMsg");
                    if (errNo == 0) {
                        // 返回成功
                        actionListener.onSuccess();
                    } else {
                        // 错误处理
                        actionListener.onError(errNo, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures report the HTTP status with a network-error text.
                actionListener.onError(statusCode, "连接网络错误");
            }
        });
    }


    // 从服务器获取设备列表
    public void getDeviceListFromServer(Context context, final HttpInterface.GeneralCallbackInBle actionListener) {
        // Requests the user's device list from SERVER_URL. On success it only signals onSuccess()
        // with no data, and reads no reply keys beyond the envelope.
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(context, "v1/user_device_list");
        if (paramMap == null) return;
        RequestParams params = new RequestParams(paramMap);
        HttpManager.get(HttpBleUrl.SERVER_URL + "v1/user_device_list", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(responseString);
                    int errNo = jsonObject.getInt("ErrNo");
                    String errMsg = jsonObject.getString("ErrMsg");
                    // A non-zero ErrNo goes to onWrong with the message alone, dropping the
                    // numeric code. Most other methods call onError(errNo, errMsg) instead.
                    if (errNo == 0) {
                        // 返回成功
                        actionListener.onSuccess();

                    } else {
                        // 错误处理
                        actionListener.onWrong(errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport failure passes the HTTP status with an empty message.
                actionListener.onError(statusCode, "");
            }
        });
    }

    // 从服务器获取设备信息
    public void getBleKeyFromServer(Context context, String uuid, final HttpInterface.GeneralCallbackInBle actionListener) {
        // Fetches device information for uuid. It assembles a DeviceInfo from "deviceinfo" and
        // attaches a HardwareInfo built from "hardware_info" and that object's nested "versions".
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(context, "v1/user_device_info");
        if (paramMap == null) return;
        paramMap.put("uuid", uuid);
        RequestParams params = new RequestParams(paramMap);
        MyLogger.ddLog(TAG).e("getBleKeyFromServer-------params:" + params.toString());
        HttpManager.get(HttpBleUrl.SERVER_URL + "v1/user_device_info", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).e("getBleKeyFromServer-------responseString:" + responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    int errNo = jsonObject.getInt("ErrNo");
                    String errMsg = jsonObject.getString("ErrMsg");
                    if (errNo == 0) {
                        // 返回成功
                        String deviceInfoString = jsonObject.getString("deviceinfo");
                        DeviceInfo deviceInfo = mGson.fromJson(deviceInfoString, DeviceInfo.class);
                        // hardware_info, by contrast, must be a real JSON object, because
                        // getJSONObject throws when given a string.
                        JSONObject hardwareObject = jsonObject.getJSONObject("hardware_info");
                        HardwareInfo hardwareInfo = mGson.fromJson(hardwareObject.toString(), HardwareInfo.class);
                        // versions is read out of hardware_info as text, parsed into VersionInfo
                        // on its own, and attached with setVersionInfo. If the versions key is
                        // missing, the call throws and the reply is dropped.
                        String versionsString = hardwareObject.getString("versions");
                        hardwareInfo.setVersionInfo(mGson.fromJson(versionsString, VersionInfo.class));
                        deviceInfo.setHardwareInfo(hardwareInfo);
                        // Success passes errNo, which is 0 on this branch, together with the
                        // assembled DeviceInfo.
                        actionListener.onSuccess(errNo, deviceInfo);
                    } else {
                        // 错误处理
                        actionListener.onWrong(errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                actionListener.onError(statusCode, "");
            }
        });
    }

    // 删除服务器中的蓝牙密钥
    public void delBleKeyOfServer(Context context, String uuid, String userName, final HttpInterface.GeneralCallbackInBle actionListener) {
        // Removes the user userName from the lock uuid by POST to the SaaS base. userName is sent
        // under the key userid.
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(context, "appapi/v1/relation/operations/unbind_slave");
        if (paramMap == null) return;
        paramMap.put("uuid", uuid);
        paramMap.put("userid", userName);
        RequestParams params = new RequestParams(paramMap);

        HttpManager.post(HttpBleUrl.getSaasUrl() + "appapi/v1/relation/operations/unbind_slave", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(responseString);
                    int errNo = jsonObject.getInt("ErrNo");
                    String errMsg = jsonObject.getString("ErrMsg");
                    if (errNo == 0) {
                        // 返回成功
                        actionListener.onSuccess();
                    } else {
                        // 错误处理
                        actionListener.onError(errNo, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures report the HTTP status with an empty message.
                actionListener.onError(statusCode, "");
            }
        });
    }

    // 上传蓝牙密钥id给服务器
    public void uploadBleKeyIdList2Server(Context context, String uuid, List<Integer> bleIds, final HttpInterface
            .GeneralCallback actionListener) {
        // Sends the lock's list of BLE ids for uuid. Gson encodes the list into one JSON array
        // string: ids 3, 7 and 12 travel as "[3,7,12]", and an empty list as "[]".
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(context, "v1/gatewaylessbleapi/synchronize_ble_ids");
        if (paramMap == null) return;
        paramMap.put("uuid", uuid);
        paramMap.put("BLEIDs", mGson.toJson(bleIds));
        RequestParams params = new RequestParams(paramMap);

        HttpManager.get(HttpBleUrl.SERVER_URL + "v1/gatewaylessbleapi/synchronize_ble_ids", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(responseString);
                    int errNo = jsonObject.getInt("ErrNo");
                    String errMsg = jsonObject.getString("ErrMsg");
                    // Success calls the no-argument onSuccess on the GeneralCallback interface
                    // rather than GeneralCallbackInBle.
                    if (errNo == 0) {
                        // 返回成功
                        actionListener.onSuccess();
                    } else {
                        // 错误处理
                        actionListener.onError(errNo, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport failure passes the HTTP status with an empty message.
                actionListener.onError(statusCode, "");
            }
        });
    }

    // 从服务器中获取蓝牙密钥列表
    public void getBleKeyListFromServer(Context context, String uuid, final HttpInterface.GeneralCallback
            actionListener) {
        // Loads the users linked to lock uuid into a list of SlaveUserInfo, each with a
        // YDPermission taken from its "permission" object. Like uploadBleKeyIdList2Server, it
        // reports through HttpInterface.GeneralCallback.
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(context,
                "appapi/v1/relation/list");
        if (paramMap == null) return;
        paramMap.put("uuid", uuid);
        RequestParams params = new RequestParams(paramMap);
        HttpManager.get(HttpBleUrl.getSaasUrl() + "appapi/v1/relation/list", params, new
                AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String responseString = new String(responseBody, "UTF-8");
                            JSONObject jsonObject = new JSONObject(responseString);
                            int errNo = jsonObject.getInt("ErrNo");
                            String errMsg = jsonObject.getString("ErrMsg");
                            if (errNo == 0) {
                                // 返回成功
                                List<SlaveUserInfo> userInfos = new ArrayList<SlaveUserInfo>();

                                long bleSynchronizeTime = jsonObject.getLong("ble_synchronize_time");
                                // An empty users array yields onSuccess(0, emptyList). A user
                                // without a permission object makes getJSONObject throw, which
                                // drops the whole reply rather than just that user.
                                JSONArray arrays = jsonObject.getJSONArray("users");
                                for (int i = 0; i < arrays.length(); i++) {
                                    JSONObject userObject = arrays.getJSONObject(i);
                                    SlaveUserInfo slaveUserInfo = mGson.fromJson(userObject.toString(), SlaveUserInfo
                                            .class);
                                    // The permission object is mapped by a separate Gson call and
                                    // attached with setPermission after the user object itself has
                                    // been mapped.
                                    JSONObject permissionObject = userObject.getJSONObject("permission");
                                    YDPermission permission = mGson.fromJson(permissionObject.toString(),
                                            YDPermission.class);
                                    slaveUserInfo.setPermission(permission);
                                    userInfos.add(slaveUserInfo);
                                }
                                actionListener.onSuccess(0, userInfos);
                            } else {
                                // 错误处理
                                actionListener.onError(errNo, errMsg);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Transport failures report the HTTP status code with an empty message.
                        actionListener.onError(statusCode, "");
                    }
                });
    }

    /**
     * Validates access_token against the passport base URL and, on ErrNo 0, maps the entire reply
     * onto UserInfo. It takes no Context because it skips getGeneralParamMap and sends only the
     * two parameters set here.
     */
    public void checkAccessToken(String access_token, final HttpInterface.GeneralCallbackInBle actionListener) {
        RequestParams params = new RequestParams();
        params.put("access_token", access_token);

        // from is sent as 9 on every call.
        params.put("from", 9);
        HttpManager.get(HttpBleUrl.getPassportUrl() + "check_accesstoken", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String responseString = new String(responseBody, "UTF-8");
                            JSONObject jsonObject = new JSONObject(responseString);
                            int errNo = jsonObject.getInt("ErrNo");
                            String errMsg = jsonObject.getString("ErrMsg");
                            if (errNo == 0) {
                                // 返回成功
                                UserInfo userinfo = mGson.fromJson(responseString, UserInfo.class);
                                // Gson reads the whole reply, so UserInfo's fields are matched
                                // against the response's top-level keys, envelope included.
                                actionListener.onSuccess(errNo, userinfo);
                            } else {
                                // 错误处理
                                actionListener.onError(errNo, errMsg);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A transport failure passes the HTTP status with an empty message.
                        actionListener.onError(statusCode, "");
                    }
                });
    }

    public void uploadPwdList2Server(Context context, String uuid, List<LockPasswordInfo> pwdList, long
            current_time, final HttpInterface.GeneralCallbackInBle actionListener) {
        // Uploads the lock's password list with a POST. Gson encodes pwdList into one JSON array
        // string.
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(context, "appapi/v1/password/operations/synchronize");
        if (paramMap == null) return;
        paramMap.put("uuid", uuid);
        paramMap.put("passwords", mGson.toJson(pwdList));
        // current_time is multiplied by 1000 before being sent, so 1500 becomes "1500000". The
        // 1000l literal keeps the product in long arithmetic.
        paramMap.put("time", String.valueOf(current_time * 1000l));
        RequestParams params = new RequestParams(paramMap);
        MyLogger.ddLog("111").e("uploadPwdList2Server");
        HttpManager.post(HttpBleUrl.getSaasUrl() + "appapi/v1/password/operations/synchronize", params, new
                AsyncHttpResponseHandler(context.getMainLooper()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String responseString = new String(responseBody, "UTF-8");
                            JSONObject jsonObject = new JSONObject(responseString);
                            int errNo = jsonObject.getInt("ErrNo");
                            String errMsg = jsonObject.getString("ErrMsg");
                            // Code and message are logged back to back with no separator: ErrNo 0
                            // with ErrMsg "ok" logs as "111:0ok".
                            MyLogger.ddLog("111").e("111:" + errNo + errMsg);
                            if (errNo == 0) {
                                // 返回成功
                                actionListener.onSuccess();
                            } else {
                                // 错误处理
                                actionListener.onError(errNo, errMsg);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Transport failures report the HTTP status with an empty message.
                        actionListener.onError(statusCode, "");
                    }
                });
    }

    // 参数：uuid 门锁UUID，id 密码id号
    public void forceDeletePwdOfServer(Context context, String uuid, int id, final HttpInterface
            .GeneralCallbackInBle actionListener) {
        // Deletes password id from lock uuid on the SERVER_URL base. id is sent as decimal text,
        // so 5 becomes "5".
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(context, "v1/delete_password");
        if (paramMap == null) return;
        paramMap.put("uuid", uuid);
        paramMap.put("id", "" + id);
        RequestParams params = new RequestParams(paramMap);

        HttpManager.post(HttpBleUrl.SERVER_URL + "v1/delete_password", params, new
                AsyncHttpResponseHandler
                        (context.getMainLooper()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String responseString = new String(responseBody, "UTF-8");
                            JSONObject jsonObject = new JSONObject(responseString);
                            int errNo = jsonObject.getInt("ErrNo");
                            String errMsg = jsonObject.getString("ErrMsg");
                            if (errNo == 0) {
                                // 返回成功
                                actionListener.onSuccess();
                            } else {
                                // 错误处理
                                actionListener.onError(errNo, errMsg);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A transport failure passes the HTTP status with an empty message.
                        actionListener.onError(statusCode, "");
                    }
                });
    }

    // 从服务器获取密码列表
    public void getPasswordsFromServer(Context context, String uuid, final HttpInterface.GeneralCallbackInBle actionListener) {
        // Fetches the lock's passwords, which arrive as a JSON object of entries rather than an
        // array, and builds each LockPasswordInfo field by field instead of with Gson.
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(context, "v1/fetch_passwords");
        if (paramMap == null) return;
        paramMap.put("uuid", uuid);
        RequestParams params = new RequestParams(paramMap);
        HttpManager.get(HttpBleUrl.SERVER_URL + "v1/fetch_passwords", params, new AsyncHttpResponseHandler
                (context.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(responseString);
                    int errNo = jsonObject.getInt("ErrNo");
                    String errMsg = jsonObject.getString("ErrMsg");
                    if (errNo == 0) {
                        // getJSONObject throws if "passwords" is absent or is an array, and the
                        // whole reply is then dropped without a callback.
                        JSONObject passwordsObject = jsonObject.getJSONObject("passwords");
                        List<LockPasswordInfo> pwdInfoList = new ArrayList<LockPasswordInfo>();
                        // Only the values are used and the keys are discarded. The list order
                        // follows the JSONObject's key iteration.
                        Iterator<String> it = passwordsObject.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            JSONObject pwdObject = passwordsObject.getJSONObject(key);
                            LockPasswordInfo pwdInfo = new LockPasswordInfo();
                            // Each field is copied only when present, so absent fields keep
                            // LockPasswordInfo's defaults. A field that cannot be read as the
                            // expected type makes getInt or getLong throw, which drops every
                            // password, not just this one.
                            if (pwdObject.has("id")) {
                                pwdInfo.setId(pwdObject.getInt("id"));
                            }
                            if (pwdObject.has("is_default")) {
                                pwdInfo.setIs_default(pwdObject.getInt("is_default"));
                            }
                            if (pwdObject.has("status")) {
                                pwdInfo.setStatus(pwdObject.getInt("status"));
                            }
                            if (pwdObject.has("description")) {
                                pwdInfo.setDescription(pwdObject.getString("description"));
                            }
                            if (pwdObject.has("time")) {
                                // The entry's "time" is stored through setCreateTime as a long,
                                // without scaling.
                                pwdInfo.setCreateTime(pwdObject.getLong("time"));
                            }
                            if (pwdObject.has("name")) {
                                pwdInfo.setName(pwdObject.getString("name"));
                            }
                            if (pwdObject.has("pwd_state")) {
                                pwdInfo.setPwd_state(pwdObject.getInt("pwd_state"));
                            } else {
                                // 没有pwd_state时默认为0
                                pwdInfo.setPwd_state(0);
                            }
                            if (pwdObject.has("operation_stage")) {
                                pwdInfo.setOperation_stage(pwdObject.getInt("operation_stage"));
                            }
                            if (pwdObject.has("operation")) {
                                pwdInfo.setOperation(pwdObject.getInt("operation"));
                            }
                            if(pwdObject.has("notify")){
                                pwdInfo.setNotify(pwdObject.getInt("notify"));
                            }
                            if (pwdObject.has("permission_state")) {
                                pwdInfo.setPermission_state(pwdObject.getInt("permission_state"));
                            }
                            // The permission object is rebuilt by hand with the same present-only
                            // rule. When it is absent, setPermission is never called for this
                            // entry.
                            if (pwdObject.has("permission")) {
                                YDPermission ydPermission = new YDPermission();
                                JSONObject permissionObject = pwdObject.getJSONObject("permission");
                                if (permissionObject.has("status")) {
                                    ydPermission.setStatus(permissionObject.getInt("status"));
                                }
                                if (permissionObject.has("begin")) {
                                    ydPermission.setBegin(permissionObject.getLong("begin"));
                                }
                                if (permissionObject.has("end")) {
                                    ydPermission.setEnd(permissionObject.getLong("end"));
                                }
                                pwdInfo.setPermission(ydPermission);
                            }
                            pwdInfoList.add(pwdInfo);
                        }

                        // 返回成功
                        actionListener.onSuccess(errNo, pwdInfoList);
                    } else {
                        // 错误处理
                        actionListener.onError(errNo, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures report the HTTP status with an empty message.
                actionListener.onError(statusCode, "");
            }
        });
    }

    /**
     * Pages through the lock's event history. last_timeStamp, page_num and page_size are sent
     * unchanged as end, offset and count: page_num 2 with page_size 20 sends offset "2", not 40.
     */
    public void getOpenDoorHistory(Context context, String uuid, long last_timeStamp, int page_num, int page_size, final HttpInterface.GeneralCallbackInBle actionListener) {
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(context, "v1/get_lock_envents");
        if (paramMap == null) return;
        paramMap.put("uuid", uuid);
        paramMap.put("end", last_timeStamp + "");
        paramMap.put("offset", page_num + "");
        paramMap.put("count", page_size + "");
        RequestParams params = new RequestParams(paramMap);
        HttpManager.get(HttpBleUrl.SERVER_URL + "v1/get_lock_envents", params, new
                AsyncHttpResponseHandler(context.getMainLooper()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String responseString = new String(responseBody, "UTF-8");
                            JSONObject jsonObject = new JSONObject(responseString);
                            int errNo = jsonObject.getInt("ErrNo");
                            String errMsg = jsonObject.getString("ErrMsg");
                            if (errNo == 0) {
                                // 返回成功
                                String eventsString = jsonObject.getString("lock_events");
                                // A TypeToken is needed because List<OpenDoorHistoryInfo> loses
                                // its element type to erasure. With List.class, Gson would build
                                // untyped maps instead of OpenDoorHistoryInfo objects.
                                Type lockEventType = new TypeToken<List<OpenDoorHistoryInfo>>() {
                                }.getType();
                                List<OpenDoorHistoryInfo> eventInfoList = mGson.fromJson(eventsString, lockEventType);
                                // Success passes errNo, which is 0 here, and the decoded event
                                // list.
                                actionListener.onSuccess(errNo, eventInfoList);
                            } else {
                                // 错误处理
                                actionListener.onError(errNo, errMsg);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Transport failures report the HTTP status with an empty message.
                        actionListener.onError(statusCode, "");
                    }
                });
    }

    /**
     * Passes "time" on as text via getString, which turns a number into its string form, so 1500
     * arrives as "1500". Unlike fetchServerTime, no looper is given to the handler.
     */
    public void getServerTime(Context context, final HttpInterface.GeneralCallbackInBle actionListener) {
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(context, "v1/appapi/v1/server_time");
        if (paramMap == null) return;
        RequestParams params = new RequestParams(paramMap);
        HttpManager.get(HttpBleUrl.SERVER_URL + "v1/appapi/v1/server_time", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(responseString);
                    int errNo = jsonObject.getInt("ErrNo");
                    String errMsg = jsonObject.getString("ErrMsg");
                    if (errNo == 0) {
                        // 返回成功
                        String timeStampString = jsonObject.getString("time");
                        actionListener.onSuccess(errNo, timeStampString);
                    } else {
                        // 错误处理
                        actionListener.onError(errNo, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures report the HTTP status with an empty message.
                actionListener.onError(statusCode, "");
            }
        });
    }

    // 获取服务器处的时间戳
    public void getLatestHistoryTimeStampFromServer(Context context, String uuid, final HttpInterface.GeneralCallbackInBle actionListener) {
        // Opens a history synchronization for uuid by POST and passes the server's "time" on as a
        // long. This class keeps no state between this call, uploadHistory2Server and
        // informUploadHistoryComplete2Server, so any begin, upload and end ordering is left to the
        // caller.
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(context,
                "/api/lock/v1/history/operations/synchronization_begin");
        if (paramMap == null) return;
        paramMap.put("uuid", uuid);
        RequestParams params = new RequestParams(paramMap);
        // These history paths begin with a slash, unlike the other paths here. The same slashed
        // string serves as both the getGeneralParamMap argument and the URL suffix.
        HttpManager.post(HttpBleUrl.SERVER_URL + "/api/lock/v1/history/operations/synchronization_begin", params, new
                AsyncHttpResponseHandler(context.getMainLooper()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String responseString = new String(responseBody, "UTF-8");
                            JSONObject jsonObject = new JSONObject(responseString);
                            int errNo = jsonObject.getInt("ErrNo");
                            String errMsg = jsonObject.getString("ErrMsg");
                            if (errNo == 0) {
                                // 返回成功
                                long timeStamp = jsonObject.getLong("time");
                                // getLong accepts a number or a numeric string and throws if
                                // "time" is missing, in which case the catch below swallows the
                                // reply.
                                actionListener.onSuccess(errNo, timeStamp);
                            } else {
                                // 错误处理
                                actionListener.onError(errNo, errMsg);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A transport failure passes the HTTP status with an empty message.
                        actionListener.onError(statusCode, "");
                    }
                });
    }

    /**
     * Posts the caller's already-serialized events string verbatim under the key events; no
     * encoding happens here.
     */
    public void uploadHistory2Server(Context context, String uuid, String serializeArraystring, final HttpInterface.GeneralCallbackInBle actionListener) {
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(context, "/api/lock/v1/history/operations/synchronize");
        if (paramMap == null) return;
        paramMap.put("uuid", uuid);
        paramMap.put("events", serializeArraystring);
        RequestParams params = new RequestParams(paramMap);
        // The full request parameters and the raw reply are both logged at info level under TAG.
        MyLogger.ddLog(TAG).i("uploadHistory2Server params: " + params.toString());
        HttpManager.post(HttpBleUrl.SERVER_URL + "/api/lock/v1/history/operations/synchronize", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    MyLogger.ddLog(TAG).i("uploadHistory2Server responseString: " + responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    int errNo = jsonObject.getInt("ErrNo");
                    String errMsg = jsonObject.getString("ErrMsg");
                    // Success passes errNo, which is always 0 on this branch, as the only value.
                    if (errNo == 0) {
                        // 返回成功
                        actionListener.onSuccess(errNo);
                    } else {
                        // 错误处理
                        actionListener.onError(errNo, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures report the HTTP status with an empty message.
                actionListener.onError(statusCode, "");
            }
        });
    }

    /**
     * Closes a history synchronization for uuid. It sends only the uuid, and success reports code
     * 0.
     */
    public void informUploadHistoryComplete2Server(Context context, String uuid, final HttpInterface.GeneralCallbackInBle actionListener) {
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(context, "/api/lock/v1/history/operations/synchronization_end");
        if (paramMap == null) return;
        paramMap.put("uuid", uuid);
        RequestParams params = new RequestParams(paramMap);
        HttpManager.post(HttpBleUrl.SERVER_URL + "/api/lock/v1/history/operations/synchronization_end", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(responseString);
                    int errNo = jsonObject.getInt("ErrNo");
                    String errMsg = jsonObject.getString("ErrMsg");
                    if (errNo == 0) {
                        // 返回成功
                        actionListener.onSuccess(errNo);
                    } else {
                        // 错误处理
                        actionListener.onError(errNo, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport failure passes the HTTP status with a connection-failure text.
                actionListener.onError(statusCode, "连接网络失败");
            }
        });
    }

    /**
     * Asks the server to add a password on lock uuid for the given name and phone number. time is
     * sent as permission_end in unscaled decimal text, so 3600 becomes "3600".
     */
    public void sendNewPwd2User(Context context, String uuid, String name, String phoneNum, long time, final
    HttpInterface.GeneralCallbackInBle actionListener) {
        // This log line runs before the null check on the parameter map, so it appears even when
        // the method then returns without sending anything.
        MyLogger.ddLog("111").e("sendNewPwd2User");
        HashMap<String, String> paramMap = HttpManager.getGeneralParamMap(context, "v1/add_password_without_center");
        if (paramMap == null) return;
        paramMap.put("uuid", uuid);
        paramMap.put("name", name);
        paramMap.put("phonenumber", phoneNum);
        paramMap.put("permission_end", time + "");
        RequestParams params = new RequestParams(paramMap);
        HttpManager.post(HttpBleUrl.SERVER_URL + "v1/add_password_without_center", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, "UTF-8");
                    // The raw reply is logged under tag "111" before parsing, so even malformed
                    // JSON shows up in the log.
                    MyLogger.ddLog("111").e("send pwd responseString:" + responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    int errNo = jsonObject.getInt("ErrNo");
                    String errMsg = jsonObject.getString("ErrMsg");
                    if (errNo == 0) {
                        // 返回成功
                        actionListener.onSuccess(errNo);
                    } else {
                        // 错误处理
                        actionListener.onError(errNo, errMsg);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures report the HTTP status with a connection-failure text.
                actionListener.onError(statusCode, "连接网络失败");
            }
        });
    }
}
