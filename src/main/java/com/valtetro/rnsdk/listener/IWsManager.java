/*
 * Contract for a websocket connection manager built on OkHttp's WebSocket: connecting,
 * disconnecting, sending text and reading or setting an integer status.
 */
package com.valtetro.rnsdk.listener;

import okhttp3.WebSocket;

public interface IWsManager {

    /**
     * 获取websocket实例
     */
    WebSocket getWebSocket();

    /**
     * 建立WS连接
     */
    void wsConnect();

    /**
     * 是否链接成功
     */
    boolean isWsConnected();

    /**
     * 获取当前的websocket连接状态
     */
    int getCurrentStatus();

    /**
     * 主动断开连接
     */
    void wsDisConnect();

    /**
     * 设置当前的websocket连接状态
     */
    void setCurrentStatus(int currentStatus);

    /**
     * @param text 需要发送的消息
     */
    boolean wsSend(String text);
}
