package com.norbetro.valtetro.ui.activity;

import android.app.Activity;
import android.view.ViewGroup;

import com.norbetro.valtetro.view.CustomBVideoView;

/**
 * Base of the camera screens that play video (live view and cloud recordings). Each screen asks
 * for its own player view and adds it to its video container.
 */
public abstract class BaseCustomBVideoActivity extends BaseActivity {

    /**
     * Builds the player view for the given screen, sized to fill the container it is added to.
     */
    public CustomBVideoView getBVideoViewInstance(Activity activity) {
        CustomBVideoView videoView = new CustomBVideoView(activity);
        videoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return videoView;
    }
}
