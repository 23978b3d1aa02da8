/*
 * Signs outgoing OkHttp requests that carry a body with an HMAC-SHA256 scheme. A canonical string
 * is built from these parts: the method, the path, the sorted query, a timestamp header line, the
 * signed-header name and the hex SHA-256 of the body. That string is hashed into a string to sign,
 * which is HMAC'd with a secret key and wrapped into the Authorization header. One
 * second-resolution timestamp feeds the canonical string, the string to sign and the
 * X-Lk-Timestamp header, so all three agree.
 */
package com.valtetro.ydservice.okhttp.utils;

import android.text.TextUtils;
import android.util.Log;

import com.valtetro.ydservice.util.SignatureUtil;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class AuthorizationInterceptor implements Interceptor {

    private static final String TAG = "AuthInterceptor";

    // Only requests with a body are signed; others pass through unchanged
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody requestBody = request.body();
        HttpUrl httpUrl = request.url();
        String url = httpUrl.url().toString();
        Headers.Builder headers = request.headers().newBuilder();
        String method = request.method();
        // Milliseconds are truncated to whole seconds, for example 12345678 becomes 12345.
        long timestamp = System.currentTimeMillis() / 1000;
        String path = httpUrl.url().getPath();
        Request newRequest = null;
        if (requestBody != null) {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            // The body is copied into a Buffer so its bytes can be hashed; the rebuilt request
            // keeps the same RequestBody object.
            byte[] bytes = buffer.readByteArray();
            String canonicalRequest = getCanonicalRequest(url, path, method
                    , bytes, timestamp);
            Log.d(TAG, "intercept: canonicalRequest " + canonicalRequest);
            String authorization = getAuthorization(canonicalRequest, timestamp);
            Log.d(TAG, "intercept: authorization " + authorization);
            // set replaces any existing header of that name rather than adding a second one.
            headers.set("Authorization", authorization);
            headers.set("X-Lk-Timestamp", String.valueOf(timestamp));
            headers.set("X-LK-Signature", "1");
            newRequest = request.newBuilder().headers(headers.build()).build();
        }
        return newRequest == null ? chain.proceed(request) : chain.proceed(newRequest);
    }

    private String getCanonicalRequest(String url, String path, String requestMethod,
                                       byte[] requestBodyByte, long time) {
        String urlParams = getUrlParams(url);
        // Parts are newline-joined. For POST /v1/lock?b=2&a=1 at 100 this gives POST, /v1/lock,
        // a=1&b=2, x-lk-timestamp:100, an empty line (the header entry ends in its own newline),
        // x-lk-timestamp, and then the body hash. With no query, the query line is empty.
        return requestMethod + "\n"
                + path + "\n" +
                (TextUtils.isEmpty(urlParams) ? "\n" :
                        urlParams + "\n")
                + getCanonicalHeadersEntry(time) + "\n" +
                getSignedHeaders() + "\n"
                + hashStr(requestBodyByte);
    }

    private String getUrlParams(String url) {
        // Only the segment after the first question mark is used. Parameters are not decoded, so
        // they are signed exactly as they are written in the URL text.
        String[] split = url.split("\\?");
        StringBuilder stringBuilder = new StringBuilder();
        if (split.length > 1) {
            String paramsStr = split[1];
            final List<String> params = new ArrayList<>(Arrays.asList(paramsStr.split("&")));
            // Whole key=value strings are sorted by String.compareTo, so b=2&a=1&a=0 becomes
            // a=0&a=1&b=2; duplicate keys are kept.
            Collections.sort(params, new Comparator<String>() {
                @Override
                public int compare(String s, String t1) {
                    return s.compareTo(t1);
                }
            });
            // Rejoins the parameters with ampersands and no trailing separator; no query yields an
            // empty string.
            for (int i = 0; i < params.size(); i++) {
                if (i == params.size() - 1) {
                    stringBuilder.append(params.get(i));
                } else {
                    stringBuilder.append(params.get(i)).append("&");
                }
            }
        }
        Log.d(TAG, "getUrlParams: " + stringBuilder);
        return stringBuilder.toString();
    }

    private String getAuthorization(String canonicalRequest, long time) {
        // The resulting header reads Algorithm=LK-HMAC-SHA256, AccessId=...,
        // SignedHeaders=x-lk-timestamp, Signature=<hex>. The signed-header list must match the one
        // inside the canonical request.
        return "Algorithm=LK-HMAC-SHA256," + " " + "AccessId=" + "YOUR_ACCESS_ID"
                + ", " + "SignedHeaders=" + getSignedHeaders() + ", "
                + "Signature=" + encodeSignature(canonicalRequest, time);
    }

    private String getSignedHeaders() {
        // Gives x-lk-timestamp in lower case even though the header is sent as X-Lk-Timestamp; the
        // canonical header entry uses the same spelling.
        return "X-Lk-Timestamp".toLowerCase();
    }

    private String getCanonicalHeadersEntry(long time) {
        // Ends with its own newline, which produces the empty line after it in the canonical
        // request.
        return "X-Lk-Timestamp".toLowerCase()
                + ":" + time + "\n";
    }

    private String hashStr(byte[] requestBodyByte) {
        try {
            // Lowercase hex of the body hash. If SHA-256 is unavailable, the empty string is used
            // and the request is still signed.
            return SignatureUtil.bytes2Hex(SignatureUtil.hash("SHA-256", requestBodyByte)).toLowerCase();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private String encodeSignature(String canonicalRequest, long time) {
        String signatureStr = getSignatureStr(canonicalRequest, time);
        Log.d(TAG, "encodeSignature: " + signatureStr);
        try {
            // HMAC-SHA256 is keyed with the secret's bytes in the platform default charset and
            // computed over the string to sign. On failure, the empty string becomes the
            // signature.
            byte[] hmac = SignatureUtil.hmac("HmacSHA256", "YOUR_SECRET_KEY".getBytes(), signatureStr.getBytes());
            return SignatureUtil.bytes2Hex(hmac).toLowerCase();
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getSignatureStr(String canonicalRequest, long time) {
        String signatureStr = "";
        try {
            // The string to sign is the algorithm name, the timestamp and the lowercase hex
            // SHA-256 of the canonical request, newline-separated. If hashing fails, only the
            // first two lines are returned.
            signatureStr = "LK-HMAC-SHA256" + "\n" + time + "\n";
            signatureStr += SignatureUtil.bytes2Hex(SignatureUtil.hash("SHA-256"
                    , canonicalRequest.getBytes())).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return signatureStr;
    }

}
