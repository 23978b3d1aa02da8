/*
 * Sends GET, POST, PUT and multipart upload requests through OkHttpUtils and routes the results to
 * the caller's callbacks. Most public methods build a RequestCall with common headers and
 * parameters, then pass it to executeCallForBaseEntity or executeCallForString. Those two turn a
 * failure flag in the JSON body into a LockinNetException. Transport failures go to callOnError,
 * which maps the exception message to a code and tells the registered NetErrMainHandler about a
 * 401. Shared state is the singleton, its Gson instance and handler, and the access token read
 * from GlobalParam.mUserInfo on every request.
 */
package com.valtetro.ydservice.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.entity.BaseEntity;
import com.valtetro.ydservice.okhttp.builder.GetBuilder;
import com.valtetro.ydservice.okhttp.builder.OtherRequestBuilder;
import com.valtetro.ydservice.okhttp.builder.PostFormBuilder;
import com.valtetro.ydservice.okhttp.callback.Callback;
import com.valtetro.ydservice.okhttp.callback.JsonEntityCallback;
import com.valtetro.ydservice.okhttp.request.RequestCall;
import com.valtetro.ydservice.okhttp.utils.OkHttpUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 类描述：接口请求框架封装类，负责请求相关类库调用，注意请求库的切换。
 */
public class HttpApi {

    /**
     * Created lazily by getInstance; the handler set on it is seen by every caller that goes
     * through getInstance.
     */
    private static HttpApi instance;

    private Gson gson = new Gson();

    /**
     * Optional listener. When it is null, a 401 reaches only the request's own callback.
     */
    private NetErrMainHandler netErrMainHandler;

    /**
     * callOnError looks for this substring in exception messages to detect a failed host lookup,
     * which it reports as code 503.
     */
    public static final String EXCEPTION_MSG_NO_NET = "No address associated with hostname";

    /**
     * Prefix of exception messages that carry an HTTP status. callOnError strips it and parses the
     * remaining text as the status code.
     */
    public static final String EXCEPTION_MSG_ABOUT_NET = "request failed , response's code is : ";

    public interface NetErrMainHandler {
        void onAccessTokenInvalid();
    }

    /**
     * Returns the same instance on every call after the first.
     */
    public static HttpApi getInstance() {
        if (instance == null) {
            instance = new HttpApi();
        }
        return instance;
    }

    public void setNetErrMainHandler(NetErrMainHandler netErrMainHandler) {
        this.netErrMainHandler = netErrMainHandler;
    }

    /**
     * Codes used in LockinNetException: 999 for unclassified failures, 503 for a failed host
     * lookup, and HTTP statuses parsed from exception messages.
     */
    public static class NetErr {

        public static final int CODE_999 = 999;
        public static final int CODE_500 = 500;
        public static final int CODE_501 = 501;
        public static final int CODE_502 = 502;
        public static final int CODE_503 = 503;

        //http响应码
        public static final int CODE_400 = 400;
        public static final int CODE_401 = 401;
        public static final int CODE_402 = 402;
        public static final int CODE_403 = 403;
        public static final int CODE_404 = 404;

        /**
         * Only 401 and 404 get their own text. Any other code gets the generic network retry
         * message with the code appended in parentheses, e.g. 500 gives the message ending in
         * "(500)".
         */
        public static String codeToString(int code) {
            String msg = "请检查手机网络后重试(" + code + ")";

            switch (code) {
                case CODE_401:
                    msg = "登录过期";
                    break;
                case CODE_404:
                    msg = "404 Not found";
                    break;
            }
            return msg;
        }
    }

    /**
     * The callback's own parser turns the response into T, and the entity's isSuccess flag then
     * decides between onResponse and onError.
     */
    private <T extends BaseEntity> void executeCallForBaseEntity(RequestCall requestCall, final Map<String, Object> params, final JsonEntityCallback<T> callback) {
        requestCall.execute(new Callback<T>() {
            @Override
            public T parseNetworkResponse(Response response, int id) throws Exception {
                //分解参数，以JSONObject格式输出Log (mapToString writes access_token as "***")
                Log.d("LockinHttpApi", "Request\nurl:" + requestCall.getRequest().url() + "\nparam:" + mapToString(params));
                // The request is logged on the parsing side, before the body is turned into T. How
                // the body maps to T is left to the caller's callback.
                return callback.parseNetworkResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callOnError(call, params, e, id, true, callback);
            }

            @Override
            public void onResponse(T response, int id) {
                // A body that parsed but reports failure becomes a LockinNetException with the
                // entity's errNo and errMsg. onError receives a null Call here, so callbacks
                // cannot count on the call being present.
                if (response.isSuccess()) {
                    callback.onResponse(response, id);
                } else {
                    String msg = response.getErrMsg();
                    LockinNetException netException = new LockinNetException(response.getErrNo(), response.getErrMsg());
                    Log.d("HttpApiErr", requestCall.getRequest().url() + " exception:" + netException);
                    callback.onError(null, netException, id);
                }
            }
        });
    }

