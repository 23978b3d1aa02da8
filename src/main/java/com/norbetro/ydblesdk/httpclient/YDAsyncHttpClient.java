package com.norbetro.ydblesdk.httpclient;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norbetro.ydblesdk.manager.YDBleManager;
import com.norbetro.ydblesdk.util.MyLogger;
import com.valtetro.common_util.HashUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK's transport to the old (form-signed) API. Every request carries
 * sign = MD5(URLEncode(verb + path + sorted "k=v&k=v" + secret)), the app's sign rule; the secret
 * is the one given to initialize, or the app's own when none was given.
 */
public class YDAsyncHttpClient {

    private static final String TAG = "YDAsyncHttpClient";

    private static final AsyncHttpClient sClient = new AsyncHttpClient();

    private static String sKey;
    private static String sSecret;

    public static void setKey(String key) {
        sKey = key;
    }

    public static void setSecret(String secret) {
        sSecret = secret;
    }

    /** access_token (and the client key when set), or null when no user token is known. */
    public static HashMap<String, String> getGeneralParam() {
        String token = YDBleManager.getInstance().getAccessToken();
        if (TextUtils.isEmpty(token)) {
            MyLogger.ddLog(TAG).e("no access token");
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", token);
        if (!TextUtils.isEmpty(sKey)) {
            map.put("client_id", sKey);
        }
        return map;
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        sClient.get(url, signed("get", url, params), handler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        sClient.post(url, signed("post", url, params), handler);
    }

    public static void put(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        sClient.put(url, signed("put", url, params), handler);
    }

    /** A plain GET of a full address (file downloads), without parameters or sign. */
    public static void getNoArgument(String url, AsyncHttpResponseHandler handler) {
        sClient.get(url, handler);
    }

    /** A GET with one extra parameter (e.g. an SSID with any characters), signed with the others. */
    public static void getSpecial(String url, String key, String value, RequestParams params, AsyncHttpResponseHandler handler) {
        RequestParams p = params == null ? new RequestParams() : params;
        p.put(key, value);
        sClient.get(url, signed("get", url, p), handler);
    }

    /** A GET that also tells the server the app's version. */
    public static void getAddVersion(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        if (params == null) {
            params = new RequestParams();
        }
        try {
            params.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            MyLogger.ddLog(TAG).e("getAddVersion e: " + e);
        }
        get(url, params, handler);
    }

    public static void cancelAllRequests() {
        sClient.cancelAllRequests(true);
    }

    private static RequestParams signed(String verb, String url, RequestParams params) {
        if (params == null) {
            params = new RequestParams();
        }
        params.remove("sign");
        params.put("sign", getSign(verb, url, params));
        return params;
    }

    static String getSign(String verb, String url, RequestParams params) {
        List<String[]> list = new ArrayList<>();
        String text = params.toString();
        if (!TextUtils.isEmpty(text)) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                if (!list.isEmpty() && (kv.length < 2 || !params.has(kv[0]))) {
                    // no parameter of its own: the "&" was in the value before it
                    list.get(list.size() - 1)[1] += "&" + pair;
                } else if (!"sign".equals(kv[0])) {
                    list.add(new String[]{kv[0], kv.length > 1 ? kv[1] : ""});
                }
            }
        }
        Collections.sort(list, (a, b) -> a[0].compareTo(b[0]));
        StringBuilder sb = new StringBuilder(verb).append(pathOf(url));
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append('&');
            }
            sb.append(list.get(i)[0]).append('=').append(list.get(i)[1]);
        }
        sb.append(TextUtils.isEmpty(sSecret) ? com.valtetro.ydservice.http.HttpManager.SIGN_SECRET : sSecret);
        try {
            return HashUtil.toMd5(URLEncoder.encode(sb.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String pathOf(String url) {
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int slash = url.indexOf('/', start);
        if (slash < 0) {
            return "/";
        }
        int query = url.indexOf('?', slash);
        return query < 0 ? url.substring(slash) : url.substring(slash, query);
    }
}
