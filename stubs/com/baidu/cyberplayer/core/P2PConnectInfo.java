// Stand-in for Baidu cyberplayer's P2PConnectInfo (not served by any registry): how long the last
// P2P connect took, in ms.
package com.baidu.cyberplayer.core;

public class P2PConnectInfo {
    private final int connectTime;

    public P2PConnectInfo(int connectTime) {
        this.connectTime = connectTime;
    }

    public int getConnectTime() {
        return connectTime;
    }
}
