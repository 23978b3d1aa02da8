/*
 * Static factory methods start a builder per verb; its build yields a RequestCall whose execute
 * returns here to enqueue the okhttp Call. okhttp answers on its own threads, where
 * validateReponse and parseNetworkResponse run; each outcome is then posted through mDelivery so
 * onResponse and onError run on the main thread.
 */
package com.valtetro.ydservice.okhttp.utils;

import android.os.Handler;
import android.os.Looper;

import com.valtetro.ydservice.okhttp.builder.GetBuilder;
import com.valtetro.ydservice.okhttp.builder.OtherRequestBuilder;
import com.valtetro.ydservice.okhttp.builder.PostFormBuilder;
import com.valtetro.ydservice.okhttp.callback.Callback;
import com.valtetro.ydservice.okhttp.request.RequestCall;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/** The v2 API's HTTP client: builders for each verb, one shared OkHttpClient, main-thread replies. */
public class OkHttpUtils {
    /**
     * volatile so the double-checked locking in getInstance does not hand out a partly built
     * object.
     */
    private static volatile OkHttpUtils mInstance;
    private final OkHttpClient mOkHttpClient;
    private final Executor mDelivery;

    public OkHttpUtils(OkHttpClient okHttpClient) {
        // A null client gets a default with 15 s connect and 30 s read and write timeouts.
        mOkHttpClient = okHttpClient != null ? okHttpClient : new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        final Handler handler = new Handler(Looper.getMainLooper());
        // Every delivered task is posted to the main looper's handler, so callers need not be on
        // the main thread.
        mDelivery = handler::post;
    }

    /**
     * Always built with the default client; RequestCall goes through getInstance, so an instance
     * made with the public constructor is not the one it uses.
     */
    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils(null);
                }
            }
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public Executor getDelivery() {
        return mDelivery;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /**
     * Same as post(): both return a new PostFormBuilder.
     */
    public static PostFormBuilder postFormBuilder() {
        return new PostFormBuilder();
    }

    public static OtherRequestBuilder put() {
        return new OtherRequestBuilder("PUT");
    }

    public static OtherRequestBuilder delete() {
        return new OtherRequestBuilder("DELETE");
    }

    public void execute(final RequestCall requestCall, final Callback callback) {
        final int id = requestCall.getOkHttpRequest().getId();
        requestCall.getCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResultCallback(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A call cancelled after its response arrived still reports an error rather
                    // than a result.
                    if (call.isCanceled()) {
                        sendFailResultCallback(call, new IOException("Canceled!"), callback, id);
                        return;
                    }
                    // With no callback, validation and parsing are skipped and the success path
                    // runs with null, which sendSuccessResultCallback then drops.
                    if (callback != null && !callback.validateReponse(response, id)) {
                        // e.g. a 404 reply fails with "request failed , response's code is : 404".
                        sendFailResultCallback(call, new IOException(Callback.MSG_NOT_OK + response.code()), callback, id);
                        return;
                    }
                    // Runs on okhttp's thread; any exception it throws is caught below and
                    // reported through onError.
                    Object o = callback == null ? null : callback.parseNetworkResponse(response, id);
                    sendSuccessResultCallback(o, callback, id);
                } catch (Exception e) {
                    sendFailResultCallback(call, e, callback, id);
                } finally {
                    // The body is closed once parsing returns, so parseNetworkResponse must read
                    // all it needs before returning.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private void sendFailResultCallback(final Call call, final Exception e, final Callback callback, final int id) {
        // Logged even when there is no callback to tell.
        L.e("request failed: " + e);
        if (callback == null) return;
        mDelivery.execute(() -> callback.onError(call, e, id));
    }

    private void sendSuccessResultCallback(final Object object, final Callback callback, final int id) {
        if (callback == null) return;
        mDelivery.execute(() -> callback.onResponse(object, id));
    }
}
