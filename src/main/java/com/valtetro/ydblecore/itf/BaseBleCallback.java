/*
 * Callback types for asynchronous BLE operations; each reports failure with an error code and
 * message, or success with a typed result.
 */
package com.valtetro.ydblecore.itf;

public class BaseBleCallback {

    public interface CommonCallback<T> {

        void onFailure(int errorCode, String errorMsg);

        void onSuccess(T t);

    }

    public interface ConnectCallback extends CommonCallback<Integer> {

    }

    public interface DisconnectCallback extends CommonCallback<Integer> {

    }

    /**
     * Void results mean onSuccess receives null.
     */
    public interface CharWriteCallback extends CommonCallback<Void> {

    }

    /**
     * Success carries the bytes read.
     */
    public interface CharReadCallback extends CommonCallback<byte[]> {

    }

    public interface SetNotifyCallback extends CommonCallback<Void> {

    }

    public interface MtuCallback extends CommonCallback<Integer> {

    }
}
