/*
 * Signs and sends HTTP requests through one shared AsyncHttpClient, and the caller's response
 * handler receives each result asynchronously. Each send method first calls getSign with the HTTP
 * method code, the URL and the request parameters. It attaches the result as a "sign" form
 * parameter or JSON field, then hands the request to the client. getSign and getURL use the same
 * recipe: sort the parameters by key, join them after the method verb and URL path, append a fixed
 * suffix, URL-encode the text and take an MD5 hash. getURL also returns the full query URL with
 * that sign appended.
 */
package com.valtetro.ydservice.http;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valtetro.common_util.HashUtil;
import com.valtetro.common_util.MyLogger;
import com.valtetro.ydservice.model.ScenariosRsqInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;

public class LinkageURL {

    /**
     * One client is shared by every static call here, so its settings apply to all requests sent
     * from this class.
     */
    private static AsyncHttpClient mClient = new AsyncHttpClient();



    public static void delete(Context context,String url, RequestParams params, ResponseHandlerInterface handler) {
        // Turns on strict hostname checking on the Apache library's shared default SSL socket
        // factory, a process-wide setting that is repeated before each form request.
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        // The argument is evaluated before put, so the signature covers only the caller's
        // parameters and not the sign itself; the params object is changed in place.
        params.put("sign", LinkageURL.getSign(url, HttpManager.METHOD_DELETE, params));
        mClient.delete(context,url,new Header[0],buildRequestParams(params),handler);
    }

    public static void get(String url, RequestParams params, ResponseHandlerInterface handler) {
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        params.put("sign", LinkageURL.getSign(url, HttpManager.METHOD_GET, params));
        mClient.get(url, buildRequestParams(params), handler);
    }

