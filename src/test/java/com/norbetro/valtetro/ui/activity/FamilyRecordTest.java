/*
 * Logs in, binds a camera and records a visit for it on the server with a short picture payload.
 * It then opens FamilyRecordActivity and waits until its list has a row titled with the visit's
 * text. Clicking that row's picture starts CatCameraRecordActivity, and the test checks that it
 * carries the video id the server returned for the visit.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.StartSupport;
import com.valtetro.ydservice.http.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The family record (lock settings → 家庭记录) lists the camera's visits; a visit's picture opens its recording. */
@RunWith(RobolectricTestRunner.class)
public class FamilyRecordTest {

    @Test
    public void cameraVisitIsListedAndItsPictureOpensTheRecording() throws Exception {
        CloudServer server = StartSupport.prepare(); // the camera's requests go to the peephole server setting too
        CloudSupport.loggedIn("13700000032");
        // CloudSupport.loggedIn only points SERVER_URL and PASSPORT_SERVER_URL at the server, so
        // END_POINT has to be set separately.
        HttpUrl.END_POINT = server.url();
        server.bindDevice("13700000032", "camera", "CAM0032", "DDM-01", "CAM32", null);
        // cameraRecords returns the visit's video id, which is kept to compare with the extra the
        // record screen receives.
        String video = server.cameraRecords("CAM0032", 15, "有人出现在门口", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});

        FamilyRecordActivity screen = Robolectric.buildActivity(FamilyRecordActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pullToRefresh_listview)).getRefreshableView();
        View[] visit = new View[1];
        CloudSupport.waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Rows are built from the adapter instead of read from the list's children, so a
                // row is found even if the list has not laid it out.
                View row = list.getAdapter().getView(i, null, list);
                TextView title = row.findViewById(R.id.tv_event_or_user);
                if (title != null && title.getText().toString().equals("有人出现在门口")) {
                    visit[0] = row;
                }
            }
            return visit[0] != null;
        });
        visit[0].findViewById(R.id.civ_event_icon).performClick();
        // The wait uses peek, which leaves the intent in place, so getNextStartedActivity below
        // still returns it.
        CloudSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent record = shadowOf(screen).getNextStartedActivity();
        assertEquals(CatCameraRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(video, record.getStringExtra("video_id"));
    }
}
