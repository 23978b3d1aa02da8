/*
 * Covers the camera album's two tabs and the request behind its cloud list. The local tab is
 * expected to list a file written under external storage for a phone and a camera. The cloud tab
 * is expected to list a recording put on the CloudServer, and that row should open the record
 * screen with its video id. The last test hosts AlbumFragment in a bare FragmentActivity, points
 * SERVER_URL at a loopback HttpServer and checks the uuid in the query it receives.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.StartSupport;
import com.norbetro.valtetro.ui.fragment.AlbumFragment;
import com.sun.net.httpserver.HttpServer;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.UserInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera album lists what the camera uploaded and what the phone saved for that camera. */
@RunWith(RobolectricTestRunner.class)
public class CatCameraAlbumTest {

    @Test
    public void localTabListsSavedSnapshotsUnderADayHeader() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LoggedIn.user();
        // The folder name pairs a phone number with the first eight characters of the uuid passed
        // below: abcdef1234567890 gives abcdef12.
        File dir = new File(Environment.getExternalStorageDirectory(), "ddm/13800000000/abcdef12");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "snapshot.jpg"));
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        out.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatCameraAlbumActivity.class);
        intent.putExtra("uuid", "abcdef1234567890");
        CatCameraAlbumActivity album = Robolectric.buildActivity(CatCameraAlbumActivity.class, intent).setup().get();
        ((ViewPager) album.findViewById(R.id.vp_album)).setCurrentItem(1);
        album.findViewById(R.id.tv_local_albun).performClick();
        ShadowLooper.idleMainLooper();

        RecyclerView list = album.findViewById(R.id.rv_local_album);
        // One day header and the snapshot.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void cloudTabListsTheUploadedRecordingAndItsRowOpensIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        CloudServer server = StartSupport.prepare();
        server.register(LoggedIn.PHONE, "abc12345");
        GlobalParam.mUserInfo = new Gson().fromJson(server.login(LoggedIn.PHONE), UserInfoBean.class);
        String uuid = server.bindDevice(LoggedIn.PHONE, "camera", "CAM0001", "DDM-01", "CAM1", null);
        // Points the app's END_POINT at the server so its requests reach the recording added next.
        HttpUrl.END_POINT = server.url();
        String videoId = server.cameraRecords("CAM0001", 15, "有人出现在门口", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatCameraAlbumActivity.class);
        intent.putExtra("uuid", uuid);
        CatCameraAlbumActivity album = Robolectric.buildActivity(CatCameraAlbumActivity.class, intent).setup().get();
        RecyclerView list = album.findViewById(R.id.rv);
        // Up to 200 passes of 25 ms, about five seconds, are allowed for the reply to arrive off
        // the main thread and reach the adapter.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // One day header and the recording, whose row opens the record page with its video.
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = null;
        // The activity was never made visible, so the list has no laid-out rows. Holders are
        // therefore created and bound by hand, and the loop leaves row at position 1, the
        // recording after the header.
        for (int position = 0; position < 2; position++) { // as scrolling binds them
            row = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(row, position);
        }
        row.itemView.performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(CatCameraRecordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(videoId, next.getStringExtra("video_id"));
    }

    @Test
    public void albumFragmentAsksForTheVideosOfTheCameraOfItsScreen() throws Exception {
        LoggedIn.user();
        String[] query = {null};
        // Port 0 lets the system pick a free loopback port. The handler keeps the raw query and
        // answers with ErrNo 0 and an empty video list.
        HttpServer cloud = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cloud.createContext("/", exchange -> {
            query[0] = exchange.getRequestURI().getRawQuery();
            byte[] reply = "{\"ErrNo\":0,\"videos\":[]}".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        cloud.start();
        String server = HttpUrl.SERVER_URL;
        HttpUrl.SERVER_URL = "http://127.0.0.1:" + cloud.getAddress().getPort();
        // The old SERVER_URL is restored and the server stopped in finally, so a failing wait does
        // not leave other tests pointed at this server.
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class).putExtra("uuid", "abcdef1234567890");
            FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
            AlbumFragment album = new AlbumFragment();
            // commitNow attaches the fragment at once, so getVideos runs with the fragment already
            // inside the activity that holds the uuid extra.
            screen.getSupportFragmentManager().beginTransaction().add(album, "album").commitNow();
            album.getVideos(1);
            CloudSupport.waitFor(() -> query[0] != null);
        } finally {
            HttpUrl.SERVER_URL = server;
            cloud.stop(0);
        }
        // The raw query is not decoded, and the uuid holds only letters and digits, so it appears
        // exactly as given.
        assertTrue(query[0].contains("extra_uuid=abcdef1234567890"));
    }
}
