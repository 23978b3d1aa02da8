package com.norbetro.valtetro.ui.activity;

import com.norbetro.valtetro.event.ReleaseBVideoEvent;
import com.norbetro.valtetro.event.VideoInfoUpdateEvent;

import org.greenrobot.eventbus.Subscribe;

/**
 * The camera live page, under the name every caller opens (lists, notifications, the Wi-Fi setup
 * and the records). The screen itself is CatCameraDetailActivityOld; its ButterKnife binding is
 * found through the superclass. The EventBus index lists this class's two subscribers, so both
 * are declared here.
 */
public class CatCameraDetailActivity extends CatCameraDetailActivityOld {

    @Subscribe
    @Override
    public void onEventMainThread(ReleaseBVideoEvent event) {
        super.onEventMainThread(event);
    }

    /**
     * A recording was marked read on another screen (posted off the main thread): the unread
     * count shown here is fetched again.
     */
    @Subscribe
    public void onEventMainThread(VideoInfoUpdateEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getUnReadCount();
            }
        });
    }
}
