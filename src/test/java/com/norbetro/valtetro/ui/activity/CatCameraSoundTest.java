/*
 * Logs a user in on a prepared CloudServer, binds a camera and places it in DeviceInfoManager's
 * list. It then opens CatCameraDetailActivity and clicks its sound button four times. Each click
 * is judged by the resource the button's drawable was created from. The first click, a mute, is
 * also judged by the music stream volume of Robolectric's AudioManager. After the page is
 * destroyed, the looper is drained so that late replies do not spill into another test.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.StartSupport;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.model.CatCameraInfo;
import com.valtetro.ydservice.model.UserInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The live page's sound button mutes the music stream and shows it muted, and unmutes it (also at volume 0). */
@RunWith(RobolectricTestRunner.class)
public class CatCameraSoundTest {

    @Test
    public void soundButtonMutesAndUnmutes() throws Exception {
        CloudServer server = StartSupport.prepare();
        server.register(LoggedIn.PHONE, "abc12345");
        GlobalParam.mUserInfo = new Gson().fromJson(server.login(LoggedIn.PHONE), UserInfoBean.class);
        CatCameraInfo camera = new CatCameraInfo();
        // bindDevice returns the uuid the server gave the camera; the page is opened with that
        // uuid.
        camera.setUuid(server.bindDevice(LoggedIn.PHONE, "camera", "CAM0077", "DDM-01", "CAM7", null));
        camera.setTime(System.currentTimeMillis());
        DeviceInfoManager.getInstance(RuntimeEnvironment.getApplication())
                .replaceCatCameraList(new ArrayList<>(Collections.singletonList(camera)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatCameraDetailActivity.class);
        intent.putExtra("uuid", camera.getUuid());
        ActivityController<CatCameraDetailActivity> page = Robolectric.buildActivity(CatCameraDetailActivity.class, intent).setup();
        AudioManager audio = (AudioManager) page.get().getSystemService(Context.AUDIO_SERVICE);
        ImageView button = page.get().findViewById(R.id.iv_audio_btn);

        button.performClick();
        // Muting sets the music stream itself to 0, not only the icon.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.mipmap.icon_audio_close, shadowOf(button.getDrawable()).getCreatedFromResId());

        ShadowLooper.idleMainLooper(); // ButterKnife takes one click per main-loop turn
        button.performClick();
        assertEquals(R.mipmap.icon_audio, shadowOf(button.getDrawable()).getCreatedFromResId());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0); // the phone's own volume at 0: unmuting returns
        ShadowLooper.idleMainLooper();
        // Two clicks from the unmuted state: the first mutes and the second unmutes, and the icon
        // must come back even though the stream was already at 0.
        button.performClick();
        ShadowLooper.idleMainLooper();
        button.performClick();
        assertEquals(R.mipmap.icon_audio, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The page is taken through pause, stop and destroy before the looper is drained below.
        page.pause().stop().destroy();
        for (int i = 0; i < 40; i++) { // the page's cloud replies land here, not in the next test
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }
}
