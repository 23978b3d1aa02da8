package com.valtetro.ydservice.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result of one request made through OkHttpUtils: parseNetworkResponse runs on the I/O thread,
 * the other methods on the main thread.
 */
public abstract class Callback<T> {

    /** A reply outside 2xx fails with this text followed by the HTTP code. */
    public static final String MSG_NOT_OK = "request failed , response's code is : ";

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /** Upload progress (0..1) of a request body of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }

    public boolean validateReponse(Response response, int id) {
        return response.isSuccessful();
    }
}
