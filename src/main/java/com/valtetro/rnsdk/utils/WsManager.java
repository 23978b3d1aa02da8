package com.valtetro.rnsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.valtetro.rnsdk.listener.IWsManager;
import com.valtetro.rnsdk.listener.WsStatusListener;


import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * One websocket connection on OkHttp. Status changes and messages go to the WsStatusListener on
 * the main thread. With needReconnect, a connection that fails or is closed by the server is
 * opened again after a growing delay (2 s, 4 s, ... up to 2 min); wsDisConnect stops that.
 */
public class WsManager implements IWsManager {

    private static final String TAG = "WsManager";

    public static final int STATUS_CONNECTED = 1;
    public static final int STATUS_CONNECTING = 0;
    public static final int STATUS_RECONNECT = 2;
    public static final int STATUS_DISCONNECTED = -1;

    private static final long RECONNECT_INTERVAL = 2 * 1000;
    private static final long RECONNECT_MAX_TIME = 120 * 1000;
    private static final int CLOSE_NORMAL = 1000;

    private final Context mContext;
    private final String wsUrl;
    private final boolean isNeedReconnect;
    private OkHttpClient mOkHttpClient;
    private WebSocket mWebSocket;
    private Request mRequest;
    private int mCurrentStatus = STATUS_DISCONNECTED;
    private boolean isManualClose = false;
    private int reconnectCount = 0;
    private WsStatusListener wsStatusListener;
    private final Handler wsMainHandler = new Handler(Looper.getMainLooper());

    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (wsStatusListener != null) {
                wsStatusListener.onReconnect();
            }
            buildConnect();
        }
    };

    private final WebSocketListener mWebSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, final Response response) {
            mWebSocket = webSocket;
            setCurrentStatus(STATUS_CONNECTED);
            cancelReconnect();
            wsMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null) {
                        wsStatusListener.onOpen(response);
                    }
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, final String text) {
            wsMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null) {
                        wsStatusListener.onMessage(text);
                    }
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            onMessage(webSocket, bytes.utf8());
        }

        @Override
        public void onClosing(WebSocket webSocket, final int code, final String reason) {
            webSocket.close(CLOSE_NORMAL, null);
            wsMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null) {
                        wsStatusListener.onClosing(code, reason);
                    }
                }
            });
        }

        @Override
        public void onClosed(WebSocket webSocket, final int code, final String reason) {
            setCurrentStatus(STATUS_DISCONNECTED);
            wsMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null) {
                        wsStatusListener.onClosed(code, reason);
                    }
                }
            });
            tryReconnect();
        }

        @Override
        public void onFailure(WebSocket webSocket, final Throwable t, final Response response) {
            setCurrentStatus(STATUS_DISCONNECTED);
            Logger.getInstance().e(TAG, "onFailure", t.getMessage());
            wsMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (wsStatusListener != null) {
                        wsStatusListener.onFailure(t, response);
                    }
                }
            });
            tryReconnect();
        }
    };

    private WsManager(Builder builder) {
        mContext = builder.mContext;
        wsUrl = builder.wsUrl;
        isNeedReconnect = builder.needReconnect;
        mOkHttpClient = builder.mOkHttpClient;
    }

    public void setWsStatusListener(WsStatusListener wsStatusListener) {
        this.wsStatusListener = wsStatusListener;
    }

    @Override
    public synchronized WebSocket getWebSocket() {
        return mWebSocket;
    }

    @Override
    public synchronized boolean isWsConnected() {
        return mCurrentStatus == STATUS_CONNECTED;
    }

    @Override
    public synchronized int getCurrentStatus() {
        return mCurrentStatus;
    }

    @Override
    public synchronized void setCurrentStatus(int currentStatus) {
        this.mCurrentStatus = currentStatus;
    }

    @Override
    public void wsConnect() {
        isManualClose = false;
        buildConnect();
    }

    @Override
    public void wsDisConnect() {
        isManualClose = true;
        cancelReconnect();
        if (mWebSocket != null && mCurrentStatus == STATUS_CONNECTING) {
            mWebSocket.cancel();
        } else if (mWebSocket != null && mCurrentStatus != STATUS_DISCONNECTED) {
            mWebSocket.close(CLOSE_NORMAL, "normal close");
        }
        setCurrentStatus(STATUS_DISCONNECTED);
    }

    /**
     * False when there is no open connection or OkHttp refuses the message (its queue is full or
     * the socket is closing).
     */
    @Override
    public boolean wsSend(String text) {
        WebSocket webSocket = getWebSocket();
        if (webSocket == null || !isWsConnected()) {
            return false;
        }
        return webSocket.send(text);
    }

    private synchronized void buildConnect() {
        if (!isNetworkConnected()) {
            setCurrentStatus(STATUS_DISCONNECTED);
            tryReconnect();
            return;
        }
        if (mCurrentStatus == STATUS_CONNECTED || mCurrentStatus == STATUS_CONNECTING) {
            return;
        }
        setCurrentStatus(STATUS_CONNECTING);
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder().retryOnConnectionFailure(true).build();
        }
        if (mRequest == null) {
            mRequest = new Request.Builder().url(wsUrl).build();
        }
        if (mWebSocket != null) {
            mWebSocket.cancel();
        }
        mWebSocket = mOkHttpClient.newWebSocket(mRequest, mWebSocketListener);
    }

    private void tryReconnect() {
        if (!isNeedReconnect || isManualClose) {
            return;
        }
        setCurrentStatus(STATUS_RECONNECT);
        long delay = Math.min(RECONNECT_INTERVAL << Math.min(reconnectCount, 6), RECONNECT_MAX_TIME);
        reconnectCount++;
        wsMainHandler.postDelayed(reconnectRunnable, delay);
    }

    private void cancelReconnect() {
        wsMainHandler.removeCallbacks(reconnectRunnable);
        reconnectCount = 0;
    }

    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static final class Builder {

        private final Context mContext;
        private String wsUrl;
        private boolean needReconnect = true;
        private OkHttpClient mOkHttpClient;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder wsUrl(String url) {
            wsUrl = url;
            return this;
        }

        public Builder client(OkHttpClient client) {
            mOkHttpClient = client;
            return this;
        }

        public Builder needReconnect(boolean reconnect) {
            needReconnect = reconnect;
            return this;
        }

        public WsManager build() {
            return new WsManager(this);
        }
    }
}
