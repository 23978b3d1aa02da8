// Stand-in for Baidu cyberplayer's VersionManager (not served by any registry): names the player
// in use, which here is the stand-in.
package com.baidu.cyberplayer.utils;

public class VersionManager {

    private static final VersionManager INSTANCE = new VersionManager();

    private VersionManager() {
    }

    public static VersionManager getInstance() {
        return INSTANCE;
    }

    public String getCurrentVersion() {
        return "stand-in (platform MediaPlayer)";
    }
}
