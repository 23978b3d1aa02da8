/*
 * Pairs one OtherRequest with the okhttp Request and Call made from it: execute generates both,
 * then hands this object to the shared OkHttpUtils, which enqueues the Call and routes results to
 * the callback.
 */
package com.valtetro.ydservice.okhttp.request;

import com.valtetro.ydservice.okhttp.callback.Callback;
import com.valtetro.ydservice.okhttp.utils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;

/** A built request, sent by execute. */
public class RequestCall {
    private final OtherRequest okHttpRequest;
    private Request request;
    /**
     * Null until execute runs; each execute replaces it, so cancel reaches only the latest Call.
     */
    private Call call;

    public RequestCall(OtherRequest request) {
        this.okHttpRequest = request;
    }

    public Request getRequest() {
        return request;
    }

    public Call getCall() {
        return call;
    }

    public OtherRequest getOkHttpRequest() {
        return okHttpRequest;
    }

    /** Sends the request; callback hears the parsed reply or the failure on the main thread. */
    public void execute(final Callback callback) {
        final int id = okHttpRequest.getId();
        // Progress is posted through the main-thread delivery; e.g. 512 of 2048 bytes gives 0.25,
        // an unknown total of -1 gives 0. With no callback no listener is passed, so the body is
        // not wrapped.
        request = okHttpRequest.generateRequest(callback == null ? null : (written, total) ->
                OkHttpUtils.getInstance().getDelivery().execute(() ->
                        callback.inProgress(total > 0 ? written * 1.0f / total : 0f, total, id)));
        call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        OkHttpUtils.getInstance().execute(this, callback);
    }

    public void cancel() {
        // Before execute there is no Call, so cancel does nothing.
        if (call != null) {
            call.cancel();
        }
    }
}