    /**
     * The callback receives the raw body text. The body is parsed into BaseEntity only to read its
     * success flag.
     */
    private void executeCallForString(RequestCall requestCall, final Map<String, Object> params, final Callback<String> callback) {
        requestCall.execute(new Callback<String>() {

            @Override
            public String parseNetworkResponse(Response response, int id) throws Exception {
                // OkHttp's response body can be read only once, so the full text is taken here and
                // passed on to onResponse.
                return response.body().string();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Passing false means that when a handler is registered and the status is 401, the
                // handler is told and this callback gets no onError.
                callOnError(call, params, e, id, false, callback);
            }

            @Override
            public void onResponse(String responseBodyStr, int id) {
                Log.d("LockinHttpApi", "Request\nurl:" + requestCall.getRequest().url() + "\nparam:" + mapToString(params));

                Log.d("LockinHttpApi", "Response\n" + responseBodyStr);
                try {
                    // Any exception in this check, including a body that is not valid JSON, falls
                    // to the catch below, and the raw body is then delivered as a success.
                    BaseEntity baseEntity = gson.fromJson(responseBodyStr, BaseEntity.class);
                    if (!baseEntity.isSuccess()) {
                        LockinNetException exception = new LockinNetException(baseEntity.getErrNo(), baseEntity.getErrMsg());
                        callback.onError(null, exception, id);
                    } else {
                        callback.onResponse(responseBodyStr, id);
                    }
                } catch (Exception e) {
                    Log.e("JsonEntityCallback", "parseNetworkResponse exception: " + responseBodyStr);
                    callback.onResponse(responseBodyStr, id);
                }
            }
        });
    }

    /**
     * Sorts a transport failure into three cases by its message: an HTTP status, a failed host
     * lookup, or anything else. tokenInvalidToCallbackOnError decides whether the callback still
     * gets onError after a 401 has gone to the handler.
     */
    private void callOnError(Call call, Map<String, Object> params, Exception e, int id, boolean tokenInvalidToCallbackOnError, Callback callback) {
        String exceptionErrMsg = e.getMessage() == null ? "" : e.getMessage();
        String paramsStr = mapToString(params) + "";

        if (exceptionErrMsg.contains(EXCEPTION_MSG_ABOUT_NET)) {
            // Example: "request failed , response's code is : 401" leaves "401", which parses to
            // 401 and gets the login-expired message.
            String httpCode = exceptionErrMsg.replace(EXCEPTION_MSG_ABOUT_NET, "");
            int httpCodeInt = Integer.parseInt(httpCode);
            LockinNetException netException = new LockinNetException(httpCodeInt, NetErr.codeToString(httpCodeInt));
            Log.d("LockinHttpApi", "Err\nurl:" + call.request().url() + "\nparams:" + paramsStr + "\nexception:" + e.getClass().getSimpleName() + "-" + netException);

            // The handler is called only when one is registered and the code is exactly 401.
            if (netErrMainHandler != null && httpCodeInt == NetErr.CODE_401) {
                netErrMainHandler.onAccessTokenInvalid();
                if (!tokenInvalidToCallbackOnError) {
                    return;
                }
            }
            callback.onError(call, netException, id);
        } else if (exceptionErrMsg.contains(EXCEPTION_MSG_NO_NET)) {
            LockinNetException netException = new LockinNetException(NetErr.CODE_503, NetErr.codeToString(NetErr.CODE_503));
            Log.d("LockinHttpApi", "Err\nurl:" + call.request().url() + "\nparams:" + paramsStr + "\nexception:" + e.getClass().getSimpleName() + "-" + netException);
            callback.onError(call, netException, id);
        } else {
            // Unclassified failures are logged with code 999, but the callback receives the
            // original exception e, not this wrapper.
            LockinNetException netException = new LockinNetException(NetErr.CODE_999, e.getMessage());
            Log.d("LockinHttpApi", "Err\nurl:" + call.request().url() + "\nparams:" + paramsStr + "\nexception:" + e.getClass().getSimpleName() + "-" + netException);
            callback.onError(call, e, id);
        }
    }

