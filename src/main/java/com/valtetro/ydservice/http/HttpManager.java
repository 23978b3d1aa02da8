package com.valtetro.ydservice.http;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtetro.common_util.HashUtil;
import com.valtetro.common_util.MyLogger;
import com.valtetro.ydservice.GlobalParam;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The old (form-signed) API transport. getGeneralParam/getGeneralParamMap give the common
 * parameters of a logged-in request (access_token), or null when nobody is logged in. get/post/put
 * add the sign when the request goes out: sign = MD5(URLEncode(verb + path + sorted "k=v&k=v" +
 * secret)), verb "get"/"post"/"put"/"delete", path the request URL's path, as LinkageURL.getSign.
 */
public class HttpManager {
    private static final String TAG = "HttpManager";

    public static final String SIGN_SECRET = "YOUR_SIGN_SECRET";

    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;
    public static final int METHOD_PUT = 2;
    public static final int METHOD_DELETE = 3;

    private static final AsyncHttpClient mClient = new AsyncHttpClient();

    private static LoginInvalid mLoginInvalid;

    /** Told when the server says the login is no longer valid. */
    public interface LoginInvalid {
        void onHintRelogin(String errMsg);
    }

    public static void setLoginInvalid(LoginInvalid loginInvalid) {
        mLoginInvalid = loginInvalid;
    }

    static void hintRelogin(String errMsg) {
        if (mLoginInvalid != null) {
            mLoginInvalid.onHintRelogin(errMsg);
        }
    }

    /** Common parameters for a request to path, or null when no user is logged in. */
    public static RequestParams getGeneralParam(Context context, String path) {
        HashMap<String, String> map = getGeneralParamMap(context, path);
        if (map == null) {
            return null;
        }
        return new RequestParams(map);
    }

    /** Common parameters for a request to path, or null when no user is logged in. */
    public static HashMap<String, String> getGeneralParamMap(Context context, String path) {
        if (GlobalParam.mUserInfo == null || TextUtils.isEmpty(GlobalParam.mUserInfo.getAccessToken())) {
            MyLogger.ddLog(TAG).e("no login user for " + path);
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", GlobalParam.mUserInfo.getAccessToken());
        return map;
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        url = fullUrl(url);
        params = signed(url, METHOD_GET, params);
        MyLogger.ddLog(TAG).d("GET " + url + " " + params);
        mClient.get(url, params, handler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        url = fullUrl(url);
        params = signed(url, METHOD_POST, params);
        MyLogger.ddLog(TAG).d("POST " + url + " " + params);
        mClient.post(url, params, handler);
    }

    public static void put(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        url = fullUrl(url);
        params = signed(url, METHOD_PUT, params);
        MyLogger.ddLog(TAG).d("PUT " + url + " " + params);
        mClient.put(url, params, handler);
    }

    public static void delete(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        url = fullUrl(url);
        params = signed(url, METHOD_DELETE, params);
        MyLogger.ddLog(TAG).d("DELETE " + url + " " + params);
        mClient.delete(url, params, handler);
    }

    private static RequestParams signed(String url, int method, RequestParams params) {
        if (params == null) {
            params = new RequestParams();
        }
        params.remove("sign");
        params.put("sign", getSign(url, method, params));
        return params;
    }

    /**
     * The sign of a request: method 0 get, 1 post, 2 put, 3 delete; url the full address (its path
     * is signed); params the parameters sent besides sign.
     */
    public static String getSign(String url, int method, RequestParams params) {
        String m;
        switch (method) {
            case METHOD_POST:
                m = "post";
                break;
            case METHOD_PUT:
                m = "put";
                break;
            case METHOD_DELETE:
                m = "delete";
                break;
            default:
                m = "get";
                break;
        }
        List<String[]> list = new ArrayList<>();
        String text = params == null ? "" : params.toString();
        if (!TextUtils.isEmpty(text)) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                if (!list.isEmpty() && (kv.length < 2 || !params.has(kv[0]))) {
                    // no parameter of its own: the "&" was in the value before it
                    list.get(list.size() - 1)[1] += "&" + pair;
                    continue;
                }
                if ("sign".equals(kv[0])) {
                    continue;
                }
                list.add(new String[]{kv[0], kv.length > 1 ? kv[1] : ""});
            }
        }
        Collections.sort(list, (a, b) -> a[0].compareTo(b[0]));
        StringBuilder sb = new StringBuilder(m).append(pathOf(fullUrl(url)));
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append('&');
            }
            sb.append(list.get(i)[0]).append('=').append(list.get(i)[1]);
        }
        sb.append(SIGN_SECRET);
        try {
            return HashUtil.toMd5(URLEncoder.encode(sb.toString(), "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The path of url (from the first "/" after the host, without the query). */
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

    /**
     * Joins a base and a path written with or without their separator: bases are kept without a
     * trailing "/" and paths are appended as "/api/..." or "v1/...", so a missing "/" after the
     * host is put in and a doubled one taken out.
     */
    static String fullUrl(String url) {
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        start += 3;
        int end = start;
        while (end < url.length() && url.charAt(end) != '/' && url.charAt(end) != '?') {
            end++;
        }
        String host = url.substring(start, end);
        // "host:4085v1/..." : the path was appended to the port without its "/"
        int colon = host.lastIndexOf(':');
        if (colon >= 0) {
            int digits = colon + 1;
            while (digits < host.length() && Character.isDigit(host.charAt(digits))) {
                digits++;
            }
            if (digits < host.length()) {
                end = start + digits;
            }
        }
        String path = url.substring(end);
        if (!path.isEmpty() && !path.startsWith("/") && !path.startsWith("?")) {
            path = "/" + path;
        }
        while (path.startsWith("//")) {
            path = path.substring(1);
        }
        return url.substring(0, end) + path;
    }
}
