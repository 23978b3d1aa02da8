/*
 * Names a face from a camera recording and checks that the members screen lists it. The recording
 * is put on the CloudServer with StartSupport.adImage() as its picture. It is read back through
 * HttpMethods.getDeviceVideos and passed to the remark screen, where a name is typed and
 * registered. The members screen is then opened visible and is expected to show the name and the
 * picture, with its list laid out below the title bar.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.StartSupport;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethods;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 实验室 → 成员: the faces named from a recording, listed under the title bar with their pictures. */
@RunWith(RobolectricTestRunner.class)
public class CatCameraRemarkMemberTest {

    /** The member's picture as loaded, or null. */
    private static Bitmap picture(View screen) {
        // Null covers both a missing view and a drawable that is not a bitmap yet, so callers can
        // wait on it.
        ImageView portrait = screen.findViewById(R.id.civ_member_portrait);
        return portrait != null && portrait.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) portrait.getDrawable()).getBitmap() : null;
    }

    @Test
    public void namedFaceIsListedUnderTheBarWithItsPicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        String uuid = BoundCamera.uuid("CAM3501");
        HttpUrl.END_POINT = CloudServer.shared().url();
        CloudServer.shared().cameraRecords("CAM3501", 15, "有人出现在门口", StartSupport.adImage());
        // the recording as the album has it
        VideoInfo[] video = new VideoInfo[1];
        // The request uses the general parameters plus the camera uuid. The callback keeps only
        // the first video and ignores errors, so a failed fetch shows up as the wait below timing
        // out.
        RequestParams params = HttpManager.getGeneralParam(RuntimeEnvironment.getApplication(), HttpUrl.METHOD_DDM_GET_VIDEOS);
        params.put("uuid", uuid);
        HttpMethods.getDeviceVideos(RuntimeEnvironment.getApplication(), params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                video[0] = ((List<VideoInfo>) objects[0]).get(0);
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onWrong(int code, String msg) {
            }
        });
        CloudSupport.waitFor(() -> video[0] != null);

        // its face named Bob, as the record page's 备注 opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatCameraAddRemarkMemberActivity.class);
        intent.putExtra("info", video[0]);
        intent.putExtra("uuid", uuid);
        intent.putExtra("from", 1);
        CatCameraAddRemarkMemberActivity remark = Robolectric.buildActivity(CatCameraAddRemarkMemberActivity.class, intent).setup().get();
        TextView relation = remark.findViewById(R.id.tv_relative_name);
        // The test waits for the relation field to fill in before the name is typed and
        // registered.
        CloudSupport.waitFor(() -> relation.length() > 0);
        ((TextView) remark.findViewById(R.id.et_person_name)).setText("Bob");
        remark.findViewById(R.id.btn_register).performClick();
        CloudSupport.waitFor(remark::isFinishing);

        intent = new Intent(RuntimeEnvironment.getApplication(), CatCameraRemarkMemberActivity.class);
        intent.putExtra("uuid", uuid);
        View screen = Robolectric.buildActivity(CatCameraRemarkMemberActivity.class, intent).setup().visible().get()
                .getWindow().getDecorView();
        CloudSupport.waitFor(() -> picture(screen) != null);
        int[] bar = new int[2];
        int[] list = new int[2];
        // getLocationInWindow gives window coordinates, so both tops compare on one axis. For a
        // bar at y=0 with height 48, the list must start at 48 or lower.
        screen.findViewById(R.id.titlebar).getLocationInWindow(bar);
        screen.findViewById(R.id.recycler_members).getLocationInWindow(list);
        // A height above zero rules out a list collapsed to nothing.
        assertTrue(screen.findViewById(R.id.recycler_members).getHeight() > 0
                && list[1] >= bar[1] + screen.findViewById(R.id.titlebar).getHeight());
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.tv_member_nikename)).getText().toString());
        assertEquals(96, picture(screen).getHeight()); // the face the camera caught (64 x 96)
    }
}
