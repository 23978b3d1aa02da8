package com.valtetro.ydservice.http;

/**
 * Callbacks of the cloud calls. onSuccess hands over the parsed reply (what each call puts in
 * objects[0], objects[1] ...); onError carries a server ErrNo or a transport status with its text;
 * onWrong a reply that could not be read.
 */
public interface HttpInterface {

    interface GeneralCallback {
        void onSuccess(Object... objects);

        void onError(int errCode, String errMsg);

        void onWrong(int status, String msg);
    }

    interface GeneralCallbackInBle {
        void onSuccess(Object... objects);

        void onError(int errCode, String errMsg);

        void onWrong(String msg);
    }

    interface SuccessCallback {
        void onSuccess(Object... objects);
    }
}