    /**
     * Carries a numeric code and a message. getMessage returns the stored errMsg, because nothing
     * is passed to the Exception constructor.
     */
    public static class LockinNetException extends Exception {
        private int errNo;
        private String errMsg;

        LockinNetException(int errNo, String errMsg) {
            this.errNo = errNo;
            this.errMsg = errMsg;
        }

        public int getErrNo() {
            return errNo;
        }

        @Override
        public String getMessage() {
            return errMsg;
        }

        /**
         * Example: code 404 prints as {errNo:404,errMsg:404 Not found}.
         */
        @Override
        public String toString() {
            return "{" +
                    "errNo:" + errNo +
                    ",errMsg:" + errMsg +
                    '}';
        }
    }


    /**
     * baseHost is used as the full request URL. The common parameters are sent as form fields.
     */
    public <T extends BaseEntity> void postMethod(final JsonEntityCallback<T> callback,
                                                  String baseHost, String apiName, Map<String, Object> params) {
        RequestCall call = OkHttpUtils
                .post()
                .headers(getHttpHeader())
                .params(getTransferParam(params))
                .url(baseHost)
                .build();
        // getTransferParam wrote into the same params map, so the request log also shows
        // access_token, masked, and from.
        executeCallForBaseEntity(call, params, callback);
    }

    public <T extends BaseEntity> void postMethod(final JsonEntityCallback<T> callback,
                                                  String baseHost, String apiName, Map<String, Object> params, int id) {
        // The id is attached to the call and comes back as the id argument of the callbacks.
        RequestCall call = OkHttpUtils
                .post()
                .headers(getHttpHeader())
                .params(getTransferParam(params))
                .id(id)
                .url(baseHost)
                .build();
        executeCallForBaseEntity(call, params, callback);
    }

    public <T extends BaseEntity> void getMethod(final JsonEntityCallback<T> callback,
                                                 String baseHost, String apiName, Map<String, Object> params) {
        RequestCall call = OkHttpUtils
                .get()
                .headers(getHttpHeader())
                .params(getTransferParam(params))
                .url(baseHost)
                .build();
        executeCallForBaseEntity(call, params, callback);
    }

    /**
     * Unlike the other methods, the callback is executed directly. There is no isSuccess check and
     * no callOnError mapping, and the request is logged up front instead.
     */
    public <T> void putMethod(final JsonEntityCallback<T> callback,
                              String baseHost, String apiName, Map<String, Object> params) {
        // The parameters, including the common ones, are serialized by fastjson into a JSON body
        // rather than sent as form fields.
        String json = JSON.toJSONString(getTransferParam(params));
        RequestCall call = OkHttpUtils
                .put()
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
                .headers(getHttpHeader())
                .url(baseHost)
                .build();
        Log.d("NetRequestLog put", baseHost);
        Log.d("NetRequestLog put", "" + (params == null ? null : mapToString(params)));
        call.execute(callback);
    }

    public void postMethod(final Callback<String> callback,
                           String baseHost, String apiName, Map<String, Object> params) {
        RequestCall call = OkHttpUtils
                .post()
                .headers(getHttpHeader())
                .params(getTransferParam(params))
                .url(baseHost)
                .build();
        executeCallForString(call, params, callback);
    }

    public void postFormMethod(final Callback<String> callback,
                               String baseHost, File file, String name, Map<String, Object> params) {
        // Sends the file as a multipart part named "file" with the given file name. params are
        // added as they are, without the common parameters; the token travels as the
        // x-access-token header from getFileHeader.
        RequestCall call = OkHttpUtils.postFormBuilder()
                .addFile("file", name, file)
                .headers(getFileHeader())
                .params(params)
                .url(baseHost)
                .build();
        executeCallForString(call, params, callback);
    }

    public void getMethod(final Callback<String> callback,
                          String baseHost, String apiName, Map<String, Object> params) {
        RequestCall call = OkHttpUtils
                .get()
                .headers(getHttpHeader())
                .params(getTransferParam(params))
                .url(baseHost)
                .build();
        executeCallForString(call, params, callback);
    }