    public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        params.put("sign", LinkageURL.getSign(url, HttpManager.METHOD_POST, params));
        mClient.post(url, buildRequestParams(params), handler);
    }

    public static void jsonPost(Context context,String url, JsonObject jsonObject, RequestParams params,
                                ResponseHandlerInterface handler) {
        // The sign is computed from params, not from the JSON fields, and is stored as the body's
        // "sign" property; params itself is not sent, since only the JSON entity goes out.
        jsonObject.addProperty("sign", LinkageURL.getSign(url, HttpManager.METHOD_POST, params));
        ByteArrayEntity jsonEntity = null;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // expected to run in practice.
            jsonEntity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
            jsonEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mClient.post(context,url, jsonEntity, "application/json", handler);
    }

    public static void jsonPost(Context context, String url, ScenariosRsqInfo jsonObject, RequestParams params,
                                ResponseHandlerInterface handler) {
        // Logs the URL and parameters at error level on every call.
        Log.e("AAA",url+" params:"+params.toString());
        // The sign is set on the model before serialization, so Gson writes it into the body along
        // with the other fields.
        jsonObject.setSign(LinkageURL.getSign(url, HttpManager.METHOD_POST, params));
        ByteArrayEntity jsonEntity = null;
        try {
            Gson gson=new Gson();
            String json=gson.toJson(jsonObject);
            jsonEntity = new ByteArrayEntity(json.getBytes("UTF-8"));
            jsonEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mClient.post(context,url, jsonEntity, "application/json", handler);
    }

    public static void put(Context context,String url, JsonObject jsonObject, RequestParams params,
                           ResponseHandlerInterface handler) {
        // Same signing as jsonPost but with the PUT method code, so the signed text starts with
        // "put" instead of "post".
        jsonObject.addProperty("sign", LinkageURL.getSign(url, HttpManager.METHOD_PUT, params));
        ByteArrayEntity jsonEntity = null;
        try {
            jsonEntity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
            jsonEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        mClient.put(context,url, jsonEntity, "application/json", handler);
    }

    public static void put(Context context, String url, ScenariosRsqInfo jsonObject, RequestParams params,
                           ResponseHandlerInterface handler) {
        // Mirrors the JsonObject put, serializing the model with Gson after the sign is stored on
        // it.
        jsonObject.setSign(LinkageURL.getSign(url, HttpManager.METHOD_PUT, params));
        ByteArrayEntity jsonEntity = null;
        try {
            Gson gson=new Gson();
            String json=gson.toJson(jsonObject);
            jsonEntity = new ByteArrayEntity(json.getBytes("UTF-8"));
            jsonEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        mClient.put(context,url, jsonEntity, "application/json", handler);
    }

    /**
     * 获取url
     */
    public static String getURL(String url, int method, RequestParams params) {


        // Maps the method code to the lowercase verb that starts the signed text; a code outside
        // the four known ones leaves the prefix empty.
        String m = "";
        if (method == HttpManager.METHOD_GET) {
            m = "get";
        } else if (method == HttpManager.METHOD_POST) {
            m = "post";
        } else if (method == HttpManager.METHOD_PUT) {
            m = "put";
        }else if (method == HttpManager.METHOD_DELETE) {
            m = "delete";
        }

        // Strips the scheme and host, so a URL whose path is /v2/list with method GET gives
        // "get/v2/list"; a query already in the URL stays in signPath.
        String signPath = m + url.replaceFirst("^\\w+://[^/]*", "");
        // Relies on RequestParams.toString giving key=value pairs joined by '&'; empty pieces, as
        // from an empty parameter set, are skipped below.
        String[] keys = params.toString().split("&");

        String signString = null;
        List<KeyValueInfo> list = new ArrayList<KeyValueInfo>();
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].isEmpty()) {
                continue;
            }
            // The limit of 2 keeps any further '=' inside the value; a piece without '=' leaves
            // the value null, which the join below writes as the text null.
            String[] subKeys = keys[i].split("=", 2);
            KeyValueInfo keyValueInfo = new KeyValueInfo();
            keyValueInfo.setKey(subKeys[0]);
            if (subKeys.length > 1) {
                keyValueInfo.setValue(subKeys[1]);
            }
            list.add(keyValueInfo);
        }

        // Sorting by key makes the signed text independent of the order in which parameters were
        // added; Collections.sort is stable, so duplicate keys keep their original order.
        Collections.sort(list, new ComparatorParam());
        signString = signPath;
        // Example: prefix "get/v2/list" with params b=2 and a=1 yields "get/v2/lista=1&b=2"; no
        // '&' follows the last pair, and with no params the text is just the prefix.
        for (int i = 0; i < list.size(); i++) {
            signString = signString + list.get(i).getKey();
            signString = signString + "=";
            signString = signString + list.get(i).getValue();
            if (i < list.size() - 1) {
                signString = signString + "&";
            }
        }
        MyLogger.ddLog("LinkageURL").e("signString"+signString);
        MyLogger.ddLog("LinkageURL getUrl").e("signString"+signString);
        // The fixed suffix joins the text before encoding and hashing, so changing it changes
        // every signature.
        signString += "YOUR_SIGN_SECRET";
        // The whole text is URL-encoded as UTF-8 before the MD5, so inside the hashed input '/'
        // becomes %2F and '=' becomes %3D.
        signString = HashUtil.toMd5(toURLEncoded(signString));
        // Builds the query from the same params, which carry no sign, then appends sign with '&'
        // if a '?' is already present or with '?' otherwise; a query ending in ?a=1 becomes
        // ?a=1&sign=<hash>.
        String query = AsyncHttpClient.getUrlWithQueryString(false, url, params);
        String url1 = query + (query.contains("?") ? "&" : "?") + "sign=" + signString;
        MyLogger.ddLog("LinkageURL").e("URL"+url1);
        return url1;
    }

    /**
     * 获取签名
     */
    public static String getSign(String url, int method, RequestParams params)  {


        // Repeats the getURL recipe step for step and returns only the HashUtil.toMd5 result, so
        // both methods must change together for their signatures to stay equal.
        String m = "";
        if (method == HttpManager.METHOD_GET) {
            m = "get";
        } else if (method == HttpManager.METHOD_POST) {
            m = "post";
        } else if (method == HttpManager.METHOD_PUT) {
            m = "put";
        }else if (method == HttpManager.METHOD_DELETE) {
            m = "delete";
        }

        String signPath = m + url.replaceFirst("^\\w+://[^/]*", "");
        String[] keys = params.toString().split("&");

        String signString = "";
        List<KeyValueInfo> list = new ArrayList<KeyValueInfo>();
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].isEmpty()) {
                continue;
            }
            String[] subKeys = keys[i].split("=", 2);
            KeyValueInfo keyValueInfo = new KeyValueInfo();
            keyValueInfo.setKey(subKeys[0]);

            if (subKeys.length > 1) {
                keyValueInfo.setValue(subKeys[1]);
            }
            list.add(keyValueInfo);
        }

        Collections.sort(list, new ComparatorParam());
        signString = signPath;
        for (int i = 0; i < list.size(); i++) {
            signString = signString + list.get(i).getKey();
            signString = signString + "=";
            signString = signString + list.get(i).getValue();
            if (i < list.size() - 1) {
                signString = signString + "&";
            }
        }

        MyLogger.ddLog("LinkageURL getSign").e("signString"+signString);
        signString += "YOUR_SIGN_SECRET";
        return HashUtil.toMd5(toURLEncoded(signString));
    }

    /**
     * Compares keys with String.compareTo, which is case-sensitive and works by UTF-16 code unit,
     * so uppercase keys sort before lowercase ones.
     */
    private static class ComparatorParam implements Comparator<KeyValueInfo> {

        @Override
        public int compare(KeyValueInfo lhs, KeyValueInfo rhs) {
            return lhs.getKey().compareTo(rhs.getKey());
        }
    }

    /**
     * Substitutes an empty RequestParams for null so the client always receives a parameter
     * object.
     */
    private static RequestParams buildRequestParams(RequestParams params) {
        if (params == null) {
            return new RequestParams();
        }
        return params;
    }

    /**
     * Holds one parsed piece of the parameter string; after parsing the key is never null, but the
     * value stays null when the piece had no '='.
     */
    private static class KeyValueInfo {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Returns "" for null or empty input and also when encoding throws; the String round trip uses
     * the platform default charset, then URLEncoder encodes as UTF-8 and turns spaces into '+'.
     */
    public static String toURLEncoded(String paramString) {
        if ((paramString == null) || (paramString.equals(""))) {
            return "";
        }
        try {
            String str = new String(paramString.getBytes());
            String str1 = URLEncoder.encode(str, "UTF-8");

            return str1;
        } catch (Exception localException) {
        }
        return "";
    }
}
