/*
 * Shows a title bar and a GIF demo clip that plays for its length and then pauses itself. initView
 * loads the clip and posts message 0 to mHandler, using the clip's getVideotime() as the delay,
 * and the handler pauses the view when the message arrives. Tapping the right title item while the
 * clip is paused resumes it and posts another pause the same way. The left item closes the screen.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.GifImageView;
import com.norbetro.valtetro.utils.StatusBarCompat;

public class CatCameraDemoVideoActivity extends BaseActivity {
    @BindView(R.id.demo_video_gif_view)
    GifImageView demo_video_gif_view;

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.compat(this,getResources().getColor(R.color.colorBaseTitle));

        setContentView(R.layout.activity_cat_camera_demo_video);
        // Binding must follow setContentView because the lookups search the window's views.
        ButterKnife.bind(this);
        initView();
    }

    private void initView(){
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;

                    case R.id.tv_right:
                        // Taps while the clip is playing do nothing, so no further pause message
                        // is queued during playback.
                        if (demo_video_gif_view.isPaused()){
                            demo_video_gif_view.setPaused(false);
                            mHandler.sendEmptyMessageDelayed(0,demo_video_gif_view.getVideotime());
                        }
                        break;
                }
            }
        });
        demo_video_gif_view.setMovieResource(R.raw.cat_camera_demo_video_gif_view);
        //第一个参数是类型-可以定义
        //第二个参数是延时事件
        mHandler.sendEmptyMessageDelayed(0,demo_video_gif_view.getVideotime());
    }

    /**
     * Created by the field initializer before onCreate runs, so initView can post to it. Its
     * no-argument constructor ties it to the looper of the thread that builds the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only what 0 is acted on, and any other message is ignored.
            if (msg.what == 0)
            {
                demo_video_gif_view.setPaused(true);
            }
        }
    };
}