    public void putMethod(final Callback<String> callback,
                          String baseHost, String apiName, Map<String, Object> params) {
        String json = JSON.toJSONString(getTransferParam(params));
        RequestCall call = OkHttpUtils
                .put()
                .requestBody(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
                .headers(getHttpHeader())
                .url(baseHost)
                .build();
        executeCallForString(call, params, callback);
    }

    /**
     * The token header is added only when the stored token is non-empty.
     */
    private Map<String, String> getFileHeader() {
        Map<String, String> headers = new HashMap<>(1);
        headers.put("Content-Type", "multipart/form-data");
        //添加公共header
        //sid
        String access_token = GlobalParam.mUserInfo.getAccessToken();
        if (!TextUtils.isEmpty(access_token)) {
            headers.put("x-access-token", access_token);
        }
        headers.put("Connection", "Keep-Alive");
        headers.put("Keep-Alive", "timeout=120");
        headers.put("from", "9");
        return headers;
    }

    /**
     * These headers carry no token; for these requests it travels as the access_token parameter
     * added by getTransferParam.
     */
    private Map<String, String> getHttpHeader() {
        Map<String, String> headers = new HashMap<>(1);
        headers.put("Content-Type", "application/json");
        headers.put("Connection", "Keep-Alive");
        headers.put("Keep-Alive", "timeout=120");
        return headers;
    }


    /**
     * The order matters here. sign is computed after access_token, key and timestamp are inserted,
     * so they are signed; from and sign itself are added afterwards, so they are not.
     */
    private Map<String, Object> getTransferParam(Map<String, Object> params, String methodName, String requestMethod) {
        if (params == null) {
            params = new HashMap<>();
        }
        //添加公共parameters
        //sid
        String access_token = GlobalParam.mUserInfo.getAccessToken();
        if (!TextUtils.isEmpty(access_token)) {
            params.put("access_token", access_token);
        }
        //key
        params.put("key", "YOUR_ACCESS_KEY");
        //时间戳
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        //签名
        params.put("sign", getSignStr(methodName, requestMethod, params));
        //启动系统
        params.put("from", 9);

        return params;
    }

    /**
     * A non-null map is written into directly, so the caller's map gains access_token (if one is
     * stored) and from. A null map is replaced with a new one.
     */
    private Map<String, Object> getTransferParam(Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        //添加公共parameters
        //sid
        String access_token = GlobalParam.mUserInfo.getAccessToken();
        if (!TextUtils.isEmpty(access_token)) {
            params.put("access_token", access_token);
        }
        params.put("from", 9);
        return params;
    }

    /**
     * Builds requestMethod + method + sorted key=value pairs joined by '&', then appends the
     * secret, URL-encodes the whole string and returns its MD5. Example: "POST", "login", {b:2,
     * a:1} gives "POSTlogina=1&b=2" followed by the secret before encoding.
     */
    private String getSignStr(String method, String requestMethod, Map<String, Object> params) {

        StringBuffer str = new StringBuffer();
        str.append(requestMethod);
        str.append(method);
        Map<String, String> sortMap = new TreeMap<>(); // 按照自然顺序升序排序
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Values are rendered with String.valueOf. Empty-string values are skipped, while
                // a null value becomes "null" and is kept.
                if (!TextUtils.isEmpty(String.valueOf(entry.getValue()))) {
                    sortMap.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            Set<Map.Entry<String, String>> entrySet = sortMap.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                str.append(entry.getKey() + "=" + entry.getValue() + "&");
            }
            // Drops the '&' after the last pair.
            str.deleteCharAt(str.length() - 1);
        }
        str.append("YOUR_ACCESS_SECRET");

        // The digest is taken over the URL-encoded text, so signer and verifier must encode the
        // same way.
        String paramsStrEncoded = toURLEncoded(str.toString());

        return MD5Util.toMd5(paramsStrEncoded);
    }

    /**
     * url转码
     */
    private String toURLEncoded(String paramString) {
        // Returns "" for null or empty input, and also when encoding throws.
        if (paramString == null || paramString.equals("")) {
            return "";
        }

        try {
            String str = new String(paramString.getBytes());
            str = URLEncoder.encode(str, "UTF-8");
            return str;
        } catch (Exception localException) {
        }
        return "";
    }

    /**
     * Uses the application context. Returns false when the connectivity service is missing, there
     * is no active network, or that network reports it is not available.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            return info != null && info.isAvailable();
        }
    }

    /**
     * Produces text like "{a:1,b:2,}", with a trailing comma and access_token shown as ***. A null
     * map gives "{}".
     */
    private String mapToString(Map<String, Object> params) {
        StringBuffer o = new StringBuffer();
        o.append("{");
        for (Map.Entry<String, Object> stringObjectEntry : (params == null ? new HashMap<String, Object>() : params).entrySet()) {
            // access_token 不写入日志
            Object value = "access_token".equals(stringObjectEntry.getKey()) ? "***" : stringObjectEntry.getValue();
            o.append(stringObjectEntry.getKey() + ":" + value + ",");
        }
        o.append("}");
        return o.toString();
    }
}
