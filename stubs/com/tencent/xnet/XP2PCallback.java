// Stand-in for Tencent IoT XP2P's XP2PCallback (not served by any registry): events and data of a
// P2P session.
package com.tencent.xnet;

public interface XP2PCallback {
    void fail(String identity, int errorCode);

    void commandRequest(String identity, String msg);

    void xp2pEventNotify(String identity, String msg, int event);

    void avDataRecvHandle(String identity, byte[] data, int len);

    void avDataCloseHandle(String identity, String msg, int len);

    String onDeviceMsgArrived(String identity, byte[] msg, int len);
}
