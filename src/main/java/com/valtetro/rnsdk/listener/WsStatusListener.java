/*
 * Callback set for websocket events; each method has an empty default, so subclasses override only
 * the events they handle.
 */
package com.valtetro.rnsdk.listener;

import okhttp3.Response;

public abstract class WsStatusListener {

    public void onOpen(Response response) {
    }

    public void onMessage(String text) {

    }

    public void onClosing(int code, String reason) {
    }

    public void onClosed(int code, String reason) {
    }

    public void onFailure(Throwable t, Response response) {
    }

    /**
     * A separate hook from the OkHttp-style callbacks above, for reporting a reconnect attempt.
     */
    public void onReconnect() {

    }
}
