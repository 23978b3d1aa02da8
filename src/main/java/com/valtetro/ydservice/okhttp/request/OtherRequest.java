/*
 * Holds everything a builder collected and turns it into an okhttp Request each time
 * generateRequest is called. build only wraps this object in a RequestCall, whose execute calls
 * generateRequest with a progress listener and then sends the result. Fields are final and set
 * once in the constructor.
 */
package com.valtetro.ydservice.okhttp.request;

import com.valtetro.ydservice.okhttp.builder.PostFormBuilder;

import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One request of any verb. GET and HEAD carry the parameters in the query string; a given body or
 * text is sent as is; otherwise the parameters go as a form (multipart when there are files).
 */
public class OtherRequest {
    /**
     * Media type for the content text, so a String body goes out as UTF-8 plain text.
     */
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private final RequestBody requestBody;
    private final String content;
    private final String method;
    private final String url;
    private final Object tag;
    private final Map<String, Object> params;
    private final Map<String, String> headers;
    private final int id;
    private final List<PostFormBuilder.FileInput> files;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, Object> params, Map<String, String> headers, int id) {
        // An empty list rather than null, so the files check in generateRequest falls through to a
        // plain form.
        this(requestBody, content, method, url, tag, params, headers, id, Collections.<PostFormBuilder.FileInput>emptyList());
    }

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, Object> params, Map<String, String> headers, int id,
                        List<PostFormBuilder.FileInput> files) {
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        this.requestBody = requestBody;
        this.content = content;
        this.method = method;
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;
        this.files = files;
    }

    public int getId() {
        return id;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    /** The okhttp request; progress of an upload body is reported to listener. */
    public Request generateRequest(CountingRequestBody.Listener listener) {
        Request.Builder builder = new Request.Builder();
        if (tag != null) {
            builder.tag(tag);
        }
        // One add per map entry; since the map holds one value per name, a header name cannot
        // repeat from here.
        Headers.Builder hb = new Headers.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                hb.add(e.getKey(), e.getValue());
            }
        }
        builder.headers(hb.build());
        // Case-sensitive: "get" would skip this branch and be given a form body.
        if ("GET".equals(method) || "HEAD".equals(method)) {
            // HttpUrl.parse returns null for text it cannot read as an http or https url, which
            // becomes an IllegalArgumentException here.
            HttpUrl parsed = HttpUrl.parse(url);
            if (parsed == null) {
                throw new IllegalArgumentException("bad url: " + url);
            }
            HttpUrl.Builder ub = parsed.newBuilder();
            if (params != null) {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    ub.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            builder.url(ub.build());
            // okhttp rejects a body for GET and HEAD, hence null.
            return builder.method(method, null).build();
        }
        builder.url(url);
        RequestBody body;
        // First match wins: a given RequestBody, then text content, then files with params, then
        // params alone.
        if (requestBody != null) {
            body = requestBody;
        } else if (content != null) {
            body = RequestBody.create(MEDIA_TYPE_PLAIN, content);
        } else if (files != null && !files.isEmpty()) {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    mb.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            for (PostFormBuilder.FileInput f : files) {
                // Content type is guessed from the file name's extension by the JDK's file name
                // map; a name it does not know gets application/octet-stream.
                String type = URLConnection.getFileNameMap().getContentTypeFor(f.filename);
                MediaType mt = MediaType.parse(type == null ? "application/octet-stream" : type);
                mb.addFormDataPart(f.key, f.filename, RequestBody.create(mt, f.file));
            }
            body = mb.build();
        } else {
            // Reached also with no params, giving an empty form, so every verb other than GET and
            // HEAD gets a non-null body.
            FormBody.Builder fb = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    fb.add(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            body = fb.build();
        }
        // Wrapping comes after the body is chosen, so progress covers whichever body was picked;
        // GET and HEAD returned earlier and report none.
        if (listener != null) {
            body = new CountingRequestBody(body, listener);
        }
        return builder.method(method, body).build();
    }
}
