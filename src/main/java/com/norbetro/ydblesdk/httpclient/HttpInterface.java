package com.norbetro.ydblesdk.httpclient;

/**
 * Callbacks of the SDK's server calls.
 */
public class HttpInterface {

    public interface GeneralCallback {
        /** The call succeeded; data is the parsed reply, as each call documents. */
        void onSuccess(Object... data);

        /** The server answered with an error code, or the request failed (HTTP status). */
        void onError(int code, String msg);

        void onWrong(String msg);
    }
}
