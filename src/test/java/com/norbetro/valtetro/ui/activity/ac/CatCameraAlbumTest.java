package com.norbetro.valtetro.ui.activity.ac;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.ui.activity.CatCameraAlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The camera album's local tab lists what the phone saved for that camera. */
@RunWith(RobolectricTestRunner.class)
public class CatCameraAlbumTest {

    @Test
    public void localTabListsSavedSnapshotsUnderADayHeader() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LoggedIn.user();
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
}
